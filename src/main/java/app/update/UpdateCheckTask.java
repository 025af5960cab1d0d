/*
 * Runs a silent update check on a timer. It is skipped while a download is in progress or when the
 * auto_update preference, which defaults to on, is off.
 */
package app.update;

import app.util.PrefsHelper;

import java.util.TimerTask;

public final class UpdateCheckTask extends TimerTask {
    @Override
    public void run() {
        if (UpdateManager.downloadRef.get() != null) return;
        if (!PrefsHelper.getBoolean("auto_update", true)) {
            return;
        }
        UpdateListener activity = (UpdateListener) UpdateManager.activityRef.get();
        UpdateManager.checkForUpdates(activity, true);
    }
}
