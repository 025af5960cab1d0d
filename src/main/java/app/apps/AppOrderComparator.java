/*
 * Turns an ApplicationInfo into an int sort key by looking up its package name in a supplied map.
 */
package app.apps;

import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.function.ToIntFunction;

public final class AppOrderComparator implements ToIntFunction {
    public final HashMap orderMap;

    public AppOrderComparator(HashMap orderMap) {
        this.orderMap = orderMap;
    }

    @Override
    public final int applyAsInt(Object value) {
        String string = ((ApplicationInfo) value).packageName;
        // A package missing from the map unboxes null and throws NullPointerException.
        return ((Integer) this.orderMap.get(string)).intValue();
    }
}
