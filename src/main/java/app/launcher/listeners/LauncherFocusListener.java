/*
 * Reacts to focus moves in the launcher window with one behaviour, picked by the eventType given
 * at construction: sliding a channel view to expose its remove and move icons, tracking focus
 * through channel rows and their program lists, stamping when focus arrives, scrolling the apps
 * list, or hiding the misc panel. Row tracking has two variants, one for changes while the
 * launcher's keyHandled flag is clear and one for while it is set, and the second clears the flag.
 * Both share state on LauncherActivity: pendingView, lastKeyCode, the channels list's translation,
 * and each programs list's tag under R.id.programs_list, which holds the adapter position last
 * focused in that row.
 */
package app.launcher.listeners;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import java.util.Objects;

public final class LauncherFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener
{
    /**
     * Selects the branch in onGlobalFocusChanged. Values 0 through 5 have their own handling, with
     * 3 and 4 behaving alike, and any other value hides the misc panel.
     */
    public final int eventType;
    public final LauncherActivity launcher;

    public LauncherFocusListener(LauncherActivity activity, int eventType) {
        this.eventType = eventType;
        this.launcher = activity;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // eventType selects which of the launcher's focus handlers this listener runs
        int eventType = this.eventType;

        // Each branch returns on its own; none falls through to the next.
        switch (eventType) {
            case 0: {
                LauncherActivity instance = this.launcher;

                final int oid = LauncherActivity.DEFAULT_INDEX;

                // A cleared focus counts as id 0, which matches none of the icon or image ids
                // below.
                int oldFocusId = oldFocus == null ? 0 : oldFocus.getId();
                int newFocusId = newFocus == null ? 0 : newFocus.getId();
                View pendingView = instance.pendingView;
                if (pendingView != null) {
                    instance.logResourceName(pendingView.getId());
                }

                // Only a move from the channel image onto one of its icons slides the row. A move
                // between the two icons leaves the row where it is, because the else branch is not
                // reached.
                if (newFocusId == R.id.remove_icon || newFocusId == R.id.move_icon) {
                    if (oldFocusId == R.id.channel_image_layout && oldFocusId != R.id.remove_icon && oldFocusId != R.id.move_icon) {
                        View parent = (View)newFocus.getParent().getParent();
                        instance.channelFocused = true;
                        // The icons' grandparent shifts right by 145 dp over 300 ms (for example,
                        // 290 px at density 2.0) and is recorded as focusedChannelView.
                        ObjectAnimator objAnim = ObjectAnimator.ofPropertyValuesHolder(parent, new PropertyValuesHolder[]{ PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float)145 * instance.getResources().getDisplayMetrics().density) });
                        objAnim.setDuration(300L);
                        objAnim.start();
                        instance.focusedChannelView = parent;
                    }
                } else if ((oldFocusId == R.id.remove_icon || oldFocusId == R.id.move_icon) && !instance.channelMoving) {
                    instance.resetTranslation((View)oldFocus.getParent().getParent());
                }

                return;
            }
            case 1: {
                LauncherActivity instance = this.launcher;
                // Runs only for real changes made while keyHandled is false; eventType 2 covers
                // the changes made while it is set.
                if (!instance.keyHandled && (oldFocus == null || !oldFocus.equals(newFocus))) {
                    int oldFocusId = oldFocus == null ? 0 : oldFocus.getId();
                    int newFocusId = newFocus == null ? 0 : newFocus.getId();
                    View oldRow = LauncherActivity.findRowContainer(oldFocus, oldFocusId);
                    View newRow = LauncherActivity.findRowContainer(newFocus, newFocusId);
                    // Focus moving entirely outside the channel rows is ignored.
                    if (oldRow != null || newRow != null) {
                        if (newRow != null) {
                            // When focus enters the rows from outside, it is sent back to the last
                            // view focused in them, provided that view is still attached and the
                            // move didn't come from the remove icon. The redirect starts a new
                            // focus change, which this listener then sees with both views inside
                            // the rows.
                            if (oldRow == null) {
                                View lastView = instance.pendingView;
                                if (lastView != null && lastView.isAttachedToWindow() && oldFocusId != R.id.remove_icon) {
                                    if (!newFocus.equals(instance.pendingView)) {
                                        instance.pendingView.requestFocus();
                                        return;
                                    }
                                }
                            }

                            // Every focus that lands in a row becomes the view to restore on the
                            // next entry from outside.
                            instance.pendingView = newFocus;
                        }

                        if (newRow != null) {
                            if (oldFocusId == R.id.channel_image_layout) {
                                if (instance.lastKeyCode == KeyEvent.KEYCODE_DPAD_UP || instance.lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    // A program of the image's own row, left scrolled under the
                                    // image column, is no vertical step: the neighbouring row in
                                    // the key's direction is the new row, if there is one.
                                    if (newRow.equals(oldRow)) {
                                        RecyclerView.ViewHolder next = instance.channelsList.findViewHolderForAdapterPosition(
                                                instance.channelsList.getChildAdapterPosition(oldRow) + (instance.lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1));
                                        if (next != null) {
                                            newRow = next.itemView;
                                        }
                                    }
                                    // Focus is moved onto the new row's image itself, and its
                                    // programs list is scrolled back to the program last focused
                                    // there.
                                    if (newFocusId != R.id.channel_image_layout) {
                                        instance.logResourceName(newFocusId);
                                        newRow.findViewById(R.id.channel_image_layout).requestFocus();
                                        RecyclerView programList = newRow.findViewById(R.id.programs_list);
                                        // A row whose programs were never focused has no index
                                        // yet (as at the guard below) and stays where it is.
                                        Integer selectedIndex = (Integer)programList.getTag(R.id.programs_list);
                                        if (selectedIndex != null) {
                                            programList.smoothScrollToPosition(selectedIndex);
                                        }
                                    }

                                    // The channels list shifts up by the row's top so the new row
                                    // sits at the list's top edge; for example, a row at top 360
                                    // px gives translationY −360 over 200 ms.
                                    int moveTo = newRow.getTop();
                                    instance.channelsList.animate().translationY(-((float)moveTo)).setDuration(200L).start();
                                    if (instance.lastKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                        LauncherActivity.setViewVisible(newRow.findViewById(R.id.cur_program_layout), false);
                                    }

                                    // The program focus and unfocus handling below is skipped for
                                    // this vertical move from the image.
                                    return;
                                }
                            }
                        }

                        // Any move into a different row scrolls that row up in the same way.
                        if (newRow != null && !newRow.equals(oldRow)) {
                            int moveTo = newRow.getTop();
                            instance.channelsList.animate().translationY(-((float)moveTo)).setDuration(200L).start();
                        }

                        boolean isFocusedProgramView = LauncherActivity.isProgramRoot(newFocus);
                        boolean wasFocusedProgramView = LauncherActivity.isProgramRoot(oldFocus);
                        // True when focus came from outside the rows or from another row.
                        boolean isChannelChange = oldRow == null || oldRow.equals(newRow) ^ true;
                        View programView;
                        Integer indexTag;
                        if (isFocusedProgramView) {
                            instance.logResourceName(oldFocusId);
                            // A program root's parent is its row's programs list, whose tag stores
                            // the last focused adapter position.
                            RecyclerView parent = (RecyclerView)newFocus.getParent();
                            Integer newIndex = parent.getChildAdapterPosition(newFocus);
                            indexTag = (Integer)parent.getTag(R.id.programs_list);
                            // On entering a row, focus goes back to the stored program if it
                            // differs from the new one and its holder is bound. Otherwise the new
                            // position is stored and passed to onProgramItemFocused. For example,
                            // a stored 3 with focus arriving on 0 refocuses item 3.
                            if (isChannelChange) {
                                if (indexTag != null && !indexTag.equals(newIndex)) {
                                    RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(indexTag);
                                    if (holder != null) {
                                        programView = holder.itemView;
                                        instance.onProgramItemFocused(programView);
                                        programView.requestFocus();
                                    }
                                } else {
                                    parent.setTag(R.id.programs_list, newIndex);
                                    instance.onProgramItemFocused(newFocus);
                                }
                            } else {
                                Integer indexPosition;
                                RecyclerView.ViewHolder holder;
                                View itemView;
                                // Coming from the row's own image, the stored position wins over
                                // the focused one, with the new position as the fallback when
                                // nothing is stored; the tag is left unchanged.
                                if (oldFocusId == R.id.channel_image_layout) {
                                    indexPosition = indexTag == null ? newIndex : indexTag;
                                    holder = parent.findViewHolderForAdapterPosition(indexPosition);
                                    if (holder != null) {
                                        itemView = holder.itemView;
                                        instance.onProgramItemFocused(itemView);
                                        if (!indexPosition.equals(newIndex)) {
                                            itemView.requestFocus();
                                        }
                                    }
                                } else {
                                    // Moving along the same row records each newly focused
                                    // position in the tag.
                                    parent.setTag(R.id.programs_list, newIndex);
                                    instance.onProgramItemFocused(newFocus);
                                }
                            }
                        }

                        if (wasFocusedProgramView) {
                            boolean isSameChannel = oldRow.equals(newRow);
                            boolean doAnimation;
                            // The unfocus animation runs when the row changed by any key other
                            // than Down; otherwise it runs only when focus returned to the same
                            // row's image.
                            if (!isChannelChange || instance.lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                if (isSameChannel && newFocusId == R.id.channel_image_layout) {
                                    doAnimation = true;
                                } else {
                                    doAnimation = false;
                                }
                            } else {
                                doAnimation = true;
                            }

                            if (newFocus != null) {
                                indexTag = newFocus.getId();
                                // Focus landing on the delete, move or add-favourite controls
                                // never animates the unfocus.
                                if (indexTag == R.id.delete || indexTag == R.id.move || indexTag == R.id.add_favorite) {
                                    doAnimation = false;
                                }
                            }

                            instance.animateProgramUnfocus(oldFocus, doAnimation);
                        }
                    }
                }

                return;
            }
            case 2: {
                LauncherActivity instance = this.launcher;
                // Handles the first real focus change after keyHandled is set and clears the flag
                // at the end, so later changes fall to eventType 1.
                if (instance.keyHandled && (oldFocus == null || !oldFocus.equals(newFocus))) {
                    int oldFocusId = oldFocus == null ? 0 : oldFocus.getId();
                    // The row lookup mirrors eventType 1. When focus is outside the rows on both
                    // sides, nothing runs and keyHandled stays set.
                    int newFocusId = newFocus == null ? 0 : newFocus.getId();
                    View oldRow = LauncherActivity.findRowContainer(oldFocus, oldFocusId);
                    View newRow = LauncherActivity.findRowContainer(newFocus, newFocusId);
                    if (newRow != null || oldRow != null) {
                        boolean isFocusedProgramView = LauncherActivity.isProgramRoot(newFocus);
                        boolean wasFocusedProgramView = LauncherActivity.isProgramRoot(oldFocus);
                        int isInInfoPanel = 0;
                        boolean isChannelChange;
                        RecyclerView parent;
                        // Here isChannelChange only means the last key was Up or Down;
                        // isInInfoPanel means focus came from a different row.
                        if (instance.lastKeyCode != KeyEvent.KEYCODE_DPAD_UP && instance.lastKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                            isChannelChange = false;
                        } else {
                            isChannelChange = true;
                        }

                        if (oldRow != null && oldRow.equals(newRow) ^ true) {
                            isInInfoPanel = 1;
                        }

                        if (isChannelChange) {
                            // Focus that left the rows has no new row to show or scroll to.
                            if (newRow != null) {
                                LauncherActivity.setViewVisible(newRow.findViewById(R.id.cur_program_layout), false);
                            }
                            // Moving Up also hides the old row's current-program layout; with
                            // Down, that layout is left as it is.
                            if (oldRow != null && instance.lastKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                                LauncherActivity.setViewVisible(oldRow.findViewById(R.id.cur_program_layout), false);
                            }

                            if (newRow != null) {
                                int moveTo = newRow.getTop();
                                instance.channelsList.animate().translationY(-((float)moveTo)).setDuration(200L).start();
                            }
                        } else {
                            instance.logResourceName(oldFocusId);
                            instance.logResourceName(newFocusId);
                            // Focus landing on an image ends here, before the keyHandled reset, so
                            // the flag stays set for the next change.
                            if (newFocusId == R.id.channel_image_layout) {
                                return;
                            }

                            parent = (RecyclerView)newFocus.getParent();
                            Integer newIndex = parent.getChildAdapterPosition(newFocus);
                            Integer indexTag = (Integer)parent.getTag(R.id.programs_list);
                            // Coming from another row hides that row's current-program layout.
                            if (isInInfoPanel != 0) {
                                LauncherActivity.setViewVisible(oldRow.findViewById(R.id.cur_program_layout), false);
                            }

                            RecyclerView.ViewHolder holder;
                            View programView;
                            Integer indexPosition;
                            // From the image, the new row's current-program layout is shown, and
                            // focus goes to the stored program position, or to the focused one
                            // when none is stored. The second argument to animateProgramFocus is
                            // true when focus came from another row.
                            if (oldFocusId == R.id.channel_image_layout) {
                                LauncherActivity.setViewVisible(newRow.findViewById(R.id.cur_program_layout), true);
                                indexPosition = indexTag == null ? newIndex : indexTag;
                                holder = parent.findViewHolderForAdapterPosition(indexPosition);
                                if (holder != null) {
                                    programView = holder.itemView;
                                    instance.animateProgramFocus(programView, isInInfoPanel != 0);
                                    if (!indexPosition.equals(newIndex)) {
                                        programView.requestFocus();
                                    }
                                }
                            } else if (isFocusedProgramView) {
                                parent.setTag(R.id.programs_list, newIndex);
                                instance.animateProgramFocus(newFocus, isInInfoPanel != 0);
                            }
                        }

                        if (wasFocusedProgramView) {
                            // The unfocus animation flag is true only when the last key was Up.
                            int isInEpgMode = instance.lastKeyCode != KeyEvent.KEYCODE_DPAD_UP ? 0 : 1;
                            instance.animateProgramUnfocus(oldFocus, isInEpgMode != 0);
                        }

                        // Cleared only here, so eventType 1 handles the changes that follow.
                        instance.keyHandled = false;
                    }
                }

                return;
            }
            case 3: {
                int oid = LauncherActivity.DEFAULT_INDEX;
                if (newFocus != null) {
                    // Only arrivals of focus are timed; a cleared focus leaves lastKeyTime
                    // unchanged.
                    this.launcher.lastKeyTime = System.currentTimeMillis();
                }

                return;
            }
            case 4: {
                // Behaves exactly like eventType 3.
                int oid = LauncherActivity.DEFAULT_INDEX;
                if (newFocus != null) {
                    this.launcher.lastKeyTime = System.currentTimeMillis();
                }

                return;
            }
            case 5: {
                final int oid = LauncherActivity.DEFAULT_INDEX;
                LauncherActivity instance = this.launcher;
                if (newFocus != null && newFocus.getId() == R.id.app_root_layout) {
                    // Scrolls the apps list until the focused app's adapter position is in view.
                    int pos = instance.appsList.getChildAdapterPosition(newFocus);
                    instance.appsList.smoothScrollToPosition(pos);
                }

                return;
            }
            default: {
                int oid = LauncherActivity.DEFAULT_INDEX;
                LauncherActivity instance = this.launcher;
                // A cleared focus gives id 0, which matches neither panel control, so the panel is
                // hidden in that case too.
                int newId = newFocus != null ? newFocus.getId() : 0;
                if (newId != R.id.settings_in_panel && newId != R.id.add_app_to_home) {
                    instance.hideMiscPanel();
                }

                return;
            }
        }
    }
}
