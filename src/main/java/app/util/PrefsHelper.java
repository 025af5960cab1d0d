package app.util;

import com.torrilio.launcher.NativeMethods;

/**
 * Typed reads and writes over the native key-value store. A null or empty result gives the
 * default, otherwise the first value is used.
 */
public final class PrefsHelper {
	private PrefsHelper() {
	}

	public static String getString(String key, String defaultValue) {
		String[] values = NativeMethods.getData(key);
		if (values == null || values.length == 0) {
			return defaultValue;
		}
		return values[0];
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String[] values = NativeMethods.getData(key);
		if (values == null || values.length == 0) {
			return defaultValue;
		}
		return Boolean.parseBoolean(values[0]);
	}

	public static int getInt(String key, int defaultValue) {
		String[] values = NativeMethods.getData(key);
		if (values == null || values.length == 0) {
			return defaultValue;
		}
		// An empty or non-numeric value (say a number field saved empty) also gives the default.
		try {
			return Integer.parseInt(values[0]);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static void putBoolean(String key, boolean value) {
		NativeMethods.putData(key, String.valueOf(value));
	}

	public static void putString(String key, String value) {
		NativeMethods.putData(key, value);
	}
}
