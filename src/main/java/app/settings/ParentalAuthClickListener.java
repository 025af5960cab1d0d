package app.settings;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.m_2;

import com.torrilio.launcher.ParentalAuthDialogActivity;
import com.torrilio.launcher.view.settings.ParentalControlSettingsFragment;
import com.torrilio.launcher.view.settings.PasswordEditTextDialogPreference;

import java.util.concurrent.atomic.AtomicReference;

import monitor.ForegroundAppMonitor;
import storage.Intrinsics;

public final class ParentalAuthClickListener implements m_2 {
   public final ParentalControlSettingsFragment fragment;

   public ParentalAuthClickListener(ParentalControlSettingsFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Always returns false, whichever branch runs.
    */
   @Override
   public final boolean h(Preference preference) {
      AtomicReference current = ForegroundAppMonitor.current;
      String password = Intrinsics.readText("parental_auth_pwd", (String)null);
      // A null password and an empty stored password both count as unset.
      boolean hasPassword = password != null && !password.isEmpty();
      ParentalControlSettingsFragment fragment = this.fragment;
      if (!hasPassword) {
         // No password yet: open the dialog to set one.
         PasswordEditTextDialogPreference passwordPreference = (PasswordEditTextDialogPreference)fragment.i("parental_auth_pwd");
         // If the password preference is not on this screen, the click has no effect.
         if (passwordPreference != null) {
            passwordPreference.showDialogForced();
         }

         return false;
      } else {
         Intent intent = new Intent(fragment.p(), ParentalAuthDialogActivity.class);
         intent.putExtra("action", -111225);
         fragment.W(intent, 773377);
         return false;
      }
   }
}
