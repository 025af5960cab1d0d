package app.statuspanel;

import android.view.View;

/**
 * Status panel work run on the UI thread; index selects what. Index 2 sets a view's visibility.
 */
public final class ViewVisibilityTask implements Runnable {

	public final StatusPanel panel;
	public final View view;
	public final int visibility;
	public final int index;

	public ViewVisibilityTask(StatusPanel panel, View view, int visibility, int index) {
		this.panel = panel;
		this.view = view;
		this.visibility = visibility;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (index) {
			case 2:
				view.setVisibility(visibility);
				break;
			default:
				throw new IllegalStateException("Unknown status panel task " + index);
		}
	}
}
