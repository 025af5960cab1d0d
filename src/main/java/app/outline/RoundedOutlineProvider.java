/*
 * Supplies a view's outline from a shape drawable kept on a ShapeableImageView, so the view is
 * clipped or shaded to that shape rather than to its plain rectangle.
 */
package app.outline;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.shape.OutlineShapeDrawable;

import com.google.android.material.imageview.ShapeableImageView;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final ShapeableImageView view;
    /**
     * Reused on every getOutline call, so no Rect is allocated per outline query.
     */
    public final Rect outlineRect = new Rect();

    public RoundedOutlineProvider(ShapeableImageView view) {
        this.view = view;
    }

    @Override
    public final void getOutline(View v, Outline outline) {
        // With no l there is nothing to build the drawable from, so the outline is left as passed
        // in.
        if (view.l == null) return;
        // The drawable is built from l once and cached in k; later calls only resize it.
        if (view.k == null) view.k = new OutlineShapeDrawable(view.l);

        view.e.round(outlineRect);
        view.k.setBounds(outlineRect);
        // Call getOutline.
        view.k.getOutline(outline);
    }
}
