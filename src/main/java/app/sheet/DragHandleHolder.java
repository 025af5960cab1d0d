/*
 * Holds one BottomSheetDragHandleView, set at construction, and adds no behavior of its own.
 */
package app.sheet;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class DragHandleHolder {
    public final BottomSheetDragHandleView dragHandle;

    public DragHandleHolder(BottomSheetDragHandleView dragHandle) {
        this.dragHandle = dragHandle;
    }
}
