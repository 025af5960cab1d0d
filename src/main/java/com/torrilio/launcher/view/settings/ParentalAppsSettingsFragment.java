/*
 * Builds, in code, a screen with one switch per app from AppsManager.getAllApps(). Each switch
 * shows the app's label and icon and starts checked when ForegroundAppMonitor reports the package
 * as blocked. A switch's order equals its index in applications, and that link lets a click find
 * its package and save the lock as a parental_pkg_lock_ boolean.
 */
package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceManager;

import app.settings.AppSettingsBase;
import app.settings.PreferenceBridge;

import app.prefs.AppEntry;

import app.apps.AppsManager;

import app.util.PrefsHelper;

import monitor.ForegroundAppMonitor;

import com.torrilio.launcher.R;

import java.util.ArrayList;

public class ParentalAppsSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        PreferenceManager preferenceManager = getPreferenceManager();
        Context context = getContext();

        preferenceScreen = preferenceManager.createPreferenceScreen(context);

        preferenceScreen.setTitle(preferenceScreen.getContext().getString(R.string.locked_applications));
        setPreferenceScreen(preferenceScreen);

        // Kept as a field because onPreferenceTreeClick indexes it by switch order.
        applications = AppsManager.getAllApps();
        PackageManager packageManager = getContext().getPackageManager();

        for (int i = 0; i < applications.size(); i++){
            ApplicationInfo applicationInfo = (ApplicationInfo) applications.get(i);

            String name = null;
            Drawable drawable = null;
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
                drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
                name = packageInfo.applicationInfo.loadLabel(packageManager).toString();

            } catch (PackageManager.NameNotFoundException e) {
                // The switch is still added after a failed lookup, with a null title and icon.
                Log.e("ParentalAppsSettingsFragment", e.getMessage(), e);
            }

            PreferenceGroup preferenceGroup2 = preferenceScreen;
            boolean enabled = ForegroundAppMonitor.isBlockedPackage(applicationInfo.packageName);

            SwitchPreference preference = new SwitchPreference(getContext(), null);
            preference.setTitle(name);
            preference.setIcon(drawable);
            preference.setChecked(enabled);
            preference.setDefaultValue(enabled);
            // The click handler reads this order back as the index into applications.
            preference.setOrder(i);
            // Each switch stores its state through PreferenceBridge instead of the default shared
            // preferences.
            preference.setPreferenceDataStore(new PreferenceBridge());

            preferenceGroup2.addPreference(preference);

        }
    }

    public ArrayList applications = null;
    public PreferenceScreen preferenceScreen = null;

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // The cast holds because every preference on this screen is a switch added in
        // onCreatePreferences.
        SwitchPreference switchPreference = (SwitchPreference)preference;
        boolean checked = switchPreference.isChecked();

        int index = preference.getOrder();
        ApplicationInfo applicationInfo = (ApplicationInfo) applications.get(index);
        // The key is the prefix plus the package name, so package p is saved under
        // parental_pkg_lock_p.
        String prefKey = "parental_pkg_lock_" + applicationInfo.packageName;
        PrefsHelper.putBoolean(prefKey, checked);

        AppSettingsBase.addApp(AppEntry.parental);

        return super.onPreferenceTreeClick(preference);
    }

}
