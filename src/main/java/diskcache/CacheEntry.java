package diskcache;

import java.io.File;

/**
 * One key of the disk cache and its files: the stored file is named as the key, the file being
 * written has ".tmp" added.
 */
public final class CacheEntry {
	public final String key;

	public CacheEntry(String key) {
		this.key = key;
	}

	public File getCleanFile(File directory) {
		return new File(directory, this.key);
	}

	public File getDirtyFile(File directory) {
		return new File(directory, this.key + ".tmp");
	}
}
