package app.launcher.listeners;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animator update listener. Index 6 gives the target view the animated int value as its height
 * and lays it out again.
 */
public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	public final int index;
	public final View target;

	public HeightUpdateListener(int index, View target) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		switch (index) {
			default:
				ViewGroup.LayoutParams params = target.getLayoutParams();
				params.height = (int) animation.getAnimatedValue();
				target.setLayoutParams(params);
		}
	}
}
