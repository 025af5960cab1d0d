/*
 * Stand-in for the launcher's usage-statistics reporting. The code names no statistics service,
 * address or report format, so this stand-in gathers the report and writes it to the log only.
 */
package app.compat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.apps.AppsManager;

import com.torrilio.launcher.ULauncherApplication;

public final class StatsReporter {

	public final ULauncherApplication application;

	public StatsReporter(ULauncherApplication application) {
		this.application = application;
	}

	/** Builds one report of the launcher version, the device and the number of launchable apps. */
	public final void reportAll() {
		StringBuilder report = new StringBuilder();
		report.append("package=").append(application.getPackageName());
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			report.append(" version=").append(info.versionName).append(" (").append(info.getLongVersionCode()).append(')');
		} catch (PackageManager.NameNotFoundException e) {
			report.append(" version=?");
		}
		report.append(" device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
		report.append(" sdk=").append(Build.VERSION.SDK_INT);
		report.append(" apps=").append(AppsManager.getAllApps().size());
		Log.i("StatsReporter", report.toString());
	}
}
