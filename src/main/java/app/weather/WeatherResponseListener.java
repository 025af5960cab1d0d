package app.weather;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses an OpenWeatherMap "current weather" reply and caches it for the city. The screen picks
 * it up on the next city timer tick.
 */
public final class WeatherResponseListener implements Response.Listener<JSONObject>
{
    public final WeatherManager manager;

    public final String city;

    public final String units;

    public final String language;

    public WeatherResponseListener(WeatherManager manager, String city, String units, String language)
    {
        this.manager = manager;
        this.city = city;
        this.units = units;
        this.language = language;
    }

    @Override
    public final void onResponse(JSONObject response)
    {
        WeatherData data = new WeatherData();
        data.cityId = response.optLong("id");
        JSONObject main = response.optJSONObject("main");
        // 999.0 marks a missing temperature; the screen then shows no weather.
        data.temperature = main != null ? main.optDouble("temp", 999.0) : 999.0;
        data.humidity = main != null ? main.optDouble("humidity", 0) : 0;
        JSONArray weather = response.optJSONArray("weather");
        JSONObject first = weather != null ? weather.optJSONObject(0) : null;
        // The cache reads description and main back as strings, so they are never left null.
        data.description = first != null ? first.optString("description") : "";
        data.main = first != null ? first.optString("main") : "";
        data.weatherId = first != null ? first.optLong("id") : 0;
        JSONObject wind = response.optJSONObject("wind");
        if (wind != null)
        {
            data.windDegrees = wind.optDouble("deg", 0);
            data.windSpeed = wind.optDouble("speed", 0);
        }
        data.responseCode = response.optInt("cod", 200);
        data.storeTimestamp = System.currentTimeMillis();
        data.metric = units.equals("metric");
        WeatherManager.cacheWeather(city, units, language, data);
    }
}
