/*
 * Runnable run later against the launcher activity. Mode 0 removes the channel at position. Any
 * other mode resets the program lists of the first position channel rows.
 */
package app.launcher.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

public final class DelayedChannelTask implements Runnable {

	public final int mode;
	public final LauncherActivity activity;
	public final int position;

	public DelayedChannelTask(LauncherActivity activity, int position, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				activity.removeChannelAt(position);
				break;
			default:
				// Scroll the program lists of the first channels back to the start
				int index = 0;
				while(index < position) {
					// index is a child index of the channels list, not an adapter position.
					View view = activity.channelsList.getChildAt(index);
					int programListId = R.id.programs_list;
					RecyclerView rv = (RecyclerView) view.findViewById(programListId);
					int scrollXId = R.id.programs_list;
					Integer tag = 0;
					// The tag under the programs_list id is reset to 0 together with the scroll.
					// An exception from scrolling is ignored, so the remaining rows are still
					// reset.
					rv.setTag(scrollXId, tag);
					try {
						rv.scrollToPosition(0);
					} catch (Exception ignored) {}
					++index;
				}
		}
	}
}
