package diskcache;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stored entry opened for reading: streams[0] reads its data.
 */
public final class CacheSnapshot implements Closeable {
	public final String key;
	public final InputStream[] streams;

	public CacheSnapshot(String key, InputStream[] streams) {
		this.key = key;
		this.streams = streams;
	}

	@Override
	public void close() throws IOException {
		for (InputStream stream : this.streams) {
			stream.close();
		}
	}
}
