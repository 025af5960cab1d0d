package monitor;

import app.util.PrefsHelper;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Parental control state: the last foreground package, the time of the last correct password and
 * the locks stored per package and per channel.
 */
public final class ForegroundAppMonitor {
	/** The last foreground package seen while authorized. */
	public static final AtomicReference<String> foregroundPackage = new AtomicReference<>();

	/** When the password was last entered correctly, 0 after a wrong one. */
	public static final AtomicLong lastAccessTime = new AtomicLong(0L);

	private ForegroundAppMonitor() {
	}

	/**
	 * True when no password is set, or when the password was entered less than parental_timeout
	 * seconds ago.
	 */
	public static boolean isForeground() {
		String password = PrefsHelper.getString("parental_auth_pwd", null);
		if (password == null || password.isEmpty()) {
			return true;
		}
		long accessTime = lastAccessTime.get();
		return accessTime > 0
				&& System.currentTimeMillis() - accessTime < PrefsHelper.getInt("parental_timeout", 60) * 1000L;
	}

	public static boolean isBlockedPackage(String packageName) {
		return PrefsHelper.getBoolean("parental_pkg_lock_" + packageName, false);
	}

	public static boolean isBlockedUri(String appLinkIntentUri) {
		return PrefsHelper.getBoolean("parental_channel_lock_" + appLinkIntentUri, false);
	}
}
