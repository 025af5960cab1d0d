package app.tvchannels;

import org.json.JSONObject;

/**
 * Favorites work queued off the UI thread; mode selects what. Mode 0 adds a program sent as JSON
 * by another app to the favorites, unless the same program is already there.
 */
public final class FavoriteTask implements Runnable {

	public final JSONObject json;
	public final int mode;

	public FavoriteTask(JSONObject json, int mode) {
		this.json = json;
		this.mode = mode;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				PreviewProgram.addFavorite(new PreviewProgram(json));
				break;
			default:
				throw new IllegalStateException("Unknown favorite task " + mode);
		}
	}
}
