/*
 * Robolectric tests for the channel rows built from TV provider channels: their order and
 * filtering, the program details panel, launching, BACK focus, moving and removing rows, and
 * clicks or focus while the rows change. Each test installs apps and channels through TvHost
 * before starting the home screen, then idles so the rows load. The helpers read the adapter's
 * channel list and the laid-out view holders. Key presses go in through the window's view root as
 * real input would, and the shadow's current focus is kept in step with the view tree. Stored
 * values are read from the NativeMethods store under keys built from a channel's intent URI.
 */
package com.torrilio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ChannelsAdapter;
import app.tvchannels.PreviewChannel;
import app.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Channel rows from the TV provider, their programs, and the channel controls. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRowsTest {
	/**
	 * Package names of the two test apps, which also own the channels.
	 */
	static final String MOVIES = "com.example.movies";
	static final String MUSIC = "com.example.music";

	/** The home screen over two TV apps with a channel of three programs each. */
	static LauncherActivity home() {
		// Order matters: prepare first, then install the apps, then add the channels that belong
		// to them, then start the home screen.
		TvHost.prepare();
		TvHost.installApp(MOVIES, "Movies", 0xFF3F51B5);
		TvHost.installApp(MUSIC, "Music", 0xFFE91E63);
		TvHost.addChannel(MOVIES, "New films", "Film A", "Film B", "Film C");
		TvHost.addChannel(MUSIC, "Top songs", "Song A", "Song B", "Song C");
		LauncherActivity activity = TvHost.startHome().get();
		// One second of idling lets the channels load and the rows bind before any test looks at
		// them.
		TvHost.idle(1000);
		return activity;
	}

	static List<String> rows(LauncherActivity activity) {
		List<String> names = new ArrayList<>();
		// Reads the adapter's data rather than the laid-out views, so it gives the row order even
		// for rows off screen.
		for (PreviewChannel channel : ((ChannelsAdapter) activity.channelsList.getAdapter()).channels) {
			names.add(channel.displayName);
		}
		return names;
	}

	static View row(LauncherActivity activity, int position) {
		// The row must be laid out; otherwise the holder is null and this throws.
		return activity.channelsList.findViewHolderForAdapterPosition(position).itemView;
	}

	static View program(LauncherActivity activity, int row, int index) {
		RecyclerView programs = row(activity, row).findViewById(R.id.programs_list);
		return programs.findViewHolderForAdapterPosition(index).itemView;
	}

	static void focus(LauncherActivity activity, View view) {
		// requestFocus moves focus in the view tree, and the shadow's current focus is set to
		// match so getCurrentFocus agrees; the 600 ms idle lets posted focus work finish.
		view.requestFocus();
		shadowOf(activity).setCurrentFocus(view);
		TvHost.idle(600);
	}

	static void key(LauncherActivity activity, int keyCode) {
		View root = activity.getWindow().getDecorView();
		if (!root.hasWindowFocus()) {
			// Key dispatch needs the decor view to have window focus, so ViewRootImpl is told it
			// gained focus when it has not.
			ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "windowFocusChanged",
					ReflectionHelpers.ClassParameter.from(boolean.class, true));
		}
		// lastKeyTime is zeroed before every press so each simulated key starts from the same
		// activity state, however soon it follows the previous one.
		activity.lastKeyTime = 0;
		// A full press: DOWN then UP, each followed by 200 ms of idling.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			// Through the window's root as the input system does: the activity first, then focus navigation.
			shadowOf(activity).setCurrentFocus(root.findFocus());
			ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "dispatchInputEvent",
					ReflectionHelpers.ClassParameter.from(android.view.InputEvent.class, new KeyEvent(action, keyCode)));
			TvHost.idle(200);
		}
		// Syncs the shadow with wherever navigation left the focus after the UP event.
		shadowOf(activity).setCurrentFocus(root.findFocus());
	}

	static String store(String key) {
		String[] value = NativeMethods.getData(key);
		// Gives the first stored value, or null when the key is absent.
		return value == null ? null : value[0];
	}

	static String uri(String packageName, String name) {
		// For example uri(MOVIES, "New films") gives
		// "intent:#Intent;action=android.intent.action.VIEW;package=com.example.movies;S.channel=New
		// films;end", the part after the "channel_order~" and "channel_disabled_" prefixes.
		return "intent:#Intent;action=android.intent.action.VIEW;package=" + packageName + ";S.channel=" + name + ";end";
	}

	@Test
	public void rowsShowProgramsAndLaunchThem() {
		LauncherActivity activity = home();
		// Favorites is always row 0, so the first channel row is position 1, and its stored order
		// is "0".
		assertEquals(List.of("Favorites", "New films", "Top songs"), rows(activity));
		assertEquals("0", store("channel_order~" + uri(MOVIES, "New films")));
		assertEquals("Film A", ((TextView) program(activity, 1, 0).findViewById(R.id.program_title)).getText().toString());

		focus(activity, program(activity, 1, 0));
		// RIGHT from Film A must land on Film B, the second program in the same row.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		View second = activity.getCurrentFocus();
		assertEquals(program(activity, 1, 1), second);
		View panel = row(activity, 1).findViewById(R.id.cur_program_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Film B", ((TextView) panel.findViewById(R.id.cur_program_title)).getText().toString());
		assertEquals("About Film B", ((TextView) panel.findViewById(R.id.cur_program_description)).getText().toString());
		String info = ((TextView) panel.findViewById(R.id.cur_program_info)).getText().toString();
		// release date, then the duration in words (3 785 000 ms)
		assertTrue(info, info.startsWith("03 Apr 2019 · 1h 3min 5s"));
		// once the 300 ms height animation has run, the info line and the description show whole
		TvHost.idle(400);
		for (int id : new int[] {R.id.cur_program_info, R.id.cur_program_description}) {
			View line = panel.findViewById(id);
			Rect shown = new Rect();
			assertTrue(line.getGlobalVisibleRect(shown));
			// A visible height equal to the full height means the line is not clipped.
			assertEquals(line.getHeight(), shown.height());
		}

		second.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MOVIES, started.getPackage());
		// Film B sits at index 1, and the launch carries that index as the "program" extra.
		assertEquals("1", started.getStringExtra("program"));

		// BACK returns along the row: to its first program, then to the channel image
		key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(program(activity, 1, 0), activity.getCurrentFocus());
		key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(R.id.channel_image_layout, activity.getCurrentFocus().getId());

		// a new channel in the provider: the rows follow once the changes have settled
		TvHost.addChannel(MUSIC, "Old songs", "Song Z");
		// The 40 s of simulated idling gives the provider changes time to settle before the rows
		// are checked.
		TvHost.idle(40000);
		assertEquals(List.of("Favorites", "New films", "Top songs", "Old songs"), rows(activity));
	}

	@Test
	public void channelControls() {
		LauncherActivity activity = home();
		// A click on a channel image opens the app that owns the channel.
		row(activity, 1).findViewById(R.id.channel_image_layout).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MOVIES, started.getPackage());

		// move: the second channel row goes down one place
		View move = row(activity, 1).findViewById(R.id.move_icon);
		focus(activity, move);
		move.performClick();
		// channelMoving stays true until BACK, so the DOWN press moves the row instead of the
		// focus.
		assertTrue(activity.channelMoving);
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(List.of("Favorites", "Top songs", "New films"), rows(activity));
		// The swap is stored: New films now has order "2" and Top songs "1".
		assertEquals("2", store("channel_order~" + uri(MOVIES, "New films")));
		assertEquals("1", store("channel_order~" + uri(MUSIC, "Top songs")));
		key(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.channelMoving);

		// remove
		View remove = row(activity, 2).findViewById(R.id.remove_icon);
		focus(activity, remove);
		remove.performClick();
		TvHost.idle(600);
		assertEquals(List.of("Favorites", "Top songs"), rows(activity));
		// A removed channel is kept as a "1" under its "channel_disabled_" key, not deleted from
		// the provider.
		assertEquals("1", store("channel_disabled_" + uri(MOVIES, "New films")));
	}

	@Test
	public void clicksAndFocusWhileTheRowsChange() {
		LauncherActivity activity = home();
		// a channel image clicked while the rows are being rebound has no row position yet: nothing opens
		View image = row(activity, 1).findViewById(R.id.channel_image_layout);
		// notifyDataSetChanged leaves every holder without an adapter position until the next
		// layout, which is the state the click meets.
		activity.channelsList.getAdapter().notifyDataSetChanged();
		image.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		TvHost.idle(600);

		// a swipe down over the rows (focus up, on the first row already), then focus leaves the rows without a key
		focus(activity, row(activity, 0).findViewById(R.id.channel_image_layout));
		View rows = activity.findViewById(R.id.channels_layout);
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
		// The swipe is a 200 px downward move over the rows.
		assertTrue(activity.keyHandled);
		activity.findViewById(R.id.all_apps).requestFocus();
		// keyHandled, still set by the swipe, must not stop focus moving to "All apps" without a
		// key.
		assertEquals(R.id.all_apps, activity.getWindow().getDecorView().findFocus().getId());
	}

	@Test
	public void downWalksTheChannelImagesPastAScrolledRow() {
		TvHost.prepare();
		TvHost.installApp(MOVIES, "Movies", 0xFF3F51B5);
		TvHost.installApp(MUSIC, "Music", 0xFFE91E63);
		// Six films make the row long enough to scroll, while the music row has a single song.
		TvHost.addChannel(MOVIES, "New films", "Film A", "Film B", "Film C", "Film D", "Film E", "Film F");
		TvHost.addChannel(MUSIC, "Top songs", "Song A");
		LauncherActivity activity = TvHost.startHome().get();
		TvHost.idle(1000);
		// the films row is left scrolled: a film further along, then down, back and up to its image
		focus(activity, program(activity, 1, 3));
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		key(activity, KeyEvent.KEYCODE_BACK);
		key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(row(activity, 1).findViewById(R.id.channel_image_layout), activity.getCurrentFocus());
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(row(activity, 2).findViewById(R.id.channel_image_layout), activity.getCurrentFocus());
	}

	@Test
	public void orderAndFilterRules() {
		TvHost.prepare();
		TvHost.installApp(MOVIES, "Movies", 0xFF3F51B5);
		TvHost.installApp(MUSIC, "Music", 0xFFE91E63);
		TvHost.installApp("com.example.news", "News", 0xFF4CAF50);
		TvHost.addChannel(MOVIES, "New films", "Film A");
		TvHost.addChannel(MOVIES, "Empty");
		TvHost.addChannel(MUSIC, "Top songs", "Song A");
		TvHost.addChannel(MUSIC, "Old songs", "Song Z");
		TvHost.addChannel("com.example.news", "Headlines", "Sport");
		TvHost.addChannel("com.example.gone", "Gone", "Clip");
		NativeMethods.putData("channel_order~" + uri(MUSIC, "Top songs"), "0");
		// Top songs has stored order "0" and Favorites "5"; the other channels have no stored
		// order.
		NativeMethods.putData("channel_order~ufavorites", "5");
		PrefsHelper.putString("recs_size", "LARGE");
		NativeMethods.putData("channel_disabled_" + uri(MUSIC, "Old songs"), "1");
		// Old songs is disabled and the news app is listed in this system setting; with "Empty"
		// having no programs, none of the three shows a row.
		Settings.System.putString(TvHost.app().getContentResolver(), "ugoos_recommendations_ban", "com.example.news");
		LauncherActivity activity = TvHost.startHome().get();
		TvHost.idle(1000);
		// The channel of the uninstalled "com.example.gone" app still gets a row, before New
		// films.
		assertEquals(List.of("Top songs", "Favorites", "Gone", "New films"), rows(activity));
		// New films, in row 3, gets a stored order of "3".
		assertEquals("3", store("channel_order~" + uri(MOVIES, "New films")));
		// recs_size LARGE makes the channel icon 128 px times the adapter's scale.
		assertEquals((int) (128 * ChannelsAdapter.scale), row(activity, 0).findViewById(R.id.channel_icon).getLayoutParams().width);
		// the channel of an app no longer installed has nothing to open
		row(activity, 2).findViewById(R.id.channel_image_layout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
