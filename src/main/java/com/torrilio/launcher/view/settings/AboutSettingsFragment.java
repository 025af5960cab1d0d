package com.torrilio.launcher.view.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import app.prefs.AppEntry;

import app.settings.AppSettingsBase;

import com.torrilio.launcher.R;

/**
 * Version summary and update actions for the About screen.
 */
public class AboutSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        if (rootKey == null) {
            X(R.xml.settings_about);
        }
        else {
            d0(rootKey, R.xml.settings_about);
        }

        Preference preference = (Preference) i("version");
        // The version text and build number are fixed literals here ("1.7.10", 10286), not read
        // from the package.
        preference.z(n().getString(R.string.apk_version_holder, "1.7.10", 10286));
    }

    @Override
    public final boolean g(Preference preference) {
        String key = preference.l;
        // The key must not be null; every preference on this screen needs one.
        if (key.equals("check_for_updates")) {
            AppSettingsBase.addApp(AppEntry.updates);

            n().finish();
        }
        else if (key.equals("auto_update")) {
        }
        return super.g(preference);
    }
}
