package app.files;

import java.io.File;

/**
 * FileListener.java - Binding of file changes to listeners.
 *
 */
public interface FileListener
{
	void onFileAdded(final File file);

	void onFileChanged(final File file);

	void onFileRemoved(final File file);
}
