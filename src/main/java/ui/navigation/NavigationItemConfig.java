/*
 * Item view for HorizontalShiftNavigationView that gives the Material base class its
 * bottom-navigation item layout and default margin resources, adding nothing beyond those two
 * values.
 */
package ui.navigation;

import android.content.Context;

import com.google.android.material.navigation.NavigationBarItemView;
import com.torrilio.launcher.R;

public final class NavigationItemConfig extends NavigationBarItemView
{

    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }
    public NavigationItemConfig(Context context) {
        super(context);
    }

}
