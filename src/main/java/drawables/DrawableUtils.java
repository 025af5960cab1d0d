package drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torrilio.launcher.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DrawableUtils {
	/** Runs the banner and icon image work off the UI thread. */
	public static final Executor executor = Executors.newSingleThreadExecutor();

	private DrawableUtils() {
	}

	/** The drawable's own bitmap when it has one, otherwise the drawable drawn at its intrinsic size. */
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				return bitmap;
			}
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** The microphone icon scaled to width x height, for the speech orb. */
	public static BitmapDrawable resize(Resources resources, int width, int height) {
		Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.lb_ic_search_mic);
		return new BitmapDrawable(resources, Bitmap.createScaledBitmap(icon, width, height, true));
	}
}
