/*
 * Fills the recommendations settings screen with one switch per preview channel, using two passes
 * of one Runnable class. Type 0 loads every channel, adds a favorites entry at the front and posts
 * a type-1 instance to the UI thread. Any other type walks the fragment's channels list and adds a
 * SwitchPreference for each channel, checked when the channel is not disabled.
 */
package app.settings;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.torrilio.launcher.view.settings.RecommendationsSettingsFragment;

import java.util.ArrayList;

import app.tvchannels.PreviewChannel;

public final class RecommendationsAppsLoader implements Runnable {
   public final int type;
   public final RecommendationsSettingsFragment fragment;

   public RecommendationsAppsLoader(RecommendationsSettingsFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      switch (this.type) {
         case 0: {
            int defaultValue = RecommendationsSettingsFragment.DEFAULT_VALUE;
            RecommendationsSettingsFragment fragment = this.fragment;
            FragmentActivity activity = fragment.getActivity();
            // A detached fragment has no activity, so neither the load nor the UI pass happens.
            if (fragment.getActivity() != null) {
               ArrayList loaded = PreviewChannel.loadAllChannels(activity.getApplicationContext(), false);
               ArrayList channels = fragment.channels;
               channels.addAll(loaded);
               // Inserting at index 0 after addAll makes favorites the first switch: with three
               // loaded channels, favorites gets order 0 and the channels get 1 to 3.
               channels.add(0, PreviewChannel.createFavorites(fragment.getContext()));
               activity.runOnUiThread(new RecommendationsAppsLoader(fragment, 1));
            }
            return;
         }
         default: {
            RecommendationsSettingsFragment fragment = this.fragment;
            int defaultValue = RecommendationsSettingsFragment.DEFAULT_VALUE;
            PackageManager packageManager = fragment.getContext().getPackageManager();

            for(int i = 0; i < fragment.channels.size(); ++i) {
               PreviewChannel channel = (PreviewChannel)fragment.channels.get(i);
               Drawable icon;

               try {
                  icon = packageManager.getApplicationIcon(packageManager.getPackageInfo(channel.packageName, 0).applicationInfo);
               } catch (PackageManager.NameNotFoundException e) {
                  Log.e("RecommendationsSettingsFragment", e.getMessage(), e);
                  icon = null;
               }

               PreferenceGroup screen = fragment.preferenceScreen;
               String title = channel.displayName;
               boolean enabled = !channel.disabled;
               SwitchPreference preference = new SwitchPreference(fragment.getContext(), null);
               preference.setTitle(title);
               preference.setIcon(icon);
               preference.setChecked(enabled);
               preference.setDefaultValue(enabled);
               preference.setOrder(i);
               // A bare null resolves to the PreferenceKeys constructor, which gives mode 3.
               // Toggling therefore writes nothing through this store, and getBoolean returns the
               // default.
               preference.setPreferenceDataStore(new PreferenceBridge(null));
               screen.addPreference(preference);
            }
            return;
         }
      }
   }
}
