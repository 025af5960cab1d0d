/*
 * Posts a settle runnable through ViewPosting.postOnAnimation on the view reached through a sheet
 * behavior's reference, for a BottomSheetBehavior (kind 0) or a SideSheetBehavior (kind 1). The
 * runnable is built once in the constructor from d_2 or i_2 around this instance. postSettle
 * records the requested target state, but posts only while posted is false, so later calls just
 * update targetState.
 */
package app.sheet;

import android.view.View;

import androidx.activity.d_2;
import androidx.activity.i_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import views.ViewPosting;
import views.ViewSupport;

public final class SettleRunnable {
    public final CoordinatorLayout.Behavior behavior;
    /**
     * 0 selects the BottomSheetBehavior branch of postSettle; any other value selects the branch
     * that casts behavior to SideSheetBehavior.
     */
    public int kind;
    public boolean posted;
    public final Runnable settleRunnable;
    /**
     * Holds the last state passed to postSettle while the behavior's reference pointed to a live
     * view.
     */
    public int targetState;

    public SettleRunnable(SideSheetBehavior sideSheetBehavior) {
        this.kind = 1;
        this.behavior = sideSheetBehavior;
        this.settleRunnable = new d_2(9, this);
    }

    /**
     * kind keeps its default of 0 here; the two-argument form ignores its int and sets the same 0.
     */
    public SettleRunnable(BottomSheetBehavior bottomSheetBehavior) {
        this.behavior = bottomSheetBehavior;
        this.settleRunnable = new i_2(20, this);
    }

    public SettleRunnable(BottomSheetBehavior bottomSheetBehavior, int i) {
        this(bottomSheetBehavior);
        this.kind = 0;
    }

    public final void postSettle(int targetState) {
        int i = this.kind;
        Runnable settleRunnable = this.settleRunnable;
        CoordinatorLayout.Behavior behavior = this.behavior;
        switch (i) {
            case 0:
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) behavior;
                Reference reference = bottomSheet.U;
                // If the reference is null or cleared, nothing is recorded or posted.
                if (reference != null && reference.get() != null) {
                    this.targetState = targetState;
                    if (!this.posted) {
                        View view = (View) bottomSheet.U.get();
                        WeakHashMap weakHashMap = ViewSupport.viewMap;
                        ViewPosting.postOnAnimation(view, settleRunnable);
                        this.posted = true;
                    }
                    return;
                }
                break;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) behavior;
                Reference sideReference = sideSheetBehavior.p;
                if (sideReference != null && sideReference.get() != null) {
                    this.targetState = targetState;
                    if (!this.posted) {
                        View view3 = (View) sideSheetBehavior.p.get();
                        WeakHashMap weakHashMap2 = ViewSupport.viewMap;
                        ViewPosting.postOnAnimation(view3, settleRunnable);
                        this.posted = true;
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
