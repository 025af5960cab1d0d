package app.settings;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Focus change of an editor's text field. Index 3 (VoiceSearchDialog): the keyboard is shown while the
 * field has focus and hidden when it loses it.
 */
public final class InputFocusListener implements View.OnFocusChangeListener {
   public final int index;
   public final Object owner;

   public InputFocusListener(int index, Object owner) {
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      switch (this.index) {
         case 3: {
            VoiceSearchDialog dialog = (VoiceSearchDialog)this.owner;
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
               imm.showSoftInput(dialog.inputField, 0);
            } else {
               imm.hideSoftInputFromWindow(dialog.inputField.getWindowToken(), 0);
            }
            break;
         }
      }
   }
}
