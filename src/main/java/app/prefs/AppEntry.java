package app.prefs;

/**
 * Changes queued by the settings screens and applied by LauncherActivity.onResume, which switches
 * on the ordinal: keep the order.
 */
public enum AppEntry {
	top_panel,
	weather,
	recommendations,
	recommendations_size,
	home,
	wallpaper,
	updates,
	parental
}
