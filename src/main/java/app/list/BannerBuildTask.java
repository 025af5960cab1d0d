package app.list;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.torrilio.launcher.R;

import drawables.DrawableUtils;

/**
 * Builds the banner of an app that has none, off the UI thread: a rounded plate in the average
 * colour of the app's icon, drawn behind the icon. Index 4 takes the icon as a Bitmap (apps
 * dialog), index 5 as a Drawable (home row). The task runs twice: on the executor it builds the
 * plate, then it posts itself to the banner view and sets it there, unless the view has been
 * bound to another app since.
 */
public final class BannerBuildTask implements Runnable {
	/**
	 * Corner radius, in pixels, of the rounded banners of both apps lists.
	 */
	public static final float CORNER_RADIUS = 20f;
	public final Object owner;
	public final Object icon;
	public final ImageView banner;
	public final int index;
	public volatile Drawable plate = null;

	public BannerBuildTask(Object owner, Object icon, ImageView banner, int index) {
		this.owner = owner;
		this.icon = icon;
		this.banner = banner;
		this.index = index;
		// Made on the UI thread at bind: the newest task of a banner view owns it.
		banner.setTag(R.id.app_banner, this);
	}

	@Override
	public final void run() {
		if (this.plate != null) {
			if (this.banner.getTag(R.id.app_banner) == this) {
				this.banner.setImageDrawable(this.plate);
			}
			return;
		}
		Bitmap bitmap;
		switch (this.index) {
			case 4:
				bitmap = (Bitmap) this.icon;
				break;
			case 5:
			default:
				// The icon view shows the same drawable, so a copy is drawn here: drawing sets the
				// bounds.
				Drawable drawable = (Drawable) this.icon;
				Drawable.ConstantState state = drawable.getConstantState();
				bitmap = DrawableUtils.toBitmap(state != null ? state.newDrawable() : drawable);
				break;
		}
		GradientDrawable plate = new GradientDrawable();
		plate.setColor(averageColor(bitmap));
		plate.setCornerRadius(CORNER_RADIUS);
		this.plate = plate;
		this.banner.post(this);
	}

	/**
	 * Average of the icon's visible pixels, sampled on a 16 x 16 copy; dark grey for an empty icon.
	 */
	public static int averageColor(Bitmap bitmap) {
		Bitmap sample = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
		long r = 0, g = 0, b = 0, weight = 0;
		for (int x = 0; x < sample.getWidth(); x++) {
			for (int y = 0; y < sample.getHeight(); y++) {
				int pixel = sample.getPixel(x, y);
				int alpha = Color.alpha(pixel);
				r += (long) Color.red(pixel) * alpha;
				g += (long) Color.green(pixel) * alpha;
				b += (long) Color.blue(pixel) * alpha;
				weight += alpha;
			}
		}
		if (weight == 0) {
			return Color.DKGRAY;
		}
		return Color.rgb((int) (r / weight), (int) (g / weight), (int) (b / weight));
	}
}
