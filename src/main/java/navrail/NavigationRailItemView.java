/*
 * Item view for the rail. It gives NavigationBarItemView the rail's icon margin and item layout
 * resources, and lets height grow under an unspecified spec.
 */
package navrail;

import android.content.Context;
import android.view.View;

import com.google.android.material.navigation.NavigationBarItemView;
import com.torrilio.launcher.R;

public final class NavigationRailItemView extends
        NavigationBarItemView {

    public NavigationRailItemView(Context context) {
        super(context);
    }

    @Override
    public final int getItemDefaultMarginResId() {
        return R.dimen.mtrl_navigation_rail_icon_margin;
    }

    @Override
    public final int getItemLayoutResId() {
        return R.layout.mtrl_navigation_rail_item;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an unspecified height, take at least the size carried by the height spec.
        final int heightMeasureMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMeasureMode == View.MeasureSpec.UNSPECIFIED) {
            int height = Math.max(getMeasuredHeight(), View.MeasureSpec.getSize(heightMeasureSpec));
            // Width and its state bits stay as super.onMeasure set them, and only the height can
            // grow: for example, a measured 48 with spec size 64 becomes 64.
            final int growingWidthSpec = getMeasuredWidthAndState();
            setMeasuredDimension(growingWidthSpec, height);
        }
    }
}
