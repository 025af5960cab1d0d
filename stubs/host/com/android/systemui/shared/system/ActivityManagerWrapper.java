package com.android.systemui.shared.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SystemUI's shared-library ActivityManagerWrapper, a part of the device that
 * ULauncherApplication loads from the asset SystemUISharedLib_13.jar with a DexClassLoader. Under
 * Robolectric that loader asks its parent first, which finds this class on the test class path.
 * It reports the top task that Robolectric's ActivityManager holds and removes a task by its id.
 */
public class ActivityManagerWrapper {
	private static final ActivityManagerWrapper sInstance = new ActivityManagerWrapper();

	public static ActivityManagerWrapper getInstance() {
		return sInstance;
	}

	/** The task in front, or null when there is none. */
	public ActivityManager.RunningTaskInfo getRunningTask() {
		List<ActivityManager.RunningTaskInfo> tasks = activityManager().getRunningTasks(1);
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	/** Removes the task with the given id; false when no such task runs. */
	public boolean removeTask(int taskId) {
		ActivityManager activityManager = activityManager();
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(activityManager.getRunningTasks(Integer.MAX_VALUE));
		boolean removed = tasks.removeIf(task -> task.taskId == taskId);
		shadowOf(activityManager).setTasks(tasks);
		return removed;
	}

	private static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}
}
