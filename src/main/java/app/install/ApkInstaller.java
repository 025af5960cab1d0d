/*
 * Streams an APK file into a new full-install PackageInstaller session and commits it with a
 * PendingIntent that points back at LauncherActivity. Any IOException or RuntimeException abandons
 * the session and is rethrown to the caller.
 */
package app.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.torrilio.launcher.LauncherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a downloaded APK through a PackageInstaller session. The install status comes back to
 * LauncherActivity.onNewIntent with the action SESSION_API_PACKAGE_INSTALLED.
 */
public final class ApkInstaller {
	public static final String ACTION_INSTALLED = "com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED";

	private ApkInstaller() {
	}

	public static void install(Context context, File apk) throws IOException {
		PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		params.setSize(apk.length());
		int sessionId = packageInstaller.createSession(params);
		try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
			try (InputStream in = new FileInputStream(apk);
				 OutputStream out = session.openWrite("package", 0, apk.length())) {
				byte[] buffer = new byte[65536];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				// Flushes the written bytes to storage before the stream closes and the session is
				// committed.
				session.fsync(out);
			}
			Intent intent = new Intent(context, LauncherActivity.class);
			intent.setAction(ACTION_INSTALLED);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Mutable: the installer fills in the status extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			session.commit(pendingIntent.getIntentSender());
		} catch (IOException | RuntimeException e) {
			// Abandoning the session keeps a failed install from leaving an open session behind.
			packageInstaller.abandonSession(sessionId);
			throw e;
		}
	}
}
