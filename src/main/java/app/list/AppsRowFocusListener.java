package app.list;

import android.view.View;

import com.torrilio.launcher.R;

/**
 * Focus listeners of the home apps row, by index. Index 2: the focused app item is raised and its
 * banner enlarged; in icon mode its label shows only while it has focus.
 */
public final class AppsRowFocusListener implements View.OnFocusChangeListener {
	public final int index;
	public final Object target;

	public AppsRowFocusListener(int index, Object target) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		switch (this.index) {
			case 2:
			default: {
				AppsRowAdapter adapter = (AppsRowAdapter) this.target;
				// Z 777 draws the enlarged item above its neighbours.
				view.setZ(hasFocus ? (float) 777 : 0);
				if (hasFocus) {
					view.findViewById(R.id.banner_layout).animate().scaleX((float) 1.05).scaleY((float) 1.05).setDuration(200).start();
				} else {
					view.findViewById(R.id.banner_layout).animate().scaleX((float) 1).scaleY((float) 1).setDuration(100).start();
				}
				if (adapter.useIcons) {
					view.findViewById(R.id.app_label).animate().alpha(hasFocus ? 1 : 0).setDuration(hasFocus ? 200 : 100).start();
				}
			}
		}
	}
}
