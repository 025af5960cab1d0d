/*
 * Handles the reset-recommendations broadcast. It detaches the channel repository's content
 * observer, clears the TV provider's data with a shell pm clear, and then reinitialises the
 * channels.
 */
package com.torrilio.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Timer;

import app.launcher.listeners.ChannelInitTask;
import app.observer.ChannelObserverState;
import app.shell.Shell;
import app.tvchannels.ChannelRepository;

public class RecommendationsResetReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals("com.torrilio.launcher.RESET_RECOMMENDATIONS"))
		{
			ULauncherApplication app = ULauncherApplication.instance;
			ChannelRepository channelRepository = app.channelRepository;
			// The observer is unregistered only when a state is present, so a repository that
			// never registered one is skipped.
			ChannelObserverState observerState = (ChannelObserverState) channelRepository.state.get();
			if (observerState != null)
				channelRepository.context.getContentResolver().unregisterContentObserver(observerState.observer);

			Shell.runCommand("pm clear com.android.providers.tv", null);

			Toast.makeText(app.getApplicationContext(), "Recommendations was cleared, initialization is starting 5 secs", Toast.LENGTH_SHORT).show();
			// ChannelInitTask runs on a new Timer thread 3000 ms after the toast.
			new Timer().schedule(new ChannelInitTask(app, true, 0), 3000);
		}
    }
}
