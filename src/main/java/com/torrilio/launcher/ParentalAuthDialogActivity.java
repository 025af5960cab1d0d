/*
 * Full-screen password dialog that accepts typed or spoken input. onResume starts the shared
 * speech recognizer with this activity as its listener, and onPause stops it. Recognized text is
 * written into passwordField, and partial results are checked at once. checkPassword compares the
 * input against the stored preference and records the access time in ForegroundAppMonitor. On
 * success, returnToSettings echoes the launching intent's action and data back as the result.
 */
package com.torrilio.launcher;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.leanback.widget.SpeechOrbView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import drawables.DrawableUtils;

import speech.SpeechRecognizerHolder;
import speech.SpeechListener;

import java.util.ArrayList;

import app.util.PrefsHelper;

import app.launcher.listeners.ParentalAuthActionListener;
import app.settings.SpeechOrbClickListener;

import monitor.ForegroundAppMonitor;

public class ParentalAuthDialogActivity extends MouseEventsActivity implements SpeechListener
{
	public static final int DEFAULT_FLAG = 0;

	/**
	 * Both views are looked up in onCreate; the speech callbacks and checkPassword assume it has
	 * run.
	 */
	public SpeechOrbView orbView = null;
	public EditText passwordField = null;

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(params);
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_down_animation, R.anim.slide_up_animation);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_down_animation, R.anim.slide_up_animation);
		if (getActionBar() != null)
			getActionBar().hide();

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		window.getDecorView().setFitsSystemWindows(true);

		setContentView(PrefsHelper.getBoolean("translucent", true) ? R.layout.dialog_parental_auth : R.layout.dialog_parental_auth_standart);

        passwordField = (EditText) findViewById(R.id.password);

        orbView = (SpeechOrbView) findViewById(R.id.speech_orb_view);
        orbView.setOnOrbClickedListener(new SpeechOrbClickListener(4, this));
        orbView.setClipChildren(false);
        orbView.setClipToPadding(false);

        Resources resources = getResources();
		float density = resources.getDisplayMetrics().density;
        // Padding is given in dp and converted to px: at density 2.0 this is 40, 40, 30, 40 px
        // (left, top, right, bottom). The view is then drawn at 70% size.
        orbView.setPadding((int) (20 * density), (int) (20 * density), (int) (15 * density), (int) (20 * density));
        orbView.setScaleX(0.70f);
		orbView.setScaleY(0.70f);

        BitmapDrawable orbDrawable = (BitmapDrawable) orbView.getOrbIcon();
        // The orb icon is replaced by a bitmap from DrawableUtils.resize at the current icon's
        // width and height.
        BitmapDrawable drawable = DrawableUtils.resize(getResources(), orbDrawable.getBitmap().getWidth(), orbDrawable.getBitmap().getHeight());
        orbView.setOrbIcon(drawable);

        // Focus starts in the password field, whose editor action is handled by
        // ParentalAuthActionListener.
        passwordField.requestFocus();
        passwordField.setOnEditorActionListener(new ParentalAuthActionListener(this));
	}

	public final boolean checkPassword()
	{
        boolean result = false;
		String pwd = passwordField.getText().toString();
		// With no stored password the lookup yields null and equals returns false, so every
		// attempt fails.
		String storedPwd = PrefsHelper.getString("parental_auth_pwd", null);
		if (pwd.equals(storedPwd))
		{
			result = true;
            // Success stamps the current time. Failure resets it to 0 and shakes the field with a
            // 400 ms bounce.
            ForegroundAppMonitor.lastAccessTime.set(System.currentTimeMillis());
		}
        else
        {
            ForegroundAppMonitor.lastAccessTime.set(0L);
            YoYo.with(Techniques.Bounce).duration(400).playOn(passwordField);
        }

        return result;
	}

    @Override
    public final void onPartialResult(String speechResult)
    {
       // Each partial result replaces the field text and is checked immediately, so a spoken
       // password closes the dialog without waiting for the final results.
       orbView.showListening();
       passwordField.setText(speechResult);
       if(checkPassword())
           returnToSettings();
    }

    @Override
    public final void onResults(ArrayList<String> textList)
    {
        // Final results only fill the field and are not checked; an empty list leaves the field
        // empty.
        passwordField.setText("");
        // The first candidate is the most likely one.
        if (!textList.isEmpty())
            passwordField.setText(textList.get(0));
    }

    @Override
    public final void onRmsChanged(float level)
    {
        // The level is truncated before scaling; for example, 3.7 becomes 3 and then 15.
        orbView.setSoundLevel(5 * (int) level);
    }

    @Override
    public final void onEndOfSpeech()
    {
        orbView.showNotListening();
    }

	public final void returnToSettings()
	{
		BaseBundle extras = getIntent().getExtras();

		// The launching intent's extras are forwarded unchanged, so whoever receives the result
		// sees the action int and data string this dialog was started with.
		int action = extras.getInt("action");
		String	actionData = extras.getString("data");

		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("data", actionData);
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public final void onPause()
	{
		// Listening stops before super.onPause, so the recognizer is not left running while the
		// activity is paused.
		SpeechRecognizerHolder.getInstance().stopListening();
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		SpeechRecognizerHolder.start(this, this, getPackageName());
		super.onResume();
	}
}
