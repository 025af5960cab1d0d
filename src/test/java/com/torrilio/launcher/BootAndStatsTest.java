/*
 * Robolectric tests for work done outside the home screen's own UI: the boot broadcast, the stats
 * reports with their alarms and wake lock, and the restart after a configuration change. On boot,
 * the package stored under "startup_package" is launched and an RTC_WAKEUP alarm for AlarmReceiver
 * is set. The helpers read the application's shadow AlarmManager to find alarms by receiver class.
 * They count reports as log entries under the "StatsReporter" tag, idling the main looper through
 * TvHost while a report thread finishes. State is shared through the NativeMethods store and the
 * single TvHost application, so each test installs its apps first.
 */
package com.torrilio.launcher;

import static com.torrilio.launcher.AppsRowTest.MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;

import app.apps.AppsManager;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrilio.launcher.boot.BootReceiver;
import com.torrilio.launcher.stat_service.AlarmReceiver;
import com.torrilio.launcher.stat_service.StatsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BootAndStatsTest {
	/**
	 * Every call wraps the same application AlarmManager, so alarms set by any receiver or
	 * activity under test show up here.
	 */
	static ShadowAlarmManager alarms() {
		return shadowOf(TvHost.app().getSystemService(AlarmManager.class));
	}

	static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Matches on the class name of the component in the PendingIntent's saved intent, and
			// returns the first such alarm in the shadow's list order; null means no alarm targets
			// that receiver.
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	static int reports() {
		// Each entry logged under this tag counts as one report, and the count adds up over the
		// whole test.
		return ShadowLog.getLogsForTag("StatsReporter").size();
	}

	static void awaitReports(int count, long millis) throws InterruptedException {
		// Idles in 100 ms steps until the count is reached or the wall-clock deadline passes; the
		// assert below is exact, so one report too many fails as well as one too few.
		for (long end = System.currentTimeMillis() + millis; reports() < count && System.currentTimeMillis() < end; ) {
			TvHost.idle(100);
		}
		assertEquals(count, reports());
	}

	/** BOOT_COMPLETED starts the stored startup app by its leanback intent and sets the 15-minute alarm. */
	@Test
	public void boot() {
		AppsRowTest.installThree();
		NativeMethods.putData("startup_package", MUSIC);
		// Taken before the broadcast so the alarm's trigger time can be checked against now + 900
		// 000 ms (15 × 60 × 1000) within 5 s.
		long now = System.currentTimeMillis();
		TvHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TvHost.idle(200);
		Intent started = shadowOf(TvHost.app()).getNextStartedActivity();
		assertEquals(MUSIC, started.getComponent().getPackageName());
		assertTrue(started.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AlarmReceiver.class);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 15 * 60 * 1000, alarm.triggerAtTime, 5000);
	}

	/** A startup app that is unset, blank, cleared ("null") or not installed starts nothing; the alarm is still set. */
	@Test
	public void bootWithoutStartupApp() {
		AppsRowTest.installThree();
		// null stands for removing the key; the other values cover empty, whitespace only, the
		// literal text "null" and a package that is not installed.
		for (String value : new String[] {null, "", "  ", "null", "com.example.gone"}) {
			if (value == null) {
				NativeMethods.removeData("startup_package");
			} else {
				NativeMethods.putData("startup_package", value);
			}
			// The receiver is called directly, so its work runs synchronously and the assertion
			// needs no idling.
			new BootReceiver().onReceive(TvHost.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
			assertNull(value, shadowOf(TvHost.app()).getNextStartedActivity());
		}
		// Five boots leave exactly one RTC_WAKEUP alarm, so each boot's alarm replaces the earlier
		// one instead of adding another.
		assertEquals(1, alarms().getScheduledAlarms().stream().filter(a -> a.type == AlarmManager.RTC_WAKEUP).count());
	}

	/** One report 15 s after the home screen starts, one per twice-daily alarm, one per boot alarm under a wake lock. */
	@Test
	public void stats() throws InterruptedException {
		AppsRowTest.installThree();
		TvHost.startHome();
		// The wait of up to 20 s covers the 15 s delay before the first report.
		awaitReports(1, 20000);

		ShadowAlarmManager.ScheduledAlarm daily = alarmFor(StatsReceiver.class);
		assertEquals(AlarmManager.INTERVAL_HALF_DAY, daily.interval);
		// Firing the half-day alarm by hand delivers StatsReceiver's broadcast at once, which must
		// give exactly one more report.
		alarms().fireAlarm(daily);
		awaitReports(2, 5000);

		// The report thread is held at the package manager, so the wake lock must still be held when onReceive returns.
		synchronized (ReflectionHelpers.getStaticField(ShadowPackageManager.class, "lock")) {
			new AlarmReceiver().onReceive(TvHost.app(), new Intent());
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
		// Once the lock is released the held report thread can finish, giving the third report.
		awaitReports(3, 5000);
		// The extra idle lets the wake-lock release that follows the report run before the check.
		TvHost.idle(200);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** A watched field change restarts through ProcessPhoenix at once when resumed, else on the next resume. */
	@Test
	public void restartOnConfigurationChange() {
		AppsRowTest.installThree();
		ActivityController<LauncherActivity> controller = TvHost.startHome();
		LauncherActivity home = controller.get();
		Configuration changed = new Configuration(home.getResources().getConfiguration());
		changed.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
		controller.configurationChange(changed);
		// keyboardHidden is not a watched field, so no activity starts.
		assertNull(shadowOf(home).getNextStartedActivity());

		// fontScale is watched and the activity is resumed, so the restart is started at once.
		changed.fontScale = 1.3f;
		controller.configurationChange(changed);
		Intent phoenix = shadowOf(home).getNextStartedActivity();
		assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
		// ProcessPhoenix carries the intents to relaunch in this list extra; the first must reopen
		// LauncherActivity.
		Intent restart = (Intent) phoenix.getParcelableArrayListExtra("phoenix_restart_intents").get(0);
		assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());

		controller.pause();
		// XOR flips the night bits of uiMode, a watched change that arrives while the activity is
		// paused.
		changed.uiMode ^= Configuration.UI_MODE_NIGHT_MASK;
		controller.configurationChange(changed);
		assertNull(shadowOf(home).getNextStartedActivity());
		// While the restart waits, the launcher layout's foreground is a ColorDrawable.
		assertTrue(home.findViewById(R.id.launcher_layout).getForeground() instanceof ColorDrawable);
		controller.resume();
		assertEquals(ProcessPhoenix.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The restarted process's ProcessPhoenix part skips the app's start.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				TvHost.app().getPackageName() + ":phoenix", Process.myPid(), null);
		// The process list reports this pid under the package name plus ":phoenix", so the
		// application sees itself as the ProcessPhoenix process.
		shadowOf(TvHost.app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
		// Cleared so the null check after onCreate shows that no AppsManager was created.
		AppsManager.currentInstance.set(null);
		((ULauncherApplication) TvHost.app()).onCreate();
		assertNull(AppsManager.currentInstance.get());
	}
}
