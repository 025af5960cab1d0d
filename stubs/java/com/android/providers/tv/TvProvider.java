/*
 * Stand-in for the system TV provider (authority "android.media.tv"), which Robolectric does not have.
 * It keeps TvContract channels and preview programs in its own SQLite tables and answers queries, inserts,
 * updates and deletes on content://android.media.tv/channel[/id] and /preview_program[/id]
 * (with the "channel" query parameter). Like the real provider it answers a projection column that the
 * table lacks with NULL, and notifies observers of every change.
 */
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TvProvider extends ContentProvider {
	public static final String AUTHORITY = "android.media.tv";

	private static final String CHANNELS = "channels";
	private static final String PROGRAMS = "preview_programs";
	private static final String[] CHANNEL_COLUMNS = {"package_name TEXT", "input_id TEXT", "type TEXT",
			"display_name TEXT", "description TEXT", "browsable INTEGER DEFAULT 1", "searchable INTEGER DEFAULT 1",
			"app_link_text TEXT", "app_link_intent_uri TEXT", "app_link_icon_uri TEXT",
			"app_link_poster_art_uri TEXT", "internal_provider_id TEXT"};
	private static final String[] PROGRAM_COLUMNS = {"package_name TEXT", "channel_id INTEGER", "title TEXT",
			"searchable INTEGER DEFAULT 1", "browsable INTEGER DEFAULT 1", "weight INTEGER", "poster_art_uri TEXT",
			"poster_art_aspect_ratio INTEGER", "intent_uri TEXT", "video_width INTEGER", "video_height INTEGER",
			"short_description TEXT", "long_description TEXT", "review_rating TEXT", "review_rating_style INTEGER",
			"type INTEGER", "availability INTEGER", "release_date TEXT", "duration_millis INTEGER", "author TEXT",
			"canonical_genre TEXT", "internal_provider_id TEXT"};

	private static final int CHANNEL_DIR = 1;
	private static final int CHANNEL_ITEM = 2;
	private static final int PROGRAM_DIR = 3;
	private static final int PROGRAM_ITEM = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "channel", CHANNEL_DIR);
		MATCHER.addURI(AUTHORITY, "channel/#", CHANNEL_ITEM);
		MATCHER.addURI(AUTHORITY, "preview_program", PROGRAM_DIR);
		MATCHER.addURI(AUTHORITY, "preview_program/#", PROGRAM_ITEM);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The null name gives an in-memory database, so all channels and programs are lost when
		// the provider is created again, unlike the system provider, which keeps them in a
		// database file.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(createTable(CHANNELS, CHANNEL_COLUMNS));
				db.execSQL(createTable(PROGRAMS, PROGRAM_COLUMNS));
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String createTable(String table, String[] columns) {
		return "CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(", ", columns) + ")";
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
			case CHANNEL_DIR:
			case CHANNEL_ITEM:
				return CHANNELS;
			case PROGRAM_DIR:
			case PROGRAM_ITEM:
				return PROGRAMS;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The selection of the call, narrowed to the row of an item URI or the channel of a program list. */
	private static String where(Uri uri, String selection, List<String> args) {
		List<String> parts = new ArrayList<>();
		if (!TextUtils.isEmpty(selection)) {
			parts.add("(" + selection + ")");
		}
		int match = MATCHER.match(uri);
		if (match == CHANNEL_ITEM || match == PROGRAM_ITEM) {
			parts.add("_id=?");
			args.add(uri.getLastPathSegment());
		} else if (match == PROGRAM_DIR && uri.getQueryParameter("channel") != null) {
			parts.add("channel_id=?");
			args.add(uri.getQueryParameter("channel"));
		}
		return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
	}

	private static List<String> args(String[] selectionArgs) {
		return selectionArgs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(selectionArgs));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = null;
		if (projection != null) {
			List<String> known;
			try (Cursor empty = db.query(table, null, null, null, null, null, null, "0")) {
				known = Arrays.asList(empty.getColumnNames());
			}
			columns = new String[projection.length];
			for (int i = 0; i < projection.length; i++) {
				columns[i] = known.contains(projection[i]) ? projection[i] : "NULL AS " + projection[i];
			}
		}
		List<String> args = args(selectionArgs);
		String where = where(uri, selection, args);
		Cursor cursor = db.query(table, columns, where, args.toArray(new String[0]), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Type suffixes here are the table names ("channels", "preview_programs"), unlike the
		// TvContract types the system provider returns, which end in "channel" and
		// "preview_program".
		return "vnd.android.cursor." + (uri.getPathSegments().size() > 1 ? "item/" : "dir/") + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Values are stored as given, with no permission or ownership check; the system provider
		// instead sets package_name to the calling package and limits writes to the caller's own
		// rows.
		long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
		Uri row = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = args(selectionArgs);
		int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection, args), args.toArray(new String[0]));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = args(selectionArgs);
		int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection, args), args.toArray(new String[0]));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
