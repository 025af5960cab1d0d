/*
 * Holds the shared update state and starts the two network steps. checkForUpdates sends a
 * network-only request handled by UpdateCheckCallback. startDownload builds a separate client
 * whose network interceptor is bound to an ApkDownloader, and its reply goes to
 * ApkDownloadCallback. Both begin with cancelAll, which flags the current download as cancelled
 * and cancels every queued and running call on the shared client, so a new step replaces earlier
 * ones.
 */
package app.update;

import app.download.ApkDownloader;
import app.download.DownloadInterceptor;
import app.progress.DownloadProgressHandler;

import com.torrilio.launcher.LauncherActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class UpdateManager {

    public static final OkHttpClient client;
    /**
     * Holds the active ApkDownloader, or null when none is running; UpdateCheckTask skips its
     * check while this is set.
     */
    public static final AtomicReference downloadRef;
    public static final AtomicReference pendingRef;
    /**
     * Read by UpdateCheckTask to find the listener for scheduled checks.
     */
    public static final AtomicReference activityRef = new AtomicReference();

    public static void cancelAll() {
        AtomicReference downloadReference = downloadRef;
        if (downloadReference.get() != null) {
            // getAndSet clears the reference in the same step that takes the downloader.
            ApkDownloader download = (ApkDownloader) downloadReference.getAndSet(null);
            download.canceled = true;
            ((Call) download.callRef.getAndSet(null)).cancel();
        }

        Dispatcher dispatcher = client.dispatcher();
        List snapshot;
        // Copied under the dispatcher's lock, so the queue can't change while it is read.
        synchronized (dispatcher) {
            Iterable readyAsyncCalls = dispatcher.queuedCalls();
            // collectionSizeOrDefault sets the list's starting capacity, falling back to 10 when
            // the size isn't known.
            ArrayList queued = new ArrayList(CollectionsKt.collectionSizeOrDefault(readyAsyncCalls, 10));
            Iterator it = ((Collection) readyAsyncCalls).iterator();
            while (it.hasNext()) {
                queued.add(it.next());
            }
            snapshot = Collections.unmodifiableList(queued);
        }
        Iterator it2 = snapshot.iterator();
        while (it2.hasNext()) {
            ((Call) it2.next()).cancel();
        }
        // A check already under way is cancelled too, so a cancelled dialog brings no answer back.
        for (Call running : dispatcher.runningCalls()) {
            running.cancel();
        }
    }

    public static void checkForUpdates(UpdateListener activity, final boolean silent) {
        Request.Builder builder = new Request.Builder();
        // FORCE_NETWORK skips any cached reply, so each check asks the server.
        CacheControl cacheControl = CacheControl.FORCE_NETWORK;
        builder.cacheControl(cacheControl);
        // Asks the server for an uncompressed body.
        builder.header("Accept-Encoding", "identity");
		builder.url("http://releases.example:8000/info/APP_ID/10286");
        Request request = builder.build();
        // cancelAll runs before the new call is queued, so it can't cancel this check itself.
        cancelAll();
        OkHttpClient client = UpdateManager.client;
        Call call = client.newCall(request);
        call.enqueue(new UpdateCheckCallback(activity, silent));
    }

    public static void startDownload(AppVersion update, LauncherActivity activity, File outputDir) {
        // Any running check and any earlier download are cancelled before this download is built.
        cancelAll();
        ApkDownloader downloader = new ApkDownloader(update.link, new DownloadProgressHandler(activity), new ApkDownloadCallback(update, activity, outputDir));
        AtomicReference callRef = downloader.callRef;
        // Each download gets its own client so its network interceptor is bound to this
        // downloader; the timeouts and redirect rules match the shared client's.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = java.util.concurrent.TimeUnit.SECONDS;
        clientBuilder.connectTimeout(30, unit);
        TimeUnit unit2 = java.util.concurrent.TimeUnit.MINUTES;
        clientBuilder.readTimeout(5, unit2);
        clientBuilder.writeTimeout(5, unit2);
        // Redirects are not followed, so a redirecting link comes back as a non-2xx reply and
        // fails in ApkDownloadCallback.
        clientBuilder.followSslRedirects(false);
        clientBuilder.followRedirects(false);
        clientBuilder.retryOnConnectionFailure(true);
        DownloadInterceptor networkInterceptor = new DownloadInterceptor(downloader);
        clientBuilder.addNetworkInterceptor(networkInterceptor);
        OkHttpClient downloadClient = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(downloader.url);
        CacheControl cacheControl = CacheControl.FORCE_NETWORK;
        requestBuilder.cacheControl(cacheControl);
        Request request = requestBuilder.build();
        Call call = downloadClient.newCall(request);
        // callRef keeps the call so that cancelAll can cancel it through the downloader.
        callRef.set(call);
        ((Call) callRef.get()).enqueue(downloader.responseCallback);
        // Publishing the downloader marks a download in progress for UpdateCheckTask and
        // cancelAll.
        UpdateManager.downloadRef.set(downloader);
    }

    static {
        // Shared client for update checks: 30-second connect timeout, 5-minute read and write
        // timeouts, no redirects, and retries on connection failure.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = java.util.concurrent.TimeUnit.SECONDS;
        clientBuilder.connectTimeout(30, unit);
        TimeUnit unit2 = java.util.concurrent.TimeUnit.MINUTES;
        clientBuilder.readTimeout(5, unit2);
        clientBuilder.writeTimeout(5, unit2);
        clientBuilder.followSslRedirects(false);
        clientBuilder.followRedirects(false);
        clientBuilder.retryOnConnectionFailure(true);
        client = clientBuilder.build();

        downloadRef = new AtomicReference();
        pendingRef = new AtomicReference();
    }
}
