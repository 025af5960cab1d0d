/*
 * Listens for editor actions on the parental password field: a Done or Next action checks the
 * password and returns to settings only if it matches.
 */
package app.launcher.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.torrilio.launcher.ParentalAuthDialogActivity;

public final class ParentalAuthActionListener implements TextView.OnEditorActionListener {
    public final ParentalAuthDialogActivity activity;

    public ParentalAuthActionListener(ParentalAuthDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        ParentalAuthDialogActivity activity = this.activity;
        // 6 and 5 are EditorInfo.IME_ACTION_DONE and IME_ACTION_NEXT. Returning true after a
        // failed check consumes the action, so the dialog stays open.
        if (actionId == 6 || actionId == 5) {
            if (!activity.checkPassword()) {
                return true;
            }
            activity.returnToSettings();
        }
        return false;
    }
}
