package app.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of TouchInterceptLayout; its answers decide whether the layout intercepts a
 * touch. Swipes are turned into focus moves in the layout's dispatchTouchEvent, so no gesture is
 * taken from the channel images, programs and inner lists: taps and drags all stay with them.
 */
public final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public final boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent down, MotionEvent move, float velocityX, float velocityY) {
        return false;
    }
}
