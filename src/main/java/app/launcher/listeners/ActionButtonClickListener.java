/*
 * Handles action-button clicks, with the action picked by mode. Modes 0 and 1 run the same steps:
 * close the activity's message dialog and start an update download. Any other mode deletes a
 * program from a channel row. Deletion moves focus before the row changes, renumbers the position
 * tags of later program views, removes the program from favorites and from the controller's list,
 * notifies the adapter and marks the new last item.
 */
package app.launcher.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ChannelItemController;
import app.list.ProgramViewHolder;
import app.tvchannels.PreviewProgram;
import app.update.AppVersion;
import app.update.UpdateManager;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import java.util.ArrayList;

public final class ActionButtonClickListener implements View.OnClickListener {

	public final int mode;
	/**
	 * target is a LauncherActivity in modes 0 and 1 and a ChannelItemController otherwise. extra
	 * is the AppVersion to download or the actions panel view to hide.
	 */
	public final Object target;
	public final Object extra;

	public ActionButtonClickListener(Object target, int id, Object extra) {
		this.mode = id;
		this.target = target;
		this.extra = extra;
	}

	@Override
	public final void onClick(View view) {
		final int defaultIndex;
		switch (mode) {
			case 0:
				// messageDialog must be set when the button is clicked, since it is dismissed
				// without a null check. The download goes under the app's files directory.
				LauncherActivity activity = (LauncherActivity) target;
				AppVersion appVersion = (AppVersion) extra;
				// The dialog holding the button is dismissed, then the download message is shown.
				activity.messageDialog.dismiss();
				activity.messageDialog = null;
				activity.showMessageDialog(R.string.downloading_update);
				UpdateManager.startDownload(appVersion, activity, activity.getFilesDir());
				break;
			case 1:
				activity = (LauncherActivity) target;
				appVersion = (AppVersion) extra;
				activity.messageDialog.dismiss();
				activity.messageDialog = null;
				activity.showMessageDialog(R.string.downloading_update);
				UpdateManager.startDownload(appVersion, activity, activity.getFilesDir());
				break;
			default:
				ChannelItemController controller = (ChannelItemController) target;
				View actionPanel = (View) extra;
				RecyclerView.ViewHolder focusedProgramViewHolder = null;
				// The clicked button sits two levels inside the program item view, and that view's
				// parent is the programs RecyclerView.
				View programView = (View) view.getParent().getParent();
				RecyclerView programsList = (RecyclerView) programView.getParent();
				int currentPosition = programsList.getChildAdapterPosition(programView);
				programView.requestFocus();
				ArrayList<PreviewProgram> programs = controller.programs;
				// Deleting the only program sends focus to the channel image, and the emptied
				// programs list is hidden afterwards, as an empty row is.
				boolean isFirstAndOnlyProgram = currentPosition == 0 && programs.size() == 1;
				View deleteIcon = controller.recyclerView;
				if (!isFirstAndOnlyProgram) {
					deleteIcon.setVisibility(View.VISIBLE);
					// Focus stays at the same index unless the last program is deleted. With three
					// programs, deleting index 2 picks index 1, and deleting index 1 keeps index
					// 1.
					if (currentPosition < programs.size() - 1) {
						defaultIndex = currentPosition;
					} else {
						defaultIndex = currentPosition - 1;
					}
					focusedProgramViewHolder = programsList.findViewHolderForAdapterPosition(defaultIndex);
				}
				// A null holder sends focus to the channel image of the row holding the list. This
				// happens for the only program or for an index that is not laid out.
				if (focusedProgramViewHolder == null) {
					View programsListParent = (View) programsList.getParent();
					programsListParent.findViewById(R.id.channel_image_layout).requestFocus();
				} else {
					focusedProgramViewHolder.itemView.requestFocus();
				}

				// Shift the position tags of the following programs
				for(int i = currentPosition + 1; i < programs.size(); i++) {
					ProgramViewHolder pvh = (ProgramViewHolder) programsList.findViewHolderForAdapterPosition(i);
					if (pvh != null) {
						// Removing index 1 of four retags the views at 2 and 3 as 1 and 2,
						// matching their positions once the item is gone.
						Integer tagInt = i - 1;
						pvh.itemView.setTag(tagInt);
					}
				}
				actionPanel.setVisibility(View.GONE);
				// The favorite is removed while the program is still at currentPosition, before
				// the list entry. The RecyclerView is then told that the single row is gone.
				PreviewProgram.removeFavorite((PreviewProgram) programs.get(currentPosition));
				programs.remove(currentPosition);
				controller.notifyItemRangeRemoved(currentPosition, 1);
				// After removal, the view at the new final position, if bound, is flagged as the
				// last item.
				ProgramViewHolder lastProgramViewHolder = (ProgramViewHolder) programsList.findViewHolderForAdapterPosition(programs.size() - 1);
				if (lastProgramViewHolder != null) {
					View lastProgram = lastProgramViewHolder.itemView;
					controller.setLastItem(lastProgram, true);
				}
				if (isFirstAndOnlyProgram) {
					deleteIcon.setVisibility(View.INVISIBLE);
				}
		}
	}
}
