package app.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import com.torrilio.launcher.NativeMethods;

public class TextPreferenceDialog extends PreferenceFragmentBase {
   public static final int DEFAULT_TYPE;
   public EditText editText = null;

   static {
      DEFAULT_TYPE = 0;
   }

   @Override
   public final void C(Bundle savedInstanceState) {
      super.C(savedInstanceState);
   }

   @Override
   public final View D(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.D(inflater, container, savedInstanceState);
      // 16908291 is the platform's android.R.id.edit field inflated by the base dialog.
      this.editText = (EditText)view.findViewById(16908291);
      return view;
   }

   /**
    * Copies the field's current text into the EditTextPreference.
    */
   @Override
   public final void H() {
      ((EditTextPreference)this.X()).E(this.editText.getText().toString());
      this.C = true;
   }

   @Override
   public final void I() {
      // Only the first stored value fills the field. A null or empty array leaves the field as
      // inflated.
      String[] values = NativeMethods.a(this.X().l);
      if (values != null && values.length > 0) {
         this.editText.setText(values[0]);
      }

      this.C = true;
      (new Handler()).post(new androidx.activity.d_2(15, this));
   }
}
