/*
 * A click starts speech recognition again for the orb's owner, then switches that owner's orb view
 * to its listening state. The owner is cast by index, so an index paired with the wrong owner type
 * fails with ClassCastException.
 */
package app.settings;

import android.view.View;

import com.torrilio.launcher.ParentalAuthDialogActivity;

import speech.SpeechRecognizerHolder;

/**
 * Click on a speech orb: listens again for the orb's owner. The index picks the owner: 4 the parental
 * password activity, 5 VoiceSearchDialog, 6 VoiceInputDialog (and VoiceInputNumberDialog).
 */
public final class SpeechOrbClickListener implements View.OnClickListener {
   public final int index;
   public final Object owner;

   public SpeechOrbClickListener(int index, Object owner) {
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Indexes other than 4, 5 and 6 leave the click without effect.
      switch (this.index) {
         case 4: {
            ParentalAuthDialogActivity activity = (ParentalAuthDialogActivity)this.owner;
            // The activity serves both as the context and as the second argument of start.
            SpeechRecognizerHolder.start(activity, activity, activity.getPackageName());
            activity.orbView.showListening();
            break;
         }
         case 5: {
            VoiceSearchDialog dialog = (VoiceSearchDialog)this.owner;
            // requireContext throws IllegalStateException when the dialog is not attached to a
            // context.
            SpeechRecognizerHolder.start(dialog.requireContext(), dialog, dialog.requireContext().getPackageName());
            dialog.orbView.showListening();
            break;
         }
         case 6: {
            VoiceInputDialog dialog = (VoiceInputDialog)this.owner;
            SpeechRecognizerHolder.start(dialog.requireContext(), dialog, dialog.requireContext().getPackageName());
            dialog.orbView.showListening();
            break;
         }
      }
   }
}
