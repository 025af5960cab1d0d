/*
 * Holds one TV program's metadata (channel, titles, season and episode fields, times, artwork
 * URIs, ratings and genres) and can be written to a Parcel. Programs are ordered by start time
 * alone, while equality compares almost every field, so ordering and equality answer different
 * questions. writeToParcel fixes a field order that any reader of the parcel has to follow.
 * CriticScore is a small name, score and source value that is serializable and parcels those three
 * strings in that order.
 */
package com.torrilio.launcher.direct_programs;

import android.media.tv.TvContentRating;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.i_2;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import model.BaseItem;

import tv.ProgramConstants;

import util.Utils;

public final class Program extends BaseItem implements Comparable, Parcelable {
    /**
     * This id is left out of equals and hashCode but is still written to the parcel and shown in
     * toString.
     */
    public long databaseId;
    public String packageName;
    public String title;
    public boolean recordingProhibited;
    public String posterArtUri;
    /**
     * The ratings are compared and hashed by content. In the parcel they are written as a count
     * followed by each rating's flattened string.
     */
    public TvContentRating[] contentRatings;
    public int videoWidth;
    public int videoHeight;
    public int[] canonicalGenres;
    public long channelId;
    public String seriesId;
    public String episodeTitle;
    public String seasonNumber;
    public String seasonTitle;
    public String episodeNumber;
    /**
     * compareTo looks only at this field.
     */
    public long startTimeUtcMillis;
    public long endTimeUtcMillis;
    public String shortDescription;
    public String longDescription;
    /**
     * Only writeToParcel uses this list; equals, hashCode and toString ignore it.
     */
    public ArrayList extraList;
    public String thumbnailUri;
    public static final Parcelable.Creator<Program> CREATOR;

