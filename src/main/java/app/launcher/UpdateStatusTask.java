package app.launcher;

import android.content.DialogInterface;

import app.launcher.listeners.ActionButtonClickListener;
import app.launcher.listeners.DialogCancelListener;
import app.launcher.listeners.LauncherClickListener;
import app.update.AppVersion;
import app.update.UpdateStatus;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import dialogs.MessageDialog;

/**
 * Run on the launcher's UI thread for the update flow; index selects what it does.
 */
public final class UpdateStatusTask implements Runnable {

	public final Object activity;
	public final Object status;
	public final Object appVersion;
	public final int index;

	public UpdateStatusTask(Object activity, Object status, Object appVersion, int index) {
		this.activity = activity;
		this.status = status;
		this.appVersion = appVersion;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (index) {
			case 2:
				LauncherActivity launcherActivity = (LauncherActivity) activity;
				UpdateStatus updateStatus = (UpdateStatus) status;
				// The outcome replaces the checking or downloading message. When that message is
				// gone, the user has cancelled the update work, so nothing is shown.
				if (launcherActivity.messageDialog == null) {
					break;
				}
				launcherActivity.messageDialog.dismiss();
				launcherActivity.messageDialog = null;
				int messageResId;
				switch (updateStatus) {
					case GET_UPDATES_ERROR:
						messageResId = R.string.get_updates_error;
						break;
					case SIGNATURE_ERROR:
						messageResId = R.string.signature_error;
						break;
					case DOWNLOAD_ERROR:
						messageResId = R.string.download_error;
						break;
					default:
						messageResId = R.string.updates_not_exists;
				}
				MessageDialog dialog = new MessageDialog(launcherActivity, launcherActivity.getString(messageResId), true, new DialogCancelListener(launcherActivity));
				launcherActivity.messageDialog = dialog;
				// A failed check can be run again and a failed download restarted; the other
				// outcomes only offer to close.
				boolean retry = updateStatus == UpdateStatus.GET_UPDATES_ERROR || updateStatus == UpdateStatus.DOWNLOAD_ERROR;
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, launcherActivity.getString(R.string.update_dialog_close), (DialogInterface.OnClickListener) null);
				if (retry) {
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, launcherActivity.getString(R.string.update_dialog_retry), (DialogInterface.OnClickListener) null);
				}
				dialog.show();
				// The buttons get the launcher's own click listeners once they exist (after show);
				// these replace the dialog's default dismiss-on-click.
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new LauncherClickListener(launcherActivity, 13));
				if (updateStatus == UpdateStatus.GET_UPDATES_ERROR) {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new LauncherClickListener(launcherActivity, 14));
				} else if (updateStatus == UpdateStatus.DOWNLOAD_ERROR) {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionButtonClickListener(launcherActivity, 1, appVersion));
				}
				break;
		}
	}
}
