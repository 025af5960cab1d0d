package app.observer;

import android.database.ContentObserver;

import app.launcher.listeners.ForegroundAppTask;

import app.tvchannels.ChannelRepository;

import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Debounces changes in the TV provider: each change moves the expiry forward, and a timer task
 * restarts the channel refresh once the expiry has passed (ForegroundAppTask mode 2).
 */
public final class ChannelObserverState {
	private static final long QUIET_SECONDS = 3L;
	private static final long CHECK_PERIOD_MILLIS = 1000L;

	public final ContentObserver observer;
	public final AtomicReference<ChannelRepository> repositoryRef;
	/** Epoch seconds after which the refresh restarts. */
	public final AtomicLong expiryRef;
	public final AtomicReference<Timer> timerRef;

	public ChannelObserverState() {
		this.repositoryRef = new AtomicReference<>();
		this.expiryRef = new AtomicLong(0L);
		this.timerRef = new AtomicReference<>();
		this.observer = new ChannelsObserver(this);
	}

	final void onChannelsChanged() {
		expiryRef.set(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + QUIET_SECONDS);
		Timer timer = new Timer("channel_observer", true);
		if (timerRef.compareAndSet(null, timer)) {
			timer.schedule(new ForegroundAppTask(this), CHECK_PERIOD_MILLIS, CHECK_PERIOD_MILLIS);
		} else {
			timer.cancel();
		}
	}

	private static final class ChannelsObserver extends ContentObserver {
		private final ChannelObserverState state;

		ChannelsObserver(ChannelObserverState state) {
			super(null);
			this.state = state;
		}

		@Override
		public final void onChange(boolean selfChange) {
			state.onChannelsChanged();
		}
	}
}
