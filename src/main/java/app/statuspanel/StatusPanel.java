/*
 * Drives the launcher's top status bar: it finds the time, free-space and connection views,
 * applies the per-item switches from preferences, and starts two daemon timers that run
 * StatusTimerTask. The volatile flags and freeBytes are shared between those timer threads and the
 * UI thread. The tasks read them and post StatusUpdater or ViewVisibilityTask runnables back
 * through runOnUiThread. While applyVisibility rewrites the flags it raises updating, so the
 * per-second task skips its tick rather than acting on a half-applied state.
 */
package app.statuspanel;

import android.app.usage.StorageStatsManager;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import java.io.IOException;
import java.util.Objects;
import java.util.Timer;
import java.util.UUID;

import app.common.ItemIds;
import app.prefs.PreferenceKeys;
import app.util.PrefsHelper;

public final class StatusPanel {
    // the *Visible flags are true when the item is switched off in the settings
    public volatile boolean timeVisible = false;
    public volatile boolean freeSizeVisible = false;
    public volatile boolean wifiVisible = false;
    public volatile boolean usbVisible = false;
    public volatile boolean bluetoothVisible = false;
    public volatile boolean ethernetVisible = false;
    public volatile boolean vpnVisible = false;
    /**
     * Starts true, so the per-second task does nothing until applyVisibility has finished and
     * cleared it.
     */
    public volatile boolean updating = true;
    /**
     * True means the data panel is switched off, and then the per-second task refreshes none of
     * the panel's items.
     */
    public volatile boolean dataPanelVisible = false;
    /**
     * -1 marks an unknown value: the service lookup or the query failed, or the space has not been
     * read yet.
     */
    public volatile long freeBytes = -1L;
    public final LauncherActivity activity;
    public final View weatherWrap;
    public final TextView timeNow;
    public final TextView freeSize;
    public final ImageView wifiStatus;
    public final ImageView usbStatus;
    public final ImageView bluetoothStatus;
    public final ImageView ethernetStatus;
    public final ImageView vpnStatus;
    // The two timers, cancelled when the activity is destroyed.
    public final Timer spaceTimer;
    public final Timer panelTimer;

    public StatusPanel(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
        this.weatherWrap = launcherActivity.findViewById(R.id.weather_wrap_layout);
        this.timeNow = (TextView) launcherActivity.findViewById(R.id.time_now);
        this.freeSize = (TextView) launcherActivity.findViewById(R.id.free_size);
        this.wifiStatus = (ImageView) launcherActivity.findViewById(R.id.wifi_status);
        this.usbStatus = (ImageView) launcherActivity.findViewById(R.id.usb_status);
        this.bluetoothStatus = (ImageView) launcherActivity.findViewById(R.id.bluetooth_status);
        this.ethernetStatus = (ImageView) launcherActivity.findViewById(R.id.ethernet_status);
        this.vpnStatus = (ImageView) launcherActivity.findViewById(R.id.vpn_status);
        // 8 is View.GONE, so these three icons start hidden and appear only when a timer check
        // sets them visible.
        this.ethernetStatus.setVisibility(8);
        this.usbStatus.setVisibility(8);
        this.vpnStatus.setVisibility(8);
        this.ethernetStatus.setImageDrawable(launcherActivity.getDrawable(R.drawable.ethernet));
        this.usbStatus.setImageDrawable(launcherActivity.getDrawable(R.drawable.ic_baseline_usb_38));
        applyVisibility();
        Timer timer = new Timer("top_panel_space", true);
        this.spaceTimer = timer;
        // The first reading is taken here so the first panel tick already has a value instead of
        // waiting 15 seconds for the space timer.
        if (!this.freeSizeVisible) {
            checkFreeSpace();
        }
        // Free space is refreshed every 15 s after a 15 s delay, while the panel refresh below
        // starts at once and repeats every second.
        timer.schedule(new StatusTimerTask(this, 0), 15000L, 15000L);
        this.panelTimer = new Timer("top_panel", true);
        this.panelTimer.schedule(new StatusTimerTask(this, 1), 0L, 1000L);
    }

    /** Stops both timers, so that a destroyed activity's panel no longer ticks. */
    public final void cancelTimers() {
        this.spaceTimer.cancel();
        this.panelTimer.cancel();
    }

