/*
 * A LinearLayoutManager that is horizontal when built from code, or takes its orientation from XML
 * attributes, and routes every smooth scroll through an EdgeSmoothScroller that is given this
 * manager. edgePadding is fixed in the constructor, and enabled is a public flag that defaults to
 * false.
 */
package com.torrilio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.LauncherActivity;

public class AnyPositionLayoutManager extends LinearLayoutManager {
    public final int edgePadding;
    public boolean enabled = false;

    /**
     * With this constructor edgePadding stays 0.
     */
    public AnyPositionLayoutManager(Context context) {
        super(context, RecyclerView.HORIZONTAL, false);
        edgePadding = 0;
    }

    public AnyPositionLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp is converted to pixels and the cast truncates; for example, a density of 2.0 gives
        // 80 px and 1.33 gives 53 px.
        edgePadding = (int) (40 * density);
    }

    public AnyPositionLayoutManager(LauncherActivity launcherActivity) {
        super(launcherActivity, RecyclerView.HORIZONTAL, false);
        float density = launcherActivity.getResources().getDisplayMetrics().density;
        edgePadding = (int) (40 * density);
    }


    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);

    }


    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller gets this manager, so it can read edgePadding and enabled.
        EdgeSmoothScroller smoothScroller = new EdgeSmoothScroller(this, recyclerView.getContext(), 3);
        // The target has to be set before startSmoothScroll, which starts the scroll toward that
        // adapter position.
        smoothScroller.setTargetPosition(position);

        startSmoothScroll(smoothScroller);
    }

    @Override
    public final void scrollToPosition(int layoutDirection) {
        // The argument is passed on as the adapter position to jump to.
        super.scrollToPosition(layoutDirection);
    }
}
