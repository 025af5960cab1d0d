package app.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

/**
 * Shows the download percentage in the activity's message dialog. update may be called from any
 * thread; the dialog is changed on the UI thread, and only when the percentage changes.
 */
public final class DownloadProgressHandler extends Handler {

	public final LauncherActivity activity;
	private int lastPercent = -1;

	public DownloadProgressHandler(LauncherActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	/** contentLength is -1 when the server did not send it; then no percentage is shown. */
	public final void update(long bytesRead, long contentLength, boolean done) {
		if (contentLength <= 0) {
			return;
		}
		int percent = done ? 100 : (int) (bytesRead * 100 / contentLength);
		if (percent != lastPercent) {
			lastPercent = percent;
			sendMessage(obtainMessage(0, percent, 0));
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.messageDialog != null) {
			activity.messageDialog.setMessage(activity.getString(R.string.downloading_update_percent, msg.arg1));
		}
	}
}
