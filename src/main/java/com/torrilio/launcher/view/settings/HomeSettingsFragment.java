package com.torrilio.launcher.view.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import app.settings.AppSettingsBase;
import app.settings.SizeSummaryProvider;

import app.prefs.AppEntry;
import app.prefs.PreferenceKeys;

import app.common.ItemIds;

import com.torrilio.launcher.R;

/**
 * Home screen settings. Each click queues the AppEntry values matching the changed key.
 */
public class HomeSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        if (rootKey == null) {
            X(R.xml.settings_home);
        }
        else {
            d0(rootKey, R.xml.settings_home);
        }

        Preference resPreference = i("recs_size");
        // The second argument is 0 for recs_size and 1 for banners_size; keep it paired with the
        // key.
        resPreference.L = new SizeSummaryProvider(this, 0);
        resPreference.i();

        resPreference = i("banners_size");
        resPreference.L = new SizeSummaryProvider(this, 1);
        resPreference.i();
    }

    @Override
    public final boolean g(Preference preference) {
        String key = preference.l;
        // Cases match PreferenceKeys ordinals through ItemIds, so reordering that enum changes
        // which entries are queued. Ordinals 2, 4 and any above 9 queue nothing.
        int keyId = ItemIds.ordinal(PreferenceKeys.fromKey(key));

        switch (keyId) {

            case 1:
                AppSettingsBase.addApp(AppEntry.wallpaper);
                break;

            case 8:
                AppSettingsBase.addApp(AppEntry.recommendations);
                break;

            case 3:
                // A size change queues recommendations_size before recommendations.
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
        return super.g(preference);
    }

    public static final int DEFAULT_SIZE = 0;
}
