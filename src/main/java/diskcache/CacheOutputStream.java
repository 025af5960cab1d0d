package diskcache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cacheio.CacheEditor;

/**
 * Output stream of an edit. A write error does not throw: it is recorded in the editor's hasErrors,
 * and the edit is then completed as failed.
 */
public final class CacheOutputStream extends FilterOutputStream {
	public final CacheEditor editor;

	public CacheOutputStream(OutputStream out, CacheEditor editor) {
		super(out);
		this.editor = editor;
	}

	@Override
	public void write(int b) {
		try {
			this.out.write(b);
		} catch (IOException e) {
			this.editor.hasErrors = true;
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		try {
			this.out.write(buffer, offset, length);
		} catch (IOException e) {
			this.editor.hasErrors = true;
		}
	}

	@Override
	public void flush() {
		try {
			this.out.flush();
		} catch (IOException e) {
			this.editor.hasErrors = true;
		}
	}

	@Override
	public void close() {
		try {
			this.out.close();
		} catch (IOException e) {
			this.editor.hasErrors = true;
		}
	}
}
