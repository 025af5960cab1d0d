/*
 * Timer task that delays a channel reload through a shared flag. The first tick that runs while no
 * channel is moving sets the flag. The next such tick cancels the activity's pending timer and
 * posts a reload to the UI thread.
 */
package app.launcher.listeners;

import com.torrilio.launcher.LauncherActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DelayedShowTask extends TimerTask {

	public final LauncherActivity activity;
	public final AtomicBoolean scheduled;

	public DelayedShowTask(LauncherActivity activity, AtomicBoolean scheduled) {
		this.activity = activity;
		this.scheduled = scheduled;
	}

	@Override
	public final void run() {
		// Reload the channels on the second tick unless a channel is being moved
		if (!activity.channelMoving) {
			if (scheduled.get()) {
				AtomicReference pendingRequest = activity.pendingRequest;
				// getAndSet(null) clears the pending request as the timer is taken, so only this
				// tick cancels it.
				Timer timer = (Timer) pendingRequest.getAndSet(null);
				timer.purge();
				timer.cancel();
				// Mode 5 falls to LauncherTaskRunnable's default branch, which reloads the
				// channels.
				activity.runOnUiThread(new LauncherTaskRunnable(activity, 5));
			} else {
				scheduled.set(true);
			}
		}
	}

	static {
        defaultKind = 0;
    }

	public static final int defaultKind;
}
