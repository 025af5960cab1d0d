package app.download;

import app.progress.DownloadProgressHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One APK download: its URL, the running call and where progress and the result go. After
 * cancellation the result is dropped, so a cancelled download reports no error.
 */
public final class ApkDownloader {

	public final String url;
	public final DownloadProgressHandler progressHandler;
	public final AtomicReference<Call> callRef = new AtomicReference<>();
	public volatile boolean canceled = false;
	public final Callback responseCallback;

	public ApkDownloader(String url, DownloadProgressHandler progressHandler, Callback callback) {
		this.url = url;
		this.progressHandler = progressHandler;
		this.responseCallback = new ResultCallback(callback);
	}

	/** Passes the result on unless the download was cancelled. */
	private final class ResultCallback implements Callback {
		private final Callback callback;

		ResultCallback(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			if (!canceled) {
				callback.onFailure(call, e);
			}
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			if (canceled) {
				response.close();
				return;
			}
			callback.onResponse(call, response);
		}
	}
}
