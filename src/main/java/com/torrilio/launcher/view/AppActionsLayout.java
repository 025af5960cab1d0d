/*
 * A LinearLayout that, on a mouse button press, tells its hosting activity it is the long-pressed
 * panel and then dispatches the event as usual.
 */
package com.torrilio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.torrilio.launcher.MouseEventsActivity;

public class AppActionsLayout extends LinearLayout {
    public AppActionsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppActionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The cast runs for every generic motion event, before the action is checked, so this
        // layout must only be used inside a MouseEventsActivity.
        MouseEventsActivity ac = (MouseEventsActivity) getContext();
        if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
            ac.setLongPressedPanel(this);
        }

        return super.dispatchGenericMotionEvent(event);
    }

}
