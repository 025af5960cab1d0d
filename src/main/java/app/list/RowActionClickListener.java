/*
 * Handles the two buttons of an app row's actions panel. Mode 0 removes the row's app from the
 * adapter's list, saves the new order and notifies the list. Any other mode hides the panel,
 * focuses the row and hands the row to the activity to start moving it.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.apps.AppsManager;

import com.torrilio.launcher.R;

public final class RowActionClickListener implements View.OnClickListener {
    private final int mode;
    private final AppsRowAdapter owner;

    public RowActionClickListener(final AppsRowAdapter a, final int i) {
        mode = i;
        owner = a;
    }

    @Override public void onClick(View view) {
        final var owner = this.owner;
        switch (mode) {
            case 0: {
                owner.getClass();
                // The clicked button sits three levels below the row, and the row is a direct
                // child of the RecyclerView.
                final var row = (View)view.getParent().getParent().getParent();
                final var list = (RecyclerView)row.getParent();
                list.getClass();
                final var position = list.getChildAdapterPosition(row);
				// Focus moves to the previous row before removal so it is not left on a detached
				// view. At position 0 it moves to the next row, which becomes the first.
				final var holder = list.findViewHolderForAdapterPosition(position > 0 ? position - 1 : position + 1);
				if (holder != null)
					holder.itemView.requestFocus();
                final var apps = owner.apps;
                apps.remove(position);
                // The order is saved from the list with the app already removed, before the
                // adapter is notified.
                AppsManager.saveUserAppOrder(apps);
                owner.notifyItemRangeRemoved(position, 1);
                break;
            }
            default: {
                owner.getClass();
                var row = (View)view.getParent().getParent().getParent();
                row.findViewById(R.id.actions_panel).setVisibility(View.GONE);
                row.requestFocus();
                owner.activity.startHomeAppsItemMoving(row);
            }
        }
    }
}
