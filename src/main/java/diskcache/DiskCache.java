package diskcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import cacheio.CacheEditor;

/**
 * The app's icon and banner cache: one file per key in a folder of the app's cache dir. An edit
 * writes a temporary file that completeEdit moves into place, so a reader never sees a half-written
 * image.
 */
public final class DiskCache {
	public final File directory;

	public DiskCache(File directory) {
		this.directory = directory;
	}

	/**
	 * Opens the cache in the "app_images" folder of dir, creating the folder when needed.
	 */
	public static DiskCache open(File dir) throws IOException {
		File directory = new File(dir, "app_images");
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		return new DiskCache(directory);
	}

	/**
	 * The stored entry of key, or null when there is none.
	 */
	public synchronized CacheSnapshot get(String key) throws IOException {
		File file = new CacheEntry(key).getCleanFile(this.directory);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new CacheSnapshot(key, new InputStream[]{new FileInputStream(file)});
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Starts writing the entry of key; it is stored once completeEdit succeeds.
	 */
	public synchronized CacheEditor edit(String key) throws IOException {
		return new CacheEditor(this, new CacheEntry(key));
	}

	/**
	 * Ends an edit: on success the written file replaces the stored entry, otherwise it is dropped.
	 */
	public static void completeEdit(DiskCache cache, CacheEditor editor, boolean success) throws IOException {
		synchronized (cache) {
			CacheEntry entry = (CacheEntry) editor.entry;
			editor.closeStream();
			File dirty = entry.getDirtyFile(cache.directory);
			if (!success) {
				dirty.delete();
				return;
			}
			if (!dirty.isFile()) {
				throw new IOException("no data written for " + entry.key);
			}
			File clean = entry.getCleanFile(cache.directory);
			if (!dirty.renameTo(clean)) {
				dirty.delete();
				throw new IOException("cannot store " + clean);
			}
		}
	}

	/**
	 * Deletes the stored entry of key; true when there was one.
	 */
	public synchronized boolean remove(String key) throws IOException {
		File file = new CacheEntry(key).getCleanFile(this.directory);
		if (!file.exists()) {
			return false;
		}
		if (!file.delete()) {
			throw new IOException("cannot delete " + file);
		}
		return true;
	}
}
