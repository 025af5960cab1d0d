/*
 * Each broadcast starts a StatsTask with code 4 on a new thread, so the work runs off the main
 * thread.
 */
package com.torrilio.launcher.stat_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StatsReceiver extends BroadcastReceiver {
    public static final int defaultCode = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getAction();
        Thread thread = new Thread(new StatsTask(context, 4));
        thread.start();
    }

}
