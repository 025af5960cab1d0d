package cacheio;

import java.io.FileOutputStream;
import java.io.IOException;

import diskcache.CacheEntry;
import diskcache.CacheOutputStream;
import diskcache.DiskCache;

/**
 * An edit of one disk cache entry: the data goes to the entry's temporary file until
 * DiskCache.completeEdit stores or drops it.
 */
public final class CacheEditor {
	public final DiskCache cache;
	public final CacheEntry entry;
	public boolean hasErrors = false;
	public CacheOutputStream stream = null;

	public CacheEditor(DiskCache cache, CacheEntry entry) {
		this.cache = cache;
		this.entry = entry;
	}

	/**
	 * Opens (or returns the already open) stream to the entry's temporary file.
	 */
	public synchronized CacheOutputStream newOutputStream() throws IOException {
		if (this.stream == null) {
			this.stream = new CacheOutputStream(new FileOutputStream(this.entry.getDirtyFile(this.cache.directory)), this);
		}
		return this.stream;
	}

	public synchronized void closeStream() {
		if (this.stream != null) {
			this.stream.close();
			this.stream = null;
		}
	}

	/**
	 * Stores the written data. An edit whose stream recorded errors is dropped and the key removed.
	 */
	public void commit() throws IOException {
		if (this.hasErrors) {
			DiskCache.completeEdit(this.cache, this, false);
			this.cache.remove(this.entry.key);
		} else {
			DiskCache.completeEdit(this.cache, this, true);
		}
	}

	/**
	 * Drops the edit and its temporary file.
	 */
	public void abort() throws IOException {
		DiskCache.completeEdit(this.cache, this, false);
	}
}
