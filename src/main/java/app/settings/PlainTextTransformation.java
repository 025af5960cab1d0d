package app.settings;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

// Leaves the text visible while keeping the password input type.
public final class PlainTextTransformation extends PasswordTransformationMethod {
   /**
    * Returning the source unchanged means no character is ever masked.
    */
   @Override
   public final CharSequence getTransformation(CharSequence source, View view) {
      return source;
   }
}
