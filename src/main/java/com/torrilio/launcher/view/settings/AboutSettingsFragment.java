/*
 * Inflates the about screen and fills the version entry's summary from apk_version_holder with a
 * fixed version name and number. Clicking check_for_updates queues the updates entry with addApp
 * and then closes the activity.
 */
package com.torrilio.launcher.view.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import app.prefs.AppEntry;

import app.settings.AppSettingsBase;

import com.torrilio.launcher.R;

public class AboutSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // A null root key adds the whole resource; otherwise the screen is built from the nested
        // screen with that key.
        if (rootKey == null) {
            addPreferencesFromResource(R.xml.settings_about);
        }
        else {
            setPreferencesFromResource(R.xml.settings_about, rootKey);
        }

        Preference preference = (Preference) findPreference("version");
        preference.setSummary(getActivity().getString(R.string.apk_version_holder, "1.7.10", 10286));
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals("check_for_updates")) {
            AppSettingsBase.addApp(AppEntry.updates);

            getActivity().finish();
        }
        else if (key.equals("auto_update")) {
        }
        return super.onPreferenceTreeClick(preference);
    }
}
