/*
 * Holds the shared channel list and reloads it on background threads. restartRefresh flags the
 * running ChannelRefreshTask as cancelled and starts a new one on a fresh thread, so a replaced
 * task that has not yet published its result skips publishing it. The constructor starts the first
 * load at once.
 */
package app.tvchannels;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ChannelRepository {
    public final Context context;
    public final AtomicReference state;
    public final ArrayList tvChannels;
    public final AtomicBoolean loaded;
    /**
     * Always the newest task; a finishing task clears it only while it still points to that task.
     */
    public volatile ChannelRefreshTask refreshTask;
    public volatile ChannelListener listener;

    public ChannelRepository(Context context) {
        this.context = context;
        this.state = new AtomicReference();
        this.tvChannels = new ArrayList();
        this.loaded = new AtomicBoolean(false);
        this.refreshTask = null;
        this.listener = null;
        restartRefresh();
    }

    public final void restartRefresh() {
        if (this.refreshTask != null) {
            this.refreshTask.cancelled = true;
        }
        this.refreshTask = new ChannelRefreshTask(this);
        new Thread(refreshTask).start();
    }
}
