/*
 * Full-screen settings host that collects results from its dialog activities. A "STARTUP_APP"
 * result stores the chosen package through NativeMethods under "startup_package". A result whose
 * int action is -111225 sets resetRequested.
 */
package com.torrilio.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import logging.IntentLogger;

public class SettingsActivity extends FragmentActivity
{
	public boolean resetRequested = false;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so any result that carries a data intent is handled,
		// including a cancelled one.
		if(data != null)
		{
			IntentLogger.logIntent(data);

			// String.valueOf turns a null packageName into the text "null", so that text is what
			// gets stored when no app was chosen.
			if ("STARTUP_APP".equals(data.getStringExtra("action")))
				NativeMethods.putData("startup_package", String.valueOf(data.getStringExtra("packageName")));
			else if (-111225 == data.getIntExtra("action", 0))
				resetRequested = true;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getActionBar() != null)
			getActionBar().hide();

		Window window = getWindow();

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		window.getDecorView().setFitsSystemWindows(true);

		setContentView(R.layout.settings_fragment_new);
	}
}
