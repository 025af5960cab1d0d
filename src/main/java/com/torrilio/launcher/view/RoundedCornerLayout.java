/*
 * Rounds the corners of everything this layout draws. Each frame, the layout and its children are
 * drawn into an offscreen bitmap. A cached alpha mask that covers only the corners then erases
 * those corners with a CLEAR-mode paint, and the result is copied onto the real canvas.
 */
package com.torrilio.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RoundedCornerLayout extends ConstraintLayout {

    public Bitmap maskBitmap;
    public Paint bitmapPaint;
    public Paint clearPaint;
    public float cornerRadius;

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    public final void initPaints(Context context) {
        // 20 dp is converted to pixels, so a density of 2.0 gives a 40 px radius.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A ViewGroup skips its own draw by default, so without this the draw override would never
        // run.
        setWillNotDraw(false);
    }

    @Override
    public final void draw(Canvas canvas) {
        // A new full-size bitmap is allocated on every draw.
        Bitmap background = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas backgroundCanvas = new Canvas(background);
        // The children are drawn into the offscreen bitmap, so erasing the corners later never
        // touches what is already on the real canvas.
        super.draw(backgroundCanvas);

        // The mask is cached and built again whenever the canvas size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // ALPHA_8 is used because the mask needs only coverage, not color.
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

            Canvas maskCanvas = new Canvas(mask);

            // Opaque everywhere except the rounded rectangle, so only the corners get cleared
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            maskCanvas.drawRect(0, 0, width, height, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            RectF rectF = new RectF(0, 0, width, height);
            // The CLEAR paint empties the rounded rectangle, leaving the mask opaque only in the
            // four corner areas outside the curve.
            maskCanvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

            maskBitmap = mask;
        }
        // The mask is applied to the offscreen bitmap before it is copied, so only that copy loses
        // its corners.
        backgroundCanvas.drawBitmap(maskBitmap, 0, 0, clearPaint);
        canvas.drawBitmap(background, 0, 0, bitmapPaint);
    }
}
