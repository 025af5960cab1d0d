/*
 * On each broadcast it receives, this receiver may launch the package saved under the
 * "startup_package" preference. It then makes sure an AppsManager instance exists and has loaded
 * its apps, and schedules a one-shot wake-up alarm aimed at AlarmReceiver. A failed launch is only
 * logged, so the later steps always run.
 */
package com.torrilio.launcher.boot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.apps.AppsManager;

import com.torrilio.launcher.stat_service.AlarmReceiver;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.util.PrefsHelper;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getAction();

        String startupPackage = PrefsHelper.getString("startup_package", null);
        if (startupPackage != null) {

            // Only try to launch when the stored package name is not blank
            int length = startupPackage.length();
            int cp;
            // The loop steps by code point, so a surrogate pair counts as one character. The first
            // non-whitespace one triggers a single launch attempt and the break, so an
            // all-whitespace value such as "   " launches nothing.
            for (int offset = 0; offset < length; offset += Character.charCount(cp)) {
                cp = startupPackage.codePointAt(offset);
                if (!Character.isWhitespace(cp)) {

                    try {
                        ApplicationInfo startupApp = context.getPackageManager().getApplicationInfo(startupPackage, 0);
                        AtomicReference appsManagerRef = AppsManager.currentInstance;
                        // The leanback launch intent is tried first and the regular launcher
                        // intent is only a fallback; when both are null, nothing is started.
                        Intent launchIntent = context.getPackageManager().getLeanbackLaunchIntentForPackage(startupApp.packageName);
                        if (launchIntent == null) {
                            launchIntent = context.getPackageManager().getLaunchIntentForPackage(startupApp.packageName);
                        }
                        if (launchIntent != null) {
                            context.startActivity(launchIntent);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("BootReceiver", "Failed to start package on boot: " + startupPackage, e);
                    }

                    break;

                }
            }

        }

        // The application context is passed so the new AppsManager does not hold on to this
        // receiver's short-lived context.
        if (AppsManager.currentInstance.get() == null) {
            new AppsManager(context.getApplicationContext()).loadApps();
        }

        new AlarmReceiver();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, AlarmReceiver.defaultCode, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // 15 * 60 * 1000 = 900,000 ms, so the alarm fires about 15 minutes from now. A repeat
        // broadcast rebuilds the same PendingIntent (same request code, FLAG_UPDATE_CURRENT), and
        // AlarmManager.set then replaces the earlier alarm rather than adding one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 60 * 1000, pi);
    }
}
