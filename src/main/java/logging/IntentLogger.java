package logging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class IntentLogger {
	private static final String TAG = "IntentLogger";

	private IntentLogger() {
	}

	/** Logs the action, data and extras of an intent; a null intent is logged as such. */
	public static void logIntent(Intent intent) {
		if (intent == null) {
			Log.d(TAG, "intent: null");
			return;
		}
		Log.d(TAG, "action: " + intent.getAction() + ", data: " + intent.getDataString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Log.d(TAG, "extra " + key + ": " + extras.get(key));
			}
		}
	}
}
