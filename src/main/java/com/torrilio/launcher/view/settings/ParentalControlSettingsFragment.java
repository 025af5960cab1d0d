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

/**
 * Parental control settings: password, timeout, and a forced password dialog when a reset is
 * requested.
 */
public class ParentalControlSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        if (rootKey == null) {
            X(R.xml.settings_parental);
        }
        else {
            d0(rootKey, R.xml.settings_parental);
        }

        EditTextPreference passwordPreference = (EditTextPreference)i("parental_auth_pwd");
        passwordPreference.U = new ParentalAuthClickListener(this);
        passwordPreference.f = new ParentalAuthClickListener(this);
    }

    @Override
    public final void C(Bundle savedInstanceState) {
        // The timeout summary is refreshed here and again in I(), so a value edited in a dialog
        // shows on return.
        super.C(savedInstanceState);

        updateTimeoutPreference();
    }

    public final void updateTimeoutPreference()
    {
        EditTextPreference timeoutPreference = (EditTextPreference)i("parental_timeout");

        // Defaults to 60 when unset, giving a summary of "60" plus the second_short text and an
        // edit value of "60".
        int timeoutValue = PrefsHelper.getInt("parental_timeout", 60);
        timeoutPreference.z(timeoutValue + " " + t().getString(R.string.second_short));
        timeoutPreference.E("" + timeoutValue);
    }

    @Override
    public final boolean g(Preference preference) {
        AppSettingsBase.addApp(AppEntry.parental);
        return super.g(preference);
    }

    @Override
    public final void I() {
        C = true;

        updateTimeoutPreference();

        final SettingsActivity launcherActivity = ((SettingsActivity) n());
        // The flag is cleared before use, so the forced dialog opens once per request.
        boolean resetRequested = launcherActivity.resetRequested;
        launcherActivity.resetRequested = false;
        if (resetRequested) {
            // The cast throws if parental_auth_pwd is declared with another type; null only means
            // the key is absent.
            final PasswordEditTextDialogPreference passwordPreference = (PasswordEditTextDialogPreference) i("parental_auth_pwd");
            if (passwordPreference != null) {
                passwordPreference.showDialogForced();
            }
        }
    }
}
