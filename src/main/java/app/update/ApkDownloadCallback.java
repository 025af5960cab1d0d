/*
 * Handles the reply to an APK download. A 2xx body is streamed into update.apk under outputDir,
 * checked against the installed app's package name and signing certificates, and handed to
 * ApkInstaller, after which the activity is finished. Failures go to the activity through
 * notifyUpdateState with the update attached. Exceptions are rethrown unchecked past the
 * callback's signature.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.install.ApkInstaller;

import com.torrilio.launcher.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ApkDownloadCallback implements Callback {
    /**
     * Declared as UpdateListener but cast to LauncherActivity wherever it is used, so it must be
     * one.
     */
    public final UpdateListener activity;
    public final AppVersion update;
    public final File outputDir;

    public ApkDownloadCallback(AppVersion update, LauncherActivity activity, File outputDir) {
        this.activity = activity;
        this.update = update;
        this.outputDir = outputDir;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LauncherActivity activity = (LauncherActivity) this.activity;
        activity.notifyUpdateState(UpdateStatus.DOWNLOAD_ERROR, update);
        // Clearing downloadRef lets UpdateCheckTask run checks again and lets a new download start
        // cleanly.
        UpdateManager.downloadRef.set(null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // Only a 2xx response with a body is saved; anything else falls through to the
                // error path below.
                if (response.code() >= 200 && response.code() <= 299) {
                    InputStream source = responseBody.byteStream();
                    File file = new File(outputDir, "update.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        try (OutputStream output = new FileOutputStream(file)) {
                            // Copies in 4096-byte chunks until read returns -1 at end of stream;
                            // each write uses the count actually read, so a 1000-byte last chunk
                            // writes 1000 bytes.
                            byte[] buffer = new byte[4096];
                            int bytes;
                            while ((bytes = source.read(buffer)) != -1) {
                                output.write(buffer, 0, bytes);
                            }
                            output.flush();
                        }
                    } catch (Exception e) {
                        IOException saveFailure = new IOException("Failed to save apk " + response + " " + e.getMessage(), e);
                        // A cancelled download stops its read here and reports no error.
                        if (!call.isCanceled()) {
                            onFailure(call, saveFailure);
                        }
                        // Rethrown even after a cancel, so the steps below never check or install
                        // a partial file.
                        throw saveFailure;
                    } finally {
                        // The response stream is closed whether or not the copy succeeded.
                        source.close();
                    }
                    // The download is over once the file is written, so downloadRef is cleared
                    // before the check and install.
                    UpdateManager.downloadRef.set(null);
                    LauncherActivity activity = (LauncherActivity) this.activity;
                    // A file that fails the check is deleted rather than left on disk next to the
                    // app.
                    if (!hasMatchingSignature(activity.getApplicationContext(), file)) {
                        file.delete();
                        activity.notifyUpdateState(UpdateStatus.SIGNATURE_ERROR, update);
                        return;
                    }
                    try {
                        // An install error is reported as DOWNLOAD_ERROR and the activity stays
                        // open.
                        ApkInstaller.install(activity.getApplicationContext(), file);
                    } catch (Exception e) {
                        e.getMessage();
                        activity.notifyUpdateState(UpdateStatus.DOWNLOAD_ERROR, update);
                        return;
                    }
                    activity.finish();
                    return;
                }
            }
            // The body of a failed download is not read, and is closed to free the connection.
            if (responseBody != null) {
                responseBody.close();
            }
            IOException e = new IOException("Unexpected code " + response);
            onFailure(call, e);
            throw e;
        } catch (Throwable t) {
            // This override declares no exceptions, so every throwable, including the IOExceptions
            // built above, is rethrown unchecked.
            throw sneakyThrow(t);
        }
    }

    // Checks that the archive is this app's package, signed with the installed app's certificates.
    @SuppressWarnings("deprecation")
    private static boolean hasMatchingSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            // An archive that can't be read, or that carries no signatures, fails the check.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            if (!context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Sets are compared, so order and repeats don't matter but the certificates must be
            // the same; an archive with one extra certificate fails.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed package can't be found, the check fails.
            return false;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
