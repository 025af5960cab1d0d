package app.launcher.listeners;

import app.launcher.LauncherBridge;
import app.weather.WeatherData;

import com.torrilio.launcher.LauncherActivity;

/**
 * Posted to the UI thread by the weather timer. Index 3 shows the weather of a city (null data
 * shows the empty state) on the launcher behind the bridge.
 */
public final class WeatherUpdateRunnable implements Runnable {

	public final int index;
	public final Object target;
	public final Object city;
	public final Object data;

	public WeatherUpdateRunnable(Object target, Object city, Object data, int index) {
		this.index = index;
		this.target = target;
		this.city = city;
		this.data = data;
	}

	@Override
	public final void run() {
		switch (index) {
			default:
				LauncherBridge bridge = (LauncherBridge) target;
				LauncherActivity.updateWeather((LauncherActivity) bridge.activity, (String) city, (WeatherData) data);
		}
	}
}
