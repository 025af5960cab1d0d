/*
 * Reads TV preview channels and their programs from the system TV provider, and carries each
 * channel's display order and disabled state. loadAllChannels builds one PreviewChannel per
 * provider row, which queries its own programs and then reads its stored preferences, and drops
 * banned packages and, when asked, disabled channels. The other constructor and createFavorites
 * build a row of saved favorites instead. Preferences live in NativeMethods under a key made from
 * the app-link intent URI, or "ufavorites" when that URI is null.
 */
package app.tvchannels;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.apps.AppsManager;

import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class PreviewChannel {

    public final long id;
    public final String packageName;
    public final String displayName;
    public final boolean browsable;
    public final boolean searchable;
    public final String appLinkText;
    public final String appLinkIntentUri;
    public final String posterArtUri;
    public final String iconUri;

    public final ArrayList programs;
    public volatile int order = 9999;
    public volatile boolean disabled = false;

    public PreviewChannel(Context context, Cursor c) {
        // Index 0 is the _ID column because it is first in channelProjection; the other fields are
        // looked up by column name, and a missing column throws.
        id = c.getLong(0);
        packageName =  c.getString(c.getColumnIndexOrThrow(channelProjection[1]));
        displayName =  c.getString(c.getColumnIndexOrThrow(channelProjection[2]));
        browsable =    c.getInt(c.getColumnIndexOrThrow(channelProjection[3])) == 1;
        searchable =   c.getInt(c.getColumnIndexOrThrow(channelProjection[4])) == 1;
        appLinkText =  c.getString(c.getColumnIndexOrThrow(channelProjection[5]));
        appLinkIntentUri =   c.getString(c.getColumnIndexOrThrow(channelProjection[6]));
        iconUri =        c.getString(c.getColumnIndexOrThrow(channelProjection[7]));
        posterArtUri =   c.getString(c.getColumnIndexOrThrow(channelProjection[8]));

        boolean debug = packageName.equals("com.torrilio.recommendationsplayground");
        String TAG = "PreviewProgramHolder";
        ArrayList loadedPrograms = new ArrayList<>();
        // The channel query parameter on the preview programs URI limits the programs to this
        // channel.
        Uri queryUri = TvContract.PreviewPrograms.CONTENT_URI.buildUpon()
                .appendQueryParameter("channel", String.valueOf(id)).build();
        Cursor c2 = context.getContentResolver().query(queryUri, PreviewProgram.programProjection, null, null, null);

        if(debug) {
            DatabaseUtils.dumpCursorToString(c2);
        }

        if (c2 != null && c2.moveToFirst()) {
            do {
                try {
                    loadedPrograms.add(new PreviewProgram(c2));
                } catch (Exception ex) {
                    // A row that fails to parse closes the cursor and drops every program read so
                    // far, which leaves this channel with an empty list.
                    Log.e(TAG, "queryChannelPrograms() ERROR");
                    c2.close();
                    loadedPrograms = new ArrayList<>();
                    break;
                }
            } while (c2.moveToNext());
        }
        // The isClosed check keeps the cursor from being closed a second time after the error path
        // has closed it.
        if (c2 != null && !c2.isClosed()) {
            c2.close();
        }

        programs = loadedPrograms;

        loadPreferences(appLinkIntentUri == null ? "ufavorites" : appLinkIntentUri);
    }

    /**
     * Builds a channel that the provider does not back: it has a fixed id, this launcher's package
     * name and no app-link URI, so its preferences use the ufavorites key.
     */
    public PreviewChannel(String displayName, String appLinkTex, String iconUri, ArrayList programs) {
        this.id = -777;
        this.packageName = "com.torrilio.launcher";
        this.displayName = displayName;
        this.browsable = false;
        this.searchable = false;
        this.appLinkText = appLinkTex;
        this.appLinkIntentUri = null;
        this.posterArtUri = null;
        this.iconUri = iconUri;
        this.programs = programs;

        loadPreferences(appLinkIntentUri == null ? "ufavorites" : appLinkIntentUri);
    }

    /**
     * Uses the localized favorites label as both display name and link text, and takes its
     * programs from PreviewProgram.loadFavorites.
     */
    public static PreviewChannel createFavorites(Context context) {
        String uri = Uri.parse("android.resource://com.torrilio.launcher/2131755008").toString();
        ArrayList programs = PreviewProgram.loadFavorites();
        String favs = context.getResources().getString(R.string.favorites);
        return new PreviewChannel(favs, favs, uri, programs);
    }

    public static ArrayList loadAllChannels(Context context, boolean applyPreferences) {
        ArrayList result = new ArrayList<>();

        // Asks only for preview-type channels, sorted by package name and then display name, and
        // the result keeps that order.
        Cursor c = context.getContentResolver().query(TvContract.Channels.CONTENT_URI, channelProjection, "type=\"TYPE_PREVIEW\"", null, "package_name ASC, display_name ASC");

        AtomicReference currentInstance = AppsManager.currentInstance;
        ArrayList bans = new ArrayList<>();

        // The setting holds banned package names, one per line; a null setting bans nothing.
        String ban = Settings.System.getString(context.getContentResolver(), "ugoos_recommendations_ban");
        if (ban != null) bans.addAll(Arrays.asList(ban.split("\n")));

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    PreviewChannel channel = new PreviewChannel(context, c);

                    // In a do-while, continue jumps to the moveToNext condition, so a banned
                    // channel is skipped without ending the loop.
                    if (bans.contains(channel.packageName))
                        continue;

                    // When applyPreferences is false, disabled channels are returned too.
                    if (!applyPreferences || !channel.disabled) {
                        result.add(channel);
                    }
                } catch (Exception ex) {
                    // A failure on any one channel, including its program query or preference
                    // parsing, discards the whole result and returns an empty list.
                    Log.e("PreviewChannelHolder", "queryAllChannels() ERROR");
                    c.close();
                    return new ArrayList<>();
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        return result;
    }

    /**
     * Tries the app-link intent first and uses it only when it parses and resolves to an activity;
     * otherwise it falls back to the package's leanback launch intent. Both carry the channel URI
     * as an extra. Returns null when the channel belongs to this app or the package has no
     * leanback launch intent.
     */
    public final Intent getLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        if (! TextUtils.isEmpty(appLinkIntentUri)) {
            try {
                Intent i = Intent.parseUri(appLinkIntentUri, Intent.URI_INTENT_SCHEME);
                if (i.resolveActivityInfo(pm, 0) != null) {
                    i.putExtra("app_link_channel_uri", TvContract.buildChannelUri(id).toString());
                    return i;
                }
            } catch (URISyntaxException ignored) {
            }
        }
        String packageName = context.getApplicationContext().getPackageName();
        String pharm = this.packageName;
        if (pharm.equals(packageName)) {
            return null;
        }
        Intent intent = pm.getLeanbackLaunchIntentForPackage(pharm);
        if (intent != null) {
            TvContract.buildChannelUri(id).toString();
            intent.putExtra("app_link_channel_uri", TvContract.buildChannelUri(id)
                    .toString());
        }
        return intent;
    }


    public final void setOrder(int order) {
        this.order = order;
        // Writes under the same key that loadPreferences reads, so the order survives a reload.
        NativeMethods.putData("channel_order~" + (appLinkIntentUri == null ? "ufavorites" : appLinkIntentUri), String.valueOf(order));
    }

    /**
     * Each value is read as a string array whose first element is parsed as an integer. A disabled
     * value above zero disables the channel, a missing entry keeps the current value, and a
     * non-numeric value makes parseInt throw.
     */
    public final void loadPreferences(String key) {
        String[] settings = NativeMethods.getData("channel_order~" + key);
        if (settings != null && settings.length > 0) {
            order = Integer.parseInt(settings[0]);
        }
        settings = NativeMethods.getData("channel_disabled_" + key);
        if (settings != null && settings.length > 0) {
            disabled = Integer.parseInt(settings[0]) > 0;
        }
    }

    @Override
    public final String toString() {
        String result = "PreviewChannel{id=" + id + ", appLinkIntentUri=" +
                appLinkIntentUri +
                ", buildChannelUri=" + TvContract.buildChannelUri(id).toString() +
                ", packageName=" + packageName +
                ", displayName=" + displayName +
                ", browsable=" + browsable +
                ", searchable=" + searchable +
                ", posterArtUri=" + posterArtUri +
                ", iconUri=" + iconUri +
                ", appLinkText=" + appLinkText +
                ", programs_count=" + programs.size() +
                ", !order=" + order +
                ", !disabled=" + disabled +
                '}';
        return result;
    }

    public final static String[] channelProjection = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_PACKAGE_NAME,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_BROWSABLE,
            TvContract.Channels.COLUMN_SEARCHABLE,
            TvContract.Channels.COLUMN_APP_LINK_TEXT,
            TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
            TvContract.Channels.COLUMN_APP_LINK_ICON_URI,
            TvContract.Channels.COLUMN_APP_LINK_POSTER_ART_URI,
    };
}
