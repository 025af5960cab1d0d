/*
 * Timer body for both status-panel timers. The space timer's task refreshes StatusPanel.freeBytes
 * off the UI thread. The panel task runs every second and skips the whole tick while
 * applyVisibility is running or the data panel is switched off. Otherwise it polls time, free
 * space, wifi, ethernet, Bluetooth, external storage and VPN, each only when its item is enabled.
 * Every view change goes through runOnUiThread, either as a StatusUpdater or through
 * setVisibilityOnUi, because this code runs on a Timer thread.
 */
package app.statuspanel;

import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.storage.StorageManager;

import com.torrilio.launcher.LauncherActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimerTask;

// mode 0 refreshes the free space, any other mode refreshes the whole panel
public final class StatusTimerTask extends TimerTask {
    public final int mode;
    public final StatusPanel panel;

    public StatusTimerTask(StatusPanel statusPanel, int i) {
        this.mode = i;
        this.panel = statusPanel;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                // When free space is switched off, no measurement is taken and freeBytes keeps its
                // last value.
                if (!this.panel.freeSizeVisible) {
                    this.panel.checkFreeSpace();
                    return;
                }
                return;
            default:
                if (!this.panel.updating) {
                    if (!this.panel.dataPanelVisible) {
                        if (!this.panel.timeVisible) {
                            StatusPanel statusPanel = this.panel;
                            statusPanel.activity.runOnUiThread(new StatusUpdater(statusPanel, 0));
                        }
                        if (!this.panel.freeSizeVisible) {
                            StatusPanel statusPanel = this.panel;
                            // -1 means the last measurement failed or never happened, so the text
                            // turns INVISIBLE (4) rather than showing a formatted negative size.
                            if (statusPanel.freeBytes == -1) {
                                statusPanel.setVisibilityOnUi(statusPanel.freeSize, 4);
                            } else {
                                statusPanel.activity.runOnUiThread(new StatusUpdater(statusPanel, 1));
                            }
                        }
                        if (!this.panel.wifiVisible) {
                            StatusPanel statusPanel = this.panel;
                            LauncherActivity launcherActivity = statusPanel.activity;
                            // Wifi counts as connected only when supplicant association has
                            // reached COMPLETED. Then mode 2 draws the signal level; otherwise
                            // mode 3 draws the plain wifi icon.
                            if (((WifiManager) launcherActivity.getSystemService("wifi")).getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
                                launcherActivity.runOnUiThread(new StatusUpdater(statusPanel, 2));
                            } else {
                                launcherActivity.runOnUiThread(new StatusUpdater(statusPanel, 3));
                            }
                        }
                        if (!this.panel.ethernetVisible) {
                            StatusPanel statusPanel = this.panel;
                            NetworkInfo activeNetworkInfo = ((ConnectivityManager) statusPanel.activity.getSystemService("connectivity")).getActiveNetworkInfo();
                            int visibility = 8;
                            // Type 9 is ConnectivityManager.TYPE_ETHERNET, so the icon shows only
                            // for a connected active ethernet network. It is GONE otherwise,
                            // including when there is no active network.
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == 9) {
                                visibility = 0;
                            }
                            statusPanel.setVisibilityOnUi(statusPanel.ethernetStatus, visibility);
                        }
                        if (!this.panel.bluetoothVisible) {
                            StatusPanel statusPanel = this.panel;
                            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                            int visibility = 8;
                            // A missing adapter or a radio that is switched off gives GONE. The
                            // icon shows that Bluetooth is on, not that a device is connected.
                            if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                                visibility = 0;
                            }
                            statusPanel.setVisibilityOnUi(statusPanel.bluetoothStatus, visibility);
                        }
                        if (!this.panel.usbVisible) {
                            StatusPanel statusPanel = this.panel;
                            // Starts VISIBLE: with two or more storage volumes the icon simply
                            // shows. With one volume, each failed check of the mount point below
                            // turns it GONE, for example when /mnt/external_sd is not a directory.
                            int visibility = 0;
                            // with a single storage volume, fall back to looking at the external SD mount point
                            if (((StorageManager) statusPanel.activity.getSystemService("storage")).getStorageVolumes().size() <= 1) {
                                try {
                                    Path absolutePath = new File("/mnt/external_sd/").toPath().toAbsolutePath();
                                    if (Files.isDirectory(absolutePath)) {
                                        boolean hasNext;
                                        // try-with-resources closes the stream, and the only thing
                                        // read is whether at least one entry exists.
                                        try (DirectoryStream<Path> newDirectoryStream = Files.newDirectoryStream(absolutePath)) {
                                            hasNext = newDirectoryStream.iterator().hasNext();
                                        }
                                        // An empty mount point has no card in it.
                                        if (!hasNext) {
                                            visibility = 8;
                                        }
                                    } else {
                                        visibility = 8;
                                    }
                                } catch (IOException e) {
                                    visibility = 8;
                                }
                            }
                            statusPanel.setVisibilityOnUi(statusPanel.usbStatus, visibility);
                        }
                        if (!this.panel.vpnVisible) {
                            StatusPanel statusPanel = this.panel;
                            ConnectivityManager systemService = statusPanel.activity.getSystemService(ConnectivityManager.class);
                            NetworkCapabilities networkCapabilities = systemService.getNetworkCapabilities(systemService.getActiveNetwork());
                            int visibility = 8;
                            // Transport 4 is NetworkCapabilities.TRANSPORT_VPN, and a null
                            // capabilities result also leaves the icon GONE.
                            if (networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                                visibility = 0;
                            }
                            statusPanel.setVisibilityOnUi(statusPanel.vpnStatus, visibility);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
