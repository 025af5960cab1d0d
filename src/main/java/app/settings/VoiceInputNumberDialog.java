package app.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The voice editor of VoiceInputDialog for a number (rows of type VoiceInputNumberDialogPreference):
 * the numeric field of PasswordDialogFragment, and text heard or typed is reduced to its digits.
 */
public class VoiceInputNumberDialog extends VoiceInputDialog {
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      // 18 is the numeric password input type; the plain transformation keeps the digits visible.
      this.inputField.setInputType(18);
      this.inputField.setTransformationMethod(new PlainTextTransformation());
      this.inputField.setFilters(new InputFilter[]{DigitsKeyListener.getInstance()});
      return view;
   }
}
