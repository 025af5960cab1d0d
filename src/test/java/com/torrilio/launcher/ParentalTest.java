/*
 * Drives the launcher's parental guard through the home screen and settings. Each test prepares
 * the TV with two apps and their channels, stores a password and locks, starts the home activity,
 * then acts through the MENU key or clicks on apps, channel rows and programs, and reads which
 * activity was asked to start. Robolectric only records started activities, so password dialogs
 * are built by hand from the recorded intent, answered with a wrong and then a right password, and
 * their result is fed back to the caller. Session expiry is tested with real sleeps against
 * parental_timeout.
 */
package com.torrilio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.view.settings.MainSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.list.ChannelsAdapter;
import app.tvchannels.PreviewChannel;
import app.util.PrefsHelper;
import monitor.ForegroundAppMonitor;

/** The parental password guarding settings, locked apps, channels and programs; the session; the foreground blocker. */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {
	private static final String MOVIES = "com.example.movies";
	private static final String MUSIC = "com.example.music";
	private static final String MUSIC_CHANNEL = "intent:#Intent;action=android.intent.action.VIEW;package=com.example.music;S.channel=Top songs;end";
	private LauncherActivity home;

	@Before
	public void tv() {
		// A new process starts without a session.
		ForegroundAppMonitor.lastAccessTime.set(0L);
		TvHost.prepare();
		TvHost.installApp(MOVIES, "Movies", 0xFF3F51B5);
		TvHost.installApp(MUSIC, "Music", 0xFFE91E63);
		TvHost.addChannel(MOVIES, "New films", "Film A");
		TvHost.addChannel(MUSIC, "Top songs", "Song A");
		// MOVIES is stored first and MUSIC second; the tests later click apps_list children 0 and
		// 1 expecting Movies and then Music, so this order matters.
		NativeMethods.putData("user_apps", MOVIES + ";" + MUSIC);
	}

	/**
	 * A null password skips the write, while an empty one stores an empty password, which
	 * withoutAPasswordNothingIsGuarded treats as no password. Both locks are set on every start,
	 * so the stored password alone decides whether a dialog appears.
	 */
	private void start(String password) {
		if (password != null) {
			PrefsHelper.putString("parental_auth_pwd", password);
		}
		PrefsHelper.putBoolean("parental_pkg_lock_" + MOVIES, true);
		PrefsHelper.putBoolean("parental_channel_lock_" + MUSIC_CHANNEL, true);
		home = TvHost.startHome().get();
	}

	/**
	 * A full press, down then up, sent straight to the activity; on the home screen the tests
	 * expect it to request settings, through the password dialog when guarded.
	 */
	private static void menu(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/**
	 * Firing IME_ACTION_DONE on the field takes the same path as pressing done on the on-screen
	 * keyboard, so the dialog checks the password without any key events.
	 */
	private static void type(ParentalAuthDialogActivity dialog, String password) {
		dialog.passwordField.setText(password);
		dialog.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** The next activity the caller started, taken off both of Robolectric's lists. */
	private static ShadowActivity.IntentForResult next(Activity caller) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		return started;
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * The password dialog the caller opened for action and data: a wrong password shakes it, keeps it open and ends any session, the
	 * right one answers the caller. Returns what the caller started then.
	 */
	private static ShadowActivity.IntentForResult answer(Activity caller, int action, String data) {
		// The dialog is built from the very intent the caller recorded, so it sees the same action
		// and data extras checked just above.
		ShadowActivity.IntentForResult request = next(caller);
		assertEquals(ParentalAuthDialogActivity.class.getName(), className(request.intent));
		assertEquals(action, request.intent.getIntExtra("action", 0));
		assertEquals(data, request.intent.getStringExtra("data"));
		ParentalAuthDialogActivity dialog = Robolectric.buildActivity(ParentalAuthDialogActivity.class, request.intent).setup().get();
		// Every caller of this helper has "1234" stored at that moment, so "0000" is always the
		// wrong try.
		type(dialog, "0000");
		// The bounce (shake) is played on the field: it centres the field's pivot.
		assertTrue(dialog.passwordField.isPivotSet());
		assertFalse(dialog.isFinishing());
		assertFalse(ForegroundAppMonitor.isForeground());
		type(dialog, "1234");
		assertTrue(dialog.isFinishing());
		// Robolectric does not route the result back on its own, so the dialog's result code and
		// intent are handed to the caller here; the caller then starts the guarded target, which
		// next picks up.
		shadowOf(caller).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return next(caller);
	}

	/**
	 * The row's position in ChannelsAdapter's list is looked up first, and the view holder bound
	 * at that position is then taken, so the row must already be laid out; a package with no
	 * channel ends in an AssertionError naming it.
	 */
	private View row(String packageName) {
		RecyclerView channels = home.findViewById(R.id.channels_recycler_view);
		List<?> shown = ((ChannelsAdapter) channels.getAdapter()).channels;
		for (int i = 0; i < shown.size(); i++) {
			if (packageName.equals(((PreviewChannel) shown.get(i)).packageName)) {
				return channels.findViewHolderForAdapterPosition(i).itemView;
			}
		}
		throw new AssertionError(packageName);
	}

	@Test
	public void settingsAskOncePerSession() throws Exception {
		// A timeout of "1" gives a one-second session: the first MENU needs the dialog (action
		// -111222, no data), the second opens settings at once, and after the sleep the third asks
		// again.
		PrefsHelper.putString("parental_timeout", "1");
		start("1234");
		menu(home);
		assertEquals(SettingsActivity.class.getName(), className(answer(home, -111222, null).intent));
		// The session is open: settings open at once, until parental_timeout seconds have passed.
		menu(home);
		assertEquals(SettingsActivity.class.getName(), className(next(home).intent));
		// The session is measured in real time here, so the test sleeps for the full timeout
		// rather than advancing Robolectric's clock.
		Thread.sleep(1000);
		menu(home);
		// By voice: each partial result is checked, and the right one answers.
		ShadowActivity.IntentForResult request = next(home);
		ParentalAuthDialogActivity dialog = Robolectric.buildActivity(ParentalAuthDialogActivity.class, request.intent).setup().get();
		// The recognizer the dialog created during setup; its shadow lets the test feed
		// recognition results as if the user spoke.
		ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// "12" is only a prefix, so the dialog must still be open after it; "1234" then closes it,
		// showing that each partial result is checked as it arrives.
		for (String heard : new String[] {"12", "1234"}) {
			Bundle partial = new Bundle();
			partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
			assertFalse(dialog.isFinishing());
			recognizer.triggerOnPartialResults(partial);
		}
		assertTrue(dialog.isFinishing());
		// The result carries the requested action code back, so the caller knows which guarded
		// action to go on with.
		assertEquals(-111222, shadowOf(dialog).getResultIntent().getIntExtra("action", 0));
		assertTrue(ForegroundAppMonitor.isForeground());
	}

	@Test
	public void withoutAPasswordNothingIsGuarded() {
		// An empty stored password turns the guard off: settings, the locked Movies app and the
		// locked Music channel all start directly, with no dialog.
		start("");
		menu(home);
		assertEquals(SettingsActivity.class.getName(), className(next(home).intent));
		RecyclerView apps = home.findViewById(R.id.apps_list);
		apps.getChildAt(0).performClick();
		assertEquals(MOVIES, next(home).intent.getPackage());
		row(MUSIC).findViewById(R.id.channel_image_layout).performClick();
		assertEquals(MUSIC, next(home).intent.getPackage());
	}

	@Test
	public void lockedAppChannelAndProgramGoOnAfterThePassword() throws Exception {
		// Action codes used here: -111223 for a locked app with its package as data, -111224 for a
		// locked channel with its intent URI as data, and -111225 for a program. The one-second
		// sleeps between cases end the session so each case asks again.
		PrefsHelper.putString("parental_timeout", "1");
		start("1234");
		RecyclerView apps = home.findViewById(R.id.apps_list);
		apps.getChildAt(0).performClick();
		assertEquals(MOVIES, answer(home, -111223, MOVIES).intent.getPackage());
		Thread.sleep(1000);
		// Music's channel is locked, not the app.
		apps.getChildAt(1).performClick();
		assertEquals(MUSIC, next(home).intent.getPackage());

		row(MUSIC).findViewById(R.id.channel_image_layout).performClick();
		Intent channel = answer(home, -111224, MUSIC_CHANNEL).intent;
		assertEquals(MUSIC, channel.getPackage());
		// The test expects channel id 2, MUSIC's channel being the second one added in tv().
		assertEquals("content://android.media.tv/channel/2", channel.getStringExtra("app_link_channel_uri"));
		Thread.sleep(1000);

		// A program of a locked app's channel.
		RecyclerView programs = row(MOVIES).findViewById(R.id.programs_list);
		programs.getChildAt(0).performClick();
		Intent program = answer(home, -111225, "1").intent;
		assertEquals(MOVIES, program.getPackage());
		assertEquals("0", program.getStringExtra("program"));
		Thread.sleep(1000);

		// From the all-apps grid the dialog answers the grid.
		home.findViewById(R.id.all_apps).performClick();
		// The grid is built from the intent that home recorded; the idle lets its list bind before
		// the items are searched by label.
		AppsDialogActivity grid = Robolectric.buildActivity(AppsDialogActivity.class, next(home).intent).setup().get();
		TvHost.idle(500);
		RecyclerView gridList = grid.findViewById(R.id.apps_list);
		for (int i = 0; i < gridList.getChildCount(); i++) {
			View item = gridList.getChildAt(i);
			if (((android.widget.TextView) item.findViewById(R.id.app_label)).getText().toString().equals("Movies")) {
				item.performClick();
			}
		}
		// The grid, not home, is the caller here, so answer reads both the dialog request and the
		// app launch from the grid.
		assertEquals(MOVIES, answer(grid, -111223, MOVIES).intent.getPackage());
	}

	/**
	 * The package of the top running task as Robolectric's ActivityManager reports it, or null
	 * when no task runs.
	 */
	private static String front() {
		List<ActivityManager.RunningTaskInfo> tasks = TvHost.app().getSystemService(ActivityManager.class).getRunningTasks(1);
		return tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
	}

	@Test
	public void blockerRemovesALockedAppInFrontWithoutASession() throws Exception {
		// Without a session, bringing locked MOVIES to the front over MUSIC is expected to be
		// undone within 2500 ms of real time, leaving MUSIC in front.
		start("1234");
		TvHost.frontTask(MUSIC);
		TvHost.frontTask(MOVIES);
		Thread.sleep(2500);
		assertEquals(MUSIC, front());

		// In a session the app stays and is remembered.
		menu(home);
		answer(home, -111222, null);
		TvHost.frontTask(MOVIES);
		Thread.sleep(2500);
		assertEquals(MOVIES, front());
		assertEquals(MOVIES, ForegroundAppMonitor.foregroundPackage.get());
	}

	/**
	 * Returns the first value stored under the key, or null when it is absent; the settings test
	 * expects preference writes to appear here as strings, with "true" for a set lock.
	 */
	private static String stored(String key) {
		String[] values = NativeMethods.getData(key);
		return values == null ? null : values[0];
	}

	@Test
	public void settingsSetAndChangeThePasswordAndLock() {
		// Walks settings by preference clicks: it sets a first password, changes it, sets the
		// timeout, then locks Movies and the Top songs channel, checking the native store after
		// each edit.
		home = TvHost.startHome().get();
		menu(home);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next(home).intent).setup();
		TvHost.idle(300);
		MainSettingsFragment main = (MainSettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.main_settings_fragment);
		main.rootFragment.findPreference("parental").performClick();
		TvHost.idle(300);
		PreferenceFragmentCompat parental = (PreferenceFragmentCompat) pane(main);
		parental.findPreference("parental_auth_pwd").performClick();
		TvHost.idle(300);
		edit(pane(main), "1234");
		assertEquals("1234", stored("parental_auth_pwd"));

		// Changing it asks for the old one first.
		parental.findPreference("parental_auth_pwd").performClick();
		// The settings activity is paused while the dialog covers it and resumed afterwards,
		// before the next editor pane is looked up.
		settings.pause();
		answer(settings.get(), -111225, null);
		settings.resume();
		TvHost.idle(300);
		edit(pane(main), "5678");
		assertEquals("5678", stored("parental_auth_pwd"));

		parental.findPreference("parental_timeout").performClick();
		TvHost.idle(300);
		edit(pane(main), "30");
		assertEquals("30", stored("parental_timeout"));

		parental.findPreference("parental_apps").performClick();
		TvHost.idle(300);
		toggle((PreferenceFragmentCompat) pane(main), "Movies");
		assertEquals("true", stored("parental_pkg_lock_" + MOVIES));
		// Back leaves the app-lock pane, so the parental screen's channel preference can be
		// clicked next.
		settings.get().getOnBackPressedDispatcher().onBackPressed();
		TvHost.idle(300);
		parental.findPreference("parental_channels").performClick();
		TvHost.idle(1000);
		toggle((PreferenceFragmentCompat) pane(main), "Top songs");
		assertEquals("true", stored("parental_channel_lock_" + MUSIC_CHANNEL));
	}

	/**
	 * Whichever fragment the last preference click placed in the settings container.
	 */
	private static Fragment pane(MainSettingsFragment main) {
		return main.getChildFragmentManager().findFragmentById(R.id.settings_preference_fragment_container);
	}

	private static void edit(Fragment editor, String text) {
		EditText field = editor.requireView().findViewById(android.R.id.edit);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TvHost.idle(300);
	}

	/**
	 * Only the top level of the preference screen is searched; the first title match is clicked,
	 * and no match fails with the title.
	 */
	private static void toggle(PreferenceFragmentCompat screen, String title) {
		PreferenceGroup group = screen.getPreferenceScreen();
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (title.contentEquals(preference.getTitle())) {
				preference.performClick();
				return;
			}
		}
		throw new AssertionError(title);
	}
}
