/*
 * Timer task whose work depends on mode. Mode 0 reads the top running task through reflective
 * methods, then either records a new foreground package or removes a blocked app's task. Mode 1
 * reports statistics, and mode 2 restarts a channel refresh once its expiry passes. Mode 3
 * requests weather for two cities, and mode 4 submits the voice-search text. Other modes post a
 * MainLooperTask to the main thread and cancel themselves.
 */
package app.launcher.listeners;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import app.compat.StatsReporter;
import monitor.ForegroundAppMonitor;
import app.observer.ChannelObserverState;
import app.settings.VoiceSearchDialog;
import app.tasks.ApplicationTaskHolder;
import app.tasks.TaskManagerReflection;
import app.tvchannels.ChannelRepository;
import app.weather.WeatherManager;

import com.torrilio.launcher.ULauncherApplication;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ForegroundAppTask extends TimerTask {

	public int mode;
	public final Object target;

	public ForegroundAppTask(int id, Object instance) {
		this.mode = id;
		this.target = instance;
	}

	/**
	 * Shorthand for mode 2, the channel-observer expiry check.
	 */
	public ForegroundAppTask(ChannelObserverState obj) {
		this(2, obj);
	}

	@Override
	public final void run() {
		ActivityManager.RunningTaskInfo runningTaskInfo = null;
		switch (mode) {
			case 0:
				// With no service reference, or when the reflective call fails, runningTaskInfo
				// stays null and the tick ends with no change.
				Object service = TaskManagerReflection.serviceRef.get();
				if (service != null) {
					try {
						Method methodGetTasks = (Method) TaskManagerReflection.getTasksMethod.get();
						Object tasksObj = methodGetTasks.invoke(service);
						runningTaskInfo = (ActivityManager.RunningTaskInfo) tasksObj;
					} catch (Exception e) {
						e.getMessage();
					}
				}
				if (runningTaskInfo == null) {
					return;
				} else {
					String foregroundPackage = runningTaskInfo.topActivity.getPackageName();
					// Nothing is done while the launcher's own package is on top.
					if (foregroundPackage.equals("com.torrilio.launcher")) {
						return;
					} else {
						// While isForeground() holds, a changed top package is only recorded.
						// Otherwise a changed top package that is blocked has its task removed by
						// task id, and foregroundPackage keeps its old value.
						if (ForegroundAppMonitor.isForeground()
								&& !foregroundPackage.equals(ForegroundAppMonitor.foregroundPackage.get())) {
							ForegroundAppMonitor.foregroundPackage.set(foregroundPackage);
							return;
						} else if (!foregroundPackage.equals(ForegroundAppMonitor.foregroundPackage.get())) {
							String lastForegroundPackage = (String) ForegroundAppMonitor.foregroundPackage.get();
							// Remove the task of a blocked app that came to the foreground
							if (ForegroundAppMonitor.isBlockedPackage(foregroundPackage)) {
								String blockedPackage = runningTaskInfo.topActivity.getPackageName();
								int taskId = runningTaskInfo.taskId;
								Object taskService = TaskManagerReflection.serviceRef.get();
								if (taskService != null) {
									try {
										Method methodRemoveTask = (Method) TaskManagerReflection.removeTaskMethod.get();
										// Failures of the reflective task removal are swallowed.
										methodRemoveTask.invoke(taskService, taskId);
									} catch (Exception e) {
										e.getMessage();
									}
								}
							}
						}
						break;
					}
				}
			case 1:
				new StatsReporter((ULauncherApplication) this.target).reportAll();
				break;
			case 2:
				// Both times are in whole seconds. With an expiry of 1000, a run at 1000 s or
				// later stops the observer timer, clears its reference and restarts the repository
				// refresh. Earlier runs do nothing.
				long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
				ChannelObserverState observerState = (ChannelObserverState) target;
				long expirySeconds = observerState.expiryRef.get();
				if (nowSeconds >= expirySeconds) {
					AtomicReference timerRef = observerState.timerRef;
					Timer timer = (Timer) timerRef.get();
					if (timer != null) {
						// A null timer is skipped, but the reference is cleared in either case.
						timer.cancel();
						timer.purge();
					}
					timerRef.set(null);
					AtomicReference repositoryRef = observerState.repositoryRef;
					ChannelRepository repository = (ChannelRepository) repositoryRef.get();
					if (repository != null) {
						repository.restartRefresh();
					}
				}
				break;
			case 3:
				WeatherManager weatherManager = (WeatherManager) target;
				AtomicReferenceArray cities = weatherManager.cities;
				// Only the first two entries of cities are requested, in order, each by a separate
				// call.
				String city1 = (String) cities.get(0);
				weatherManager.requestWeather(city1);
				String city2 = (String) cities.get(1);
				weatherManager.requestWeather(city2);
				break;
			case 4:
				VoiceSearchDialog dialog = (VoiceSearchDialog) target;
				EditText inputField = dialog.inputField;
				// 6 is EditorInfo.IME_ACTION_DONE, so the input is handled as if Done were
				// pressed. The timer thread hands the call to the UI thread.
				int actionId = 6;
				inputField.post(() -> inputField.onEditorAction(actionId));
				break;
			default:
				ApplicationTaskHolder applicationTaskHolder = (ApplicationTaskHolder) target;
				Context context = applicationTaskHolder.context;
				Looper looper = context.getMainLooper();
				Handler handler = new Handler(looper);
				// The work runs on the main looper of the holder's context, and cancel() keeps
				// this task from running again on its timer.
				Runnable runnableInstance = new MainLooperTask(22, this);
				handler.post(runnableInstance);
				cancel();
		}
	}
}
