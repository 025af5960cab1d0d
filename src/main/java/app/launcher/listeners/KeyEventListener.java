/*
 * Key listener for launcher navigation. In mode 0, a left press opens the home panel when the
 * settings or add-app button is hidden. In other modes, an up press scrolls the apps list to the
 * top and focuses the all-apps view.
 */
package app.launcher.listeners;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.list.AppsRowAdapter;
import app.util.PrefsHelper;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

/**
 * mode 0 expects a LauncherActivity target and any other mode an AppsRowAdapter. A mismatched
 * target throws ClassCastException.
 */
public final class KeyEventListener implements View.OnKeyListener {

	public final int mode;
	public final Object target;

	public KeyEventListener(int id, Object instance) {
		this.mode = id;
		this.target = instance;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (mode) {
			case 0:
				LauncherActivity activity = (LauncherActivity) target;
				// Only the ACTION_DOWN of a left press is consumed. Its ACTION_UP and every other
				// key return false, so default focus handling still applies.
				if ((PrefsHelper.getBoolean("hide_settings", false)
						|| (PrefsHelper.getBoolean("hide_add_app_button", false))) && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						activity.showHomePanel();
						return true;
					} else {
						return false;
					}
				}
				return false;
			default:
				AppsRowAdapter adapter = (AppsRowAdapter) target;
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
					AppCompatActivity mainActivity = adapter.activity;
					// The apps list and all-apps view are looked up in the adapter's activity on
					// each up press.
					RecyclerView appsList = (RecyclerView) mainActivity.findViewById(R.id.apps_list);
					appsList.smoothScrollToPosition(0);
					mainActivity.findViewById(R.id.all_apps).requestFocus();
					return true;
				} else {
					return false;
				}
		}
	}
}
