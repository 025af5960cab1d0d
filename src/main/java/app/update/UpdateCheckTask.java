package app.update;

import app.util.PrefsHelper;

import java.util.TimerTask;

public final class UpdateCheckTask extends TimerTask {
    public UpdateCheckTask() {
        // Marks the hourly check as scheduled, so a recreated activity starts no second timer.
        UpdateManager.pendingRef.set(this);
    }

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
