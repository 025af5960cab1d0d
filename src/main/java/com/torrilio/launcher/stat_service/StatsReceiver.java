package com.torrilio.launcher.stat_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.n_2;

public class StatsReceiver extends BroadcastReceiver {
    public static final int defaultCode = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getAction();
        Thread thread = new Thread(new n_2(context, 4));
        thread.start();
    }

}
