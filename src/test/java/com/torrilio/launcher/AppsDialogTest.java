/*
 * Tests the apps dialog in its three modes: picking an app for the home row, launching or
 * uninstalling from the full grid, and choosing the startup app. Each test makes the opener start
 * the dialog, then builds the dialog from the recorded request intent. It acts on the grid's item
 * views and hands the dialog's result code and intent back to the opener by hand with
 * receiveResult. The static helpers open, grid and find do the building and lookup.
 */
package com.torrilio.launcher;

import static com.torrilio.launcher.AppsRowTest.MOVIES;
import static com.torrilio.launcher.AppsRowTest.MUSIC;
import static com.torrilio.launcher.AppsRowTest.NEWS;
import static com.torrilio.launcher.AppsRowTest.item;
import static com.torrilio.launcher.AppsRowTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppsDialogTest {
	static AppsDialogActivity open(Intent intent) {
		// setup() takes the dialog through create, start and resume, and TvHost.idle(500) runs
		// before the grid is read.
		AppsDialogActivity dialog = Robolectric.buildActivity(AppsDialogActivity.class, intent).setup().get();
		TvHost.idle(500);
		return dialog;
	}

	static RecyclerView grid(AppsDialogActivity dialog) {
		return dialog.findViewById(R.id.apps_list);
	}

	/**
	 * Only the grid's current child views are scanned, not every adapter item. fail throws, so the
	 * null return is only there for the compiler.
	 */
	static View find(AppsDialogActivity dialog, String label) {
		RecyclerView grid = grid(dialog);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (label.equals(label(grid.getChildAt(i)))) {
				return grid.getChildAt(i);
			}
		}
		fail("no " + label + " in the grid");
		return null;
	}

	/** Pick mode: "+" opens the apps not in the row; BACK picks nothing; a pick is appended and stored. */
	@Test
	public void pickForRow() {
		AppsRowTest.installThree();
		NativeMethods.putData("user_apps", MUSIC);
		LauncherActivity home = TvHost.startHome().get();
		RecyclerView row = home.findViewById(R.id.apps_list);

		// With MUSIC stored, the row is Music at 0 and the "+" at 1. That makes 2 items, and the
		// dialog lists the 2 installed apps not in the row.
		item(home, 1).performClick();
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		AppsDialogActivity dialog = open(request);
		assertEquals(2, grid(dialog).getAdapter().getItemCount());
		dialog.onBackPressed();
		assertTrue(dialog.isFinishing());
		// The dialog's result is not passed back to home on its own, so it is delivered here for
		// home to handle.
		shadowOf(home).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// After BACK, the row still has its 2 items, so nothing was added.
		assertEquals(2, row.getAdapter().getItemCount());

		item(home, 1).performClick();
		request = shadowOf(home).getNextStartedActivityForResult().intent;
		dialog = open(request);
		find(dialog, "News").performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		TvHost.idle(500);
		// 3 items means Music, the appended News, then "+". The stored list joins the packages
		// with ";" in row order.
		assertEquals(3, row.getAdapter().getItemCount());
		assertEquals("News", label(item(home, 1)));
		assertEquals(MUSIC + ";" + NEWS, NativeMethods.getData("user_apps")[0]);
	}

	/** Launch mode: all_apps and ACTION_ALL_APPS open every app; a click launches it, its panel's delete uninstalls. */
	@Test
	public void launchFromGrid() {
		AppsRowTest.installThree();
		ActivityController<LauncherActivity> controller = TvHost.startHome();
		LauncherActivity home = controller.get();
		home.findViewById(R.id.all_apps).performClick();
		AppsDialogActivity dialog = open(shadowOf(home).getNextStartedActivityForResult().intent);
		// 3 items means every installed app is listed, none filtered out.
		assertEquals(3, grid(dialog).getAdapter().getItemCount());
		find(dialog, "Movies").performClick();
		assertEquals(MOVIES, shadowOf(dialog).getNextStartedActivity().getComponent().getPackageName());
		View news = find(dialog, "News");
		// The long click shows the item's action panel, which holds the delete button.
		news.performLongClick();
		news.findViewById(R.id.delete).performClick();
		Intent uninstall = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + NEWS, uninstall.getDataString());

		// A new ACTION_ALL_APPS intent sent to the running home also opens the dialog.
		controller.newIntent(new Intent(Intent.ACTION_ALL_APPS));
		assertEquals(AppsDialogActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Startup mode: a pick is stored as startup_package through the settings screen; the first entry clears it. */
	@Test
	public void startupApp() {
		AppsRowTest.installThree();
		TvHost.startHome();
		Intent request = new Intent(TvHost.app(), AppsDialogActivity.class).putExtra("action", "STARTUP_APP");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// As the settings' startup_app row opens it.
		settings.startActivityForResult(request, 779);
		AppsDialogActivity dialog = open(request);
		// 4 items means the clear entry at position 0 plus the three apps.
		assertEquals(4, grid(dialog).getAdapter().getItemCount());
		assertEquals(dialog.getString(R.string.clear_startup_app), label(grid(dialog).getChildAt(0)));
		find(dialog, "Music").performClick();
		shadowOf(settings).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(MUSIC, NativeMethods.getData("startup_package")[0]);

		dialog = open(request);
		// Position 0 is the clear entry, whose label was checked above.
		grid(dialog).getChildAt(0).performClick();
		shadowOf(settings).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// Cleared: the settings screen stores the missing name as the text "null", which every reader treats as unset.
		assertEquals("null", NativeMethods.getData("startup_package")[0]);
	}
}
