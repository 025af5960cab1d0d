/*
 * Measures and places a Material navigation menu's item views in one row, sizing them from four
 * width limits read from dimension resources at construction. onMeasure works out one width per
 * child into itemWidths, either a shifting split with the selected item sized apart from the rest
 * or an equal split. It then measures each visible child to exactly that width and reports their
 * sum as its own width. onLayout places the children edge to edge by those measured widths.
 */
package ui.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.torrilio.launcher.R;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public final class HorizontalShiftNavigationView extends NavigationBarMenuView
{

    public final int maxItemWidth;
    public final int minItemWidth;
    public final int maxActiveItemWidth;
    public final int minActiveItemWidth;
    /**
     * Per-child widths from the last onMeasure, indexed like the children; children with
     * visibility 8 (GONE) hold 0.
     */
    public final ArrayList itemWidths = new ArrayList();
    /**
     * False until the setter is called, which keeps measurement on the equal split even when
     * isShifting would allow shifting.
     */
    public boolean itemHorizontalTranslationEnabled;


    @Override
    public final NavigationBarItemView createNavigationBarItemView(Context context) {
        // Each menu item is built as a NavigationItemConfig, which supplies the item's layout and
        // margin resources.
        return new NavigationItemConfig(context);
    }

    // Children are placed side by side, from the right edge in RTL layouts
    @Override
    public final void onLayout(boolean changes, int l, int t, int r, int b) {
        int count = this.getChildCount();
        int width = r - l;
        int height = b - t;
        int used = 0;
        for(int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            // Children with visibility 8 (GONE) are skipped and take up no space.
            if (child.getVisibility() != 8) {
                if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
                    int right = width - used;
                    child.layout(right - child.getMeasuredWidth(), 0, right, height);
                } else {
                    child.layout(used, 0, child.getMeasuredWidth() + used, height);
                }
                used += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i;
        MenuBuilder menu = this.getMenu();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxItemSize = this.maxActiveItemWidth;
        int count = menu.getVisibleItems().size();
        int childCount = this.getChildCount();
        this.itemWidths.clear();
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)height, (int)1073741824);
        boolean flag = this.isShifting(this.getLabelVisibilityMode(), count);
        if (flag && this.itemHorizontalTranslationEnabled) {
            View view = this.getChildAt(this.getSelectedItemPosition());
            int activeItemSize = this.minActiveItemWidth;
            if (view.getVisibility() != 8) {
                view.measure(View.MeasureSpec.makeMeasureSpec((int)this.maxActiveItemWidth, (int)-2147483648), heightMeasureSpec);
                activeItemSize = Math.max(activeItemSize, view.getMeasuredWidth());
            }
            // i counts the other visible items: the visible menu items, less the selected one when
            // it is itself visible.
            i = count - (view.getVisibility() != 8 ? 1 : 0);
            // The selected item's width is capped so the others can still have minItemWidth each.
            // The remainder is shared evenly up to maxItemWidth, and any spare pixels are handed
            // out one at a time. For example, take width 500, minItemWidth 56, selected measuring
            // 120 (above minActiveItemWidth and below maxActiveItemWidth), three others and
            // maxItemWidth 96. The selected item gets 120 and each other gets min(380 / 3, 96) =
            // 96, leaving 92 spare, so every visible child gets one extra pixel, for 412 in total.
            int activeItemMaxWidth = Math.min(width - this.minItemWidth * i, Math.min(activeItemSize, this.maxActiveItemWidth));
            activeItemSize = width - activeItemMaxWidth;
            maxItemSize = Math.min(activeItemSize / (i == 0 ? 1 : i), this.maxItemWidth);
            activeItemSize -= i * maxItemSize;
            for(count = 0; count < childCount; ++count) {
                int itemWidth = 0;
                if (this.getChildAt(count).getVisibility() != 8) {
                    itemWidth = count == this.getSelectedItemPosition() ? activeItemMaxWidth : maxItemSize;
                    // Spare pixels go one each to the first visible children in order, the
                    // selected one included.
                    itemWidth = activeItemSize-- > 0 ? itemWidth + 1 : itemWidth;
                }
                this.itemWidths.add(itemWidth);
            }
        } else {
            // Equal split: each visible item gets width / count, capped at maxActiveItemWidth, and
            // leftover pixels go one per child from the start. For example, 500 px over 3 items
            // with a cap above 166 gives 167, 167 and 166.
            int itemSize = Math.min(width / (count == 0 ? 1 : count), maxItemSize);
            maxItemSize = width - count * itemSize;
            for(i = 0; i < childCount; ++i) {
                int itemWidth = 0;
                if (this.getChildAt(i).getVisibility() != 8) {
                    itemWidth = maxItemSize-- > 0 ? itemSize + 1 : itemSize;
                }
                this.itemWidths.add(itemWidth);
            }
        }
        count = 0;
        for(i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            if (view.getVisibility() != 8) {
                view.measure(View.MeasureSpec.makeMeasureSpec((int)((Integer)this.itemWidths.get(i)), (int)1073741824), heightMeasureSpec);
                view.getLayoutParams().width = view.getMeasuredWidth();
                count += view.getMeasuredWidth();
            }
        }
        // The bar reports the sum of its visible children's widths, which can be less than the
        // width offered.
        this.setMeasuredDimension(count, height);
    }
    public void setItemHorizontalTranslationEnabled(boolean value) {
        this.itemHorizontalTranslationEnabled = value;
    }
    public HorizontalShiftNavigationView(Context context) {
        super(context);
        // Wrap-content size (-2), centred by gravity 17 (Gravity.CENTER) within a FrameLayout
        // parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = 17;
        this.setLayoutParams(params);

        Resources resources = this.getResources();
        this.maxItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        this.minItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        this.maxActiveItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        this.minActiveItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }
}
