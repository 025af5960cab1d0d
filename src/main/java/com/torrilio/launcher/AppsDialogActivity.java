/*
 * Full-screen app picker shown as a dialog: onCreate reads the launching intent's "action" string
 * into actionType and hands the apps list to an AppsGridLayoutListener once layout happens.
 * Results flow two ways. sendStartupApp returns a chosen package to SettingsActivity, while
 * onActivityResult handles a nested app-selection result by launching the picked app. Opening and
 * closing both use the same slide animation pair.
 */
package com.torrilio.launcher;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.apps.AppsManager;
import app.launcher.listeners.AppsGridLayoutListener;

import app.util.PrefsHelper;

import app.common.ItemIds;

import app.prefs.PreferenceKeys;

public class AppsDialogActivity extends MouseEventsActivity
{
	/**
	 * Parsed from the intent's "action" extra in onCreate; it stays 0 until then.
	 */
	public int actionType;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// result of the app selection request
		if (requestCode == 773377 && resultCode == RESULT_OK)
		{
			int action = data.getExtras().getInt("action");
			String packageName = data.getExtras().getString("data");

			// Only action -111223 launches anything; a package that cannot be found is logged and
			// the method returns without launching.
			if (-111223 == action)
			{
				ApplicationInfo appInfo;
				try
				{
					appInfo = getPackageManager().getApplicationInfo(packageName, 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.e("AppsDialogActivity", "REQUEST_SELECT_APP", e);
					return;
				}
				AppsManager.launchApp(this, appInfo);
			}
		}
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		// Reapplied once the window is attached, so it fills the whole screen, centred.
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(params);
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		// Called after super so the closing transition uses the slide pair instead of the default.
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

		// The "translucent" preference, true when unset, picks between the two dialog layouts.
		setContentView(PrefsHelper.getBoolean("translucent", true) ? R.layout.dialog_user_apps : R.layout.dialog_user_apps_standart);

		Log.e("AppsDialogActivity", "ACTION: " + getIntent().getStringExtra("action"));

		actionType = PreferenceKeys.parseActionType(getIntent().getStringExtra("action"));

		// Passed to AppsGridLayoutListener; true when ItemIds.matches accepts actionType for 2 or
		// for 3.
		boolean forListener = ItemIds.matches(actionType, 2) || ItemIds.matches(actionType, 3);

		View appsList = findViewById(R.id.apps_list);
		appsList.getViewTreeObserver().addOnGlobalLayoutListener(new AppsGridLayoutListener(this, forListener));
	}

	public final void sendStartupApp(ApplicationInfo appInfo)
	{
		Intent result = new Intent(this, SettingsActivity.class);
		// A null appInfo still returns RESULT_OK, with a null packageName extra.
		result.putExtra("packageName", appInfo == null ? null : appInfo.packageName);
		result.putExtra("action", "STARTUP_APP");
		setResult(RESULT_OK, result);
		finish();
	}
}
