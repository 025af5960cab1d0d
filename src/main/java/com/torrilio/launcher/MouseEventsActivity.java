/*
 * Base activity that hides a long-press panel when a mouse button is released outside it;
 * subclasses register the panel with setLongPressedPanel.
 */
package com.torrilio.launcher;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import util.Utils;

public abstract class MouseEventsActivity extends AppCompatActivity
{
    public View longPressedPanel = null;

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_BUTTON_RELEASE:
                if(longPressedPanel != null)
                {
                    // Raw screen coordinates are compared, and the field is cleared either way, so
                    // only the first release after registration acts; the event still reaches
                    // super.
                    if (!Utils.isInsideView(longPressedPanel, (int) ev.getRawX(), (int) ev.getRawY()))
                        longPressedPanel.setVisibility(View.GONE);

                    // reset longpressed flag
                    longPressedPanel = null;
                }
				break;
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    public void setLongPressedPanel(View panel)
    {
    	this.longPressedPanel = panel;
	}
}
