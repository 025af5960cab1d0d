/*
 * One-shot scroll listener. On the first scroll callback it focuses the item at adapter position 0
 * of the stored RecyclerView, if that item is laid out, and then unregisters itself.
 */
package app.launcher.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class FirstItemFocusObserver extends RecyclerView.OnScrollListener {

	public final RecyclerView recyclerView;

	public FirstItemFocusObserver(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	public final void onScrolled(RecyclerView view, int dx, int dy) {
		// The stored list is searched, not the view passed to the callback.
		RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(0);
		if (viewHolder != null) {
			View itemView = viewHolder.itemView;
			itemView.requestFocus();
		}
		// The listener only acts on the first scroll
		this.recyclerView.removeOnScrollListener(this);
	}
}
