/*
 * Navigation rail that stacks its item views from the top, each taking the full width. onMeasure
 * sizes the items through measureOtherChildren, sometimes measuring the selected item first, and
 * onLayout places the visible children one under another at their measured heights. Gravity lives
 * in one FrameLayout.LayoutParams instance that setMenuGravity reapplies. An itemMinimumHeight of
 * -1 means the width spec's size serves as the minimum item height.
 */
package navrail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.e_2;
import com.google.android.material.navigation.g_2;

public final class TopAlignedNavigationRail extends g_2 {
    public final FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    public int itemMinimumHeight = -1;

    public TopAlignedNavigationRail(Context context) {
        super(context);

        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        setItemActiveIndicatorResizeable(true);
    }

    /**
     * Every item view this rail creates is a NavigationRailItemView.
     */
    @Override
    public final e_2 e(Context context) {
        return new NavigationRailItemView(context);
    }

    private static int makeUnspecifiedMeasureSpec(final int actualSize) {
        return MeasureSpec.makeMeasureSpec(actualSize,
                MeasureSpec.UNSPECIFIED);
    }

    public final int measureOtherChildren(View exclude,
                                     final int widthMeasureSpec,
                                     final int availablePixels,
                                     final int itemCount) {
        final int measuredHeight;
        // Example with itemMinimumHeight -1, width spec size 80 and 400 px for 4 items: min(80,
        // 100) gives 80, while 10 items give min(80, 40) = 40. The mode is UNSPECIFIED, so
        // children may still measure taller.
        if (exclude == null) {
            final int maxChildHeightSpec =
                    availablePixels / Math.max(1, itemCount);
            final int minChildHeight =
                    itemMinimumHeight == -1 ? MeasureSpec.getSize(widthMeasureSpec)
                            : itemMinimumHeight;
            final int childHeightSpec =
                    makeUnspecifiedMeasureSpec(
                            Math.min(minChildHeight,
                                    maxChildHeightSpec));
            measuredHeight = childHeightSpec;
        } else
            measuredHeight = makeUnspecifiedMeasureSpec(exclude.getMeasuredHeight());

        int totalHeight = 0;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            final View child = getChildAt(i);
            if (child == exclude) continue;

            final int height;
            // Gone children add nothing to the total.
            if (child.getVisibility() != View.GONE) {
                child.measure(widthMeasureSpec, measuredHeight);
                height = child.getMeasuredHeight();
            } else {
                height = 0;
            }
            totalHeight += height;
        }
        return totalHeight;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int itemCount = getMenu().l().size();
        int totalHeight;
        // This path is taken only with at least two items and when f accepts the label visibility
        // mode for that count.
        if (itemCount > 1 && f(this.getLabelVisibilityMode(), itemCount)) {
            // The selected item is measured first; the others share the height left over.
            final View activeChild = getChildAt(this.getSelectedItemPosition());
            final int activeChildHeight;
            if (activeChild != null) {
                final int maxChildHeight = availableHeight / Math.max(1, itemCount);
                final int minChildHeight =
                        itemMinimumHeight == -1 ? MeasureSpec.getSize(widthMeasureSpec)
                                : itemMinimumHeight;
                final int childHeightSpec =
                        makeUnspecifiedMeasureSpec(Math.min(minChildHeight, maxChildHeight));
                if (activeChild.getVisibility() != View.GONE) {
                    activeChild.measure(widthMeasureSpec, childHeightSpec);
                    activeChildHeight = activeChild.getMeasuredHeight();
                } else {
                    activeChildHeight = 0;
                }
                // The active child's height and slot come out of the budget before the rest are
                // measured.
                availableHeight -= activeChildHeight;
                itemCount--;
            } else {
                activeChildHeight = 0;
            }
            totalHeight = measureOtherChildren(activeChild
                    /* exclude */,
                    widthMeasureSpec, availableHeight,
                    itemCount)
                    + activeChildHeight;
        } else {
            totalHeight = measureOtherChildren(null, widthMeasureSpec, availableHeight, itemCount);
        }

        // Width is always the spec's size. Height comes from resolveSizeAndState, so an EXACTLY
        // spec overrides totalHeight and an AT_MOST spec caps it.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                resolveSizeAndState(totalHeight, heightMeasureSpec, 0));
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int cumHeight = 0;
        int width = r - l;
        // Children are stacked from y = 0 in child order: heights 80, 80 and 56 put their tops at
        // 0, 80 and 160.
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int height = child.getMeasuredHeight();
                child.layout(0, cumHeight, width, cumHeight + height);
                cumHeight += height;
            }
        }
    }

    public int getMenuGravity() {
        return layoutParams.gravity;
    }

    public void setMenuGravity(int gravity) {
        // Reassigning the same params object makes the change take effect, and an unchanged
        // gravity returns early.
        if (layoutParams.gravity == gravity) return;
        layoutParams.gravity = gravity;
        setLayoutParams(layoutParams);
    }

    public int getItemMinimumHeight() {
        return itemMinimumHeight;
    }

    public void setItemMinimumHeight(int itemMinimumHeight) {
        if (this.itemMinimumHeight == itemMinimumHeight) return;
        // requestLayout is needed because item height specs are computed in onMeasure.
        this.itemMinimumHeight = itemMinimumHeight;
        requestLayout();
    }
}
