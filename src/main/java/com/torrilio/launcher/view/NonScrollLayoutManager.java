/*
 * A vertical LinearLayoutManager that reports it cannot scroll vertically, so the RecyclerView
 * does not scroll it.
 */
package com.torrilio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NonScrollLayoutManager extends LinearLayoutManager {

    public NonScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The orientation is set after the XML attributes are applied, so 1 (vertical) always wins
        // over the XML value.
        setOrientation(1);
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
