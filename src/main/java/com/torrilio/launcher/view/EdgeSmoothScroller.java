package com.torrilio.launcher.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scrollers of the launcher's lists, by index. Index 3 (AnyPositionLayoutManager) brings
 * the target item to the list start, edgePadding pixels in from it.
 */
public final class EdgeSmoothScroller extends LinearSmoothScroller {
    public final AnyPositionLayoutManager layoutManager;
    public final int index;

    public EdgeSmoothScroller(AnyPositionLayoutManager layoutManager, Context context, int index) {
        super(context);
        this.layoutManager = layoutManager;
        this.index = index;
    }

    @Override
    public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (index) {
            case 3:
            default:
                return boxStart + layoutManager.edgePadding - viewStart;
        }
    }
}
