package app.update;

/**
 * Receives the outcome of an update check or download that has no dialog of its own.
 */
public interface UpdateListener {
	void notifyUpdateState(UpdateStatus updateStatus, AppVersion appVersion);
}
