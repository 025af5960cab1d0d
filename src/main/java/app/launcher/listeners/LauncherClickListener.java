/*
 * Click listener for launcher buttons, with the action picked by actionType. Types 0 to 5 open TV
 * settings screens by class name, and 6 to 9 open the apps dialog or settings. Type 10 toggles
 * channel reordering, 11 removes a channel row and 12 launches a channel's app. Type 13 closes the
 * message dialog, and any other type closes it and checks for updates.
 */
package app.launcher.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.list.ChannelViewHolder;
import app.list.ChannelsAdapter;
import monitor.ForegroundAppMonitor;
import app.tvchannels.PreviewChannel;
import app.update.UpdateManager;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

public final class LauncherClickListener implements View.OnClickListener {

	/**
	 * The pairs 0 and 1, 2 and 3, and 8 and 9 each run the same action.
	 */
	public final int actionType;
	public final LauncherActivity activity;

	public LauncherClickListener(LauncherActivity obj, int type) {
		this.activity = obj;
		this.actionType = type;
	}

	@Override
	public final void onClick(View view) {
		switch (actionType) {
			case 0:
				this.activity.openSettingsActivity("com.android.tv.settings.connectivity.NetworkActivity");
				break;
			case 1:
				LauncherActivity activity = this.activity;
				activity.openSettingsActivity("com.android.tv.settings.connectivity.NetworkActivity");
				break;
			case 2:
				this.activity.openSettingsActivity("com.android.tv.settings.device.StorageResetActivity");
				break;
			case 3:
				this.activity.openSettingsActivity("com.android.tv.settings.device.StorageResetActivity");
				break;
			case 4:
				this.activity.openSettingsActivity("com.android.tv.settings.accessories.AddAccessoryActivity");
				break;
			case 5:
				this.activity.openSettingsActivity("com.android.tv.settings.system.DateTimeActivity");
				break;
			case 6:
				this.activity.openAppsDialog(true);
				break;
			case 7:
				this.activity.openAppsDialog(false);
				break;
			case 8:
				this.activity.openSettings();
				break;
			case 9:
				this.activity.openSettings();
				break;
			case 10:
				activity = this.activity;
				// Reorder mode is held in the activity's channelMoving flag, which DelayedShowTask
				// also reads to hold off reloads. A second click ends it through
				// clearChannelFocus.
				if (!activity.channelMoving) {
					activity.setLayoutTransitionsEnabled(false);
					// The clicked button sits two levels inside the channel row. That row gets the
					// sort background and is stored as the focused channel view.
					View itemView = (View) view.getParent().getParent();
					itemView.setBackgroundResource(R.drawable.rounded_corners_channel_sort);
					activity.focusedChannelView = itemView;
					activity.channelsList.setItemAnimator(new DefaultItemAnimator());
					activity.channelMoving = true;
				} else {
					activity.clearChannelFocus();
				}
				break;
			case 11:
				LauncherActivity launcher = this.activity;
				View itemView = (View) view.getParent().getParent();
				int adapterPosition = launcher.channelsList.getChildAdapterPosition(itemView);
				// -1 is NO_POSITION. It is logged, and nothing is removed.
				if (adapterPosition == -1) {
					Log.e("LauncherActivity", "mRemoveIconClickListener that is NO_POSITION!!!");
				} else if (((ChannelsAdapter) launcher.channelsList.getAdapter()).channels.size() > 1) {
					// A later row first gives focus to the previous row's image and is removed 250
					// ms afterwards by DelayedChannelTask. The first row is removed at once, after
					// the list is tagged. The last remaining channel sends focus to the apps list
					// before removal.
					if (adapterPosition > 0) {
						// Move focus to the previous channel before removing this one
						RecyclerView.ViewHolder prevViewHolder = launcher.channelsList.findViewHolderForAdapterPosition(adapterPosition - 1);
						((ChannelViewHolder) prevViewHolder).imageLayout.requestFocus();
						launcher.uiHandler.postDelayed(new DelayedChannelTask(launcher, adapterPosition, 0), (long) 250);
					} else {
						launcher.channelsList.setTag(R.id.channels_scroll_view, true);
						launcher.removeChannelAt(adapterPosition);
					}
				} else {
					launcher.appsList.requestFocus();
					launcher.removeChannelAt(adapterPosition);
				}
				break;
			case 12:
				LauncherActivity channelActivity = this.activity;
				View channelView = (View)view.getParent();
				int channelPosition = channelActivity.channelsList.getChildAdapterPosition(channelView);
				// A row with no adapter position (NO_POSITION, while the rows are rebound) opens nothing.
				if (channelPosition == -1) {
					break;
				}

				PreviewChannel previewChannel = (PreviewChannel) ((ChannelsAdapter) channelActivity.channelsList.getAdapter()).channels.get(channelPosition);
				// A channel with id -777 does nothing. A blocked link or package leads to parental
				// authentication instead of a launch, unless isForeground() reports true.
				if (previewChannel.id != -777L) {
					boolean isAdultAppLink = false;
					String appLinkUri = previewChannel.appLinkIntentUri;
					if (ForegroundAppMonitor.isBlockedUri(appLinkUri) || ForegroundAppMonitor.isBlockedPackage(previewChannel.packageName)) {
						isAdultAppLink = true;
					}

					if (!ForegroundAppMonitor.isForeground() && isAdultAppLink) {
						channelActivity.showParentalAuth(appLinkUri, -111224);
					} else {
						Intent launchIntent = previewChannel.getLaunchIntent(channelActivity);
						// A channel whose app has no launch intent opens nothing.
						if (launchIntent != null)
						channelActivity.startActivity(launchIntent);
					}
				}
				break;
			case 13:
				activity = this.activity;
				// messageDialog must be set here, since it is dismissed without a null check.
				activity.messageDialog.dismiss();
				activity.messageDialog = null;
				break;
			default:
				activity = this.activity;
				activity.messageDialog.dismiss();
				activity.messageDialog = null;
				// The checking message replaces the dialog before checkForUpdates is called with
				// false.
				activity.showMessageDialog(R.string.checking_for_updates);
				UpdateManager.checkForUpdates(activity, false);
		}
	}
}
