package app.tvchannels;

import app.launcher.listeners.DelayedShowTask;

import com.torrilio.launcher.LauncherActivity;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Channel work posted to the UI thread; index selects what. Index 13 follows a finished channel
 * load: it (re)starts the activity's pending reload timer, so a burst of channel changes rebuilds
 * the rows once, after the changes have settled.
 */
public final class ChannelChangeTask implements Runnable {

	public final int index;
	public final Object target;

	public ChannelChangeTask(int index, Object target) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (index) {
			case 13:
				ChannelRepository repository = (ChannelRepository) target;
				LauncherActivity activity = (LauncherActivity) repository.listener;
				Timer timer = new Timer("channels_reload");
				// A reload still waiting is dropped; the new timer takes its place.
				Timer previous = (Timer) activity.pendingRequest.getAndSet(timer);
				if (previous != null) {
					previous.cancel();
				}
				// DelayedShowTask skips its first tick and reloads on the second, one second later.
				timer.schedule(new DelayedShowTask(activity, new AtomicBoolean(false)), 0L, 1000L);
				break;
			default:
				throw new IllegalStateException("Unknown channel task " + index);
		}
	}
}
