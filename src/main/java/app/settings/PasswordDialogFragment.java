/*
 * Password edit-text preference dialog whose typed characters stay visible.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.preference.LeanbackEditTextPreferenceDialogFragmentCompat;

public class PasswordDialogFragment extends LeanbackEditTextPreferenceDialogFragmentCompat {
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      EditText field = (EditText)view.findViewById(16908291);
      // The transformation is set after the input type because setInputType installs the masking
      // transformation for password types, and that would replace it.
      field.setInputType(18);
      field.setTransformationMethod(new PlainTextTransformation());
      return view;
   }
}
