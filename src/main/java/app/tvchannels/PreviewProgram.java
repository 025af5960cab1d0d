/*
 * Holds one preview program, built from either a TV provider cursor row or JSON, and keeps the
 * list of favorite programs as a JSON array string under the "favorites" preference. Each
 * favorites operation reads the whole list with loadFavorites, changes it in memory and writes it
 * back with saveFavorites. toJson and the JSON constructor use the same keys, which lets favorites
 * survive a save and load.
 */
package app.tvchannels;

import android.database.Cursor;
import android.media.tv.TvContract;
import android.util.Log;

import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreviewProgram {

    public final Long id;
    public final String packageName;
    public final Long channelId;
    public final String title;
    public final Boolean searchable;
    public final String posterArtUri;
    public final String intentUri;
    public final Integer videoWidth;
    public final Integer videoHeight;
    public final String shortDescription;
    public final String longDescription;
    public final String rating;
    public final Integer type;
    public final Integer availability;
    public final String releaseDate;
    public final Integer durationMillis;
    public final String author;
    public final String canonicalGenre;
    public final String broadcastGenre;
    public final Integer posterArtAspectRatio;

    /**
     * Reads columns by position, so the indices must follow programProjection; for example, index
     * 11 is review_rating and index 17 is canonical_genre. Width and height are read as long and
     * narrowed to int, and searchable is true only for the value 1.
     */
    public PreviewProgram(Cursor c) {
        id =                      c.getLong(0);
        packageName =             c.getString(1);
        channelId =               c.getLong(2);
        title =                   c.getString(3);
        searchable =              c.getInt(4) == 1;
        posterArtUri =            c.getString(5);
        intentUri =               c.getString(6);
        videoWidth =  (int)       c.getLong(7);
        videoHeight = (int)       c.getLong(8);
        shortDescription =        c.getString(9);
        longDescription =         c.getString(10);
        rating =                  c.getString(11);
        type =                    c.getInt(12);
        availability =            c.getInt(13);
        releaseDate =             c.getString(14);
        durationMillis =          c.getInt(15);
        author =                  c.getString(16);
        canonicalGenre =          c.getString(17);
        broadcastGenre =          c.getString(18);
        posterArtAspectRatio =    c.getInt(19);
    }

    /**
     * Missing keys fall back to the opt defaults: 0 for numbers, false for searchable and an empty
     * string for text, so no field ends up null here.
     */
    public PreviewProgram(JSONObject json) {
        this.id = json.optLong("id");
        this.packageName = json.optString("packageName");
        this.channelId = json.optLong("channelId");
        this.title = json.optString("title");
        this.searchable = json.optBoolean("searchable");
        this.posterArtUri = json.optString("posterArtUri");
        this.intentUri = json.optString("intentUri");
        this.videoWidth = json.optInt("videoWidth");
        this.videoHeight = json.optInt("videoHeight");
        this.shortDescription = json.optString("shortDescription");
        this.longDescription = json.optString("longDescription");
        this.rating = json.optString("rating");
        this.type = json.optInt("type");
        this.availability = json.optInt("availability");
        this.releaseDate = json.optString("releaseDate");
        this.durationMillis = json.optInt("durationMillis");
        this.author = json.optString("author");
        this.canonicalGenre = json.optString("canonicalGenre");
        this.broadcastGenre = json.optString("broadcastGenre");
        this.posterArtAspectRatio = json.optInt("posterArtAspectRatio");
    }

    public static ArrayList loadFavorites() {
        // An empty or all-whitespace value skips parsing and gives an empty list, and a null value
        // does the same.
        String json = PrefsHelper.getString("favorites", "");

        ArrayList<PreviewProgram> list = new ArrayList<PreviewProgram>();
        if (json != null) {
            int length = json.length();
            int multiByteCharCount;

            // Parse only when the stored value contains something other than whitespace
            for(int j = 0; j < length; j += multiByteCharCount) {
                int codePoint = json.codePointAt(j);
                multiByteCharCount = Character.charCount(codePoint);
                if (!Character.isWhitespace(codePoint)) {
                    JSONArray array;
                    try {
                        array = new JSONArray(json);
                    } catch (JSONException e) {
                        // Unparseable JSON gives an empty list, so a later toggle or add saves a
                        // list that holds only the new program in place of the stored value.
                        Log.e("PreviewProgramHolder", "Invalid JSON", e);
                        return list;
                    }

                    for(int i = 0; i < array.length(); ++i) {
                        try {
                            list.add(new PreviewProgram(array.getJSONObject(i)));
                        } catch (JSONException e) {
                            // An element that is not a JSON object is logged and skipped, and the
                            // remaining elements are still loaded.
                            Log.e("PreviewProgramHolder", "JSON exception", e);
                        }
                    }

                    return list;
                }
            }

            return list;
        } else {
            return list;
        }
    }

    /** The same keys the JSON constructor reads. */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so null text fields are not written
        // and read back as empty strings.
        json.put("id", this.id);
        json.put("packageName", this.packageName);
        json.put("channelId", this.channelId);
        json.put("title", this.title);
        json.put("searchable", this.searchable);
        json.put("posterArtUri", this.posterArtUri);
        json.put("intentUri", this.intentUri);
        json.put("videoWidth", this.videoWidth);
        json.put("videoHeight", this.videoHeight);
        json.put("shortDescription", this.shortDescription);
        json.put("longDescription", this.longDescription);
        json.put("rating", this.rating);
        json.put("type", this.type);
        json.put("availability", this.availability);
        json.put("releaseDate", this.releaseDate);
        json.put("durationMillis", this.durationMillis);
        json.put("author", this.author);
        json.put("canonicalGenre", this.canonicalGenre);
        json.put("broadcastGenre", this.broadcastGenre);
        json.put("posterArtAspectRatio", this.posterArtAspectRatio);
        return json;
    }

    /** Stores the favorites in the given order under "favorites". */
    public static void saveFavorites(List programs) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object program : programs) {
            // Each element is cast to PreviewProgram, so a list that holds anything else throws
            // ClassCastException before anything is stored.
            array.put(((PreviewProgram) program).toJson());
        }
        PrefsHelper.putString("favorites", array.toString());
    }

    /** Position of the favorite with the same non-null intent URI, or -1. */
    public static int indexOfFavorite(ArrayList favorites, PreviewProgram program) {
        for (int i = 0; i < favorites.size(); i++) {
            String intentUri = ((PreviewProgram) favorites.get(i)).intentUri;
            // Stored favorites come from JSON, where a null URI has become an empty string, so two
            // programs that both have empty URIs count as the same favorite, while a null URI on
            // the argument never matches.
            if (intentUri != null && intentUri.equals(program.intentUri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the program from the favorites when it is one and returns true; otherwise appends
     * it and returns false.
     */
    public static boolean toggleFavorite(PreviewProgram program) {
        ArrayList favorites = loadFavorites();
        int index = indexOfFavorite(favorites, program);
        if (index >= 0) {
            favorites.remove(index);
        } else {
            favorites.add(program);
        }
        try {
            saveFavorites(favorites);
        } catch (JSONException e) {
            Log.e("PreviewProgramHolder", "JSON exception", e);
        }
        // Reports the state before the toggle, with true meaning the program was removed, even
        // when saving failed and the stored list is unchanged.
        return index >= 0;
    }

    public static void removeFavorite(PreviewProgram program) {
        ArrayList favorites = loadFavorites();
        int index = indexOfFavorite(favorites, program);
        if (index >= 0) {
            // The list is written back only when an entry was removed, so a miss leaves storage
            // untouched.
            favorites.remove(index);
            try {
                saveFavorites(favorites);
            } catch (JSONException e) {
                Log.e("PreviewProgramHolder", "JSON exception", e);
            }
        }
    }

    /** Appends the program unless the same program is already a favorite. */
    public static void addFavorite(PreviewProgram program) {
        ArrayList favorites = loadFavorites();
        // Duplicates are judged by isSameProgram (title, short description and intent URI), not by
        // the intent-URI match that toggleFavorite and removeFavorite use, so a program with the
        // same URI but a different title is added again.
        for (Object favorite : favorites) {
            if (program.isSameProgram((PreviewProgram) favorite)) {
                return;
            }
        }
        favorites.add(program);
        try {
            saveFavorites(favorites);
        } catch (JSONException e) {
            Log.e("PreviewProgramHolder", "JSON exception", e);
        }
    }

    public final boolean isSameProgram(PreviewProgram program) {
        if (program == null) {
            return false;
        } else {
            // Objects.equals treats two nulls as equal, so programs that both lack the same fields
            // still match.
            return Objects.equals(this.title, program.title) && Objects.equals(this.shortDescription, program.shortDescription) && Objects.equals(this.intentUri, program.intentUri);
        }
    }

    @Override
    public final String toString() {
        // Leaves out both descriptions and the poster aspect ratio.
        String sb = "PreviewProgram{id=" + this.id + ", packageName=" + this.packageName + ", channelId=" + this.channelId + ", title=" + this.title + ", searchable=" + this.searchable + ", posterArtUri=" + this.posterArtUri + ", intentUri=" + this.intentUri + ", videoWidth=" + this.videoWidth + ", videoHeight=" + this.videoHeight + ", rating=" + this.rating + ", type=" + this.type + ", availability=" + this.availability + ", releaseDate=" + this.releaseDate + ", durationMillis=" + this.durationMillis + ", author=" + this.author + ", canonicalGenre=" + this.canonicalGenre + ", broadcastGenre=" + this.broadcastGenre + "}";
        return sb;
    }

    /**
     * Entry order sets the column indices that the cursor constructor reads, so adding or moving a
     * column means updating both places together.
     */
    public final static String[] programProjection = {
            TvContract.PreviewPrograms._ID,
            TvContract.PreviewPrograms.COLUMN_PACKAGE_NAME,
            TvContract.PreviewPrograms.COLUMN_CHANNEL_ID,
            TvContract.PreviewPrograms.COLUMN_TITLE,
            TvContract.PreviewPrograms.COLUMN_SEARCHABLE,
            TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
            TvContract.PreviewPrograms.COLUMN_INTENT_URI,
            TvContract.PreviewPrograms.COLUMN_VIDEO_WIDTH,
            TvContract.PreviewPrograms.COLUMN_VIDEO_HEIGHT,
            TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION,
            TvContract.PreviewPrograms.COLUMN_LONG_DESCRIPTION,
            "review_rating",
            TvContract.PreviewPrograms.COLUMN_TYPE,
            TvContract.PreviewPrograms.COLUMN_AVAILABILITY,
            TvContract.PreviewPrograms.COLUMN_RELEASE_DATE,
            TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS,
            TvContract.PreviewPrograms.COLUMN_AUTHOR,
            "canonical_genre",
            "broadcast_genre",
            TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO,
    };
}
