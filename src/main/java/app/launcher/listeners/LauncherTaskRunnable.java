/*
 * Runnable that calls into the launcher activity by mode. It restarts the channel refresh, starts
 * once ready, reloads channels, or attaches the channel observer. Modes 1 and 4 both call
 * startWhenReady, and mode 3 and every other value reload the channels.
 */
package app.launcher.listeners;

import android.media.tv.TvContract;

import app.observer.ChannelObserverState;
import app.tvchannels.ChannelRepository;

import com.torrilio.launcher.LauncherActivity;

import java.util.concurrent.atomic.AtomicReference;

public final class LauncherTaskRunnable implements Runnable {

	public final int mode;
	public final LauncherActivity activity;

	public LauncherTaskRunnable(LauncherActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				this.activity.channelRepository.restartRefresh();
				break;
			case 1:
				this.activity.startWhenReady();
				break;
			case 2:
				ChannelRepository repository = this.activity.channelRepository;
				AtomicReference state = repository.state;
				ChannelObserverState newObserverState;
				// Register the channel observer only once
				if (state.get() == null) {
					// The state is stored before the observer is registered. The observer watches
					// TvContract.Channels.CONTENT_URI with descendant URIs included.
					newObserverState = new ChannelObserverState();
					newObserverState.repositoryRef.set(repository);
					state.set(newObserverState);
					ChannelObserverState actualState = (ChannelObserverState) repository.state.get();
					if (actualState != null) {
						repository.context.getContentResolver().registerContentObserver(TvContract.Channels.CONTENT_URI, true, actualState.observer);
					}
				}
				// The activity becomes the repository's listener on every call, whether or not a
				// state was created.
				repository.listener = activity;
				break;
			case 3:
				this.activity.reloadChannels();
				break;
			case 4:
				this.activity.startWhenReady();
				break;
			default:
				this.activity.reloadChannels();
		}
	}
}
