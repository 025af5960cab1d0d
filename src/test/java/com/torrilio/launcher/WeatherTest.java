/*
 * Robolectric tests that drive the home screen's weather panel against a local weather server and
 * check the texts, icons and visibilities it shows. Each test first writes its preferences, then
 * calls startHome, which starts the server with the given credentials and launches the activity in
 * the given default locale. The after-method stops the weather manager's two timers and the server
 * and resets the locale. Requests finish asynchronously, so every check waits with
 * TvHost.idleUntil or TvHost.idle before reading the panel through text, icon and shows.
 */
package com.torrilio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import app.prefs.AppEntry;
import app.settings.AppSettingsBase;
import app.util.PrefsHelper;
import app.weather.WeatherManager;

import com.torrilio.launcher.host.WeatherServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
import java.util.Timer;

/** The weather panel, from WeatherManager's requests to the weather server stand-in up to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	private WeatherServer server;
	private ActivityController<LauncherActivity> controller;
	private LauncherActivity home;

	/**
	 * Preferences must be written before this call, because the activity reads them when it starts
	 * here; the locale is set just before launch so it applies to the first weather texts.
	 */
	private LauncherActivity startHome(String credentials, Locale locale) throws Exception {
		// The server is reached by host name, which the JVM resolves only through the hosts file
		// named by this property.
		assertNotNull("forecast.example needs the run's hosts file", System.getProperty("jdk.net.hosts.file"));
		server = new WeatherServer(credentials);
		server.start();
		TvHost.prepare();
		Locale.setDefault(locale);
		controller = TvHost.startHome();
		home = controller.get();
		return home;
	}

	@After
	public void stop() {
		// Each check is null-guarded because startHome can fail partway: if the hosts-file
		// assertion fails, neither server nor home is set.
		if (home != null) {
			((Timer) home.weatherService.cityTimer.get()).cancel();
			((Timer) home.weatherService.requestTimer.get()).cancel();
		}
		if (server != null) {
			server.stop();
		}
		// Locale.setDefault is process-wide, so the test's locale would otherwise leak into later
		// tests.
		Locale.setDefault(Locale.US);
	}

	private static String text(LauncherActivity a, int id) {
		View view = a.findViewById(id);
		// A TextSwitcher holds two TextViews and animates between them; only the current one shows
		// the panel's text. Any other view type must be a TextView, or the cast throws.
		if (view instanceof TextSwitcher) {
			view = ((TextSwitcher) view).getCurrentView();
		}
		return ((TextView) view).getText().toString();
	}

	private static int icon(LauncherActivity a) {
		// Robolectric's shadow reports the resource id the drawable was loaded from, so the icon
		// can be compared with R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId();
	}

	private static boolean shows(LauncherActivity a, String city) {
		return text(a, R.id.weather_city).equals(city);
	}

	@Test
	public void twoCitiesFromServerToScreenWithCache() throws Exception {
		PrefsHelper.putString("city", "London");
		PrefsHelper.putString("city2", "Atlantis"); // unknown to the server
		PrefsHelper.putString("weather_city_timeout", "2");
		LauncherActivity a = startHome(WeatherServer.CREDENTIALS, Locale.US);
		assertTrue(TvHost.idleUntil(() -> shows(a, "London") && a.findViewById(R.id.temp_text_view).getVisibility() == View.VISIBLE, 15000));
		assertEquals("12°", text(a, R.id.temp_text_view));
		assertEquals("broken clouds", text(a, R.id.description_text_view));
		assertEquals("81%", text(a, R.id.humidity_text_view));
		assertEquals(String.format(a.getString(R.string.wind_unit_label_metric), 4.1), text(a, R.id.wind_text_view));
		assertEquals(R.drawable.weather_04d, icon(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.wind_label_view).getVisibility());

		// The cities take turns; the unknown one has no data: its name and the clock icon.
		assertTrue(TvHost.idleUntil(() -> shows(a, "Atlantis"), 5000));
		assertEquals(View.GONE, a.findViewById(R.id.temp_text_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.humidity_wrap).getVisibility());
		assertEquals(R.drawable.baseline_more_time_24, icon(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.weather_icon).getVisibility());

		// London is cached for 20 minutes: asking again does not reach the server, the unknown city does.
		WeatherManager weather = a.weatherService;
		// The counts are taken before the calls, so only requests made by these two calls are
		// compared.
		int london = server.requests("London");
		int atlantis = server.requests("Atlantis");
		weather.requestWeather("London");
		weather.requestWeather("Atlantis");
		// Waiting for Atlantis' count gives the London request, issued first, time to reach the
		// server had it not been served from the cache.
		assertTrue(TvHost.idleUntil(() -> server.requests("Atlantis") > atlantis, 5000));
		assertEquals(london, server.requests("London"));
		// Expired (as the weather settings do after the API key was edited), it is asked again.
		WeatherManager.cacheWeather("London", "metric", "en", null);
		// Caching London with null data makes the cache lookup return null, so the next request
		// must go to the server, and its count rises by exactly one.
		assertNull(WeatherManager.loadCachedWeather("London"));
		weather.requestWeather("London");
		assertTrue(TvHost.idleUntil(() -> WeatherManager.loadCachedWeather("London") != null, 5000));
		assertEquals(london + 1, server.requests("London"));
	}

	@Test
	public void onlySecondCityImperialInGerman() throws Exception {
		// A blank first city leaves Oslo, the second, as the only city shown.
		PrefsHelper.putString("city", " ");
		PrefsHelper.putString("city2", "Oslo");
		PrefsHelper.putBoolean("is_metric", false);
		PrefsHelper.putBoolean("is_humidity", false);
		PrefsHelper.putBoolean("is_labels", false);
		LauncherActivity a = startHome(WeatherServer.CREDENTIALS, Locale.GERMANY);
		assertTrue(TvHost.idleUntil(() -> shows(a, "Oslo") && a.findViewById(R.id.temp_text_view).getVisibility() == View.VISIBLE, 15000));
		assertEquals("26°F", text(a, R.id.temp_text_view));
		assertEquals("Schnee", text(a, R.id.description_text_view));
		// The expected text is 2.0 times 2.23694, that is 4.47388 mph, formatted with German
		// rules, so its decimal separator is a comma.
		assertEquals(String.format(Locale.GERMANY, a.getString(R.string.wind_unit_label), 2.0 * 2.23694), text(a, R.id.wind_text_view));
		assertEquals(View.GONE, a.findViewById(R.id.wind_label_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.humidity_wrap).getVisibility());
		assertEquals(R.drawable.weather_13d, icon(a));
	}

	@Test
	public void refusedKeyMissingReadingAndKeyedService() throws Exception {
		// The server refuses the launcher's account: the city line says the key is invalid, and that answer is cached.
		PrefsHelper.putString("city", "Cairo");
		// Credentials that differ from the server's make it refuse the request; the 401 checked
		// below is then kept in the cache.
		LauncherActivity a = startHome("someone:else", Locale.US);
		assertTrue(TvHost.idleUntil(() -> shows(a, a.getString(R.string.invalid_api_key)), 15000));
		assertEquals(View.GONE, a.findViewById(R.id.temp_text_view).getVisibility());
		assertEquals(401, WeatherManager.loadCachedWeather("Cairo").responseCode);
		// Because the refusal is cached, the repeat request below must not reach the server, so
		// the count stays the same.
		int cairo = server.requests("Cairo");
		a.weatherService.requestWeather("Cairo");
		TvHost.idle(1000);
		assertEquals(cairo, server.requests("Cairo"));

		// A reply without a temperature: the city is marked as not available.
		server.stop();
		server = new WeatherServer();
		server.start();
		PrefsHelper.putString("city", "Vostok");
		// Queuing the weather entry and cycling pause and resume makes the home screen re-read the
		// new city, as the settings screen would.
		AppSettingsBase.addApp(AppEntry.weather);
		controller.pause().resume();
		// The Java literal holds one backslash, so the panel shows "Vostok : N\A".
		assertTrue(TvHost.idleUntil(() -> shows(a, "Vostok : N\\A"), 15000));
		assertEquals(View.GONE, a.findViewById(R.id.weather_icon).getVisibility());

		// With an API key the request goes to the public service, which is not reachable here: nothing is cached.
		PrefsHelper.putString("weather_api_key", "wrong-key");
		a.weatherService.requestWeather("Berlin");
		TvHost.idle(3000);
		// Both checks show that the local server never saw Berlin and that the failed request left
		// no cached entry.
		assertEquals(0, server.requests("Berlin"));
		assertNull(WeatherManager.loadCachedWeather("Berlin"));
	}
}
