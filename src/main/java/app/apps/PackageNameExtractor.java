/*
 * Maps a ResolveInfo to its application's package name; loadApps sorts by this key.
 */
package app.apps;

import android.content.pm.ResolveInfo;

import java.util.function.Function;

public final class PackageNameExtractor implements Function {
    @Override
    public final Object apply(Object t) {
        return ((ResolveInfo) t).activityInfo.applicationInfo.packageName;
    }
}
