/*
 * Turns touch drags over a channel list into D-pad-style focus moves. dispatchTouchEvent measures
 * each drag from its ACTION_DOWN point. Once the travel on the dominant axis passes 120 pixels, it
 * focuses the neighbouring channel row (vertical) or program item (horizontal), records the
 * matching key code on the activity, and resets that axis's total. onAttachedToWindow must run
 * before any touch arrives, because it sets up recyclerView, launcherActivity and the gesture
 * detector that the other methods use. Every event is still passed on to the normal FrameLayout
 * dispatch afterwards.
 */
package com.torrilio.launcher.view.recommendations;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.gestures.TouchGestureListener;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

public class TouchInterceptLayout extends FrameLayout {

    public GestureDetector gestureDetector;

    /**
     * Raw screen coordinates of the press that started the current drag.
     */
    public float downX, downY;
    /**
     * Movement gathered since the last focus step on each axis. It is reset to zero after a step,
     * so a long drag fires another step every further 120 pixels: a 260-pixel drag down steps at
     * 130 and again at 260.
     */
    public int totalDeltaX, totalDeltaY;
    /**
     * Displacement from the press point at the previous move event, used to turn the absolute
     * displacement into per-event increments.
     */
    public int lastDeltaX, lastDeltaY;

    /**
     * Index among the RecyclerView's attached child views, not an adapter position. It is kept
     * from the last vertical step when no child qualifies.
     */
    public int focusedIndex = 0;

    public RecyclerView recyclerView;
    public LauncherActivity launcherActivity;

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    // Swipes are turned into D-pad focus moves: vertical between channels, horizontal between programs.
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastDeltaY = 0;
            lastDeltaX = 0;

            totalDeltaY = 0;
            totalDeltaX = 0;

