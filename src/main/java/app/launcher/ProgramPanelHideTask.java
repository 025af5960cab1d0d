package app.launcher;

import app.list.ChannelViewHolder;

import com.torrilio.launcher.LauncherActivity;

/**
 * Posted by the launcher after a program has lost focus; index selects what it does.
 */
public final class ProgramPanelHideTask implements Runnable {

	public final Object activity;
	public final int index;
	public final Object arg;

	public ProgramPanelHideTask(Object activity, int index, Object arg) {
		this.activity = activity;
		this.index = index;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (index) {
			case 6:
				// The poster has scaled back by now. The row's current-program panel is hidden,
				// unless focus has come back to one of the row's programs in the meantime.
				ChannelViewHolder holder = (ChannelViewHolder) arg;
				if (!holder.programsList.hasFocus()) {
					LauncherActivity.setViewVisible(holder.programLayout, false);
				}
				break;
		}
	}
}
