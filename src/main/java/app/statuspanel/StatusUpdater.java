/*
 * A runnable that StatusTimerTask posts to the UI thread to write one part of the status panel
 * from values read when it runs. It shows the current time in the locale's short style (DateFormat
 * style 3), the shared freeBytes as a short file size, or a wifi icon.
 */
package app.statuspanel;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.torrilio.launcher.R;

import java.text.DateFormat;
import java.util.Calendar;

// mode 0 shows the time, 1 the free space, 2 the wifi signal level, anything else the disconnected wifi icon
public final class StatusUpdater implements Runnable {
    public final int mode;
    public final StatusPanel panel;

    public StatusUpdater(StatusPanel statusPanel, int i) {
        this.mode = i;
        this.panel = statusPanel;
    }

    public final void run() {
        switch (this.mode) {
            case 0: {
                StatusPanel statusPanel = this.panel;
                statusPanel.timeNow.setText(DateFormat.getTimeInstance(3).format(Calendar.getInstance().getTime()));
                return;
            }
            case 1: {
                StatusPanel statusPanel = this.panel;
                // freeBytes is read again when this runs, so it may have changed since the timer
                // task checked it for -1.
                statusPanel.freeSize.setText(Formatter.formatShortFileSize(statusPanel.activity, statusPanel.freeBytes));
                return;
            }
            case 2: {
                StatusPanel statusPanel = this.panel;
                Context launcherActivity = statusPanel.activity;
                // The RSSI is read again here. With 5 levels, calculateSignalLevel yields 0 to 4,
                // and adding one selects wifi1 to wifi5; for example, level 2 draws wifi3. Any
                // other value leaves the icon unchanged.
                int calculateSignalLevel = WifiManager.calculateSignalLevel(((WifiManager) launcherActivity.getSystemService("wifi")).getConnectionInfo().getRssi(), 5) + 1;
                ImageView wifiStatus = statusPanel.wifiStatus;
                if (calculateSignalLevel == 1) {
                    wifiStatus.setImageDrawable(launcherActivity.getDrawable(R.drawable.wifi1));
                    return;
                } else if (calculateSignalLevel == 2) {
                    wifiStatus.setImageDrawable(launcherActivity.getDrawable(R.drawable.wifi2));
                    return;
                } else if (calculateSignalLevel == 3) {
                    wifiStatus.setImageDrawable(launcherActivity.getDrawable(R.drawable.wifi3));
                    return;
                } else if (calculateSignalLevel == 4) {
                    wifiStatus.setImageDrawable(launcherActivity.getDrawable(R.drawable.wifi4));
                    return;
                } else if (calculateSignalLevel == 5) {
                    wifiStatus.setImageDrawable(launcherActivity.getDrawable(R.drawable.wifi5));
                    return;
                } else {
                    return;
                }
            }
            default: {
                StatusPanel statusPanel = this.panel;
                statusPanel.wifiStatus.setImageDrawable(statusPanel.activity.getDrawable(R.drawable.wifi));
                return;
            }
        }
    }
}