    /**
     * Reads one boolean preference per item id, enabled by default, and stores its negation in the
     * matching flag, then shows or hides the related view. Item 1 sets the data panel's visibility
     * directly instead of posting it. Item 3 has no flag and only changes the weather view.
     */
    public final void applyVisibility() {
        this.updating = true;
        for (int item : ItemIds.values(10)) {
            boolean enabled = PrefsHelper.getBoolean(PreferenceKeys.keyFor(item), true);
            boolean hidden = !enabled;
            if (item == 1) {
                this.activity.findViewById(R.id.data_panel).setVisibility(hidden ? 8 : 0);
                this.dataPanelVisible = hidden;
            } else {
                View view = null;
                if (item == 2) {
                    this.timeVisible = hidden;
                    view = this.timeNow;
                } else if (item == 3) {
                    view = this.weatherWrap;
                } else if (item == 6) {
                    this.wifiVisible = hidden;
                    view = this.wifiStatus;
                } else if (item == 4) {
                    this.freeSizeVisible = hidden;
                    view = this.freeSize;
                } else if (item == 5) {
                    this.bluetoothVisible = hidden;
                    view = this.bluetoothStatus;
                } else if (item == 8) {
                    this.usbVisible = hidden;
                    view = this.usbStatus;
                } else if (item == 7) {
                    this.ethernetVisible = hidden;
                    view = this.ethernetStatus;
                } else if (item == 9) {
                    this.vpnVisible = hidden;
                    view = this.vpnStatus;
                } else if (item == 10) {
                    // Item 10 writes no flag and picks no view. Its value sets whether six status
                    // views can take focus, and since view stays null, nothing below runs for it.
                    this.activity.findViewById(R.id.time_now).setFocusable(enabled);
                    this.activity.findViewById(R.id.free_size).setFocusable(enabled);
                    this.activity.findViewById(R.id.bluetooth_status).setFocusable(enabled);
                    this.activity.findViewById(R.id.wifi_status).setFocusable(enabled);
                    this.activity.findViewById(R.id.ethernet_status).setFocusable(enabled);
                    this.activity.findViewById(R.id.usb_status).setFocusable(enabled);
                }
                if (view != null) {
                    // Items 2 and 3 turn INVISIBLE (4) and keep their layout space, while the
                    // other views turn GONE (8).
                    if (item != 3 && item != 2) {
                        // bluetooth, ethernet and usb icons are only hidden here, the timer shows them when needed
                        if (hidden || (item != 5 && item != 7 && item != 8)) {
                            setVisibilityOnUi(view, hidden ? 8 : 0);
                        }
                    } else {
                        setVisibilityOnUi(view, hidden ? 4 : 0);
                    }
                }
            }
        }
        this.updating = false;
    }

    /**
     * Looks up both storage services by name and stores the primary volume's free bytes. It stores
     * -1 when a service is missing or the query throws IOException. A null volume UUID falls back
     * to StorageManager.UUID_DEFAULT. This runs on the constructor's thread and on the space
     * timer's thread.
     */
    public final void checkFreeSpace() {
        StorageStatsManager storageStatsManager = (StorageStatsManager) this.activity.getSystemService("storagestats");
        StorageManager storageManager = (StorageManager) this.activity.getSystemService("storage");
        if (storageManager == null || storageStatsManager == null) {
            Log.e("StatusPanelWorker", "checkFreeSpace() failed to get StorageManager");
            this.freeBytes = -1L;
            return;
        }
        String uuid = storageManager.getPrimaryStorageVolume().getUuid();
        UUID fromString = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
        try {
            this.freeBytes = storageStatsManager.getFreeBytes(fromString);
        } catch (IOException e) {
            Log.e("StatusPanelWorker", "checkFreeSpace()", e);
            this.freeBytes = -1L;
        }
    }

    /**
     * Callers include the timer threads, but views may be changed only on the UI thread, so the
     * change is wrapped in a ViewVisibilityTask and posted with runOnUiThread.
     */
    public final void setVisibilityOnUi(View view, int i) {
        LauncherActivity launcherActivity = this.activity;
        ViewVisibilityTask viewVisibilityTask = new ViewVisibilityTask(this, view, i, 2);
        launcherActivity.runOnUiThread(viewVisibilityTask);
    }
}
