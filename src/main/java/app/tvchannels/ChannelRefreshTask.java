package app.tvchannels;

import com.torrilio.launcher.LauncherActivity;

/**
 * Reloads all channels into the repository. Tasks fill the shared list one at a time, under the
 * list's lock (the home screen reads it under the same lock); a task cancelled before its turn
 * leaves the list to the newer one, and a cancelled task never marks
 * it loaded or notifies the listener.
 */
public final class ChannelRefreshTask implements Runnable {
    public final ChannelRepository repository;
    public volatile boolean cancelled;

    public ChannelRefreshTask(ChannelRepository repository) {
        this.repository = repository;
        cancelled = false;
    }

    @Override
    public final void run() {
        ChannelRepository repository = this.repository;
        synchronized (repository.tvChannels) {
            if (cancelled) {
                return;
            }
            repository.tvChannels.clear();
            ChannelRepository repo = this.repository;
            repo.tvChannels.addAll(PreviewChannel.loadAllChannels(repo.context, true));
        }

        if (!cancelled) {
            this.repository.loaded.set(true);
            // Clears refreshTask only if it still points to this task, so a newer one started by
            // restartRefresh is kept.
            if (this.repository.refreshTask.equals(this)) {
                this.repository.refreshTask = null;
            }
            ChannelRepository repo = this.repository;
            // The listener is cast to LauncherActivity; any other listener type throws
            // ClassCastException here.
            if (repo.listener != null) {
                ((LauncherActivity) repo.listener).uiHandler.post(new ChannelChangeTask(13, repo));
            }
        }
    }
}
