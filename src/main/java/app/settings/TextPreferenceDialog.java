/*
 * Text preference dialog that fills its field from NativeMethods.getData on resume and copies the
 * field back into the EditTextPreference on pause.
 */
package app.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.preference.LeanbackEditTextPreferenceDialogFragmentCompat;
import androidx.preference.EditTextPreference;

import com.torrilio.launcher.NativeMethods;

public class TextPreferenceDialog extends LeanbackEditTextPreferenceDialogFragmentCompat {
   public static final int DEFAULT_TYPE;
   public EditText editText = null;

   static {
      DEFAULT_TYPE = 0;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      this.editText = (EditText)view.findViewById(16908291);
      return view;
   }

   /**
    * Copies the current field text into the preference on every pause, whether or not the dialog
    * was confirmed.
    */
   @Override
   public final void onPause() {
      ((EditTextPreference)this.getPreference()).setText(this.editText.getText().toString());
      super.onPause();
   }

   @Override
   public final void onResume() {
      String[] values = NativeMethods.getData(this.getPreference().getKey());
      // Only the first returned value is used; a null or empty array keeps the text the base
      // dialog set.
      if (values != null && values.length > 0) {
         this.editText.setText(values[0]);
      }

      // The task is posted after this call, so it runs on a later pass of the message queue, once
      // resume has finished and the text above is in place.
      super.onResume();
      (new Handler()).post(new CursorToEndTask(15, this));
   }
}
