/*
 * Reacts to focus changes by mode. Mode 0 animates the all-apps arrow beside the view. Any other
 * mode sends newly gained focus to the channel image, unless the activity already reports a
 * channel focused.
 */
package app.launcher.listeners;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

public final class AppsArrowFocusListener implements View.OnFocusChangeListener {

	public final int mode;
	public final LauncherActivity activity;

	public AppsArrowFocusListener(LauncherActivity activity, int flag) {
		this.mode = flag;
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		switch (mode) {
			case 0:
				ViewGroup parent = (ViewGroup) view.getParent();
				View arrowIcon = parent.findViewById(R.id.all_apps_arrow);
				if (hasFocus) {
					// When no animator was tagged, losing focus leaves the arrow as it is.
					LauncherActivity.playSlideInAnimation(arrowIcon);
				} else if (arrowIcon.getTag() != null) {
					// The tag holds the animator started on focus
					((ObjectAnimator) arrowIcon.getTag()).reverse();
				}
				break;
			default:
				if (hasFocus) {
					if (!activity.channelFocused) {
						// The channel image layout is looked up from the view's grandparent.
						ViewGroup parentView = (ViewGroup) view.getParent().getParent();
						parentView.findViewById(R.id.channel_image_layout).requestFocus();
					}
				}
		}
		return;
	}
}
