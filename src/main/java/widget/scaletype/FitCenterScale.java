/*
 * Scales the drawable uniformly by the smaller axis factor so it fits whole inside the container,
 * and centres it on both axes.
 */
package widget.scaletype;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class FitCenterScale extends ScalingUtils.AbstractScaleType
{
    public static final FitCenterScale INSTANCE = new FitCenterScale();

    @Override
    public final String toString() {
        return "fit_center";
    }

    @Override
    public final void getTransformImpl(Matrix matrix, Rect containerRect, int drawableWidth, int sumYPos, float focusX, float focusY, float viewWidth, float viewHeight) {
        float scale = Math.min(viewWidth, viewHeight);
        // Half the spare space goes on each side. For example, a 100×100 drawable in a 200×100
        // container scales by min(2, 1) = 1 and gets offsets 50 and 0.
        float xPos = (float)(containerRect.left + 0 + (containerRect.width() - drawableWidth * scale) * 0.5F);
        float yPos = (float)(containerRect.top + 0 + (containerRect.height() - sumYPos * scale) * 0.5F);
        matrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels by adding 0.5 and truncating.
        matrix.postTranslate((int)(xPos + 0.5F), (int)(yPos + 0.5F));
    }
}
