/*
 * Shows an initially empty, titled screen for locking channels and starts a ParentalAppsLoader
 * thread with this fragment. A click maps the switch's order value to an entry of channels and
 * stores the switch's checked state as a boolean under parental_channel_lock_ plus that channel's
 * app-link URI.
 */
package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceManager;

import app.settings.AppSettingsBase;
import app.settings.ParentalAppsLoader;

import app.tvchannels.PreviewChannel;

import app.util.PrefsHelper;

import com.torrilio.launcher.R;

import java.util.ArrayList;

public class ParentalChannelsSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        PreferenceManager preferenceManager = getPreferenceManager();
        Context context = getContext();

        preferenceScreen = preferenceManager.createPreferenceScreen(context);

        preferenceScreen.setTitle(preferenceScreen.getContext().getString(R.string.locked_channels));
        setPreferenceScreen(preferenceScreen);

        // Loading runs on its own thread, so onCreatePreferences returns before any switch exists.
        Thread thread = new Thread(new ParentalAppsLoader(this, 0));
        thread.start();
    }

    /**
     * The click handler expects the entry at each index to belong to the switch whose order is
     * that index.
     */
    public final ArrayList channels = new ArrayList();
    public PreferenceScreen preferenceScreen = null;

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        SwitchPreference switchPreference = (SwitchPreference)preference;
        boolean checked = switchPreference.isChecked();

        int index = preference.getOrder();
        PreviewChannel channel = (PreviewChannel)channels.get(index);

        String channelName = channel.displayName;

        // Java string concatenation writes a null URI as "null" in the key.
        String prefKey = "parental_channel_lock_" + channel.appLinkIntentUri;
        PrefsHelper.putBoolean(prefKey, checked);

        return super.onPreferenceTreeClick(preference);
    }

    public static final int DEFAULT_VALUE = 0;

}
