package com.torrilio.launcher.stat_service;

import android.content.Context;

import app.compat.StatsReporter;

import com.torrilio.launcher.ULauncherApplication;

/**
 * Statistics work run on its own thread; index selects what. Index 3 reports after boot (the
 * AlarmReceiver alarm), index 4 reports on the twice-daily StatsReceiver alarm.
 */
public final class StatsTask implements Runnable {

	public final Context context;
	public final int index;

	public StatsTask(Context context, int index) {
		this.context = context;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (index) {
			case 3:
				new StatsReporter((ULauncherApplication) context.getApplicationContext()).reportAll();
				break;
			case 4:
				new StatsReporter((ULauncherApplication) context.getApplicationContext()).reportAll();
				break;
			default:
				throw new IllegalStateException("Unknown stats task " + index);
		}
	}
}
