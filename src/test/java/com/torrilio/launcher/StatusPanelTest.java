/*
 * Checks the launcher's top status panel against system state faked with Robolectric shadows.
 * connectEverything adds a mounted USB volume, an ethernet network carrying a VPN transport and an
 * enabled bluetooth adapter; the first test then waits for the panel to fill, compares its items,
 * free size and wifi icon with that state, and clicks items into TV Settings. The second test ties
 * the top panel settings keys to PreferenceKeys.keyFor, hides items through PrefsHelper switches,
 * and checks that the panel's two timer threads end with the activity.
 */
package com.torrilio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.AppEntry;
import app.prefs.PreferenceKeys;
import app.settings.AppSettingsBase;
import app.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The top status panel (StatusPanel, StatusTimerTask, StatusUpdater) and its clicks into TV Settings. */
@RunWith(RobolectricTestRunner.class)
public class StatusPanelTest {
	/** Ethernet with a VPN on it, bluetooth on, a second (USB) volume. */
	private static void connectEverything() {
		// A mounted second volume, which the first test waits to see as the visible USB item.
		StorageManager storage = TvHost.app().getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", TvHost.app().getCacheDir(), "USB drive",
				UserHandle.getUserHandleForUid(0), "mounted").build());
		ConnectivityManager connectivity = TvHost.app().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
		shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
		// The VPN transport is attached to the active network's capabilities; vpn_status showing
		// is what the second test waits for.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/**
	 * Resource id the view's drawable was created from, so an icon can be compared with R.drawable
	 * ids.
	 */
	private static int drawableRes(LauncherActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void panelShowsSystemStateAndOpensTvSettings() throws Exception {
		TvHost.prepare();
		connectEverything();
		LauncherActivity a = TvHost.startHome().get();
		// Wifi at full signal (the activity has its own WifiManager).
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
		// The test expects the strongest icon, wifi5, for -40 dBm.
		shadowOf(wifiInfo).setRssi(-40);
		shadowOf(a.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
		TextView time = a.findViewById(R.id.time_now);
		TextView free = a.findViewById(R.id.free_size);
		// Waits up to 5 s of real time for the panel's first update, then idles 1.5 s more before
		// asserting.
		assertTrue(TvHost.idleUntil(() -> time.getText().length() > 0 && free.getText().length() > 0
				&& a.findViewById(R.id.usb_status).getVisibility() == View.VISIBLE, 5000));
		TvHost.idle(1500);
		// The free size must equal this value formatted by Formatter.formatShortFileSize;
		// startHome set it from the files directory's usable space.
		long freeBytes = a.getSystemService(StorageStatsManager.class).getFreeBytes(java.util.UUID.fromString(
				a.getSystemService(StorageManager.class).getPrimaryStorageVolume().getUuid()));
		assertEquals(Formatter.formatShortFileSize(a, freeBytes), free.getText().toString());
		assertTrue(TvHost.idleUntil(() -> drawableRes(a, R.id.wifi_status) == R.drawable.wifi5, 5000));
		for (int id : new int[] {R.id.data_panel, R.id.time_now, R.id.free_size, R.id.wifi_status, R.id.ethernet_status,
				R.id.bluetooth_status, R.id.usb_status, R.id.vpn_status}) {
			// The entry name in the message names the view that failed.
			assertEquals(a.getResources().getResourceEntryName(id), View.VISIBLE, a.findViewById(id).getVisibility());
		}

		// Focus zooms the item; leaving it restores the size.
		View wifi = a.findViewById(R.id.wifi_status);
		assertTrue(wifi.isFocusable());
		wifi.requestFocus();
		TvHost.idle(500);
		// Focus scales the item by 1.2; moving focus to all_apps returns it to 1.
		assertEquals(1.2f, wifi.getScaleX(), 0.01f);
		a.findViewById(R.id.all_apps).requestFocus();
		TvHost.idle(500);
		assertEquals(1f, wifi.getScaleX(), 0.01f);

		// Clicks open the TV Settings screen of the item; a screen the device lacks is skipped.
		shadowOf(TvHost.app()).checkActivities(true);
		String[][] targets = {{"wifi_status", "connectivity.NetworkActivity"}, {"ethernet_status", "connectivity.NetworkActivity"},
				{"usb_status", "device.StorageResetActivity"}, {"free_size", "device.StorageResetActivity"},
				{"bluetooth_status", "accessories.AddAccessoryActivity"}};
		for (String[] target : targets) {
			// Wifi and ethernet share NetworkActivity; addActivityIfNotPresent registers it once.
			shadowOf(a.getPackageManager()).addActivityIfNotPresent(
					new ComponentName("com.android.tv.settings", "com.android.tv.settings." + target[1]));
		}
		for (String[] target : targets) {
			// Views are found by the entry name in target[0].
			a.findViewById(a.getResources().getIdentifier(target[0], "id", a.getPackageName())).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(target[0], "com.android.tv.settings." + target[1], started.getComponent().getClassName());
		}
		time.performClick(); // DateTimeActivity is not installed
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void itemsFollowTheTopPanelKeys() throws Exception {
		// The keys StatusPanel reads are the switches of the top panel settings screen.
		List<String> switches = new ArrayList<>();
		XmlResourceParser xml = TvHost.app().getResources().getXml(R.xml.settings_top_panel);
		for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
			// endsWith matches the tag whether or not it carries a package prefix.
			if (event == XmlPullParser.START_TAG && xml.getName().endsWith("SwitchPreference")) {
				switches.add(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key"));
			}
		}
		List<String> keys = new ArrayList<>();
		// keyFor(1) to keyFor(10) must equal the switch keys in the XML's order; list equality
		// checks count and order.
		for (int item = 1; item <= 10; item++) {
			keys.add(PreferenceKeys.keyFor(item));
		}
		assertEquals(switches, keys);

		TvHost.prepare();
		connectEverything();
		// Off before home starts: time and weather end INVISIBLE, wifi, bluetooth and USB end
		// GONE, and with FOCUSABLE_STATUS off the items that still show are not focusable.
		for (String key : new String[] {"SHOW_TIME", "SHOW_WEATHER", "SHOW_WIFI", "SHOW_BLUETOOTH", "SHOW_USB", "FOCUSABLE_STATUS"}) {
			PrefsHelper.putBoolean(key, false);
		}
		// Snapshot of live threads, so only threads the home screen starts are counted below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<LauncherActivity> home = TvHost.startHome();
		LauncherActivity a = home.get();
		// The VPN item appearing shows the panel has applied the system state.
		assertTrue(TvHost.idleUntil(() -> a.findViewById(R.id.vpn_status).getVisibility() == View.VISIBLE, 5000));
		TvHost.idle(1500);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.time_now).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.weather_wrap_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.wifi_status).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bluetooth_status).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.usb_status).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ethernet_status).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.free_size).getVisibility());
		assertFalse(a.findViewById(R.id.free_size).isFocusable());
		assertFalse(a.findViewById(R.id.ethernet_status).isFocusable());

		// Switching the panel off in the settings hides it when the home screen comes back.
		PrefsHelper.putBoolean("SHOW_PANEL", false);
		PrefsHelper.putBoolean("SHOW_TIME", true);
		// Records the top panel section as changed, as the settings screen does, so the resume
		// below re-reads the keys.
		AppSettingsBase.addApp(AppEntry.top_panel);
		home.pause().resume();
		TvHost.idle(1500);
		assertEquals(View.GONE, a.findViewById(R.id.data_panel).getVisibility());
		// The time item is VISIBLE again though data_panel is GONE.
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_now).getVisibility());

		// The panel's timers end with the activity.
		List<Thread> timers = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Two new threads named with the top_panel prefix are expected.
			if (thread.getName().startsWith("top_panel") && !before.contains(thread)) {
				timers.add(thread);
			}
		}
		assertEquals(2, timers.size());
		home.pause().stop().destroy();
		for (Thread thread : timers) {
			// Each timer gets up to 5 s to end after destroy; a thread still alive fails with its
			// name.
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}
}
