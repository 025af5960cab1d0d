/*
 * Animates views on focus change by mode. Mode 0 scales the view to 1.2 and back. Mode 1 enlarges
 * a card's banner and hides its actions panel. Other modes hide the view when it loses focus.
 */
package app.launcher.listeners;

import android.view.View;

import com.torrilio.launcher.R;

public final class FocusAnimationListener implements View.OnFocusChangeListener {

	public final int mode;

	public FocusAnimationListener(int flag) {
		this.mode = flag;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		switch (mode) {
			case 0 -> {
				float value;
				if (hasFocus) {
					value = (float) 1.2;
				} else {
					value = 1.0f;
				}
				view.animate().scaleX(value).scaleY(value).setDuration(100).start();
			}
			case 1 -> {
				if (hasFocus) {
					view.findViewById(R.id.actions_panel).setVisibility(View.GONE);
				}
				// A Z of 777 draws the focused card above sibling views, and 0 returns it to their
				// level.
				view.setZ(hasFocus ? (float) 777 : 0);
				view.requestLayout();
				if (hasFocus) {
					view.findViewById(R.id.banner_layout).animate().scaleX((float) 1.05).scaleY((float) 1.05).setDuration(200).start();
				} else {
					view.findViewById(R.id.banner_layout).animate().scaleX((float) 1).scaleY((float) 1).setDuration(100).start();
				}
			}
			default -> {
				if (!hasFocus) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}
}
