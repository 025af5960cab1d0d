package app.update;

import android.content.DialogInterface;

import app.launcher.listeners.ActionButtonClickListener;
import app.launcher.listeners.DialogCancelListener;
import app.launcher.listeners.LauncherClickListener;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import dialogs.MessageDialog;

/**
 * Update screens run on the UI thread; index selects which. Index 7 replaces the current message
 * dialog with the "update available" dialog for an AppVersion.
 */
public final class UpdateDialogTask implements Runnable {

	public final LauncherActivity activity;
	public final int index;
	public final Object arg;

	public UpdateDialogTask(LauncherActivity activity, int index, Object arg) {
		this.activity = activity;
		this.index = index;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (index) {
			case 7:
				LauncherActivity activity = this.activity;
				AppVersion appVersion = (AppVersion) arg;
				if (activity.messageDialog != null) {
					activity.messageDialog.dismiss();
				}
				String message = activity.getString(R.string.update_available, appVersion.version) + "\n\n" + appVersion.changeLog;
				MessageDialog dialog = new MessageDialog(activity, message, true, new DialogCancelListener(activity));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.update_install), (DialogInterface.OnClickListener) null);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.update_dialog_close), (DialogInterface.OnClickListener) null);
				activity.messageDialog = dialog;
				dialog.show();
				// Set after show, when the buttons exist; these listeners dismiss the dialog themselves.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionButtonClickListener(activity, 0, appVersion));
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new LauncherClickListener(activity, 13));
				break;
			default:
				throw new IllegalStateException("Unknown update task " + index);
		}
	}
}
