/*
 * Inflates the top panel settings and keeps the switches entry enabled only while SHOW_PANEL is
 * on, both when the screen is built and when that switch is clicked.
 */
package com.torrilio.launcher.view.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.settings.AppSettingsBase;

import app.prefs.AppEntry;

import app.util.PrefsHelper;

import com.torrilio.launcher.R;

public class TopPanelSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        if (rootKey == null) {
            addPreferencesFromResource(R.xml.settings_top_panel);
        }
        else {
            setPreferencesFromResource(R.xml.settings_top_panel, rootKey);
        }

        Preference switchesPreference = findPreference("switches");

        // The switches entry is only visible while the panel is shown
        boolean showPanel = PrefsHelper.getBoolean("SHOW_PANEL", true);
        // setEnabled is called only when the state actually differs.
        if (switchesPreference.isEnabled() != showPanel) {
            switchesPreference.setEnabled(showPanel);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // Every click on this screen queues top_panel, whatever its key.
        AppSettingsBase.addApp(AppEntry.top_panel);
        Preference switchesPreference;
        switch (preference.getKey()) {
            case "SHOW_PANEL":
                switchesPreference = findPreference("switches");
                // Reads the switch state the click has just produced, so switches follows the new
                // value.
                boolean showPanel = ((SwitchPreference)preference).isChecked();
                if (switchesPreference.isEnabled() != showPanel) {
                    switchesPreference.setEnabled(showPanel);
                }
        }
        return super.onPreferenceTreeClick(preference);
    }
}
