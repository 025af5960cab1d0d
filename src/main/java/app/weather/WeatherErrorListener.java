package app.weather;

import android.util.Log;

import r1.n_2;
import r1.p_2;

public final class WeatherErrorListener implements n_2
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
    public final void a(p_2 error)
    {
        if (error instanceof r1.a_2)
        {
            WeatherData holder = new WeatherData();
            holder.responseCode = 401;
            WeatherManager.cacheWeather(city, units, language, holder);
        }

        Log.e("WeatherManager", "WeatherManager REQUEST_ERROR", error);
    }
}
