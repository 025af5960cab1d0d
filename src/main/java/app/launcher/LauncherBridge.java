package app.launcher;

import com.torrilio.launcher.LauncherActivity;

/**
 * Carries the launcher activity to the weather code, which posts its results back to the
 * activity's UI thread.
 */
public final class LauncherBridge {

	public final int index;
	public final LauncherActivity activity;

	public LauncherBridge(int index, LauncherActivity activity) {
		this.index = index;
		this.activity = activity;
	}
}
