/*
 * Wraps each response body so that reading it reports a running byte count to the download's
 * progress handler. intercept lets the request proceed, then swaps the body for a ProgressBody
 * whose source reads through a CountingSource. Progress follows whoever consumes the body, not the
 * network.
 */
package app.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Network interceptor that counts the bytes of the response body as they are read and reports
 * them to the download's progress handler.
 */
public final class DownloadInterceptor implements Interceptor {

	public final ApkDownloader downloader;

	public DownloadInterceptor(ApkDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Response response = chain.proceed(chain.request());
		ResponseBody body = response.body();
		if (body == null) {
			return response;
		}
		return response.newBuilder().body(new ProgressBody(body)).build();
	}

	private final class ProgressBody extends ResponseBody {
		private final ResponseBody body;
		private BufferedSource source;

		ProgressBody(ResponseBody body) {
			this.body = body;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() {
			return body.contentLength();
		}

		@Override
		public BufferedSource source() {
			// Built once and cached, so repeated source() calls share one buffer and one running
			// total instead of restarting the count.
			if (source == null) {
				source = Okio.buffer(new CountingSource(body.source()));
			}
			return source;
		}

		private final class CountingSource extends ForwardingSource {
			private long totalRead = 0;

			CountingSource(Source delegate) {
				super(delegate);
			}

			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long read = super.read(sink, byteCount);
				// -1 marks the end of the body.
				totalRead += read != -1 ? read : 0;
				// Called on every read, the final one included. For example, reads of 8192, 4000
				// and then -1 report (8192, false), (12192, false) and (12192, true).
				downloader.progressHandler.update(totalRead, body.contentLength(), read == -1);
				return read;
			}
		}
	}
}
