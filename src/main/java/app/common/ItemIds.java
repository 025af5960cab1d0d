package app.common;

/**
 * Helpers for enum values stored as ints: value n stands for the constant of ordinal n - 1, and 0
 * stands for null.
 */
public final class ItemIds {
	private ItemIds() {
	}

	/** Returns the values of an enum of n constants, 1 to n. */
	public static int[] values(int n) {
		int[] values = new int[n];
		for (int i = 0; i < n; i++) {
			values[i] = i + 1;
		}
		return values;
	}

	public static int ordinal(int value) {
		return value - 1;
	}

	public static boolean matches(int value, int other) {
		return value == other;
	}
}
