/*
 * Touch listener that turns taps into clicks and consumes every touch event it receives. downX and
 * downY hold the last ACTION_DOWN position, and each ACTION_UP is measured against it.
 */
package app.launcher.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.list.ChannelItemController;

/**
 * An ACTION_UP within the touch slop of its ACTION_DOWN (a tap) becomes a click. mode 0 calls
 * performClick, and other modes call the
 * controller's removeClickListener.
 */
public final class SwipeTouchListener implements View.OnTouchListener {

	public final int mode;
	public final Object target;

	/**
	 * Both start at -1, so an ACTION_UP with no earlier ACTION_DOWN is measured from (-1, -1).
	 */
	public float downX;
	public float downY;

	{
		downY = -1;
		downX = -1;
	}

	public SwipeTouchListener(int id, Object instance) {
		this.mode = id;
		this.target = instance;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (mode) {
			case 0:
				int action = event.getAction();
				int pointerIndex = event.getAction();
				boolean isFocusable = v.isFocusable();
				if (action == MotionEvent.ACTION_UP) {
					// Straight-line distance between down and up. A down at (10, 10) and an up at
					// (13, 14) gives sqrt(9 + 16) = 5 px, which counts as a tap when the scaled
					// touch slop is at least 5.
					double distanceX = Math.pow(downX - event.getX(0), 2);
					double distanceY = Math.pow(downY - event.getY(0), 2);
					double totalDistance = Math.sqrt(distanceX + distanceY);
					// Only a tap clicks; a swipe is left to TouchInterceptLayout, which moves focus.
					if (totalDistance <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop())
					v.performClick();
				}
				if (action == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}
				// Returning true for every event keeps the rest of the gesture, including its
				// ACTION_UP, coming to this listener.
				return true;
			default:
				action = event.getAction();
				pointerIndex = event.getAction();
				isFocusable = v.isFocusable();
				if (action == MotionEvent.ACTION_UP) {
					double distanceX = Math.pow(downX - event.getX(0), 2);
					double distanceY = Math.pow(downY - event.getY(0), 2);
					double totalDistance = Math.sqrt(distanceX + distanceY);
					ChannelItemController controller = (ChannelItemController) target;
					// The controller's removeClickListener is read on each ACTION_UP and called
					// with this view.
					View.OnClickListener clickListener = controller.removeClickListener;
					if (totalDistance <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop())
					clickListener.onClick(v);
				}
				if (action == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}
				return true;
		}
	}
}
