package app.weather;

import app.launcher.LauncherBridge;

import com.torrilio.launcher.LauncherActivity;

/**
 * Weather work run on the UI thread; index selects what. Index 3 shows a city's weather on the
 * launcher behind the bridge (null data shows the city without weather).
 */
public final class WeatherScreenTask implements Runnable {

	public final Object target;
	public final Object city;
	public final Object data;
	public final int index;

	public WeatherScreenTask(Object target, Object city, Object data, int index) {
		this.target = target;
		this.city = city;
		this.data = data;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (index) {
			case 3:
				LauncherBridge launcher = (LauncherBridge) target;
				LauncherActivity.updateWeather(launcher.activity, (String) city, (WeatherData) data);
				break;
			default:
				throw new IllegalStateException("Unknown weather task " + index);
		}
	}
}
