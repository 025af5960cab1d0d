package app.settings;

import android.widget.EditText;

/**
 * Posted after an editor's onResume filled its field: moves the cursor behind the text. Index 15
 * is TextPreferenceDialog, 16 VoiceInputDialog (and VoiceInputNumberDialog).
 */
public final class CursorToEndTask implements Runnable {
   public final int index;
   public final Object owner;

   public CursorToEndTask(int index, Object owner) {
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final void run() {
      EditText field;
      switch (this.index) {
         case 15:
            field = ((TextPreferenceDialog)this.owner).editText;
            break;
         case 16:
            field = ((VoiceInputDialog)this.owner).inputField;
            break;
         default:
            return;
      }
      field.setSelection(field.getText().length());
   }
}
