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

import graphics.DrawableUtils;

import speech.SpeechRecognizerHolder;
import speech.SpeechListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import utils.Intrinsics;

import app.launcher.listeners.ParentalAuthActionListener;

import monitor.ForegroundAppMonitor;

public class ParentalAuthDialogActivity extends MouseEventsActivity implements SpeechListener
{
	public static final int DEFAULT_FLAG = 0;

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

		setContentView(Intrinsics.getBoolean("translucent", true) ? R.layout.dialog_parental_auth : R.layout.dialog_parental_auth_standart);

        passwordField = (EditText) findViewById(R.id.password);

        orbView = (SpeechOrbView) findViewById(R.id.speech_orb_view);
        orbView.setOnOrbClickedListener(new com.google.android.material.datepicker.t_2(4, this));
        orbView.setClipChildren(false);
        orbView.setClipToPadding(false);

        Resources resources = getResources();
		float density = resources.getDisplayMetrics().density;
        orbView.setPadding((int) (20 * density), (int) (20 * density), (int) (15 * density), (int) (20 * density));
        orbView.setScaleX(0.70f);
		orbView.setScaleY(0.70f);

        BitmapDrawable orbDrawable = (BitmapDrawable) orbView.getOrbIcon();
        BitmapDrawable drawable = DrawableUtils.createDrawable(getResources(), orbDrawable.getBitmap().getWidth(), orbDrawable.getBitmap().getHeight());
        orbView.setOrbIcon(drawable);

        passwordField.requestFocus();
        passwordField.setOnEditorActionListener(new ParentalAuthActionListener(this));
	}

	public final boolean checkPassword()
	{
        boolean result = false;
		String pwd = passwordField.getText().toString();
		AtomicReference lastApp = ForegroundAppMonitor.lastApp;
		String storedPwd = Intrinsics.getString("parental_auth_pwd", null);
		if (pwd.equals(storedPwd))
		{
			result = true;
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
    public final void onSpeechResult(String speechResult)
    {
       orbView.d();
       passwordField.setText(speechResult);
       if(checkPassword())
           returnToSettings();
    }

    @Override
    public final void onSpeechList(ArrayList<String> textList)
    {
        passwordField.setText("");
        for (String text : textList)
            passwordField.setText(text + " ");
    }

    @Override
    public final void onSoundLevel(float level)
    {
        orbView.setSoundLevel(5 * (int) level);
    }

    @Override
    public final void onSpeechEnd()
    {
        orbView.c();
    }

	public final void returnToSettings()
	{
		BaseBundle extras = getIntent().getExtras();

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
		SpeechRecognizerHolder.getInstance().stopListening();
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		SpeechRecognizerHolder.startListening(this, getPackageName());
		super.onResume();
	}
}
