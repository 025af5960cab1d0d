/*
 * Shows the weather settings screen built from R.xml.settings_weather, and refreshes the summaries
 * of both city rows and the timeout row on start and on resume. A city summary shows the first
 * entry from NativeMethods.getData, or a default description when there is none. Each row click
 * registers AppEntry.weather. A click on the API key row also sets apiKeyChanged, which the next
 * onResume consumes to re-cache weather for each configured city.
 */
package com.torrilio.launcher.view.settings;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.R;

import app.prefs.AppEntry;
import app.settings.AppSettingsBase;
import app.weather.WeatherManager;
import app.util.PrefsHelper;

import java.util.Locale;

public class WeatherSettingsFragment extends AppSettingsBase {

    /**
     * Public and shared between onPreferenceTreeClick, which sets it, and onResume, which clears
     * it.
     */
    public boolean apiKeyChanged = false;

    @Override
    public final void onResume() {
        updateCitySummary("city");
        updateCitySummary("city2");
        updateTimeoutSummary();
        // Set once the API key row is clicked. Then both cities are fetched again with the current
        // unit system and the device language.
        // The flag is cleared here; expiring the cached entries makes the launcher fetch them.
        if (apiKeyChanged) {
            apiKeyChanged = false;
            String city = WeatherManager.getPreferenceValue("city");
            String city2 = WeatherManager.getPreferenceValue("city2");
            // The unit string sent with each request follows the current metric setting.
            String metric = WeatherManager.isMetric() ? "metric" : "imperial";
            String language = Locale.getDefault().getLanguage();
            // A city that is not set (null) is skipped.
            if (city != null) {
                WeatherManager.cacheWeather(city, metric, language, null);
            }
            if (city2 != null) {
                WeatherManager.cacheWeather(city2, metric, language, null);
            }
        }
        super.onResume();
    }

    @Override
    public final void onStart() {
        updateCitySummary("city");
        updateCitySummary("city2");
        updateTimeoutSummary();
        super.onStart();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // With no rootKey the whole resource is added; otherwise the screen is rooted at that key.
        if (rootKey == null) {
            addPreferencesFromResource(R.xml.settings_weather);
        } else {
            setPreferencesFromResource(R.xml.settings_weather, rootKey);
        }
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        super.onDisplayPreferenceDialog(preference);
    }

    public final void updateCitySummary(String str) {
        Preference preference = findPreference(str);
        String[] data = NativeMethods.getData(str);
        // A null or empty result shows the generic city description instead.
        if (data == null || data.length <= 0) {
            preference.setSummary(getContext().getString(R.string.weather_city_desc));
        } else {
            preference.setSummary(data[0]);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // This runs for every clicked row, not only the API key row.
        AppSettingsBase.addApp(AppEntry.weather);
        if (preference.getKey().equals("weather_api_key")) {
            this.apiKeyChanged = true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    public final void updateTimeoutSummary() {
        EditTextPreference preference = (EditTextPreference)findPreference("weather_city_timeout");
        StringBuilder builder;
        builder = new StringBuilder();
        // Falls back to 5 when the setting is unset, so the summary reads "5 " followed by the
        // short seconds label.
        builder.append(PrefsHelper.getInt("weather_city_timeout", 5));
        builder.append(" ");
        builder.append(getResources().getString(R.string.second_short));
        preference.setSummary(builder.toString());
    }
}