            downX = ev.getRawX();
            downY = ev.getRawY();

        }
        if (action == MotionEvent.ACTION_MOVE) {
            float moveX = ev.getRawX();
            float moveY = ev.getRawY();

            // Deltas are measured from the press point in raw coordinates and truncated to whole
            // pixels.
            int curDeltaX = (int)(moveX - downX);
            int curDeltaY = (int)(moveY - downY);

            int incrementDeltaX = curDeltaX - lastDeltaX;
            int incrementDeltaY = curDeltaY - lastDeltaY;

            lastDeltaX = curDeltaX;
            lastDeltaY = curDeltaY;

            totalDeltaY += incrementDeltaY;
            totalDeltaX += incrementDeltaX;
            // The axis is chosen by the larger total displacement from the press, not by the
            // latest increment. A tie goes to the horizontal branch.
            if (Math.abs(curDeltaY) > Math.abs(curDeltaX)) {
                if (Math.abs(totalDeltaY) > 120.0f) {
                    boolean down = totalDeltaY > 0;
                    LauncherActivity activity = (LauncherActivity) this.getContext();

                    // The magnitude of the list's vertical translation acts as the scroll offset,
                    // so rows above it are treated as off screen.
                    int topOffset = (int)Math.abs(recyclerView.getTranslationY());

                    int childCount = recyclerView.getChildCount();

                    View focusedChild = null;
                    // Finds the first child whose top edge (upward drag) or bottom edge (downward
                    // drag) is at or below the offset.
                    for(int i = 0; i < childCount; i++)
                    {
                        View curView = recyclerView.getChildAt(i);
                        int cy = curView.getTop();
                        if (down) {
                            cy += curView.getMeasuredHeight();
                        }
                        if (cy >= topOffset){
                            focusedIndex = i;
                            focusedChild = curView;
                            break;
                        }
                    }

                    int searchIndex = focusedIndex;

                    if (focusedChild != null) {
                        activity.logResourceName(focusedChild.getId());
                    }

                    int moveToIndex = -1;
                    if (down) {
                        // A downward drag moves focus to the previous row, clamped at 0, so
                        // focused index 3 becomes 2.
                        moveToIndex = Math.max(0, searchIndex - 1);

                        // KEYCODE_DPAD_UP
                        launcherActivity.lastKeyCode = 19;
                        launcherActivity.keyHandled = true;
                    }
                    else {
                        // An upward drag moves to the next row, clamped to the last attached
                        // child. With no children this gives -1, for which getChildAt returns null
                        // and no focus is requested.
                        moveToIndex = Math.min(searchIndex + 1, recyclerView.getChildCount() - 1);

                        // KEYCODE_DPAD_DOWN
                        launcherActivity.lastKeyCode = 20;
                        launcherActivity.keyHandled = true;
                    }

                    View selView = recyclerView.getChildAt(moveToIndex);
                    if (selView != null) {
                        // Focus goes to the channel image inside the row rather than to the row
                        // view itself.
                        selView.findViewById(R.id.channel_image_layout).requestFocus();
                    }

                    // Only the vertical total is reset; the horizontal total keeps accumulating.
                    totalDeltaY = 0;

                }
            } else {
                if (Math.abs(totalDeltaX) > 120.0f) {
                    boolean left = totalDeltaX > 0;
                    // Coordinates relative to this layout, shifted by the same translation offset
                    // before being tested against each row's hit rect.
                    float x = ev.getX();
                    float y = ev.getY();
                    int topOffset = (int)Math.abs(recyclerView.getTranslationY());
                    RecyclerView foundRecyclerView = null;
                    int childCount = recyclerView.getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        View curView = recyclerView.getChildAt(i);

                        Rect rect = new Rect();
                        curView.getHitRect(rect);

                        if (rect.contains((int)x, (int)y + topOffset)) {
                            foundRecyclerView = curView.findViewById(R.id.programs_list);
                            break;
                        }
                    }

                    if (foundRecyclerView != null) {
                        // The inner list's current item index is kept as a tag under the
                        // programs_list id; a missing tag counts as position 0.
                        Integer selChannelIndex = (Integer) foundRecyclerView.getTag(R.id.programs_list);
                        if (selChannelIndex == null) {
                            selChannelIndex = 0;
                        }

                        int moveFocusToIndex;
                        if (left) {
                            // KEYCODE_DPAD_LEFT
                            launcherActivity.lastKeyCode = 21;
                            launcherActivity.keyHandled = true;
                            // A rightward drag (positive totalDeltaX) steps back one item, clamped
                            // at 0. A leftward drag steps forward, clamped to the adapter's last
                            // item.
                            moveFocusToIndex = Math.max(0, selChannelIndex - 1);
                        }
                        else {
                            // KEYCODE_DPAD_RIGHT
                            launcherActivity.lastKeyCode = 22;
                            launcherActivity.keyHandled = true;
                            moveFocusToIndex = Math.min(selChannelIndex + 1, foundRecyclerView.getAdapter().getItemCount() - 1);
                            foundRecyclerView.getAdapter().getItemCount();
                        }

                        // findViewByPosition returns null for an item that is not laid out; the
                        // key code has already been recorded even then.
                        View moveFocusToChild = foundRecyclerView.getLayoutManager().findViewByPosition(moveFocusToIndex);
                        if (moveFocusToChild != null) {
                            launcherActivity.logResourceName(moveFocusToChild.getId());
                            moveFocusToChild.requestFocus();
                        }
                    }

                    totalDeltaX = 0;
                }
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onAttachedToWindow() {
        // The detector is recreated on every attach, and its TouchGestureListener decides
        // interception.
        gestureDetector = new GestureDetector(getContext(), new TouchGestureListener());

        recyclerView = this.findViewById(R.id.channels_recycler_view);
        launcherActivity = (LauncherActivity) this.getContext();

        super.onAttachedToWindow();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception is whatever the gesture detector returns. The swipe handling in
        // dispatchTouchEvent runs whether or not events are intercepted.
        return gestureDetector.onTouchEvent(event);
    }
}
