package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.apps.AppsManager;
import app.launcher.listeners.DelayedChannelTask;
import app.launcher.listeners.LauncherTaskRunnable;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;
import com.torrilio.launcher.TaskQueue;

/**
 * Runtime receiver of the home screen; index selects what it handles. 1: the HOME key
 * (ACTION_CLOSE_SYSTEM_DIALOGS) while the launcher is running, target is the activity.
 * 2: a package added or fully removed, target is the AppsManager. 3: EXTERNAL_PROGRAM_ADD from
 * SuggestionReceiver, target is the activity.
 */
public final class HomeScreenReceiver extends BroadcastReceiver {

	public final int index;
	public final Object target;

	public HomeScreenReceiver(int index, Object target) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (index) {
			case 1:
				// Only the HOME key brings the home screen back to its start: no row slid out or
				// moving, rows back at the top with their programs at the start, focus on all_apps.
				if (!"homekey".equals(intent.getStringExtra("reason"))) {
					break;
				}
				LauncherActivity activity = (LauncherActivity) target;
				if (activity.channelMoving) {
					activity.resetTranslation(activity.focusedChannelView);
					activity.clearChannelFocus();
				} else if (activity.channelFocused) {
					activity.resetTranslation(activity.focusedChannelView);
				}
				activity.hideMiscPanel();
				activity.channelsList.setTranslationY(0);
				activity.uiHandler.post(new DelayedChannelTask(activity, activity.channelsList.getChildCount(), 1));
				activity.findViewById(R.id.all_apps).requestFocus();
				break;
			case 2:
				AppsManager appsManager = (AppsManager) target;
				String packageName = intent.getData().getSchemeSpecificPart();
				// loadApps scans only once per instance, so the app maps are emptied and the scan
				// runs again before the listener rebuilds the apps row.
				appsManager.appInfoByPackage.clear();
				appsManager.appLabels.clear();
				appsManager.loaded = false;
				appsManager.loadApps();
				appsManager.listener.focusChannelByName(packageName);
				break;
			case 3:
				// SuggestionReceiver sends this once its FavoriteTask is queued: the rows are reloaded
				// on the UI thread after the tasks queued before, the favorites write among them.
				LauncherActivity launcher = (LauncherActivity) target;
				TaskQueue.enqueue(() -> launcher.uiHandler.post(new LauncherTaskRunnable(launcher, 3)));
				break;
		}
	}
}
