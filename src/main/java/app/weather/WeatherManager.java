/*
 * Fetches current weather for up to two cities through a Volley request queue and caches the
 * results in NativeMethods key-value storage. scheduleUpdates reads the city preferences, posts a
 * WeatherScreenTask for the first set city to the UI thread, and replaces two timers whose tasks
 * receive this manager. requestWeather skips the network while loadCachedWeather returns an entry.
 * Otherwise it targets OpenWeatherMap when an API key is set and a fixed proxy URL when none is.
 * Cache entries are stamped with their store time and accepted for 20 minutes; cacheWeather writes
 * them, and the error listener uses it to record auth failures.
 */
package app.weather;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.launcher.LauncherBridge;
import app.launcher.listeners.ChannelInitTask;
import app.launcher.listeners.ForegroundAppTask;

import app.util.PrefsHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.NativeMethods;

import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherManager
{
	/**
	 * Each constructor call replaces this, so it holds the most recently created manager. It is a
	 * raw type, so readers must cast.
	 */
	public static final AtomicReference INSTANCE = new AtomicReference<>();
	private static final long REQUEST_INTERVAL = 30000L;
	private static final String REQUEST_URL = "https://api.openweathermap.org/data/2.5/weather?q=";
	private static final String REQUEST_URL_LOCAL = "http://forecast.example:1180?q=";
	/**
	 * Full keys are prefix + city + units + language with no separator. For example, "lastServe" +
	 * "Oslo" + "metric" + "en" gives "lastServeOslometricen".
	 */
	private static final String WEATHER_HOLDER = "weatherHolder";
	private static final String WEATHER_LAST_SERVE = "lastServe";
	public final AtomicReference<Integer> requestCount = new AtomicReference<>(0);
	/**
	 * Slot 0 holds the "city" preference and slot 1 holds "city2". scheduleUpdates refreshes both,
	 * and a slot is null when its preference is blank.
	 */
	public final AtomicReferenceArray<String> cities = new AtomicReferenceArray<>(2);
	public final RequestQueue queue;
	/**
	 * Holds the current Timers so the next scheduleUpdates call can cancel them before starting
	 * new ones.
	 */
	public final AtomicReference requestTimer = new AtomicReference<>();
	public final AtomicReference cityTimer = new AtomicReference<>();
	public final LauncherBridge launcher;

	public WeatherManager(final Context context, final LauncherBridge launcher)
	{
		INSTANCE.set(this);
		this.launcher = launcher;
		this.queue = Volley.newRequestQueue(context);
	}

	/**
	 * Writes two entries per city, units and language: the store time and a JSON snapshot. The
	 * snapshot keeps "cod", so a 401 marker survives a reload.
	 */
	public static void cacheWeather(final String city, final String units, final String loc,
							 final WeatherData data)
	{
		/*cache data*/
		if (data == null)
		{
			/* mark the cached entry as expired */
			final long invalidTime = System.currentTimeMillis() - 2400000L;
			// 2,400,000 ms is 40 minutes, twice the 1,200,000 ms window that loadCachedWeather
			// accepts, so the entry reads as missing.
			NativeMethods
					.putData(WEATHER_LAST_SERVE + city + units + loc, String.valueOf(invalidTime));
			NativeMethods.putData(WEATHER_HOLDER + city + units + loc, "");
		}
		else
		{
			NativeMethods.putData(WEATHER_LAST_SERVE + city + units + loc,
					String.valueOf(System.currentTimeMillis()));
			final String holderKey = WEATHER_HOLDER + city + units + loc;
			final JSONObject holder = new JSONObject();
			String holderText = null;
			try
			{
				holder.put("id", data.cityId);
				holder.put("temp", data.temperature);
				holder.put("humidity", data.humidity);
				holder.put("description", data.description);
				holder.put("main", data.main);
				holder.put("weatherId", data.weatherId);
				holder.put("windDeg", data.windDegrees);
				holder.put("windSpeed", data.windSpeed);
				holder.put("storeTimestamp", data.storeTimestamp);
				holder.put("isMetric", data.metric);
				holder.put("cod", data.responseCode);
				holderText = holder.toString();
			}
			catch (Exception e)
			{
				/* nothing is stored if a value can't be serialized */
			}
			NativeMethods.putData(holderKey, holderText);
		}
	}

	/**
	 * Returns null for a missing or blank preference; otherwise it returns a copy of the stored
	 * string.
	 */
	public static String getPreferenceValue(final String key)
	{
		final String defaultValue = null;
		final String preference = PrefsHelper.getString(key, defaultValue);
		return !isBlank(preference) ? String.copyValueOf(preference.toCharArray()) : defaultValue;
	}

	/**
	 * Strings of only whitespace count as blank, so "  " gives true.
	 */
	public static boolean isBlank(final String string)
	{
		return (string == null) || string.trim().isEmpty();
	}

	/**
	 * Defaults to metric when nothing is stored under "is_metric". Otherwise Boolean.parseBoolean
	 * applies, so only "true" in any letter case selects metric.
	 */
	public static boolean isMetric()
	{
		final String[] established = NativeMethods.getData("is_metric");
		return (established == null) || (established.length <= 0) || Boolean
				.parseBoolean(established[0]);
	}

	/* cached data is used for up to 20 minutes */
	public static WeatherData loadCachedWeather(final String city)
	{
		if ((city == null) || city.trim().isEmpty()) return null;

		final boolean unitsMetric = isMetric();
		final String metricValue = unitsMetric ? "metric" : "imperial";
		final String language = Locale.getDefault().getLanguage();

		final String[] serves = NativeMethods
				.getData(WEATHER_LAST_SERVE + city + metricValue + language);
		final long lastServe = (serves != null) && (serves.length > 0) ? Long
				.parseLong(serves[0]) : 0L;

		// A stamp exactly 1,200,000 ms old still passes. One millisecond older, or a missing stamp
		// read as 0, falls through to null.
		if ((lastServe != 0) && ((System.currentTimeMillis() - lastServe) <= 1200000L))
		{
			final String[] holders = NativeMethods
					.getData(WEATHER_HOLDER + city + metricValue + language);
			if ((holders != null) && (holders.length > 0))
			{
				final JSONObject holderObj;
				final String holder = holders[0];

				WeatherData inputData = new WeatherData();
				try
				{
					holderObj = new JSONObject(holder);
					// A 401 marker returns early with only responseCode set. requestWeather treats
					// any non-null result as cached, so no request goes out for that city until
					// the window ends.
					if (holderObj.getInt("cod") == 401)
					{
						inputData.responseCode = 401;
						return inputData;
					}

					inputData.cityId = holderObj.getLong("id");
					inputData.temperature = holderObj.getDouble("temp");
					inputData.humidity = holderObj.getDouble("humidity");
					inputData.description = holderObj.getString("description");
					inputData.main = holderObj.getString("main");
					inputData.weatherId = holderObj.getLong("weatherId");
					inputData.windDegrees = holderObj.getDouble("windDeg");
					inputData.windSpeed = holderObj.getDouble("windSpeed");
					inputData.storeTimestamp = holderObj.getLong("storeTimestamp");
					inputData.metric = holderObj.getBoolean("isMetric");
					inputData.responseCode = holderObj.has("cod") ? holderObj.getInt("cod") : 200;

					return inputData;
				}
				catch (JSONException e)
				{
					// Any missing or mistyped field ends up here, and so does the empty snapshot
					// written for null data; the method then returns null.
					Log.e("WeatherHolder", e.getMessage(), e);
				}
			}
		}
		return null;
	}

	public final void scheduleUpdates()
	{
		final AtomicReference cityTimerRef = cityTimer;
		Timer cityTimer = (Timer)cityTimerRef.get();
		if (cityTimer != null)
		{
			// A cancelled Timer takes no further tasks, so fresh Timers are created below rather
			// than reusing these.
			cityTimer.cancel();
			cityTimer.purge();
		}

		final AtomicReference timer = this.requestTimer;
		Timer requestTimer = (Timer)timer.get();
		if (requestTimer != null)
		{
			requestTimer.cancel();
			requestTimer.purge();
		}

		final AtomicReferenceArray cities = this.cities;
		cities.set(0, getPreferenceValue("city"));
		cities.set(1, getPreferenceValue("city2"));

		final String city = (String)cities.get(0);
		final String city2 = (String)cities.get(1);
		// With both cities blank the method stops here, after the cancels, so all periodic updates
		// end.
		if (isBlank((String)cities.get(0)) && isBlank((String)cities.get(1)))
		{
			return;
		}

		/* true when only one of the two cities is set */
		final boolean shouldUpdate = isBlank((String)cities.get(0)) || isBlank((String)cities.get(1));
		// Picks slot 1 only when slot 0 is blank. With both set, "city" is shown first.
		final String firstCity = (String)cities.get(isBlank((String)cities.get(0)) ? 1 : 0);
		final LauncherBridge launcher = this.launcher;
		((LauncherActivity)launcher.activity).runOnUiThread(new WeatherScreenTask(launcher, firstCity, null, 3));

		cityTimerRef.set(new Timer("WeatherCityUpdate"));

		long cityPeriod;
		if (shouldUpdate)
			cityPeriod = 10000L;
		else
		{
			// The preference is in seconds, so the default of 5 gives a 5000 ms period. A single
			// city uses a fixed 10000 ms instead.
			cityPeriod = PrefsHelper.getInt("weather_city_timeout", 5) * 1000;
		}

		((Timer)cityTimerRef.get())
				.schedule(new ChannelInitTask(this, shouldUpdate,1), 3000L, cityPeriod);
		// The request timer runs at once and then every 30 s. The city timer first fires after 3
		// s.
		timer.set(new Timer("WeatherRequest"));
		((Timer)timer.get())
				.schedule(new ForegroundAppTask(3, this), 0L, REQUEST_INTERVAL);
	}

	public final void requestWeather(final String city)
	{
		// Any fresh cache entry, including a 401 marker, suppresses the request. A blank name also
		// stops here, because loadCachedWeather returns null and isEmpty then catches it.
		if ((city == null) || (loadCachedWeather(city) != null) || city.isEmpty()) return;

		final boolean unitsMetric = isMetric();
		final String metricString = unitsMetric ? "metric" : "imperial";
		final String languageCode = Locale.getDefault().getLanguage();
		final String apiKey = PrefsHelper.getString("weather_api_key", null);
		// Uri.encode escapes spaces and reserved characters, so "New York" becomes "New%20York".
		final String encodedCity = Uri.encode(city);
		String request = null;
		if (apiKey != null)
		{
			// The key is used only if it has at least one non-whitespace code point. A key of only
			// spaces falls through to the proxy URL with no appid.
			for (int offset = 0, length = apiKey.length(); offset < length;)
			{
				final int codePoint = apiKey.codePointAt(offset);
				if (!Character.isWhitespace(codePoint))
				{ /* request url if key is set */
					request = REQUEST_URL + encodedCity + "&lang=" + languageCode + "&units=" + metricString
							+ "&appid=" + apiKey;
					break;
				}
				offset += Character.charCount(codePoint);
			}
		}
		if (request == null)
		{ /* without a key the proxy server is used */
			request = REQUEST_URL_LOCAL + encodedCity + "&lang=" + languageCode + "&units=" + metricString;
		}
		// Both listeners get the same city, units and language used to build the URL, so the error
		// listener's cache write lands under the key that loadCachedWeather reads.
		Request weatherRequest = new BasicAuthRequest(request, new WeatherResponseListener(this, city,
				metricString, languageCode), new WeatherErrorListener(this, city, metricString,
				languageCode));
		/* 20 s timeout, no retry */
		weatherRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		/* add the request to the queue */
		RequestQueue queue = this.queue;
		queue.add(weatherRequest);
	}
}
