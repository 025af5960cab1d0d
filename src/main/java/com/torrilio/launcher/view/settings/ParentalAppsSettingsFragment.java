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
import androidx.preference.c0_2;

import app.settings.AppSettingsBase;
import app.settings.PreferenceBridge;

import app.prefs.AppEntry;

import app.apps.AppsManager;

import app.util.PrefsHelper;

import app.parental.ForegroundAppMonitor;

import com.torrilio.launcher.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds one switch per installed app. Toggling one stores a lock flag under "parental_pkg_lock_"
 * followed by the package name.
 */
public class ParentalAppsSettingsFragment extends AppSettingsBase {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        c0_2 preferenceManager = T;
        Context context = p();

        preferenceScreen = new PreferenceScreen(context, null);
        preferenceScreen.l(preferenceManager);

        preferenceScreen.A(preferenceScreen.a.getString(R.string.locked_applications));
        c0(preferenceScreen);

        // Kept in a field because clicks look apps up by position in this same list, so it must
        // not change after the switches are built.
        applications = AppsManager.getAllApps();
        PackageManager packageManager = p().getPackageManager();

        for (int i = 0; i < applications.size(); i++){
            ApplicationInfo applicationInfo = (ApplicationInfo) applications.get(i);

            String name = null;
            Drawable drawable = null;
            PackageInfo packageInfo = null;
            // On lookup failure the name and icon stay null, but the switch is still added so
            // positions stay aligned with applications.
            try {
                packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
                drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
                name = packageInfo.applicationInfo.loadLabel(packageManager).toString();

            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ParentalAppsSettingsFragment", e.getMessage(), e);
            }

            PreferenceGroup preferenceGroup2 = preferenceScreen;
            boolean enabled = ForegroundAppMonitor.isLocked(applicationInfo.packageName);

            SwitchPreference preference = new SwitchPreference(p(), null);
            preference.A(name);
            preference.x(drawable);
            preference.E(enabled);
            preference.t = enabled;
            preference.y(i);
            preference.c = new PreferenceBridge();

            preferenceGroup2.E(preference);

        }
    }

    public ArrayList applications = null;
    public PreferenceScreen preferenceScreen = null;

    @Override
    public final boolean g(Preference preference) {
        SwitchPreference switchPreference = (SwitchPreference)preference;
        boolean checked = switchPreference.N;

        // This value must equal the loop index i used when the switch was built.
        int index = preference.g;
        ApplicationInfo applicationInfo = (ApplicationInfo) applications.get(index);
        AtomicReference state = ForegroundAppMonitor.state;
        // For package com.example.app the key is "parental_pkg_lock_com.example.app".
        String prefKey = "parental_pkg_lock_" + applicationInfo.packageName;
        PrefsHelper.putBoolean(prefKey, checked);

        AppSettingsBase.addApp(AppEntry.parental);

        return super.g(preference);
    }

}
