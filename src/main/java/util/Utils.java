package util;

import android.view.View;

import java.util.Arrays;

public final class Utils {
	private Utils() {
	}

	/** Whether the raw screen point lies inside the view's bounds on screen. */
	public static boolean isInsideView(View view, int rawX, int rawY) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return rawX >= location[0] && rawX < location[0] + view.getWidth()
				&& rawY >= location[1] && rawY < location[1] + view.getHeight();
	}

	/** The first array followed by each of the others. */
	@SafeVarargs
	public static <T> T[] concatArrays(T[] first, T[]... rest) {
		int length = first.length;
		for (T[] array : rest) {
			length += array.length;
		}
		T[] result = Arrays.copyOf(first, length);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
}
