package layout;

import android.view.ViewTreeObserver;

import app.launcher.listeners.LauncherTaskRunnable;
import app.list.ChannelsAdapter;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

/**
 * Global layout listener of the launcher; index selects what it does.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final int index;
	public final LauncherActivity activity;

	public LayoutListener(int index, LauncherActivity activity) {
		this.index = index;
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		switch (index) {
			case 6:
				// The first layout of the channels area: it attaches the first (empty) channels
				// adapter and starts waiting for the repository, then the listener removes itself.
				activity.findViewById(R.id.channels_scroll_view).getViewTreeObserver().removeOnGlobalLayoutListener(this);
				activity.channelsList.setAdapter(new ChannelsAdapter(activity));
				activity.uiHandler.post(new LauncherTaskRunnable(activity, 4));
				break;
		}
	}
}
