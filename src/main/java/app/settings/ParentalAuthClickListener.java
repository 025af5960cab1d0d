/*
 * Puts the parental control settings behind a password: with none saved it opens the password
 * dialog, otherwise it starts ParentalAuthDialogActivity to ask for it.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.torrilio.launcher.ParentalAuthDialogActivity;
import com.torrilio.launcher.view.settings.ParentalControlSettingsFragment;
import com.torrilio.launcher.view.settings.PasswordEditTextDialogPreference;

import app.util.PrefsHelper;

public final class ParentalAuthClickListener implements Preference.OnPreferenceClickListener {
   public final ParentalControlSettingsFragment fragment;

   public ParentalAuthClickListener(ParentalControlSettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      String password = PrefsHelper.getString("parental_auth_pwd", (String)null);
      // A null string and an empty string both count as no password.
      boolean hasPassword = password != null && !password.isEmpty();
      ParentalControlSettingsFragment fragment = this.fragment;
      if (!hasPassword) {
         // No password yet: open the dialog to set one.
         PasswordEditTextDialogPreference passwordPreference = (PasswordEditTextDialogPreference)fragment.findPreference("parental_auth_pwd");
         // findPreference returns null when this key is not on the screen, and then the click does
         // nothing.
         if (passwordPreference != null) {
            passwordPreference.showDialogForced();
         }

         return false;
      } else {
         Intent intent = new Intent(fragment.getContext(), ParentalAuthDialogActivity.class);
         intent.putExtra("action", -111225);
         // The result comes back to the fragment's onActivityResult under this request code.
         fragment.startActivityForResult(intent, 773377);
         return false;
      }
   }
}
