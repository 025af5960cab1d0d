/*
 * Stretches the drawable to fill the container exactly, scaling each axis by its own factor and
 * anchoring it at the container's top-left corner.
 */
package widget.scaletype;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class FitXyScale extends ScalingUtils.AbstractScaleType
{
    public static final FitXyScale INSTANCE = new FitXyScale();

    @Override
    public final String toString() {
        return "fit_xy";
    }

    @Override
    public final void getTransformImpl(Matrix matrix, Rect containerRect, int drawableWidth, int sumYPos, float focusX, float focusY, float viewWidth, float viewHeight) {
        float xPos = (float)(containerRect.left + 0);
        float yPos = (float)(containerRect.top + 0);
        // Width and height scale independently, so the aspect ratio is not kept; for example, a
        // 100×100 drawable in a 200×100 container becomes 200×100.
        matrix.setScale(viewWidth, viewHeight);
        matrix.postTranslate((int)(xPos + 0.5F), (int)(yPos + 0.5F));
    }
}
