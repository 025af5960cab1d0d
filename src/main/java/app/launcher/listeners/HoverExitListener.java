/*
 * Hover listener that never consumes the event. Mode 0 clears the activity's hover index. Other
 * modes hide the apps adapter's actions panel when the pointer leaves the view.
 */
package app.launcher.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.list.AppsListAdapter;
import util.Utils;

import com.torrilio.launcher.LauncherActivity;

public final class HoverExitListener implements View.OnHoverListener {

	public final int mode;
	public final Object target;

	public HoverExitListener(int id, Object instance) {
		this.mode = id;
		this.target = instance;
	}

	@Override
	public final boolean onHover(View v, MotionEvent event) {
		switch (mode) {
			case 0:
				((LauncherActivity) target).hoverIndex = -1;
				break;
			default:
				AppsListAdapter adapter = (AppsListAdapter) target;
				if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						&& !Utils.isInsideView(v, (int) event.getRawX(), (int) event.getRawY())) {
					adapter.hideActionsPanel();
				}
		}
		return false;
	}
}
