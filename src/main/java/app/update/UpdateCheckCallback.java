/*
 * Handles the update-check reply. It parses the appVersions array into AppVersion objects, picks
 * the one with the highest versionCode above 10286, builds one changelog covering every newer
 * version, and posts an UpdateDialogTask to the UI thread. With silent set, errors and the
 * no-update case show nothing, but errors other than 404 still throw after onFailure.
 */
package app.update;

import app.sorting.SortComparator;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.ULauncherApplication;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UpdateCheckCallback implements Callback {
    /**
     * True for background checks; it hides error and no-update notices but never the update
     * dialog.
     */
    public final boolean silent;
    public final UpdateListener activity;

    public UpdateCheckCallback(UpdateListener activity, final boolean silent) {
        this.silent = silent;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (!silent) {
            LauncherActivity launcherActivity = (LauncherActivity) activity;
            launcherActivity.notifyUpdateState(UpdateStatus.GET_UPDATES_ERROR, null);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        ResponseBody responseBody = response.body();
        String json;
        if (responseBody == null || (response.code() < 200 || response.code() > 299)) {
            // The body of a failed check is not read, and is closed to free the connection.
            if (responseBody != null) {
                responseBody.close();
            }
            // A 404 is treated as no updates: it returns without throwing and notifies only when
            // not silent.
            if (responseBody != null && response.code() == 404) {
                if (!silent) {
                    LauncherActivity launcherActivity = (LauncherActivity) activity;
                    launcherActivity.notifyUpdateState(UpdateStatus.UPDATES_NOT_EXISTS, null);
                }
                return;
            }
            IOException e = new IOException("Unexpected code " + response);
            onFailure(call, e);
            // onFailure runs first, so the activity is told before the exception leaves the
            // callback.
            throw sneakyThrow(e);
        }
        Headers headers = response.headers();
        for (int i = 0, size = headers.size(); i < size; i++) {
            headers.name(i);
            headers.value(i);
        }
        ArrayList<AppVersion> appVersions = new ArrayList<>();
        try {
			// A failure to read the body or parse the JSON, including one thrown by AppVersion,
			// becomes a single IOException.
			json = responseBody.string();
			JSONObject jObject = new JSONObject(json);
            JSONArray versionsArray = jObject.getJSONArray("appVersions");
            for (int j = 0; j < versionsArray.length(); j++) {
                appVersions.add(new AppVersion(versionsArray.getJSONObject(j)));
            }
		}catch (Exception e){
			IOException failure = new IOException("Failed to get JSON: " + e.getMessage(), e);
			onFailure(call, failure);
			throw sneakyThrow(failure);
		}

        AppVersion maxAppVersion = null;
        // Starts at 10286, so only higher codes count, and each larger code raises the bar. For
        // codes 10290, 10300 and 10295 in that order, maxAppVersion ends at 10300 and
        // updateVersions holds all three.
        int versionToUpdateVersionCode = 10286;
        ArrayList<AppVersion> updateVersions = new ArrayList<>();
        for (AppVersion av : appVersions) {
            if (av.versionCode > versionToUpdateVersionCode) {
                // The test is strict, so among equal codes the first one seen stays the maximum.
                maxAppVersion = av;
                versionToUpdateVersionCode = av.versionCode;
            }
            if (av.versionCode > 10286) {
                updateVersions.add(av);
            }
        }
        if (maxAppVersion != null) {
            // Only the language part of the first configured locale is compared, for example "de"
            // for a German locale.
            String deviceLanguage = ULauncherApplication.instance.getResources().getConfiguration().getLocales().get(0).getLanguage();
            updateVersions.sort(new SortComparator(1));
            StringBuilder changelogAll = new StringBuilder();
            for (AppVersion av : updateVersions) {
                changelogAll.append(av.version);
                changelogAll.append("\n\n");
                ArrayList changeLogs = av.changeLogs;
                ChangeLogEntry selectedChangeLogEntry = null;
                if (!changeLogs.isEmpty()) {
                    // Prefer the device language, else the last English entry.
                    for (ChangeLogEntry changeLog : (ArrayList<ChangeLogEntry>) changeLogs) {
                        if (changeLog.language.equals(deviceLanguage)) {
                            selectedChangeLogEntry = changeLog;
                            break;
                        }
                        if (changeLog.language.equals("en")) {
                            selectedChangeLogEntry = changeLog;
                        }
                    }
                }
                // A version with no matching entry shows "-". Each version adds its name, a blank
                // line, its text and another blank line.
                changelogAll.append(selectedChangeLogEntry == null ? "-" : selectedChangeLogEntry.text);
                changelogAll.append("\n\n");
            }
            // Only the newest version carries the combined text, which the dialog task receives.
            maxAppVersion.changeLog = changelogAll.toString();
        }
        if (maxAppVersion != null) {
            LauncherActivity activity = (LauncherActivity) this.activity;
            if (!maxAppVersion.changeLogs.isEmpty()) {
                maxAppVersion.changeLogs.get(0).toString();
            }
            // OkHttp runs this callback on a worker thread, so the dialog task is posted to the UI
            // thread.
            activity.runOnUiThread(new UpdateDialogTask(activity, 7, maxAppVersion));
        } else if (!silent) {
            LauncherActivity activity = (LauncherActivity) this.activity;
            activity.notifyUpdateState(UpdateStatus.UPDATES_NOT_EXISTS, null);
        }
        return;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
