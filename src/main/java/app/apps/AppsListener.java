package app.apps;

/**
 * Told by the package receiver when a package has been added or fully removed.
 */
public interface AppsListener {

	void focusChannelByName(String packageName);
}
