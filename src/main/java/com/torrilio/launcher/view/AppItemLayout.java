/*
 * A ConstraintLayout with the two XML constructors; its generic motion events go to
 * ConstraintLayout's normal dispatch unchanged.
 */
package com.torrilio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AppItemLayout extends ConstraintLayout {
    public AppItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        return super.dispatchGenericMotionEvent(event);
    }
}
