package app.update;

import app.dispatch.CallDispatcher;
import app.download.ApkDownloader;
import app.download.DownloadInterceptor;
import app.net.CachePolicy;
import app.net.ClientBuilder;
import app.net.HttpCall;
import app.net.NetClient;
import app.net.QueuedCall;
import app.net.RequestBuilder;
import app.netutil.Durations;
import app.progress.DownloadProgressHandler;
import app.transmit.CallTransmitter;
import app.util.CollectionHelper;

import com.torrilio.launcher.LauncherActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class UpdateManager {

    public static final NetClient client;
    public static final AtomicReference downloadRef;
    public static final AtomicReference pendingRef;
    public static final AtomicReference activityRef = new AtomicReference();

    public static void cancelAll() {
        AtomicReference downloadReference = downloadRef;
        if (downloadReference.get() != null) {
            ApkDownloader download = (ApkDownloader) downloadReference.getAndSet(null);
            download.canceled = true;
            ((HttpCall) download.callRef.getAndSet(null)).transmitter.cancel();
        }

        CallDispatcher dispatcher = client.dispatcher;
        List snapshot;
        synchronized (dispatcher) {
            Iterable readyAsyncCalls = dispatcher.readyAsyncCalls;
            ArrayList list2 = new ArrayList(CollectionHelper.collectionSizeOrDefault(readyAsyncCalls));
            Iterator it = ((Collection) readyAsyncCalls).iterator();
            while (it.hasNext()) {
                list2.add(((QueuedCall) it.next()).call);
            }
            snapshot = Collections.unmodifiableList(list2);
        }
        Iterator it2 = snapshot.iterator();
        while (it2.hasNext()) {
            ((HttpCall) it2.next()).transmitter.cancel();
        }
    }

    public static void checkForUpdates(UpdateListener activity, final boolean silent) {
        RequestBuilder builder = new RequestBuilder();
        CachePolicy cacheControl = CachePolicy.FORCE_NETWORK;
        builder.applyCacheControl();
        builder.header("Accept-Encoding", "identity");
		builder.url("http://releases.example:8000/info/APP_ID/10286");
        androidx.appcompat.widget.w_2 request = builder.build();
        cancelAll();
        NetClient client = UpdateManager.client;
        HttpCall call = new HttpCall(client, request, false);
        call.transmitter = new CallTransmitter(client, call);
        call.enqueue(new UpdateCheckCallback(activity, silent));
    }

    public static void startDownload(AppVersion update, LauncherActivity activity, File outputDir) {
        cancelAll();
        ApkDownloader downloader = new ApkDownloader(update.link, new DownloadProgressHandler(activity), new ApkDownloadCallback(update, activity, outputDir));
        AtomicReference callRef = downloader.callRef;
        ClientBuilder clientBuilder = new ClientBuilder();
        TimeUnit unit = java.util.concurrent.TimeUnit.SECONDS;
        clientBuilder.connectTimeout = Durations.toTimeout(unit);
        TimeUnit unit2 = java.util.concurrent.TimeUnit.MINUTES;
        clientBuilder.readTimeout = Durations.toTimeout(unit2);
        clientBuilder.writeTimeout = Durations.toTimeout(unit2);
        clientBuilder.followSslRedirects = false;
        clientBuilder.followRedirects = false;
        clientBuilder.retryOnConnectionFailure = true;
        DownloadInterceptor networkInterceptor = new DownloadInterceptor(downloader);
        clientBuilder.networkInterceptors.add(networkInterceptor);
        NetClient client2 = new NetClient(clientBuilder);
        RequestBuilder request2 = new RequestBuilder();
        request2.url(downloader.url);
        CachePolicy cacheControl = CachePolicy.FORCE_NETWORK;
        request2.applyCacheControl();
        androidx.appcompat.widget.w_2 request = request2.build();
        HttpCall call2 = new HttpCall(client2, request, false);
        call2.transmitter = new CallTransmitter(client2, call2);
        callRef.set(call2);
        ((HttpCall) callRef.get()).enqueue(downloader.responseCallback);
        UpdateManager.downloadRef.set(downloader);
    }

    static {
        ClientBuilder clientBuilder = new ClientBuilder();
        TimeUnit unit = java.util.concurrent.TimeUnit.SECONDS;
        clientBuilder.connectTimeout = Durations.toTimeout(unit);
        TimeUnit unit2 = java.util.concurrent.TimeUnit.MINUTES;
        clientBuilder.readTimeout = Durations.toTimeout(unit2);
        clientBuilder.writeTimeout = Durations.toTimeout(unit2);
        clientBuilder.followSslRedirects = false;
        clientBuilder.followRedirects = false;
        clientBuilder.retryOnConnectionFailure = true;
        client = new NetClient(clientBuilder);

        downloadRef = new AtomicReference();
        pendingRef = new AtomicReference();
    }
}
