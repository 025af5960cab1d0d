/*
 * Hides the hovered view once the pointer leaves it; both modes behave the same.
 */
package app.list;

import android.view.MotionEvent;
import android.view.View;

import util.Utils;

public final class HoverHideListener implements View.OnHoverListener {
    private final int mode;

    public HoverHideListener(final int i) {
        mode = i;
    }

    @Override public boolean onHover(View view, MotionEvent event) {
        switch (mode) {
            case 0: {
                if (event.getAction() != MotionEvent.ACTION_HOVER_EXIT)
                    break;
                final var rawX = (int)event.getRawX();
                final var rawY = (int)event.getRawY();
                // A hover exit is also sent when the pointer moves onto a child view. Checking the
                // raw screen point keeps the view shown while the pointer is still within it.
                if (!Utils.isInsideView(view, rawX, rawY))
                    view.setVisibility(View.GONE);
                break;
            }
            default: {
                if (event.getAction() != MotionEvent.ACTION_HOVER_EXIT)
                    break;
                final var rawX = (int)event.getRawX();
                final var rawY = (int)event.getRawY();
                if (!Utils.isInsideView(view, rawX, rawY))
                    view.setVisibility(View.GONE);
            }
        }
        // Returning false leaves the hover event unconsumed.
        return false;
    }
}
