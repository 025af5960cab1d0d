/*
 * Base for the leanback settings screens, which all store their preferences through one shared
 * mode-0 PreferenceBridge; addApp appends to the application-wide app list.
 */
package app.settings;

import android.os.Bundle;

import com.torrilio.launcher.ULauncherApplication;

import java.util.ArrayList;

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;

import app.prefs.AppEntry;

public abstract class AppSettingsBase extends LeanbackPreferenceFragmentCompat {
   public static final PreferenceBridge defaultStore = new PreferenceBridge(0);

   public static void addApp(AppEntry entry) {
      ArrayList apps = ULauncherApplication.appState.apps;
      // contains compares with equals, so an entry equal to one already in the list is not added a
      // second time.
      if (!apps.contains(entry)) {
         apps.add(entry);
      }

   }

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      this.getPreferenceManager().setPreferenceDataStore(defaultStore);
   }
}
