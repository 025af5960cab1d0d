package app.weather;

import android.util.Base64;

import java.util.HashMap;

import s1.g_2;

public final class BasicAuthRequest extends g_2
{
    public BasicAuthRequest(String url, WeatherErrorListener listener, WeatherErrorListener errorListener)
    {
        super(url, listener, errorListener);
    }

    @Override
    public final HashMap e()
    {
        HashMap map = new HashMap();
        map.put("Authorization", "Basic " + Base64.encodeToString(String
                .format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD").getBytes(), Base64.DEFAULT));
        return map;
    }
}
