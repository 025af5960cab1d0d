/*
 * Shows a recommendations screen that a RecommendationsAppsLoader thread fills. A switch click
 * looks up the matching channels entry by switch order and sets its disabled flag. The flag is
 * written through NativeMethods.putData, and the recommendations entry is queued with addApp.
 */
package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceManager;

import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.R;

import app.settings.AppSettingsBase;
import app.settings.RecommendationsAppsLoader;

import app.prefs.AppEntry;

import app.tvchannels.PreviewChannel;

import java.util.ArrayList;

public class RecommendationsSettingsFragment extends AppSettingsBase {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        PreferenceManager preferenceManager = getPreferenceManager();
        Context context = getContext();

        preferenceScreen = preferenceManager.createPreferenceScreen(context);

        preferenceScreen.setTitle(preferenceScreen.getContext().getString(R.string.recommendations));
        setPreferenceScreen(preferenceScreen);

        Thread thread = new Thread(new RecommendationsAppsLoader(this, 0));
        thread.start();
    }

    public final ArrayList channels = new ArrayList();
    public PreferenceScreen preferenceScreen = null;

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        SwitchPreference switchPreference = (SwitchPreference)preference;

        int index = preference.getOrder();
        PreviewChannel channel = (PreviewChannel)channels.get(index);

        String channelName = channel.displayName;
        // The flag is the inverse of the switch: unchecked means disabled.
        channel.disabled = !switchPreference.isChecked();

        // Stored as text, "1" when disabled and "0" when enabled.
        String channelKey = channel.disabled ? "1" : "0";
        // The key suffix is the app-link URI, or ufavorites for a channel without one.
        NativeMethods.putData("channel_disabled_" + (channel.appLinkIntentUri == null ? "ufavorites" : channel.appLinkIntentUri), channelKey);

        AppSettingsBase.addApp(AppEntry.recommendations);

        return super.onPreferenceTreeClick(preference);
    }

    public static final int DEFAULT_VALUE = 0;

}
