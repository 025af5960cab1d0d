/*
 * Loads preview channels and shows each one as a switch on the parental channels screen, using two
 * passes of one Runnable class. Type 0 reads every channel, appends them to the fragment's
 * channels list and posts a type-1 instance to the UI thread. Type 1 then walks that list and adds
 * one SwitchPreference per channel, checked when ForegroundAppMonitor.isBlockedUri is true for the
 * channel's app link URI.
 */
package app.settings;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.torrilio.launcher.view.settings.ParentalChannelsSettingsFragment;

import java.util.ArrayList;

import monitor.ForegroundAppMonitor;
import app.tvchannels.PreviewChannel;

public final class ParentalAppsLoader implements Runnable {
   public final int type;
   public final ParentalChannelsSettingsFragment fragment;

   public ParentalAppsLoader(ParentalChannelsSettingsFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      int type = this.type;
      ParentalChannelsSettingsFragment fragment = this.fragment;
      if (type != 0) {
         int defaultValue = ParentalChannelsSettingsFragment.DEFAULT_VALUE;
         PackageManager packageManager = fragment.getContext().getPackageManager();

         for(int i = 0; i < fragment.channels.size(); ++i) {
            PreviewChannel channel = (PreviewChannel)fragment.channels.get(i);
            Drawable icon;

            try {
               icon = packageManager.getApplicationIcon(packageManager.getPackageInfo(channel.packageName, 0).applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
               Log.e("ParentalChannelsSettingsFragment", e.getMessage(), e);
               icon = null;
            }

            PreferenceGroup screen = fragment.preferenceScreen;
            String title = channel.displayName;
            boolean enabled = ForegroundAppMonitor.isBlockedUri(channel.appLinkIntentUri);
            SwitchPreference preference = new SwitchPreference(fragment.getContext(), null);
            preference.setTitle(title);
            preference.setIcon(icon);
            preference.setChecked(enabled);
            preference.setDefaultValue(enabled);
            // Order follows the list index, so the switches appear in the order the channels were
            // loaded.
            preference.setOrder(i);
            // The Object cast selects mode 2, where getBoolean returns the default and putBoolean
            // does nothing, so toggling stores nothing through this store.
            preference.setPreferenceDataStore(new PreferenceBridge((Object)null));
            screen.addPreference(preference);
         }
      } else {
         int defaultValue = ParentalChannelsSettingsFragment.DEFAULT_VALUE;
         FragmentActivity activity = fragment.getActivity();
         // A fragment that is no longer attached has no activity, so nothing is loaded and no UI
         // pass is posted.
         if (fragment.getActivity() != null) {
            ArrayList channels = PreviewChannel.loadAllChannels(activity.getApplicationContext(), false);
            fragment.channels.addAll(channels);
            activity.runOnUiThread(new ParentalAppsLoader(fragment, 1));
         }
      }

   }
}
