/*
 * Gives the summary text for the two size preferences of the home settings screen: type 0
 * describes recs_size and any other type describes banners_size. The stored name is turned into an
 * ordinal through PreferenceKeys.sizeValueOf and ItemIds.ordinal. Ordinals 0, 1 and 2 become the
 * localized small, normal and large strings.
 */
package app.settings;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.torrilio.launcher.R;
import com.torrilio.launcher.view.settings.HomeSettingsFragment;

import app.common.ItemIds;
import app.prefs.PreferenceKeys;
import app.util.PrefsHelper;

public final class SizeSummaryProvider implements Preference.SummaryProvider<Preference> {
   public final int type;
   public final HomeSettingsFragment fragment;

   public SizeSummaryProvider(HomeSettingsFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public final CharSequence provideSummary(Preference preference) {
      int type = this.type;
      Fragment host = this.fragment;
      String summary;
      if (type != 0) {
         int defaultSize = HomeSettingsFragment.DEFAULT_SIZE;
         // When nothing is stored, the banner size reads as SMALL, while the recommendations size
         // defaults to NORMAL.
         summary = PrefsHelper.getString("banners_size", "SMALL");
         int ordinal = ItemIds.ordinal(PreferenceKeys.sizeValueOf(summary));
         // In both branches, an ordinal outside 0 to 2 falls through every check, so the raw
         // stored name is returned as the summary.
         if (ordinal != 0) {
            if (ordinal != 1) {
               if (ordinal == 2) {
                  summary = host.getString(R.string.large);
               }
            } else {
               summary = host.getString(R.string.normal);
            }
         } else {
            summary = host.getString(R.string.small);
         }

         return summary;
      } else {
         int defaultSize = HomeSettingsFragment.DEFAULT_SIZE;
         summary = PrefsHelper.getString("recs_size", "NORMAL");
         int ordinal = ItemIds.ordinal(PreferenceKeys.sizeValueOf(summary));
         if (ordinal != 0) {
            if (ordinal != 1) {
               if (ordinal == 2) {
                  summary = host.getString(R.string.large);
               }
            } else {
               summary = host.getString(R.string.normal);
            }
         } else {
            summary = host.getString(R.string.small);
         }

         return summary;
      }
   }
}
