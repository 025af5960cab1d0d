/*
 * Scales the drawable uniformly by the larger axis factor so it covers the whole container. It
 * then shifts the drawable along the overflowing axis to bring the point given by viewX or viewY
 * as near the container's centre as the edges allow.
 */
package widget.scaletype;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class FocusCropScale extends ScalingUtils.AbstractScaleType
{
    public static final FocusCropScale INSTANCE = new FocusCropScale();

    @Override
    public final String toString() {
        return "focus_crop";
    }

    @Override
    public final void getTransformImpl(Matrix matrix, Rect containerRect, int drawableWidth, int sumYPos, float viewX, float viewY, float viewWidth, float viewHeight) {
        float xPos;
        float yPos;
        float scalePos;
        float scaleDim;
        // When the vertical factor is larger, the drawable overflows sideways and only x is
        // shifted; a tie takes the other branch, where only y is shifted.
        if (viewHeight > viewWidth) {
            scalePos = viewHeight;
            scaleDim = drawableWidth * viewHeight;
            xPos = containerRect.width() * 0.5F;
            // Places viewX of the scaled width at the centre, clamped between 0 and width − scaled
            // width so no gap shows. For example, a 200×100 drawable in a 100×100 container scales
            // by 1: viewX 0.5 gives −50, 0 gives 0, and 1 gives −150, clamped to −100.
            xPos = (float)(containerRect.left + 0 + Math.max(Math.min(xPos - viewX * scaleDim, 0.0F), containerRect.width() - scaleDim));
            yPos = (float)(containerRect.top + 0);
        } else {
            scalePos = viewWidth;
            scaleDim = sumYPos * viewWidth;
            xPos = (float)(containerRect.left + 0);
            float scaledPos = containerRect.height() * 0.5F;
            yPos = (float)(containerRect.top + 0 + Math.max(Math.min(scaledPos - viewY * scaleDim, 0.0F), containerRect.height() - scaleDim));
        }
        matrix.setScale(scalePos, scalePos);
        matrix.postTranslate((int)(xPos + 0.5F), (int)(yPos + 0.5F));
    }
}
