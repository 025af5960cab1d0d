package app.tvchannels;

import android.database.Cursor;
import android.media.tv.TvContract;

/**
 * The id, owner and unique name of one TvContract channel row, as read by the stored-key
 * migration. The unique name is the app link intent URI, which PreviewChannel keys its order by.
 */
public final class TvChannel {

	/** Read by position in fromCursor. */
	public static final String[] PROJECTION = {
			TvContract.Channels._ID,
			TvContract.Channels.COLUMN_PACKAGE_NAME,
			TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
	};

	public final long id;
	public final String packageName;
	public final String uniqueName;

	public TvChannel(long id, String packageName, String uniqueName) {
		this.id = id;
		this.packageName = packageName;
		this.uniqueName = uniqueName;
	}

	public static TvChannel fromCursor(Cursor cursor) {
		return new TvChannel(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
	}
}
