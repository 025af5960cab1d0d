package com.torrilio.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.widget.TextView;

import app.prefs.AppEntry;
import app.settings.AppSettingsBase;
import app.update.UpdateCheckCallback;
import app.update.UpdateCheckTask;
import app.update.UpdateManager;
import app.util.PrefsHelper;

import com.torrilio.launcher.host.ReleaseBuilder;
import com.torrilio.launcher.host.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Update check, dialogs, download, signature check and install, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private ReleaseBuilder releases;
	private UpdateServer server;
	private ActivityController<LauncherActivity> controller;
	private LauncherActivity home;

	@Before
	public void setUp() throws Exception {
		releases = new ReleaseBuilder(temp.newFolder("releases"));
		TvHost.prepare();
		controller = TvHost.startHome();
		home = controller.get();
		// One hourly timer per process, first run after 10 s; stopped here so that it does not check mid-test.
		assertTrue(UpdateManager.pendingRef.get() instanceof Timer);
		((Timer) UpdateManager.pendingRef.get()).cancel();
		TvHost.signLauncher(releases.key("release"));
		server = new UpdateServer(releases.dir);
		server.start();
	}

	@After
	public void tearDown() {
		UpdateManager.cancelAll();
		server.stop();
		UpdateManager.pendingRef.set(null);
	}

	@Test
	@Config(qualifiers = "ru")
	public void manualCheckShowsChangelogThenDownloadsAndInstalls() throws Exception {
		releases.entry("1.7.0", 10280, "old.apk", log("en", "Old."));
		File apk = releases.apk("u10300.apk", "com.torrilio.launcher", 10300, "1.8.0", "release");
		releases.entry("1.8.0", 10300, "u10300.apk", log("en", "Two cities.", "ru", "Два города."));
		releases.entry("1.7.11", 10290, "u10290.apk", log("ru", "Ряды.", "en", "Rows."));

		// The About screen's "check for updates" queues its event and closes; the home screen acts on resume.
		AppSettingsBase.addApp(AppEntry.updates);
		controller.pause().resume();
		assertEquals(home.getString(R.string.checking_for_updates), shown());
		TvHost.idleUntil(() -> shown() != null && shown().startsWith("Version"), 20000);
		assertEquals("Version 1.8.0 is available.\n\n1.8.0\n\nДва города.\n\n1.7.11\n\nРяды.\n\n", shown());

		DialogInterface offer = home.messageDialog;
		home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotSame(offer, home.messageDialog);
		assertFalse(((android.app.Dialog) offer).isShowing());
		assertEquals(home.getString(R.string.downloading_update), shown());
		assertTrue(TvHost.idleUntil(home::isFinishing, 20000));
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(home.getFilesDir(), "update.apk").toPath()));

		// The system's installer answers the session with its status, which comes back to the home screen.
		assertEquals(1, home.getPackageManager().getPackageInstaller().getAllSessions().size());
		Intent result = shadowOf(TvHost.app()).getNextStartedActivity();
		assertEquals(PackageInstaller.STATUS_SUCCESS, result.getIntExtra(PackageInstaller.EXTRA_STATUS, -1));
		assertEquals("com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED", result.getAction());
		controller.newIntent(result);
		assertEquals("Install succeeded!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionChoiceAndChangelogRules() throws Exception {
		// Unordered releases: the highest code wins; the changelog lists the newer ones, newest first, each in the
		// device language, else English, else "-"; older ones are left out.
		home.showMessageDialog(R.string.checking_for_updates);
		answer(false, 200, "{\"appVersions\":["
				+ release("1.7.12", 10295, "{\"de\":\"Neu.\",\"en\":\"New.\"}") + ","
				+ release("1.8.0", 10300, "{\"de\":\"Nur.\"}") + ","
				+ release("1.7.0", 10280, "{\"en\":\"Old.\"}") + ","
				+ release("1.7.11", 10290, "{\"en\":\"Rows.\",\"ru\":\"Ряды.\"}") + "]}");
		assertEquals("Version 1.8.0 is available.\n\n1.8.0\n\n-\n\n1.7.12\n\nNew.\n\n1.7.11\n\nRows.\n\n", shown());

		// Only older or equal releases: no update; a manual check says so, the silent one says nothing.
		String older = "{\"appVersions\":[" + release("1.7.10", 10286, "{}") + "]}";
		home.showMessageDialog(R.string.checking_for_updates);
		answer(false, 200, older);
		assertEquals(home.getString(R.string.updates_not_exists), shown());
		home.messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		answer(true, 200, older);
		assertNull(home.messageDialog);

		// A body that does not parse, or a server error, is a failed check (silent ones stay silent).
		home.showMessageDialog(R.string.checking_for_updates);
		answer(false, 200, "{\"appVersions\":[{\"version\":\"1.8.0\"}]}");
		assertEquals(home.getString(R.string.get_updates_error), shown());
		home.messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		answer(true, 500, "{}");
		assertNull(home.messageDialog);
	}

	@Test
	public void statusBranches() throws Exception {
		// 404, nothing newer: one Close button, which closes.
		check();
		assertEquals(home.getString(R.string.updates_not_exists), shown());
		assertEquals(View.GONE, home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		home.messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(home.messageDialog);

		// No server: a failed check; Retry checks again.
		server.stop();
		check();
		assertEquals(home.getString(R.string.get_updates_error), shown());
		releases.apk("other-key.apk", "com.torrilio.launcher", 10300, "1.8.0", "other");
		releases.entry("1.8.0", 10300, "other-key.apk", log("en", "Two cities."));
		server.start();
		home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(home.getString(R.string.checking_for_updates), shown());
		TvHost.idleUntil(() -> shown() != null && shown().startsWith("Version"), 20000);

		// Signed with another key: a signature error, nothing left to install.
		download();
		assertEquals(home.getString(R.string.signature_error), shown());
		assertEquals(View.GONE, home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertFalse(new File(home.getFilesDir(), "update.apk").exists());
		home.messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Another package, signed with the right key: a signature error too.
		releases.apk("other-package.apk", "com.example.other", 10300, "1.8.0", "release");
		releases.entry("1.8.0", 10300, "other-package.apk", log("en", "Two cities."));
		check();
		download();
		assertEquals(home.getString(R.string.signature_error), shown());
		home.messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// The APK is missing on the server: a download error; Retry downloads again once it is there.
		releases.entry("1.8.0", 10300, "good.apk", log("en", "Two cities."));
		check();
		download();
		assertEquals(home.getString(R.string.download_error), shown());
		releases.apk("good.apk", "com.torrilio.launcher", 10300, "1.8.0", "release");

		// The APK can't be saved (a folder stands in its place): a download error, and no download is left under way.
		File inTheWay = new File(new File(home.getFilesDir(), "update.apk"), "in-the-way");
		assertTrue(inTheWay.mkdirs());
		home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TvHost.idleUntil(() -> shown() != null && !shown().startsWith(home.getString(R.string.downloading_update)), 20000);
		assertEquals(home.getString(R.string.download_error), shown());
		assertNull(UpdateManager.downloadRef.get());
		assertTrue(inTheWay.delete() && inTheWay.getParentFile().delete());

		home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(home.getString(R.string.downloading_update), shown());
		assertTrue(TvHost.idleUntil(home::isFinishing, 20000));
	}

	@Test
	public void cancelAndAutomaticCheck() throws Exception {
		releases.apk("good.apk", "com.torrilio.launcher", 10300, "1.8.0", "release");
		releases.entry("1.8.0", 10300, "good.apk", log("en", "Two cities."));
		server.apkDelayMillis = 1500;

		// The hourly task checks silently: the offer appears with no checking message before it.
		new UpdateCheckTask().run();
		assertNull(home.messageDialog);
		TvHost.idleUntil(() -> shown() != null && shown().startsWith("Version"), 20000);

		// BACK on the offer closes it; BACK while downloading cancels the download: nothing is installed.
		back();
		assertNull(home.messageDialog);
		check();
		home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back();
		assertNull(home.messageDialog);
		assertNull(UpdateManager.downloadRef.get());
		TvHost.idle(3000);
		assertNull(home.messageDialog);
		assertFalse(home.isFinishing());

		// With automatic updates off, the hourly task asks nothing.
		PrefsHelper.putBoolean("auto_update", false);
		int asked = server.requests.size();
		new UpdateCheckTask().run();
		TvHost.idle(1000);
		assertEquals(asked, server.requests.size());
		PrefsHelper.putBoolean("auto_update", true);
	}

	/** BACK on the shown dialog. */
	private void back() {
		home.messageDialog.onBackPressed();
		TvHost.idle(100);
	}

	/** A manual check as the About screen starts it, run to its answer. */
	private void check() {
		AppSettingsBase.addApp(AppEntry.updates);
		controller.pause().resume();
		TvHost.idleUntil(() -> !home.getString(R.string.checking_for_updates).equals(shown()), 20000);
	}

	/** Update on the offer, run to its outcome. */
	private void download() {
		assertTrue(shown().startsWith("Version"));
		home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TvHost.idleUntil(() -> shown() != null && !shown().startsWith(home.getString(R.string.downloading_update)), 20000);
	}

	private void answer(boolean silent, int code, String body) throws Exception {
		Request request = new Request.Builder().url("http://releases.example:8000/info/APP_ID/10286").build();
		try {
			new UpdateCheckCallback(home, silent).onResponse(UpdateManager.client.newCall(request), new Response.Builder()
					.request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
					.body(ResponseBody.create(body, MediaType.get("application/json"))).build());
		} catch (Exception failed) {
			// A failed answer is reported, then rethrown to OkHttp, as in the app.
		}
		TvHost.idle(200);
	}

	private static String release(String version, int code, String changeLog) {
		return "{\"version\":\"" + version + "\",\"versionCode\":" + code + ",\"link\":\"http://releases.example:8000/apk/u.apk\",\"changeLogMap\":" + changeLog + "}";
	}

	private static Map<String, String> log(String... languageAndText) {
		Map<String, String> texts = new LinkedHashMap<>();
		for (int i = 0; i < languageAndText.length; i += 2) {
			texts.put(languageAndText[i], languageAndText[i + 1]);
		}
		return texts;
	}

	/** The message of the shown message dialog, or null. */
	private String shown() {
		if (home.messageDialog == null || !home.messageDialog.isShowing()) {
			return null;
		}
		TextView message = home.messageDialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
