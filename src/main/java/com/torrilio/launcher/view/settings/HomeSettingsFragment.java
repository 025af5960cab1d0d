/*
 * Inflates the home settings, gives the two size entries their summaries through
 * SizeSummaryProvider, and handles clicks. On a click it maps the key through PreferenceKeys and
 * ItemIds to an ordinal, and that ordinal decides which AppEntry values are queued with addApp.
 */
package com.torrilio.launcher.view.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import app.settings.AppSettingsBase;
import app.settings.SizeSummaryProvider;

import app.prefs.AppEntry;
import app.prefs.PreferenceKeys;

import app.common.ItemIds;

import com.torrilio.launcher.R;

public class HomeSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        if (rootKey == null) {
            addPreferencesFromResource(R.xml.settings_home);
        }
        else {
            setPreferencesFromResource(R.xml.settings_home, rootKey);
        }

        Preference resPreference = findPreference("recs_size");
        // The provider's second argument, 0 here and 1 for banners_size, is the only thing that
        // tells the two size entries apart.
        resPreference.setSummaryProvider(new SizeSummaryProvider(this, 0));

        resPreference = findPreference("banners_size");
        resPreference.setSummaryProvider(new SizeSummaryProvider(this, 1));
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        int keyId = ItemIds.ordinal(PreferenceKeys.fromKey(key));

        // Ordinals not listed queue nothing. Ordinal 3 queues two entries, recommendations_size
        // before recommendations.
        switch (keyId) {

            case 1:
                AppSettingsBase.addApp(AppEntry.wallpaper);
                break;

            case 8:
                AppSettingsBase.addApp(AppEntry.recommendations);
                break;

            case 3:
                AppSettingsBase.addApp(AppEntry.recommendations_size);
                AppSettingsBase.addApp(AppEntry.recommendations);
                break;

            case 0:
            case 5:
            case 6:
            case 7:
            case 9:
                AppSettingsBase.addApp(AppEntry.home);
                break;
        }
        return super.onPreferenceTreeClick(preference);
    }

    public static final int DEFAULT_SIZE = 0;
}
