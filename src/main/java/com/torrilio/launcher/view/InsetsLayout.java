/*
 * Before laying out its children on API 31 and later, this layout reads the screen's rounded
 * corner radii from the window insets. When its padded content area fully contains the screen
 * minus those radii, it sets padding so the content clears the corners, and then runs the normal
 * ConstraintLayout layout.
 */
package com.torrilio.launcher.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

public class InsetsLayout extends ConstraintLayout {

    public InsetsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is a pixel value, used for any corner the insets do not report.
        int defaultRadius = 20;

        WindowInsets insets = getRootWindowInsets();

        // getRoundedCorner needs API 31, and getRootWindowInsets returns null until the view is
        // attached, so padding is left alone in either case.
        if (Build.VERSION.SDK_INT >= 31 && insets != null) {
            RoundedCorner bottom_right, top_left, top_right, bottom_left;
            int left_radius, right_radius, top_radius, bottom_radius;

            bottom_right = insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
            top_left = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
            top_right = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
            bottom_left = insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);

            // Each side takes the larger radius of its two corners; for example, a top-left of 40
            // with a top-right missing gives max(40, 20) = 40.
            top_radius = Math.max((top_left != null ? top_left.getRadius() : defaultRadius), (top_right != null ? top_right.getRadius() : defaultRadius));
            bottom_radius = Math.max((bottom_left != null ? bottom_left.getRadius() : defaultRadius), (bottom_right != null ? bottom_right.getRadius() : defaultRadius));

            right_radius = Math.max((top_right != null ? top_right.getRadius() : defaultRadius), (bottom_right != null ? bottom_right.getRadius() : defaultRadius));
            left_radius = Math.max((top_left != null ? top_left.getRadius() : defaultRadius), (bottom_left != null ? bottom_left.getRadius() : defaultRadius));

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Rect screen = wm.getCurrentWindowMetrics().getBounds();
            int safeScreenLeft = screen.left + left_radius;
            int safeScreenTop = screen.top + top_radius;
            int safeScreenRight = screen.right - right_radius;
            int safeScreenBottom = screen.bottom - bottom_radius;

            Rect safeScreen = new Rect(safeScreenLeft, safeScreenTop, safeScreenRight, safeScreenBottom);


            int[] location = new int[]{0, 0};
            getLocationInWindow(location);

            // These are the view's distances from the screen's left and top edges, taken from its
            // position in the window.
            int paddingLeft = location[0] - screen.left;
            int paddingTop = location[1] - screen.top;

            int paddingRight = screen.right - getRight() - location[0];
            int paddingBottom = screen.bottom - getBottom() - location[1];


            // This content rectangle is the view's area in window coordinates, minus its current
            // padding.
            int contentLeft = location[0] + getPaddingLeft();
            int contentTop = location[1] + getPaddingTop();
            int contentRight = location[0] + getWidth() - getPaddingRight();
            int contentBottom = location[1] + getHeight() - getPaddingBottom();
            Rect content = new Rect(contentLeft, contentTop, contentRight, contentBottom);

            // Nothing changes when the content already equals the safe area, or when it does not
            // fully contain it.
            if (!content.equals(safeScreen)) {
                if (content.contains(safeScreen)) {
                    // Each padding is the corner radius minus the view's distance from that screen
                    // edge minus its current padding, clamped at 0. For example, with a left
                    // radius of 40, a view at x = 0 and no padding, the left padding becomes 40.
                    setPadding(Math.max(left_radius - paddingLeft - getPaddingLeft(), 0),
                            Math.max(top_radius - paddingTop - getPaddingTop(), 0),
                            Math.max(right_radius - paddingRight - getPaddingRight(), 0),
                            Math.max(bottom_radius - paddingBottom - getPaddingBottom(), 0));
                }
            }


        }

        super.onLayout(changed, l, t, r, b);

    }

}
