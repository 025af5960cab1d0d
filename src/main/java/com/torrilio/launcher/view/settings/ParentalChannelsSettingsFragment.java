package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.c0_2;

import app.settings.AppSettingsBase;
import app.settings.ParentalAppsLoader;

import app.tvchannels.PreviewChannel;

import app.util.PrefsHelper;

import com.torrilio.launcher.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.parental.ForegroundAppMonitor;

/**
 * The screen starts empty; ParentalAppsLoader fills channels and the switches on a separate
 * thread.
 */
public class ParentalChannelsSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        c0_2 preferenceManager = T;
        Context context = p();

        preferenceScreen = new PreferenceScreen(context, null);
        preferenceScreen.l(preferenceManager);

        preferenceScreen.A(preferenceScreen.a.getString(R.string.locked_channels));
        c0(preferenceScreen);

        // Clicks look channels up by position, so the loader must add channels and switches in the
        // same order.
        Thread thread = new Thread(new ParentalAppsLoader(this, 0));
        thread.start();
    }

    public final ArrayList channels = new ArrayList();
    public PreferenceScreen preferenceScreen = null;

    @Override
    public final boolean g(Preference preference) {
        SwitchPreference switchPreference = (SwitchPreference)preference;
        boolean checked = switchPreference.N;

        int index = preference.g;
        PreviewChannel channel = (PreviewChannel)channels.get(index);

        String channelName = channel.displayName;

        AtomicReference state = ForegroundAppMonitor.state;
        // A channel with a null appLinkIntentUri gets the key "parental_channel_lock_null".
        String prefKey = "parental_channel_lock_" + channel.appLinkIntentUri;
        PrefsHelper.putBoolean(prefKey, checked);

        return super.g(preference);
    }

    public static final int DEFAULT_VALUE = 0;

}
