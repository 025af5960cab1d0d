/*
 * Drives the settings screens with remote keys and checks what they store and how the home screen
 * reacts. openSettings presses MENU on the home screen, builds SettingsActivity from the intent
 * MENU started for a result, and keeps the root MainSettingsFragment; pane, row and click reach
 * the screen or editor in its child container, and stored reads values back through
 * NativeMethods.getData. Most tests check ULauncherApplication.appState.apps and then call
 * backHome, which finishes settings and resumes the same home activity.
 */
package com.torrilio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.view.settings.MainSettingsFragment;
import com.torrilio.launcher.view.settings.PasswordEditTextDialogPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.prefs.AppEntry;
import app.weather.WeatherManager;
import app.settings.PasswordDialogFragment;
import app.settings.TextPreferenceDialog;
import app.settings.VoiceInputDialog;
import app.settings.VoiceInputNumberDialog;
import app.settings.VoiceSearchDialog;
import dialogs.MessageDialog;

/** The settings screens opened by MENU, their editors and voice input, and the home screen on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * openSettings pauses this home activity and backHome restarts it; a test may start it itself
	 * first, as recommendationsSwitchOneChannelOff does to add a channel, and openSettings then
	 * reuses it.
	 */
	private ActivityController<LauncherActivity> home;
	private ActivityController<SettingsActivity> settings;
	private MainSettingsFragment main;

	/** The home screen, then MENU, which opens SettingsActivity over it. */
	private void openSettings() {
		if (home == null) {
			TvHost.prepare();
			TvHost.installApp("com.example.movies", "Movies", 0xFF3F51B5);
			home = TvHost.startHome();
		}
		press(home.get(), KeyEvent.KEYCODE_MENU);
		// Takes the intent MENU started for a result; if MENU started nothing this is null and
		// reading its intent throws.
		Intent intent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		// Home goes to paused and stopped as it would behind settings, which lets backHome run
		// restart, start and resume on it.
		home.pause().stop();
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		TvHost.idle(300);
		main = (MainSettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.main_settings_fragment);
	}

	/** Leaves settings the way the user does (BACK down to the root, or finish) and resumes the home screen. */
	private void backHome() {
		// Presses BACK until the activity is finishing, however deep the test left it; the 200 ms
		// idle lets each level close before the next key.
		while (!settings.get().isFinishing()) {
			press(settings.get(), KeyEvent.KEYCODE_BACK);
			TvHost.idle(200);
		}
		settings.pause().stop().destroy();
		home.restart().start().resume();
		TvHost.idle(1500);
	}

	/**
	 * Unlike TvHost.press, the key goes straight to the activity, with no idling between down and
	 * up.
	 */
	private static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * A PreferenceFragmentCompat while a screen is shown, or the editor fragment while one is
	 * open.
	 */
	private Fragment pane() {
		return main.getChildFragmentManager().findFragmentById(R.id.settings_preference_fragment_container);
	}

	/**
	 * Throws ClassCastException when pane holds an editor, and yields null for a key the shown
	 * screen lacks.
	 */
	private <T extends Preference> T row(String key) {
		return ((PreferenceFragmentCompat) pane()).findPreference(key);
	}

	/** Clicks a row of the shown screen and returns the screen or editor shown after it. */
	private Fragment click(String key) {
		// The 300 ms idle lets the fragment transaction commit, so pane returns the new screen or
		// editor rather than the old one.
		row(key).performClick();
		TvHost.idle(300);
		return pane();
	}

	private static String stored(String key) {
		String[] values = NativeMethods.getData(key);
		// getData yields null for a key never stored; otherwise its first element is the value.
		return values == null ? null : values[0];
	}

	@Test
	public void rootOpensTvSettingsAndPicksTheStartupApp() throws Exception {
		openSettings();
		TvHost.installApp("com.android.tv.settings", "Settings", 0xFF607D8B);
		// TV Settings is installed just before, so the click can start an activity in its package.
		click("system");
		assertEquals("com.android.tv.settings", shadowOf(settings.get()).getNextStartedActivity().getPackage());

		click("startup_app");
		Intent pick = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
		assertEquals("STARTUP_APP", pick.getStringExtra("action"));
		// The picker runs as a real AppsDialogActivity; the app at list position 1 is whichever
		// one the list puts there, so the test reads the choice from the result instead of naming
		// it.
		ActivityController<AppsDialogActivity> dialog = Robolectric.buildActivity(AppsDialogActivity.class, pick).setup();
		TvHost.idle(500);
		RecyclerView apps = dialog.get().findViewById(R.id.apps_list);
		apps.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent result = shadowOf(dialog.get()).getResultIntent();
		// The result is delivered while settings is paused, and resume then shows the chosen app's
		// label.
		settings.pause();
		shadowOf(settings.get()).receiveResult(pick, Activity.RESULT_OK, result);
		settings.resume();
		String chosen = result.getStringExtra("packageName");
		assertEquals(chosen, stored("startup_package"));
		assertEquals(settings.get().getPackageManager().getApplicationInfo(chosen, 0).loadLabel(settings.get().getPackageManager()).toString(),
			String.valueOf(row("startup_app").getSummary()));

		String label = String.valueOf(row("startup_app").getSummary());
		// An app that is gone leaves the summary as it was; blank and the text "null" (a cleared choice) show nothing.
		NativeMethods.putData("startup_package", "com.example.gone");
		settings.pause().resume();
		assertEquals(label, String.valueOf(row("startup_app").getSummary()));
		for (String value : new String[] {" \t", "null"}) {
			NativeMethods.putData("startup_package", value);
			settings.pause().resume();
			assertEquals("", String.valueOf(row("startup_app").getSummary()));
		}

		// Recreated (a configuration change): the root screen is found again.
		settings.recreate();
		main = (MainSettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.main_settings_fragment);
		assertNotNull(main.findPreference("startup_app"));
	}

	@Test
	public void homeScreenSizesAndWallpaper() throws Exception {
		openSettings();
		click("home");
		assertEquals("Normal", row("recs_size").getSummary());
		assertEquals("Small", row("banners_size").getSummary());
		NativeMethods.putData("recs_size", "HUGE");
		// Setting the same summary provider again makes the row recompute its summary, which shows
		// the stored value HUGE as it is.
		row("recs_size").setSummaryProvider(row("recs_size").getSummaryProvider());
		assertEquals("HUGE", row("recs_size").getSummary());

		click("banners_size");
		// Item 2 is the third choice: it is stored as LARGE but shown as Large, so stored values
		// and labels differ.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("LARGE", stored("banners_size"));
		assertEquals("Large", row("banners_size").getSummary());
		click("show_wallpaper");
		assertEquals("true", stored("show_wallpaper"));
		click("translucent");
		assertEquals("false", stored("translucent"));
		// The two changed sections are recorded as home then wallpaper; backHome must leave the
		// list empty.
		assertEquals(Arrays.asList(AppEntry.home, AppEntry.wallpaper), ULauncherApplication.appState.apps);

		backHome();
		assertTrue(ULauncherApplication.appState.apps.isEmpty());
		assertEquals(0, ((android.graphics.drawable.ColorDrawable) home.get().findViewById(R.id.launcher_layout).getBackground()).getAlpha());
	}

	@Test
	public void recommendationsSwitchOneChannelOff() {
		TvHost.prepare();
		TvHost.installApp("com.example.movies", "Movies", 0xFF3F51B5);
		TvHost.addChannel("com.example.movies", "New films", "Film A", "Film B");
		home = TvHost.startHome();
		RecyclerView channels = home.get().findViewById(R.id.channels_recycler_view);
		int shown = channels.getAdapter().getItemCount();
		openSettings();
		click("home");
		PreferenceGroup screen = ((PreferenceFragmentCompat) click("recommendations")).getPreferenceScreen();
		TvHost.idle(1000);
		// Checked after a second of idling: the favorites switch first, then the New films
		// channel.
		assertEquals(2, screen.getPreferenceCount());
		assertEquals(home.get().getString(R.string.favorites), screen.getPreference(0).getTitle());
		SwitchPreference films = (SwitchPreference) screen.getPreference(1);
		assertEquals("New films", films.getTitle());
		assertTrue(films.isChecked());
		films.performClick();
		// The key is channel_disabled_ followed by the full app link intent URI that
		// TvHost.addChannel gave the channel; the value 1 marks it off.
		assertEquals("1", stored("channel_disabled_intent:#Intent;action=android.intent.action.VIEW;package=com.example.movies;S.channel=New films;end"));
		assertEquals(Arrays.asList(AppEntry.recommendations), ULauncherApplication.appState.apps);

		backHome();
		RecyclerView rows = home.get().findViewById(R.id.channels_recycler_view);
		// The rows are polled for up to 10 s of real time until one fewer than before shows.
		assertTrue(TvHost.idleUntil(() -> rows.getAdapter().getItemCount() == shown - 1, 10000));
	}

	@Test
	public void topPanelSwitches() {
		openSettings();
		click("top_panel");
		// With the panel on, the switches row is enabled; turning SHOW_PANEL off disables it.
		assertTrue(row("switches").isEnabled());
		click("switches");
		click("SHOW_TIME");
		assertEquals("false", stored("SHOW_TIME"));
		press(settings.get(), KeyEvent.KEYCODE_BACK);
		TvHost.idle(300);
		click("SHOW_PANEL");
		assertEquals("false", stored("SHOW_PANEL"));
		assertFalse(row("switches").isEnabled());
		assertEquals(Arrays.asList(AppEntry.top_panel), ULauncherApplication.appState.apps);

		backHome();
		assertEquals(View.GONE, home.get().findViewById(R.id.data_panel).getVisibility());
		assertEquals(View.INVISIBLE, home.get().findViewById(R.id.time_now).getVisibility());
	}

	@Test
	public void weatherCityByVoiceAndAnEmptyNumber() {
		openSettings();
		click("weather");
		assertEquals("Not set", row("city").getSummary());
		assertEquals("5 s", row("weather_city_timeout").getSummary());

		VoiceInputDialog city = (VoiceInputDialog) click("city");
		// TvHost.speak gives Oslo as a partial result and then the final candidates; the field
		// ends holding Oslo.
		TvHost.speak("Oslo", "Oslo Norway");
		assertEquals("Oslo", city.inputField.getText().toString());
		// Leaving with BACK saves the field: the stored value and the summary become Oslo.
		press(settings.get(), KeyEvent.KEYCODE_BACK);
		TvHost.idle(300);
		assertEquals("Oslo", stored("city"));
		assertEquals("Oslo", row("city").getSummary());

		VoiceInputDialog timeout = (VoiceInputDialog) click("weather_city_timeout");
		assertTrue(timeout instanceof VoiceInputNumberDialog);
		// The number editor turns the spoken 12 seconds into 12.
		TvHost.speak("12 seconds");
		assertEquals("12", timeout.inputField.getText().toString());
		// Emptying the field before BACK leaves the summary at the default 5 s.
		timeout.inputField.setText("");
		press(settings.get(), KeyEvent.KEYCODE_BACK);
		TvHost.idle(300);
		assertEquals("5 s", row("weather_city_timeout").getSummary());

		assertEquals(Arrays.asList(AppEntry.weather), ULauncherApplication.appState.apps);

		backHome();
		assertEquals("Oslo", ((WeatherManager) WeatherManager.INSTANCE.get()).cities.get(0));
	}

	@Test
	public void aboutVersionAndUpdateCheck() {
		openSettings();
		click("about");
		assertEquals("1.7.10 (10286)", row("version").getSummary());
		click("auto_update");
		assertEquals("false", stored("auto_update"));
		click("check_for_updates");
		assertTrue(settings.get().isFinishing());
		assertEquals(Arrays.asList(AppEntry.updates), ULauncherApplication.appState.apps);

		backHome();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
	}

	@Test
	public void editorsByPreferenceType() throws Exception {
		openSettings();
		click("parental");
		((PasswordEditTextDialogPreference) row("parental_auth_pwd")).showDialogForced();
		TvHost.idle(300);
		VoiceSearchDialog password = (VoiceSearchDialog) pane();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputField.getInputType());
		// Each partial result restarts the 3 s countdown; the text is saved and the editor closed when it runs out.
		ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// Worked timing: partials at 0 s and 2 s each fall inside the 3 s countdown, so the editor
		// is still open after the loop; 1.5 s later, 3.5 s have passed since the last partial, so
		// 1234 is saved and the editor closed.
		for (String heard : new String[] {"12", "1234"}) {
			Bundle partial = new Bundle();
			partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
			recognizer.triggerOnPartialResults(partial);
			Thread.sleep(2000);
			TvHost.idle(100);
		}
		assertEquals(password, pane());
		Thread.sleep(1500);
		TvHost.idle(300);
		assertEquals("1234", stored("parental_auth_pwd"));
		assertFalse(pane() instanceof VoiceSearchDialog);

		PasswordDialogFragment number = (PasswordDialogFragment) click("parental_timeout");
		EditText field = number.requireView().findViewById(android.R.id.edit);
		// 18 is TYPE_CLASS_NUMBER (2) combined with TYPE_NUMBER_VARIATION_PASSWORD (16).
		assertEquals(18, field.getInputType());
		// The transformation returns 90 unchanged, so the digits are not masked.
		assertEquals("90", field.getTransformationMethod().getTransformation("90", field).toString());

		// A typed API key (TextPreferenceDialog) expires the cached weather of the cities, so the launcher asks again.
		press(settings.get(), KeyEvent.KEYCODE_BACK);
		press(settings.get(), KeyEvent.KEYCODE_BACK);
		TvHost.idle(300);
		click("weather");
		NativeMethods.putData("city", "Oslo");
		// Built from the city, metric and the language: under an English locale it is
		// lastServeOslometricen.
		String lastServe = "lastServeOslometric" + Locale.getDefault().getLanguage();
		NativeMethods.putData(lastServe, String.valueOf(System.currentTimeMillis()));
		TextPreferenceDialog key = (TextPreferenceDialog) click("weather_api_key");
		key.editText.setText("k123");
		key.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TvHost.idle(300);
		assertEquals("k123", stored("weather_api_key"));
		// Saving the key must leave this time more than 1,200,000 ms, 20 minutes, in the past.
		assertTrue(System.currentTimeMillis() - Long.parseLong(stored(lastServe)) > 1200000L);
	}
}
