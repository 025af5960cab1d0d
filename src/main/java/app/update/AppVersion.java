/*
 * Parses one version entry from the update JSON, turning each language-to-text pair in
 * changeLogMap into a ChangeLogEntry in changeLogs. Any parsing error, such as a missing key or a
 * versionCode that isn't a number, is rethrown unchecked from the constructor.
 */
package app.update;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class AppVersion {
    public final String link;
    /**
     * Raw list of ChangeLogEntry items, in the order that changeLogMap's keys iterate.
     */
    public final ArrayList changeLogs = new ArrayList();
    public final String version;
    public final int versionCode;
    /**
     * Left null by parsing; UpdateCheckCallback fills it with the combined text for the newest
     * version.
     */
    public String changeLog = null;

    public AppVersion(JSONObject jObj) {
        try {
            version = jObj.getString("version");
            // versionCode arrives as a string, such as "10300", and is parsed to an int.
            versionCode = Integer.parseInt(jObj.getString("versionCode"));
            link = jObj.getString("link");
            final JSONObject changeLogMap = jObj.getJSONObject("changeLogMap");
            final Iterator<String> keys = changeLogMap.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                final String text = changeLogMap.getString(key);
                final ChangeLogEntry changeLogEntry = new ChangeLogEntry();
                changeLogEntry.language = key;
                changeLogEntry.text = text;
                changeLogs.add(changeLogEntry);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
