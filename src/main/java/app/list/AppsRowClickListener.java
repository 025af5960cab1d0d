package app.list;

import android.content.pm.ApplicationInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.apps.AppsManager;

/**
 * Click listeners of the home apps row, by index. Index 7: an app item launches its app, the
 * trailing "+" slot opens the apps dialog to add one.
 */
public final class AppsRowClickListener implements View.OnClickListener {
	public final int index;
	public final Object target;

	public AppsRowClickListener(int index, Object target) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (this.index) {
			case 7:
			default: {
				AppsRowAdapter adapter = (AppsRowAdapter) this.target;
				// The adapter position, not the tag set at bind: removals and moves change
				// positions without rebinding.
				int position = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				if (position < adapter.apps.size()) {
					AppsManager.launchApp(adapter.activity, (ApplicationInfo) adapter.apps.get(position));
				} else {
					adapter.activity.openAppsDialog(false);
				}
			}
		}
	}
}
