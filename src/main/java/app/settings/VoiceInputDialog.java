/*
 * Voice-enabled text preference dialog: onCreateView moves the base dialog's text field into a row
 * beside a SpeechOrbView, and the SpeechListener callbacks write recognized speech into that
 * field. onResume starts the shared recognizer and loads the stored value through
 * NativeMethods.getData. onPause releases the recognizer and saves the field text with
 * NativeMethods.putData. Because of this order, the field and orb are in place before either
 * lifecycle method uses them.
 */
package app.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.leanback.preference.LeanbackEditTextPreferenceDialogFragmentCompat;
import androidx.leanback.widget.SpeechOrbView;

import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.R;

import java.util.ArrayList;
import java.util.Iterator;

import drawables.DrawableUtils;
import speech.SpeechListener;
import speech.SpeechRecognizerHolder;

public class VoiceInputDialog extends LeanbackEditTextPreferenceDialogFragmentCompat implements SpeechListener {
   public static final int DEFAULT_ORB;
   public SpeechOrbView orbView = null;
   public EditText inputField = null;

   static {
      DEFAULT_ORB = 0;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      float density = this.getContext().getResources().getDisplayMetrics().density;
      this.orbView = new SpeechOrbView(this.getContext(), null);
      // The field's layout rule below is anchored to this id, so the id must be set before the
      // field is placed.
      this.orbView.setId(R.id.speech_orb_view);
      View view = super.onCreateView(inflater, container, savedInstanceState);
      // The field is removed from the dialog's layout first, because a view that still has a
      // parent cannot be added to the row.
      this.inputField = (EditText)view.findViewById(16908291);
      ((ViewGroup)view).removeView(this.inputField);
      // Put the orb and the text field side by side in one row.
      RelativeLayout row = new RelativeLayout(this.getContext());
      row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      ((ViewGroup)view).addView(row);
      row.addView(this.orbView);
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
      // Padding scales with screen density: at density 2.0 this is 40 px, and the orb's right
      // padding of 15 times the density is 30 px.
      int padding = (int)(density * 20.0F);
      view.setPadding(0, 0, padding, 0);
      this.orbView.setOnOrbClickedListener(new SpeechOrbClickListener(6, this));
      this.orbView.setClipChildren(false);
      this.orbView.setClipToPadding(false);
      this.orbView.setPadding(padding, padding, (int)(15.0F * density), padding);
      // Scaling only changes how the orb is drawn, not the space it takes up in the row.
      this.orbView.setScaleX(0.7F);
      this.orbView.setScaleY(0.7F);
      BitmapDrawable orbIcon = (BitmapDrawable)this.orbView.getOrbIcon();
      Bitmap bitmap = orbIcon.getBitmap();
      BitmapDrawable resized = DrawableUtils.resize(this.getResources(), bitmap.getWidth(), orbIcon.getBitmap().getHeight());
      this.orbView.setOrbIcon(resized);
      return view;
   }

   /**
    * Always writes the field's text under the preference key, even when nothing changed.
    */
   @Override
   public final void onPause() {
      SpeechRecognizerHolder.getInstance().release();
      NativeMethods.putData(this.getPreference().getKey(), this.inputField.getText().toString());
      super.onPause();
   }

   @Override
   public final void onResume() {
      // This dialog is passed as the listener, so recognition results arrive in the callbacks
      // below.
      SpeechRecognizerHolder.start(this.getContext(), this, this.getContext().getPackageName());
      String[] values = NativeMethods.getData(this.getPreference().getKey());
      // Only the first stored value is shown; with none, the field keeps the text the base dialog
      // put there.
      if (values != null && values.length > 0) {
         this.inputField.setText(values[0]);
      }

      super.onResume();
      (new Handler()).post(new CursorToEndTask(16, this));
   }

   @Override
   public final void onStop() {
      super.onStop();
   }

   @Override
   public final void onPartialResult(String text) {
      this.orbView.showListening();
      // Partial results are trimmed.
      this.inputField.setText(text.toString().trim());
   }

   @Override
   public final void onResults(ArrayList results) {
      // The field is cleared first, so an empty results list leaves it blank instead of showing
      // the last partial text.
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
      // The cast applies before the multiplication, so the level moves in steps of 5: an rms of
      // 3.7 gives 15, and -2.0 gives -10.
      this.orbView.setSoundLevel((int)rms * 5);
   }

   @Override
   public final void onEndOfSpeech() {
      this.orbView.showNotListening();
   }
}
