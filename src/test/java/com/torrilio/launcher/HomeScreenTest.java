package com.torrilio.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torrilio.launcher.stat_service.StatsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.apps.AppsManager;

/** The app's start on a TV that already has apps and channels, the home screen, the mouse. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeScreenTest {
	private static LauncherActivity startTv() {
		TvHost.prepare();
		TvHost.installApp("com.example.movies", "Movies", 0xFF3F51B5);
		TvHost.installApp("com.example.music", "Music", 0xFFE91E63);
		TvHost.addChannel("com.example.movies", "New films", "Film A", "Film B", "Film C");
		TvHost.addChannel("com.example.music", "Top songs", "Song A", "Song B");
		return TvHost.startHome().get();
	}

	/** The user adds an app to the home row: "+" in the row, then the apps dialog answers with the package. */
	private static void addToRow(LauncherActivity a, String packageName) {
		RecyclerView apps = a.findViewById(R.id.apps_list);
		apps.getChildAt(apps.getChildCount() - 1).performClick();
		Intent dialog = shadowOf(a).getNextStartedActivity();
		assertEquals(AppsDialogActivity.class.getName(), dialog.getComponent().getClassName());
		shadowOf(a).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("packageName", packageName));
		TvHost.idle(500);
	}

	@Test
	public void homeScreenComesUpThroughTheAppsOwnStart() {
		LauncherActivity a = startTv();

		// The store is open and the channel keys were migrated, the apps loaded, Fresco set up, the stats alarm set.
		assertArrayEquals(new String[] {"true"}, NativeMethods.getData("fixed_ch_name"));
		assertEquals(Set.of("com.example.movies", "com.example.music"), ((AppsManager) AppsManager.currentInstance.get()).appInfoByPackage.keySet());
		assertTrue(Fresco.hasBeenInitialized());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(a.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
		assertEquals(StatsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The rows: favorites and one per channel with its programs, whose posters decode.
		RecyclerView rows = a.findViewById(R.id.channels_recycler_view);
		assertEquals(3, rows.getAdapter().getItemCount());
		assertTrue(texts(rows).containsAll(List.of("Favorites", "New films", "Film A", "Film C", "Top songs", "Song B")));
		List<SimpleDraweeView> posters = new ArrayList<>();
		find(rows, SimpleDraweeView.class, posters);
		assertEquals(5, posters.size());
		assertTrue(TvHost.idleUntil(() -> posters.stream().allMatch(p -> p.getHierarchy().hasImage()), 10000));

		// "All apps" has the focus; the apps row starts with its "+" only; an app the user adds stays in the
		// stored row and takes the focus.
		assertEquals(R.id.all_apps, a.getCurrentFocus().getId());
		RecyclerView apps = a.findViewById(R.id.apps_list);
		assertEquals(1, apps.getAdapter().getItemCount());
		addToRow(a, "com.example.music");
		assertEquals(2, apps.getAdapter().getItemCount());
		assertArrayEquals(new String[] {"com.example.music"}, NativeMethods.getData("user_apps"));
		assertEquals(apps, a.getCurrentFocus().getParent());

		// A D-pad walk from the app down into the programs (each shows its details), and BACK out again.
		TvHost.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.id.programs_list, ((View) a.getCurrentFocus().getParent()).getId());
		assertTrue(texts(rows).contains("About Film A"));
		TvHost.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(texts(rows).contains("About Song A"));
		TvHost.press(a, KeyEvent.KEYCODE_BACK);
		assertEquals(R.id.channel_image_layout, a.getCurrentFocus().getId());
		TvHost.press(a, KeyEvent.KEYCODE_BACK);
		assertEquals(R.id.all_apps, a.getCurrentFocus().getId());
	}

	@Test
	public void mouseReleaseOutsideTheLongPressedPanelHidesIt() {
		LauncherActivity a = startTv();
		addToRow(a, "com.example.movies");
		RecyclerView apps = a.findViewById(R.id.apps_list);
		View item = apps.getChildAt(0);
		View panel = item.findViewById(R.id.actions_panel);

		// A release inside the panel keeps it and ends the long press.
		item.performLongClick();
		TvHost.idle(300);
		assertEquals(View.VISIBLE, panel.getVisibility());
		int[] at = new int[2];
		panel.getLocationOnScreen(at);
		release(a, at[0] + 1, at[1] + 1);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(null, a.longPressedPanel);

		// A release elsewhere hides it.
		item.performLongClick();
		TvHost.idle(300);
		assertNotNull(a.longPressedPanel);
		release(a, at[0] + panel.getWidth() + 10, at[1] + panel.getHeight() + 10);
		assertEquals(View.GONE, panel.getVisibility());
	}

	private static void release(Activity a, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_BUTTON_RELEASE, x, y, 0);
		event.setSource(InputDevice.SOURCE_MOUSE);
		a.dispatchGenericMotionEvent(event);
	}

	private static List<String> texts(View view) {
		List<TextView> views = new ArrayList<>();
		find(view, TextView.class, views);
		List<String> texts = new ArrayList<>();
		for (TextView text : views) {
			if (text.isShown()) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static <T> void find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
