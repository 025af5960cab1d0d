package com.torrilio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.a1_2;
import androidx.recyclerview.widget.d0_2;
import androidx.recyclerview.widget.h1_2;

import com.torrilio.launcher.LauncherActivity;

/**
 * Horizontal linear layout with an edgePadding in pixels. For example, 40dp at density 2.0 gives
 * 80 px.
 */
public class AnyPositionLayoutManager extends LinearLayoutManager {
    public final int edgePadding;
    public boolean enabled = false;

    /**
     * This constructor ignores context, so edgePadding stays 0.
     */
    public AnyPositionLayoutManager(Context context) {
        super(0);
        edgePadding = 0;
    }

    public AnyPositionLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        float density = context.getResources().getDisplayMetrics().density;
        // The int cast truncates, e.g. density 1.33 gives 53.2, stored as 53.
        edgePadding = (int) (40 * density);
    }

    public AnyPositionLayoutManager(LauncherActivity launcherActivity) {
        super(0);
        float density = launcherActivity.getResources().getDisplayMetrics().density;
        edgePadding = (int) (40 * density);
    }


    @Override
    public final void x0(a1_2 recycler, h1_2 state, int widthSpec, int heightSpec) {
        super.x0(recycler, state, widthSpec, heightSpec);

    }


    @Override
    public final void X0(RecyclerView recyclerView, int position) {
        d0_2 smoothScroller = new d0_2(this, recyclerView.getContext(), 3);
        smoothScroller.a = position;

        Y0(smoothScroller);
    }

    @Override
    public final void N0(int layoutDirection) {
        super.N0(layoutDirection);
    }
}
