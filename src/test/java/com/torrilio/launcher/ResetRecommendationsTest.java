/*
 * Sends the reset broadcast to a home screen and checks three effects: the content observer on the
 * TV channels URI is gone at once, one is registered again after about four seconds of real time,
 * and the shell commands logged to target/tv-shell.log come in a fixed order.
 */
package com.torrilio.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.tv.TvContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The reset broadcast clears the TV provider and asks the channel apps again (stubs/bin on PATH). */
@RunWith(RobolectricTestRunner.class)
public class ResetRecommendationsTest {
	@Test
	public void resetAsksTheChannelApps() throws Exception {
		LauncherActivity activity = ChannelRowsTest.home();
		File log = new File("target/tv-shell.log");
		// Deleting the log first keeps commands from earlier runs out of the comparison.
		log.delete();
		activity.sendBroadcast(new Intent("com.torrilio.launcher.RESET_RECOMMENDATIONS"));
		TvHost.idle(200);
		assertEquals(0, shadowOf(activity.getContentResolver()).getContentObservers(TvContract.Channels.CONTENT_URI).size());
		Thread.sleep(4000);
		TvHost.idle(200);
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(TvContract.Channels.CONTENT_URI).size());
		String init = "android.media.tv.action.INITIALIZE_PROGRAMS";
		// Lists compare element by element, so the clear, both queries and each app's broadcast
		// must match in this order.
		assertEquals(List.of("pm clear com.android.providers.tv",
				"cmd package query-receivers --components -a " + init,
				"cmd package query-receivers --components -a android.intent.action.BOOT_COMPLETED",
				"am broadcast -a " + init + " -n com.example.movies/.ChannelsReceiver",
				"am broadcast -a " + init + " -n com.example.news/.ChannelsReceiver"), Files.readAllLines(log.toPath()));
	}
}
