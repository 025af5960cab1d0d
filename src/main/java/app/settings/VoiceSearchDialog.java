/*
 * Voice search text preference dialog: the field sits beside a SpeechOrbView, and partial speech
 * results fill it as they arrive. Each partial result marks the text as pending and restarts a
 * three-second Timer that runs a ForegroundAppTask. The end of speech or onPause cancels that
 * timer. onPause saves pending text into the EditTextPreference and releases the shared recognizer
 * that onResume started.
 */
package app.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.leanback.preference.LeanbackEditTextPreferenceDialogFragmentCompat;
import androidx.leanback.widget.SpeechOrbView;
import androidx.preference.EditTextPreference;

import com.torrilio.launcher.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import drawables.DrawableUtils;
import app.launcher.listeners.ForegroundAppTask;
import speech.SpeechListener;
import speech.SpeechRecognizerHolder;

public class VoiceSearchDialog extends LeanbackEditTextPreferenceDialogFragmentCompat implements SpeechListener {
   public static final int DEFAULT_INPUT;
   public SpeechOrbView orbView = null;
   public EditText inputField = null;
   /**
    * Holds the countdown started by the latest partial result; it is set back to null in onPause
    * and onEndOfSpeech.
    */
   public Timer timer = null;
   // Set when recognised text is waiting to be saved.
   public boolean hasPendingSave = false;

   static {
      DEFAULT_INPUT = 0;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      if (savedInstanceState == null) {
         // 129 is the text password input type.
         // The base class reads it from the preference's extras when the editor opens fresh, and
         // keeps it in its saved state after that.
         this.getPreference().getExtras().putInt("input_type", 129);
      }

      super.onCreate(savedInstanceState);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The base view is built first because the field lookup below needs it.
      View view = super.onCreateView(inflater, container, savedInstanceState);
      this.inputField = (EditText)view.findViewById(16908291);
      this.inputField.setOnFocusChangeListener(new InputFocusListener(3, this));
      float density = this.getContext().getResources().getDisplayMetrics().density;
      this.orbView = new SpeechOrbView(this.getContext(), null);
      // The field's layout rule below is anchored to this id, so the id is set before the field is
      // placed.
      this.orbView.setId(R.id.speech_orb_view);
      ((ViewGroup)view).removeView(this.inputField);
      // Put the orb and the text field side by side in one row.
      RelativeLayout row = new RelativeLayout(this.getContext());
      row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      ((ViewGroup)view).addView(row);
      row.addView(this.orbView);
      // The orb was just added to a RelativeLayout without explicit params, so the layout params
      // it got can be cast to RelativeLayout.LayoutParams.
      RelativeLayout.LayoutParams orbParams = (RelativeLayout.LayoutParams)this.orbView.getLayoutParams();
      orbParams.addRule(9);
      orbParams.width = -2;
      orbParams.height = -2;
      this.orbView.setLayoutParams(orbParams);
      RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(-1, -2);
      fieldParams.addRule(1, R.id.speech_orb_view);
      fieldParams.addRule(15, -1);
      this.inputField.setLayoutParams(fieldParams);
      row.addView(this.inputField);
      // At density 1.5 this gives 30 px of padding, and 15 times 1.5 gives 22 px on the orb's
      // right after truncation.
      int padding = (int)(density * 20.0F);
      view.setPadding(0, 0, padding, 0);
      this.orbView.setOnOrbClickedListener(new SpeechOrbClickListener(5, this));
      this.orbView.setClipChildren(false);
      this.orbView.setClipToPadding(false);
      this.orbView.setPadding(padding, padding, (int)(15.0F * density), padding);
      this.orbView.setScaleX(0.7F);
      this.orbView.setScaleY(0.7F);
      BitmapDrawable orbIcon = (BitmapDrawable)this.orbView.getOrbIcon();
      Bitmap bitmap = orbIcon.getBitmap();
      BitmapDrawable resized = DrawableUtils.resize(this.getResources(), bitmap.getWidth(), orbIcon.getBitmap().getHeight());
      this.orbView.setOrbIcon(resized);
      return view;
   }

   @Override
   public final void onPause() {
      Timer current = this.timer;
      if (current != null) {
         // cancel drops the scheduled task, so the countdown cannot fire after the pause; a task
         // that is already running is not interrupted.
         current.cancel();
         this.timer.purge();
         this.timer = null;
      }

      // Text is saved only when a partial result arrived since the last save; onResults alone
      // never sets the flag.
      if (this.hasPendingSave) {
         this.hasPendingSave = false;
         ((EditTextPreference)this.getPreference()).setText(this.inputField.getText().toString());
      }

      // The recognizer is released on every pause, matching the start in onResume.
      SpeechRecognizerHolder.getInstance().release();
      super.onPause();
   }

   @Override
   public final void onResume() {
      SpeechRecognizerHolder.start(this.getContext(), this, this.getContext().getPackageName());
      super.onResume();
   }

   @Override
   public final void onPartialResult(String text) {
      this.orbView.showListening();
      // Partial text replaces the field as it arrives, without trimming.
      this.inputField.setText(text);
      this.hasPendingSave = true;
      // The previous timer is cancelled, so only the last partial result's countdown runs.
      if (this.timer != null) {
         this.timer.cancel();
      }
      this.timer = new Timer();
      // The Timer runs the task on its own background thread, 3000 ms after the latest partial
      // result.
      this.timer.schedule(new ForegroundAppTask(4, this), 3000L);
   }

   @Override
   public final void onResults(ArrayList results) {
      // The field is cleared first, so an empty results list leaves it blank.
      this.inputField.setText("");
      Iterator iterator = results.iterator();

      // Only the first, most likely candidate is kept.
      if (iterator.hasNext()) {
         String result = (String)iterator.next();
         EditText field = this.inputField;
         StringBuilder builder = new StringBuilder();
         builder.append(result);
         field.setText(builder.toString());
      }

   }

   @Override
   public final void onRmsChanged(float rms) {
      // The cast binds before the multiplication: an rms of 6.9 becomes 6, giving a level of 30.
      this.orbView.setSoundLevel((int)rms * 5);
   }

   @Override
   public final void onEndOfSpeech() {
      // This cancels any pending timed task but leaves hasPendingSave set, so onPause can still save the
      // text.
      Timer current = this.timer;
      if (current != null) {
         current.cancel();
         this.timer.purge();
         this.timer = null;
      }

      this.orbView.showNotListening();
   }
}
