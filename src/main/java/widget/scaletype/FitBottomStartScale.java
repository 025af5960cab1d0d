/*
 * Scales the drawable uniformly by the smaller axis factor so it fits whole inside the container,
 * pinned to the container's left and bottom edges.
 */
package widget.scaletype;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class FitBottomStartScale extends ScalingUtils.AbstractScaleType
{
    public static final FitBottomStartScale INSTANCE = new FitBottomStartScale();

    @Override
    public final String toString() {
        return "fit_bottom_start";
    }

    @Override
    public final void getTransformImpl(Matrix matrix, Rect containerRect, int drawableWidth, int sumYPos, float focusX, float focusY, float viewWidth, float viewHeight) {
        float scale = Math.min(viewWidth, viewHeight);
        float xPos = (float)(containerRect.left + 0);
        // For example, a 100×100 drawable in a 100×200 container has factors 1 and 2, so it scales
        // by 1 and sits 200 − 100 = 100 px down.
        float yPos = (float)(containerRect.top + 0 + (containerRect.height() - sumYPos * scale));
        matrix.setScale(scale, scale);
        matrix.postTranslate((int)(xPos + 0.5F), (int)(yPos + 0.5F));
    }
}
