package com.torrilio.launcher.stat_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver {
    public static final int defaultCode = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock mWakeLock;
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ulauncher:AlarmReceiver");
        mWakeLock.acquire();

        // The wake lock is released by the thread when its report is done, so the work is covered.
        Thread thread = new Thread(() -> {
            try {
                new StatsTask(context, 3).run();
            } finally {
                mWakeLock.release();
            }
        });
        thread.start();
    }
}
