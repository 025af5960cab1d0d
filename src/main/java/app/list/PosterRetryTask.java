package app.list;

import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torrilio.launcher.R;

/**
 * Delayed tasks of the program row. Index 14 submits a failed poster request again.
 */
public final class PosterRetryTask implements Runnable {
	/**
	 * Failed loads of one poster are retried at most this many times.
	 */
	public static final int MAX_RETRIES = 5;
	public final int index;
	public final Object target;

	public PosterRetryTask(int index, Object target) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (this.index) {
			case 14:
			default: {
				PosterLoadListener listener = (PosterLoadListener) this.target;
				View posterView = listener.posterView;
				if (posterView == null || listener.retryCount >= MAX_RETRIES) {
					return;
				}
				SimpleDraweeView poster = (SimpleDraweeView) posterView.findViewById(R.id.program_poster);
				// A holder bound to another program since the failure has a newer listener.
				if (poster.getTag(R.id.program_poster) != listener) {
					return;
				}
				listener.retryCount++;
				poster.setController(Fresco.newDraweeControllerBuilder()
						.setUri(listener.posterUri)
						.setControllerListener(listener)
						.setOldController(poster.getController())
						.build());
			}
		}
	}
}
