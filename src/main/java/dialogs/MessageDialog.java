package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A message dialog without buttons, shown while update work runs. Back cancels it through the
 * cancel listener.
 */
public class MessageDialog extends AlertDialog {
	public MessageDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setMessage(message);
	}
}
