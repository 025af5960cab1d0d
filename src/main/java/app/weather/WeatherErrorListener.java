/*
 * Handles a failed weather request. An auth failure is cached as a 401 marker under the request's
 * city, units and language, so WeatherManager skips that city for the cache window. Every error is
 * logged.
 */
package app.weather;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class WeatherErrorListener implements Response.ErrorListener
{
    public final WeatherManager manager;

    public final String city;

    public final String units;

    public final String language;

    public WeatherErrorListener(WeatherManager manager, String city, String units, String language)
    {
        this.manager = manager;
        this.city = city;
        this.units = units;
        this.language = language;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        // Other errors cache nothing, so the next requestWeather call for this city sends a new
        // request.
        if (error instanceof AuthFailureError)
        {
            WeatherData holder = new WeatherData();
            holder.responseCode = 401;
            WeatherManager.cacheWeather(city, units, language, holder);
        }

        Log.e("WeatherManager", "WeatherManager REQUEST_ERROR", error);
    }
}
