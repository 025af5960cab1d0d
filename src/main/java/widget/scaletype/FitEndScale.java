/*
 * Scales the drawable uniformly by the smaller axis factor so it fits whole inside the container,
 * aligned to the container's right and bottom edges.
 */
package widget.scaletype;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class FitEndScale extends ScalingUtils.AbstractScaleType
{
    public static final FitEndScale INSTANCE = new FitEndScale();

    @Override
    public final String toString() {
        return "fit_end";
    }

    @Override
    public final void getTransformImpl(Matrix matrix, Rect containerRect, int drawableWidth, int sumYPos, float focusX, float focusY, float viewWidth, float viewHeight) {
        float scale = Math.min(viewWidth, viewHeight);
        // All spare width goes before the drawable. For example, a 100×100 drawable in a 200×100
        // container scales by min(2, 1) = 1 and sits at x offset 100.
        float xPos = (float)(containerRect.left + 0 + (containerRect.width() - drawableWidth * scale));
        float yPos = (float)(containerRect.top + 0 + (containerRect.height() - sumYPos * scale));
        matrix.setScale(scale, scale);
        matrix.postTranslate((int)(xPos + 0.5F), (int)(yPos + 0.5F));
    }
}
