/*
 * Drives a BottomSheetBehavior from drag gestures. It decides whether a touched view may be
 * captured, pins horizontal movement, bounds vertical movement and forwards each new top to the
 * behavior. On release it picks a state value from velocity and position and passes it to L. It
 * keeps no state of its own, and its vertical thresholds come from the wrapped behavior's fields.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import drag.DragCallback;

import java.lang.ref.Reference;

public final class SheetDragCallback extends DragCallback {
    public final BottomSheetBehavior behavior;

    public SheetDragCallback(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        // Only drag state 1 is passed on, and only when K is set.
        if (state == 1) {
            BottomSheetBehavior bottomSheetBehavior = this.behavior;
            if (bottomSheetBehavior.K) {
                bottomSheetBehavior.J(1);
            }
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top) {
        // Only the top is forwarded, because clampViewPositionHorizontal keeps left fixed.
        this.behavior.A(top);
    }

    @Override
    public final void onViewReleased(View view, float xvel, float yvel) {
        // The value starts at 6, and branches may replace it with 3, 4 or 5. For an upward release
        // (yvel < 0), b set gives 3; with b unset, E=400 and top=300 give 3, but top=500 keeps 6.
        int i = 6;
        BottomSheetBehavior behavior = this.behavior;
        if (!(yvel < 0.0f)) {
            if (behavior.I && behavior.K(view, yvel)) {
                // A mostly vertical downward fling faster than d gives 5. Otherwise a top below
                // the midpoint of D() and T gives 5: with D()=0 and T=1000, top=600 passes 500. A
                // top above the midpoint gives 3 when b is set or when the top is nearer D() than
                // E.
                if (!(Math.abs(xvel) < Math.abs(yvel)) || !(yvel > behavior.d)) {
                    int top = view.getTop();
                    if (top <= (behavior.D() + behavior.T) / 2) {
                        if (behavior.b || Math.abs(view.getTop() - behavior.D()) < Math.abs(view.getTop() - behavior.E)) {
                            i = 3;
                        }
                    } else {
                        i = 5;
                    }
                } else {
                    i = 5;
                }
            } else if (yvel != 0.0f && !(Math.abs(xvel) > Math.abs(yvel))) {
                int top3 = view.getTop();
                if (behavior.b || Math.abs(top3 - behavior.E) >= Math.abs(top3 - behavior.G)) {
                    i = 4;
                }
            } else {
                // No vertical velocity, or mostly sideways movement, picks by position. Note that
                // this branch uses the field D, not the method D().
                int top2 = view.getTop();
                if (behavior.b) {
                    if (Math.abs(top2 - behavior.D) < Math.abs(top2 - behavior.G)) {
                        i = 3;
                    } else {
                        i = 4;
                    }
                } else if (top2 < behavior.E) {
                    // With E=400 and G=800, top=100 gives 3 because 100 < 700.
                    if (top2 < Math.abs(top2 - behavior.G)) {
                        i = 3;
                    }
                } else if (Math.abs(top2 - behavior.E) >= Math.abs(top2 - behavior.G)) {
                    i = 4;
                }
            }
        } else if (!behavior.b) {
            int top = view.getTop();
            System.currentTimeMillis();
            if (top <= behavior.E) {
                i = 3;
            }
        } else {
            i = 3;
        }
        behavior.getClass();
        behavior.L(view, i, true);
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        BottomSheetBehavior behavior = this.behavior;
        int i = behavior.L;
        // Capture is refused while L is 1 or c0 is set.
        if (i == 1 || behavior.c0) {
            return false;
        }
        // When L is 3 and the pointer is a0, capture is also refused while the view in W can still
        // scroll toward its top.
        if ((i == 3) && behavior.a0 == pointerId) {
            Reference reference = behavior.W;
            View view = reference != null ? (View) reference.get() : null;
            if (view != null && view.canScrollVertically(-1)) {
                return false;
            }
        }
        System.currentTimeMillis();
        Reference reference2 = behavior.U;
        // Only the child held in U is captured.
        if (reference2 != null && reference2.get() == child) {
            return true;
        }
        return false;
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        // Returning the current left keeps the sheet from moving sideways.
        return child.getLeft();
    }

    @Override
    public final int clampViewPositionVertical(View child, int top) {
        return DragCallback.clamp(top, this.behavior.D(), getViewVerticalDragRange());
    }

    @Override
    public final int getViewVerticalDragRange() {
        BottomSheetBehavior behavior = this.behavior;
        if (behavior.I) {
            return behavior.T;
        }
        return behavior.G;
    }
}
