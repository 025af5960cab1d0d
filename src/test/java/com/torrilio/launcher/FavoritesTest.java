/*
 * Robolectric tests for the favorites row: adding, moving, toggling and deleting favorites through
 * a program's long-press actions panel, and adding them through another app's broadcast. Each
 * check compares the stored list from PreviewProgram.loadFavorites with row 0's adapter, so
 * storage and display must agree. It builds on ChannelRowsTest's home screen and its focus, key,
 * row and program helpers.
 */
package com.torrilio.launcher;

import static com.torrilio.launcher.ChannelRowsTest.focus;
import static com.torrilio.launcher.ChannelRowsTest.key;
import static com.torrilio.launcher.ChannelRowsTest.program;
import static com.torrilio.launcher.ChannelRowsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ChannelItemController;
import app.tvchannels.PreviewProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The favorites row, filled from the program actions panel and by other apps' broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	static List<String> stored() {
		List<String> titles = new ArrayList<>();
		// Loads the persisted favorites on every call, so the list reflects storage rather than
		// the screen.
		for (Object program : PreviewProgram.loadFavorites()) {
			titles.add(((PreviewProgram) program).title);
		}
		return titles;
	}

	static List<String> favoritesRow(LauncherActivity activity) {
		// Favorites is always row 0 of the channel rows.
		RecyclerView list = row(activity, 0).findViewById(R.id.programs_list);
		List<String> titles = new ArrayList<>();
		for (Object program : ((ChannelItemController) list.getAdapter()).programs) {
			titles.add(((PreviewProgram) program).title);
		}
		return titles;
	}

	/** Long press on the program opens its actions panel; then the panel's button is clicked. */
	static void action(LauncherActivity activity, int row, int index, int button) {
		View item = program(activity, row, index);
		// The program is focused before the long press, and the 300 ms idle lets the panel show
		// before it is checked.
		focus(activity, item);
		item.performLongClick();
		TvHost.idle(300);
		View panel = item.findViewById(R.id.actions_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.findViewById(button).performClick();
		TvHost.idle(600);
	}

	@Test
	public void addMoveAndRemoveFavorites() {
		LauncherActivity activity = ChannelRowsTest.home();
		// Row 1 index 1 is Film B and row 2 index 0 is Song A; favorites keep the order they were
		// added in.
		action(activity, 1, 1, R.id.add_favorite);
		action(activity, 2, 0, R.id.add_favorite);
		assertEquals(List.of("Film B", "Song A"), stored());
		assertEquals(List.of("Film B", "Song A"), favoritesRow(activity));

		action(activity, 0, 0, R.id.move);
		assertTrue(activity.favoritesMoving);
		// In move mode, RIGHT shifts the first favorite one place and CENTER confirms, which swaps
		// the two.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(List.of("Song A", "Film B"), stored());
		assertEquals(List.of("Song A", "Film B"), favoritesRow(activity));

		// the toggle: the same button on a favorite takes it out again
		action(activity, 2, 0, R.id.add_favorite);
		// Song A's row position is unchanged by the favorites move, so row 2 index 0 is still Song
		// A.
		assertEquals(List.of("Film B"), stored());
		assertEquals(List.of("Film B"), favoritesRow(activity));

		// the panel's delete takes the last favorite out; focus goes to the row's channel image
		action(activity, 0, 0, R.id.delete);
		assertEquals(List.of(), stored());
		assertEquals(List.of(), favoritesRow(activity));
		assertEquals(R.id.channel_image_layout, activity.getWindow().getDecorView().findFocus().getId());
	}

	@Test
	public void externalAdd() throws Exception {
		LauncherActivity activity = ChannelRowsTest.home();
		Intent add = new Intent("com.torrilio.launcher.EXTERNAL_PROGRAM_ADD");
		// holderType selects the favorites list as the target of the external add.
		add.putExtra("holderType", "type_favorite");
		// a holder that is missing or is no JSON adds nothing
		activity.sendBroadcast(add);
		// Truncated JSON, which fails to parse.
		activity.sendBroadcast(new Intent(add).putExtra("holderJson", "{\"title\":"));
		TvHost.idle(500);
		assertEquals(List.of(), stored());
		add.putExtra("holderJson", "{\"title\":\"Clip\",\"intentUri\":\"intent:#Intent;package=com.example.clips;end\"}");
		activity.sendBroadcast(add);
		// Sent twice, yet only one "Clip" is stored, so adding the same program again adds no
		// duplicate.
		activity.sendBroadcast(add);
		TvHost.idle(500);
		assertEquals(List.of("Clip"), stored());
		assertEquals(List.of("Clip"), favoritesRow(activity));
	}
}