    @Override
    public final int compareTo(Object another) {
        // The cast throws ClassCastException for anything that is not a Program. Long.compare
        // cannot overflow the way subtracting the two times could; for example, 1000 against 2000
        // gives -1. Two programs with the same start compare as 0 even when equals is false, so a
        // TreeSet would keep only one of them.
        Program program = (Program) another;
        return Long.compare(this.startTimeUtcMillis, program.startTimeUtcMillis);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    static {
        String[] COLUMNS = {"_id", "package_name", "channel_id", "title", "episode_title", "short_description", "long_description", "poster_art_uri", "thumbnail_uri", "canonical_genre", "content_rating", "start_time_utc_millis", "end_time_utc_millis", "video_width", "video_height", "internal_provider_data"};
        String[] SERIES_COLUMNS = {"season_display_number", "season_title", "episode_display_number", "recording_prohibited"};
        String[] TVX_COLUMNS = {"intent_uri"};
        // Utils.concatArrays appends its extra arrays after the first one, so the order is base
        // columns, then series columns, then the intent column.
        String[] seriesColumns = (String[]) Utils.concatArrays(COLUMNS, new String[][]{SERIES_COLUMNS});
        TextUtils.join("\n", Utils.concatArrays(seriesColumns, new String[][]{TVX_COLUMNS}));
        String[] newColumns = (String[]) Utils.concatArrays(seriesColumns, new String[][]{TVX_COLUMNS});
        CREATOR = new i_2(17);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Program)) {
            return false;
        } else {
            Program that = (Program) o;
            // Every field except databaseId and extraList takes part, and the two arrays are
            // compared element by element, so two separately built arrays with the same ratings
            // still match.
            return Objects.equals(this.packageName, that.packageName) && this.channelId == that.channelId && this.startTimeUtcMillis == that.startTimeUtcMillis && this.endTimeUtcMillis == that.endTimeUtcMillis && Objects.equals(this.title, that.title) && Objects.equals(this.seriesId, that.seriesId) && Objects.equals(this.episodeTitle, that.episodeTitle) && Objects.equals(this.shortDescription, that.shortDescription) && Objects.equals(this.longDescription, that.longDescription) && this.videoWidth == that.videoWidth && this.videoHeight == that.videoHeight && Objects.equals(this.posterArtUri, that.posterArtUri) && Objects.equals(this.thumbnailUri, that.thumbnailUri) && Arrays.equals(this.contentRatings, that.contentRatings) && Arrays.equals(this.canonicalGenres, that.canonicalGenres) && Objects.equals(this.seasonNumber, that.seasonNumber) && Objects.equals(this.seasonTitle, that.seasonTitle) && Objects.equals(this.episodeNumber, that.episodeNumber) && this.recordingProhibited == that.recordingProhibited;
        }
    }

    @Override
    public final int hashCode() {
        // packageName is not hashed, but every hashed field is also compared in equals, so equal
        // programs always get equal hashes. Arrays.hashCode returns 0 for a null array.
        return Objects.hash(this.channelId, this.startTimeUtcMillis, this.endTimeUtcMillis, this.title, this.seriesId, this.episodeTitle, this.shortDescription, this.longDescription, this.videoWidth, this.videoHeight, this.posterArtUri, this.thumbnailUri, Arrays.hashCode(this.contentRatings), Arrays.hashCode(this.canonicalGenres), this.seasonNumber, this.seasonTitle, this.episodeNumber, this.recordingProhibited);
    }

    @Override
    public final String toString() {
        // The times are printed with Date.toString, which uses the device's default time zone,
        // even though the labels say Sec.
        StringBuilder stringBuilder = (new StringBuilder("Program[")).append(this.databaseId).append("]{channelId=").append(this.channelId).append(", packageName=").append(this.packageName).append(", title=").append(this.title).append(", seriesId=").append(this.seriesId).append(", episodeTitle=").append(this.episodeTitle).append(", seasonNumber=").append(this.seasonNumber).append(", seasonTitle=").append(this.seasonTitle).append(", episodeNumber=").append(this.episodeNumber).append(", startTimeUtcSec=").append((new Date(this.startTimeUtcMillis)).toString()).append(", endTimeUtcSec=").append((new Date(this.endTimeUtcMillis)).toString()).append(", videoWidth=").append(this.videoWidth).append(", videoHeight=").append(this.videoHeight).append(", contentRatings=");
        TvContentRating[] ratings = this.contentRatings;
        int constantValue = ProgramConstants.value;
        String flattenRatings;
        // Both a null and an empty ratings array end up printed as "null".
        if (ratings != null && ratings.length != 0) {
            int count = ratings.length;
            String[] flattened = new String[count];

            int index;
            for (index = 0; index < ratings.length; ++index) {
                flattened[index] = ratings[index].flattenToString();
            }

            String[] ratingStrings = flattened;
            int length = ratingStrings.length;
            // A single rating is printed as it is. Two or more go through a TreeSet, which sorts
            // them and drops duplicates, so ["b", "a", "b"] is printed as "a,b".
            if (length == 1) {
                flattenRatings = ratingStrings[0];
            } else {
                Set col;
                if (length == 0) {
                    col = Collections.EMPTY_SET;
                } else if (length == 1) {
                    col = Collections.singleton(ratingStrings[0]);
                } else {
                    col = new TreeSet<>();
                    Collections.addAll(col, ratingStrings);
                }

                flattenRatings = TextUtils.join(",", col);
            }
        } else {
            flattenRatings = null;
        }

        stringBuilder.append(flattenRatings).append(", posterArtUri=").append(this.posterArtUri).append(", thumbnailUri=").append(this.thumbnailUri).append(", canonicalGenres=").append(Arrays.toString(this.canonicalGenres)).append(", recordingProhibited=").append(this.recordingProhibited).append("}");
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order below is the parcel layout. A reader has to read the fields in exactly
        // this order, so adding or moving a field means changing both sides.
        dest.writeLong(this.databaseId);
        dest.writeString(this.packageName);
        dest.writeLong(this.channelId);
        dest.writeString(this.title);
        dest.writeString(this.seriesId);
        dest.writeString(this.episodeTitle);
        dest.writeString(this.seasonNumber);
        dest.writeString(this.seasonTitle);
        dest.writeString(this.episodeNumber);
        dest.writeLong(this.startTimeUtcMillis);
        dest.writeLong(this.endTimeUtcMillis);
        dest.writeString(this.shortDescription);
        dest.writeString(this.longDescription);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeList(this.extraList);
        dest.writeString(this.posterArtUri);
        dest.writeString(this.thumbnailUri);
        dest.writeIntArray(this.canonicalGenres);
        // A null array and an empty array both write a count of 0, so the parcel cannot tell them
        // apart.
        dest.writeInt(this.contentRatings == null ? 0 : this.contentRatings.length);
        TvContentRating[] ratings = this.contentRatings;
        if (ratings != null) {
            int count = ratings.length;

            for (int index = 0; index < count; ++index) {
                TvContentRating tvContentRating = ratings[index];
                dest.writeString(tvContentRating.flattenToString());
            }
        }

        // The boolean is stored as a byte: 1 for true, 0 for false.
        dest.writeByte(this.recordingProhibited ? (byte) 1 : (byte) 0);
    }

    public static final class CriticScore implements Serializable, Parcelable {
        public final String name;
        public final String score;
        public final String source;
        public static final Parcelable.Creator<CriticScore> CREATOR;

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // The strings are written as name, score, source, and CriticScoreCreator has to read
            // them back in the same order.
            dest.writeString(this.name);
            dest.writeString(this.score);
            dest.writeString(this.source);
        }

        static {
            CREATOR = new CriticScoreCreator();
        }

        public CriticScore(String name, String score, String source) {
            this.name = name;
            this.score = score;
            this.source = source;
        }
    }
}
