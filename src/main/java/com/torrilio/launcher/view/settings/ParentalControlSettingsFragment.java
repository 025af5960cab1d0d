/*
 * Inflates the parental control screen and attaches ParentalAuthClickListener to the password
 * entry. It keeps the timeout entry's summary and text matched to the stored parental_timeout
 * value. Every click queues the parental entry with addApp. Each resume can open the password
 * dialog once when SettingsActivity has flagged a reset.
 */
package com.torrilio.launcher.view.settings;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.torrilio.launcher.R;
import com.torrilio.launcher.SettingsActivity;

import app.prefs.AppEntry;

import app.settings.AppSettingsBase;
import app.settings.ParentalAuthClickListener;

import app.util.PrefsHelper;

public class ParentalControlSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        if (rootKey == null) {
            addPreferencesFromResource(R.xml.settings_parental);
        }
        else {
            setPreferencesFromResource(R.xml.settings_parental, rootKey);
        }

        EditTextPreference passwordPreference = (EditTextPreference)findPreference("parental_auth_pwd");
        passwordPreference.setOnPreferenceClickListener(new ParentalAuthClickListener(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The timeout summary is refreshed here and again in onResume(), so a value edited in a dialog
        // shows on return.
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because the timeout entry is looked up by key and must already
        // have been created.
        updateTimeoutPreference();
    }

    public final void updateTimeoutPreference()
    {
        EditTextPreference timeoutPreference = (EditTextPreference)findPreference("parental_timeout");

        // Falls back to 60 when nothing is stored. A stored 30 gives the summary "30" followed by
        // the short-seconds string, and the edit text "30".
        int timeoutValue = PrefsHelper.getInt("parental_timeout", 60);
        timeoutPreference.setSummary(timeoutValue + " " + getResources().getString(R.string.second_short));
        timeoutPreference.setText("" + timeoutValue);
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        AppSettingsBase.addApp(AppEntry.parental);
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public final void onResume() {
        super.onResume();

        updateTimeoutPreference();

        final SettingsActivity launcherActivity = ((SettingsActivity) getActivity());
        boolean resetRequested = launcherActivity.resetRequested;
        // The flag is cleared before acting, so a later resume does not open the dialog again.
        launcherActivity.resetRequested = false;
        if (resetRequested) {
            final PasswordEditTextDialogPreference passwordPreference = (PasswordEditTextDialogPreference) findPreference("parental_auth_pwd");
            if (passwordPreference != null) {
                // The forced call is needed because a normal click on this preference type opens
                // nothing. The null check covers screens without the entry.
                passwordPreference.showDialogForced();
            }
        }
    }
}
