package app.sorting;

import app.update.AppVersion;

import java.util.Comparator;

/**
 * Orders update versions. Mode 1 puts the newest version code first, as the changelog lists them.
 */
public final class SortComparator implements Comparator<AppVersion> {

	public final int mode;

	public SortComparator(int mode) {
		this.mode = mode;
	}

	@Override
	public final int compare(AppVersion first, AppVersion second) {
		switch (mode) {
			case 1:
				return Integer.compare(second.versionCode, first.versionCode);
			default:
				throw new IllegalStateException("Unknown sort mode " + mode);
		}
	}
}
