/*
 * Scales the drawable uniformly so it fits whole inside the container, placed at the container's
 * top-left corner.
 */
package widget.scaletype;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class FitStartScale extends ScalingUtils.AbstractScaleType
{
    public static final FitStartScale INSTANCE = new FitStartScale();

    @Override
    public final String toString() {
        return "fit_start";
    }

    @Override
    public final void getTransformImpl(Matrix matrix, Rect containerRect, int drawableWidth, int sumYPos, float focusX, float focusY, float viewWidth, float viewHeight) {
        // The smaller of the two container-to-drawable factors keeps the whole drawable visible.
        // For example, a 100×100 drawable in a 200×100 container scales by min(2, 1) = 1, leaving
        // the spare width on the right.
        float scale = Math.min(viewWidth, viewHeight);
        float xPos = (float)(containerRect.left + 0);
        float yPos = (float)(containerRect.top + 0);
        matrix.setScale(scale, scale);
        matrix.postTranslate((int)(xPos + 0.5F), (int)(yPos + 0.5F));
    }
}
