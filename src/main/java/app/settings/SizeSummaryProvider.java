package app.settings;

import androidx.fragment.app.r_2;
import androidx.preference.Preference;
import androidx.preference.o_2;

import com.torrilio.launcher.R;
import com.torrilio.launcher.view.settings.HomeSettingsFragment;

import config.PreferenceKeys;
import storage.Intrinsics;
import util.ItemIds;

public final class SizeSummaryProvider implements o_2 {
   public final int type;
   public final HomeSettingsFragment fragment;

   public SizeSummaryProvider(HomeSettingsFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   /**
    * Type 0 summarises "recs_size", which defaults to "NORMAL". Any other type summarises
    * "banners_size", which defaults to "SMALL".
    */
   @Override
   public final CharSequence b(Preference preference) {
      int type = this.type;
      r_2 host = this.fragment;
      String summary;
      if (type != 0) {
         int defaultSize = HomeSettingsFragment.DEFAULT_SIZE;
         summary = Intrinsics.readText("banners_size", "SMALL");
         int ordinal = ItemIds.indexOf(PreferenceKeys.bannersSizeOf(summary));
         // Ordinals 0, 1 and 2 map to small, normal and large. Any other ordinal returns the raw
         // stored text as the summary.
         if (ordinal != 0) {
            if (ordinal != 1) {
               if (ordinal == 2) {
                  summary = host.x(R.string.large);
               }
            } else {
               summary = host.x(R.string.normal);
            }
         } else {
            summary = host.x(R.string.small);
         }

         return summary;
      } else {
         int defaultSize = HomeSettingsFragment.DEFAULT_SIZE;
         summary = Intrinsics.readText("recs_size", "NORMAL");
         int ordinal = ItemIds.indexOf(PreferenceKeys.recsSizeOf(summary));
         if (ordinal != 0) {
            if (ordinal != 1) {
               if (ordinal == 2) {
                  summary = host.x(R.string.large);
               }
            } else {
               summary = host.x(R.string.normal);
            }
         } else {
            summary = host.x(R.string.small);
         }

         return summary;
      }
   }
}
