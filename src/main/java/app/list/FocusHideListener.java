/*
 * Global focus listener that hides a panel once focus leaves its action buttons. Mode 0 hides the
 * target view when focus moves from delete or move to any view other than those two. Mode 1 does
 * the same with add_favorite counted as a third action button. Any other mode treats the target as
 * an AppsListAdapter and hides its actions panel unless the newly focused view is info or delete.
 */
package app.list;

import android.view.View;
import android.view.ViewTreeObserver;

import com.torrilio.launcher.R;

public final class FocusHideListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private final int mode;
    private final Object target;

    public FocusHideListener(final int i, final Object v) {
        mode = i;
        target = v;
    }

    @Override public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        switch (mode) {
            case 0: {
                var v = (View)target;
                final int oldId;
                // A null focus maps to an id that matches none of the action buttons, so focus
                // leaving move for nothing still hides the view.
                if (oldFocus == null) {
                    oldId = 0;
                } else {
                    oldId = oldFocus.getId();
                }
                final int newId;
                if (newFocus == null) {
                    newId = 0;
                } else {
                    newId = newFocus.getId();
                }
                // Moving from delete to move keeps the view shown, moving from move to any other
                // view hides it, and moving between two unrelated views does nothing.
                if (newId != R.id.delete && newId != R.id.move && (oldId == R.id.delete || oldId == R.id.move))
                    v.setVisibility(View.GONE);
                break;
            }
            case 1: {
                var v = (View)target;
                final int oldId;
                if (oldFocus == null) {
                    oldId = 0;
                } else {
                    oldId = oldFocus.getId();
                }
                final int newId;
                if (newFocus == null) {
                    newId = 0;
                } else {
                    newId = newFocus.getId();
                }
                if (newId != R.id.delete && newId != R.id.move && newId != R.id.add_favorite && (oldId == R.id.delete || oldId == R.id.move || oldId == R.id.add_favorite))
                    v.setVisibility(View.GONE);
                break;
            }
            default: {
                var v = (AppsListAdapter)target;
                v.getClass();
                final int id;
                if (newFocus == null) {
                    id = View.NO_ID;
                } else {
                    id = newFocus.getId();
                }
                if (id == R.id.info || id == R.id.delete)
                    ;
                else v.hideActionsPanel();
            }
        }
    }
}
