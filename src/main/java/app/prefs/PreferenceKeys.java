package app.prefs;

/**
 * Names of the preference enums, held as ints (see app.common.ItemIds): value n is the constant
 * of ordinal n - 1, 0 is null or an unknown name.
 */
public final class PreferenceKeys {
	private static final String[] TOP_PANEL_KEYS = {
		"SHOW_PANEL",
		"SHOW_TIME",
		"SHOW_WEATHER",
		"SHOW_FREE_SIZE",
		"SHOW_BLUETOOTH",
		"SHOW_WIFI",
		"SHOW_ETHERNET",
		"SHOW_USB",
		"SHOW_VPN",
		"FOCUSABLE_STATUS"
	};

	private static final String[] SIZES = {
		"SMALL",
		"NORMAL",
		"LARGE"
	};

	private static final String[] HOME_KEYS = {
		"banners_size",
		"show_wallpaper",
		"translucent",
		"recs_size",
		"recommendations",
		"use_icons",
		"use_banner_border",
		"hide_add_app_button",
		"hide_programs_descriptions",
		"hide_settings"
	};

	private static final String[] APPS_ACTIONS = {
		"ADD_APP",
		"RUN_APP",
		"STARTUP_APP"
	};

	private PreferenceKeys() {
	}

	/** Preference key of top panel item 1..10. */
	public static String keyFor(int item) {
		return nameOf(TOP_PANEL_KEYS, item);
	}

	/** SMALL, NORMAL, LARGE as 1, 2, 3. */
	public static int sizeValueOf(String name) {
		return valueOf(SIZES, name);
	}

	/** A key of the home settings screen as 1..10. */
	public static int fromKey(String key) {
		return valueOf(HOME_KEYS, key);
	}

	/** An apps dialog action: 1 adds an app to the home row, 2 runs an app, 3 picks the startup app. */
	public static int parseActionType(String name) {
		return valueOf(APPS_ACTIONS, name);
	}

	public static String appsDialogAction(int action) {
		return nameOf(APPS_ACTIONS, action);
	}

	private static int valueOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	private static String nameOf(String[] names, int value) {
		if (value < 1 || value > names.length) {
			return null;
		}
		return names[value - 1];
	}
}
