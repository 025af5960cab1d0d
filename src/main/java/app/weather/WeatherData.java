/*
 * A plain mutable holder for one city's weather reading, which WeatherManager caches as JSON.
 * responseCode starts at 200, and 401 marks an auth-failure entry that carries no other data.
 */
package app.weather;

public final class WeatherData {
    public long cityId;
    public double temperature;
    public double humidity;
    public String description;
    public String main;
    public long weatherId;
    public double windDegrees;
    public double windSpeed;
    public long storeTimestamp;
    public boolean metric;

    public int responseCode;

    public WeatherData ()
    {
        cityId = 0;
        temperature = 0;
        humidity = 0;
        description = null;
        main = null;
        weatherId = 0;
        windDegrees = 0;
        windSpeed = 0;
        storeTimestamp = 0;
        metric = false;

        responseCode = 200;
    }
}
