package com.torrilio.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.apps.AppsManager;
import app.util.PrefsHelper;

import monitor.ForegroundAppMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppsRowTest {
	static final String MOVIES = "com.example.movies", MUSIC = "com.example.music", NEWS = "com.example.news";

	static void installThree() {
		TvHost.prepare();
		TvHost.installApp(MOVIES, "Movies", 0xFF3F51B5);
		TvHost.installApp(MUSIC, "Music", 0xFFE91E63);
		TvHost.installApp(NEWS, "News", 0xFF009688);
	}

	static View item(LauncherActivity home, int position) {
		return ((RecyclerView) home.findViewById(R.id.apps_list)).findViewHolderForAdapterPosition(position).itemView;
	}

	static String label(View item) {
		return ((TextView) item.findViewById(R.id.app_label)).getText().toString();
	}

	static void press(LauncherActivity home, int keyCode) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		TvHost.idle(300);
	}

	/** The stored row is shown, an app is launched, moved right, removed from the row, and uninstalled. */
	@Test
	public void appsRow() {
		installThree();
		NativeMethods.putData("user_apps", MUSIC + ";" + MOVIES + ";" + NEWS);
		LauncherActivity home = TvHost.startHome().get();
		RecyclerView row = home.findViewById(R.id.apps_list);
		assertEquals(4, row.getAdapter().getItemCount());
		assertEquals("Music", label(item(home, 0)));

		item(home, 0).performClick();
		Intent launched = shadowOf(home).getNextStartedActivity();
		assertEquals(MUSIC, launched.getComponent().getPackageName());
		assertTrue(launched.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
		// A locked app asks for the parental PIN first (none entered lately).
		NativeMethods.putData("parental_pkg_lock_" + MOVIES, "true");
		NativeMethods.putData("parental_auth_pwd", "1234");
		ForegroundAppMonitor.lastAccessTime.set(0);
		item(home, 1).performClick();
		Intent auth = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ParentalAuthDialogActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals(MOVIES, auth.getStringExtra("data"));

		item(home, 1).performLongClick();
		View panel = item(home, 1).findViewById(R.id.actions_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.findViewById(R.id.move).performClick();
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("2", NativeMethods.getData("app_order_" + MOVIES)[0]);
		assertEquals("1", NativeMethods.getData("app_order_" + NEWS)[0]);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(home.homeAppsMoving);
		assertEquals("News", label(item(home, 1)));

		item(home, 0).performLongClick();
		item(home, 0).findViewById(R.id.delete).performClick();
		TvHost.idle(500);
		assertEquals(3, row.getAdapter().getItemCount());
		assertEquals(NEWS + ";" + MOVIES, NativeMethods.getData("user_apps")[0]);
		assertEquals("News", label(item(home, 0)));

		// Uninstalled elsewhere: the package broadcast rebuilds the row without it.
		TvHost.removeApp(NEWS);
		TvHost.idle(500);
		assertEquals(2, row.getAdapter().getItemCount());
		assertEquals("Movies", label(item(home, 0)));

		// The last slot is the add button: it opens the apps dialog to pick one.
		item(home, 1).performClick();
		assertEquals(779, shadowOf(home).getNextStartedActivityForResult().requestCode);
	}

	/** An image cache that can't open (a file stands where its folder goes): the row still shows its apps. */
	@Test
	public void rowWithoutTheImageCache() throws Exception {
		installThree();
		File folder = new File(TvHost.app().getCacheDir(), "app_images");
		for (File image : folder.listFiles()) {
			image.delete();
		}
		assertTrue(folder.delete() && folder.createNewFile());
		new AppsManager(TvHost.app()).loadApps();
		NativeMethods.putData("user_apps", MUSIC);
		LauncherActivity home = TvHost.startHome().get();
		TvHost.idle(500);
		assertEquals("Music", label(item(home, 0)));
	}

	/** The row's order: stored orders ascending, no stored order (-1) first, 77777 plus the list index. */
	@Test
	public void orderRule() {
		installThree();
		ArrayList apps = new ArrayList();
		for (String name : new String[] {"a", "b", "d", "c", "e"}) {
			ApplicationInfo info = new ApplicationInfo();
			info.packageName = name;
			apps.add(info);
		}
		AppsManager.setAppOrder("a", 5);
		AppsManager.setAppOrder("c", 77777);
		AppsManager.setAppOrder("d", 77777);
		AppsManager.setAppOrder("e", 77778);
		AppsManager.sortByOrder(apps);
		String[] sorted = new String[apps.size()];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = ((ApplicationInfo) apps.get(i)).packageName;
		}
		// b has none (-1); d (index 2) becomes 77779 and c (index 3) 77780, both after e's 77778.
		assertArrayEquals(new String[] {"b", "a", "e", "d", "c"}, sorted);

		// First run with stored home apps: those without an order go after the highest one, then all are renumbered.
		NativeMethods.putData("new_apps", "false");
		NativeMethods.putData("user_apps", MOVIES + ";" + MUSIC + ";" + NEWS + ";com.example.gone");
		AppsManager.setAppOrder(MUSIC, 4);
		new AppsManager(TvHost.app()).loadApps();
		assertTrue(PrefsHelper.getBoolean("new_apps", false));
		assertEquals(MUSIC + ";" + MOVIES + ";" + NEWS, NativeMethods.getData("user_apps")[0]);
		assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(NativeMethods.getData("app_order_" + MUSIC)[0],
				NativeMethods.getData("app_order_" + MOVIES)[0], NativeMethods.getData("app_order_" + NEWS)[0]));
	}
}
