package app.launcher.listeners;

import android.content.DialogInterface;

import app.update.UpdateManager;

import com.torrilio.launcher.LauncherActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

	public final LauncherActivity activity;

	public DialogCancelListener(LauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// All update work is cancelled first. The dialog reference is then dropped, so
		// messageDialog is null afterwards.
		UpdateManager.cancelAll();
		dialog.cancel();
		dialog.dismiss();
		activity.messageDialog = null;
	}
}
