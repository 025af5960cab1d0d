package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.c0_2;

import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.R;

import app.settings.AppSettingsBase;
import app.settings.RecommendationsAppsLoader;

import app.prefs.AppEntry;

import app.tvchannels.PreviewChannel;

import java.util.ArrayList;

/**
 * The screen starts empty; RecommendationsAppsLoader fills channels and switches on a separate
 * thread.
 */
public class RecommendationsSettingsFragment extends AppSettingsBase {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        c0_2 preferenceManager = T;
        Context context = p();

        preferenceScreen = new PreferenceScreen(context, null);
        preferenceScreen.l(preferenceManager);

        preferenceScreen.A(preferenceScreen.a.getString(R.string.recommendations));
        c0(preferenceScreen);

        Thread thread = new Thread(new RecommendationsAppsLoader(this, 0));
        thread.start();
    }

    public final ArrayList channels = new ArrayList();
    public PreferenceScreen preferenceScreen = null;

    @Override
    public final boolean g(Preference preference) {
        SwitchPreference switchPreference = (SwitchPreference)preference;

        int index = preference.g;
        // Positional lookup: channels must be filled in the same order the switches were added.
        PreviewChannel channel = (PreviewChannel)channels.get(index);

        String channelName = channel.displayName;
        channel.disabled = !switchPreference.N;

        // Stored inverted relative to the switch: an unchecked switch writes "1", a checked one
        // "0".
        String channelKey = channel.disabled ? "1" : "0";
        // A channel without an appLinkIntentUri uses the key channel_disabled_ufavorites.
        NativeMethods.d("channel_disabled_" + (channel.appLinkIntentUri == null ? "ufavorites" : channel.appLinkIntentUri), channelKey);

        AppSettingsBase.addApp(AppEntry.recommendations);

        return super.g(preference);
    }

    public static final int DEFAULT_VALUE = 0;

}
