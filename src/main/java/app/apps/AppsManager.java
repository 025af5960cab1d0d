/*
 * Finds the launchable apps through the package manager, caches their icon and banner bitmaps in a
 * disk cache, and keeps a user app list and a per-app order in NativeMethods storage. Building a
 * manager publishes it in currentInstance, which the static getters read, so getAllApps returns an
 * empty list and getAppImage returns null until one exists. loadApps fills appInfoByPackage and
 * appLabels and writes images through cacheBanner and cacheIcon into cacheImage. While the
 * "new_apps" preference is false, loadApps also gives orders to the stored user apps. getUserApps,
 * sortByOrder and saveUserAppOrder share the "user_apps" and "app_order_" keys. launchApp starts
 * an app, or opens ParentalAuthDialogActivity instead for a blocked package.
 */
package app.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;

import app.launcher.HomeScreenReceiver;

import cacheio.CacheEditor;

import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.ParentalAuthDialogActivity;

import diskcache.CacheEntry;
import diskcache.CacheOutputStream;
import diskcache.CacheSnapshot;
import diskcache.DiskCache;

import drawables.DrawableUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import monitor.ForegroundAppMonitor;

import app.util.PrefsHelper;

public final class AppsManager {
    /**
     * Holds the most recently built manager; each constructor call replaces it, and the static
     * methods use whatever it holds when they are called.
     */
    public static final AtomicReference currentInstance = new AtomicReference<>();
    public HomeScreenReceiver delegate;
    public AppsListener listener;
    public final Context context;
    public final DiskCache imageCache;
    /**
     * Maps package name to ApplicationInfo for every app loadApps kept; getAllApps and getUserApps
     * read from it.
     */
    public final HashMap appInfoByPackage = new HashMap();
    /**
     * Maps package name to the label loaded in loadApps.
     */
    public final HashMap appLabels = new HashMap();
    public final PackageManager packageManager;
    /**
     * Set at the end of loadApps, so later calls skip the whole query and caching pass.
     */
    public boolean loaded = false;

    public AppsManager(Context context) {
        DiskCache cache;
        try {
            // DiskCache.open uses the app's cache directory; an IOException is logged and
            // imageCache stays null.
            cache = DiskCache.open(context.getCacheDir());
        } catch (IOException e) {
            Log.e("AppsManager", "createImagesCacheInstance()", e);
            cache = null;
        }
        this.imageCache = cache;
        this.context = context;
        this.packageManager = context.getPackageManager();
        currentInstance.set(this);
    }

    /**
     * Returns a new list of the map's values, so callers can change the list without changing the
     * map; the order follows HashMap iteration, not any stored order.
     */
    public static ArrayList getAllApps() {
        AtomicReference atomicReference = currentInstance;
        atomicReference.get();
        if (atomicReference.get() == null) {
            return new ArrayList();
        }
        AppsManager appsManager = (AppsManager) atomicReference.get();
        appsManager.getClass();
        return new ArrayList(appsManager.appInfoByPackage.values());
    }

    /**
     * Reads the key "app_order_" plus the package name and parses the first stored string. Missing
     * or empty data gives -1, which loadApps uses to find apps with no order. A non-numeric value
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int getAppOrder(String packageName) {
        StringBuilder sb = new StringBuilder("app_order_");
        sb.append(packageName);
        String[] data = NativeMethods.getData(sb.toString());
        if (data == null || data.length <= 0) {
            return -1;
        }
        return Integer.parseInt(data[0]);
    }

    public static Bitmap getAppImage(ApplicationInfo applicationInfo, String type) {
        AtomicReference atomicReference = currentInstance;
        Object obj = atomicReference.get();
        Bitmap bitmap = null;
        if (obj == null) {
            return null;
        }
        AppsManager appsManager = (AppsManager) atomicReference.get();
        appsManager.getClass();
        boolean isBanner = type.equals("banner");
        // A "banner" request for an app whose banner field is 0 returns null without touching the
        // cache; any other type always goes on to the lookup.
        if (!isBanner || applicationInfo.banner != 0) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(applicationInfo.packageName);
                sb.append("_");
                sb.append(type);
                // The cache key is package, underscore, type. For example, "com.example.tv" with
                // type "icon" gives "com.example.tv_icon". On a miss, every type other than
                // "banner" rebuilds the icon.
                // Without a cache (it failed to open) every request is a miss.
                CacheSnapshot snapshot = appsManager.imageCache == null ? null : appsManager.imageCache.get(sb.toString());
                if (snapshot != null) {
                    // Only stream 0 of the snapshot is decoded, and the snapshot is closed
                    // afterwards.
                    bitmap = BitmapFactory.decodeStream(snapshot.streams[0]);
                    snapshot.close();
                } else if (isBanner) {
                    // cacheBanner and cacheIcon also write the new image to the cache, so a later
                    // call can hit.
                    bitmap = appsManager.cacheBanner(applicationInfo);
                } else {
                    bitmap = appsManager.cacheIcon(applicationInfo);
                }
            } catch (IOException e) {
                // unreadable cache entry: no image
            }
        }
        return bitmap;
    }

    /**
     * Collects packages that hold the TV EPG write permission, skips system apps and any package
     * named in a newline-separated system setting, and returns the package names that remain.
     */
    public static String[] getRecommendationPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packagesHoldingPermissions = packageManager.getPackagesHoldingPermissions(new String[]{"com.android.providers.tv.permission.WRITE_EPG_DATA"}, 0);
        ArrayList arrayList = new ArrayList();
        for (PackageInfo packageInfo : packagesHoldingPermissions) {
            int flags = packageInfo.applicationInfo.flags;
            // system apps are skipped
            if ((flags & 1) == 0) {
                arrayList.add(packageInfo);
            }
        }
        String banList = Settings.System.getString(context.getContentResolver(), "ugoos_recommendations_ban");
        ArrayList arrayList2 = new ArrayList();
        if (banList != null) {
            // Entries are compared exactly, so a name with spaces around it never matches.
            arrayList2.addAll(Arrays.asList(banList.split("\n")));
        }
        ArrayList arrayList3 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) it.next();
            if (!arrayList2.contains(packageInfo.applicationInfo.packageName)) {
                arrayList3.add(packageInfo.applicationInfo.packageName);
            }
        }
        return (String[]) arrayList3.toArray(new String[arrayList3.size()]);
    }

    /**
     * Stores the order as a decimal string under the key that getAppOrder reads.
     */
    public static void setAppOrder(String packageName, int order) {
        StringBuilder sb = new StringBuilder("app_order_");
        sb.append(packageName);
        NativeMethods.putData(sb.toString(), String.valueOf(order));
    }

    /**
     * Rewrites both stores from list positions: each app's order becomes its index, and
     * "user_apps" becomes the package names joined by ";". For [a, b] the orders are 0 and 1 and
     * "user_apps" is "a;b", which getUserApps splits again.
     */
    public static void saveUserAppOrder(ArrayList arrayList) {
        String[] packageNames = new String[arrayList.size()];
        int i = 0;
        while (i < arrayList.size()) {
            packageNames[i] = ((ApplicationInfo) arrayList.get(i)).packageName;
            setAppOrder(packageNames[i], i);
            i++;
        }
        String joined = String.join(";", packageNames);
        NativeMethods.putData("user_apps", joined);
    }

    /**
     * Sorts in place by stored order. Each order is read once into a map, so the comparator never
     * calls storage and every listed package has an entry. List.sort is stable, so equal orders,
     * such as several -1 values, keep their input order and sort ahead of all non-negative orders.
     */
    public static void sortByOrder(ArrayList arrayList) {
        HashMap map = new HashMap(arrayList.size());
        for (int i = 0; i < arrayList.size(); i++) {
            ApplicationInfo applicationInfo = (ApplicationInfo) arrayList.get(i);
            int appOrder = getAppOrder(applicationInfo.packageName);
            // The list index is added to this order, so several such apps keep their current
            // relative order; at indexes 2 and 5 they get 77779 and 77782.
            if (appOrder == 77777) {
                appOrder += i;
            }
            map.put(applicationInfo.packageName, Integer.valueOf(appOrder));
        }
        arrayList.sort(Comparator.comparingInt(new AppOrderComparator(map)));
    }

    /**
     * A blocked package opens ParentalAuthDialogActivity for a result, with the package name as
     * "data", but only while ForegroundAppMonitor.isForeground() is false. Otherwise the leanback
     * launch intent is tried first, then the regular launcher intent, and nothing happens if
     * neither exists.
     */
    public static void launchApp(Activity activity, ApplicationInfo applicationInfo) {
        if (ForegroundAppMonitor.isBlockedPackage(applicationInfo.packageName) && !ForegroundAppMonitor.isForeground()) {
            String str = applicationInfo.packageName;
            Intent intent = new Intent(activity, (Class<?>) ParentalAuthDialogActivity.class);
            intent.putExtra("action", -111223);
            intent.putExtra("data", str);
            activity.startActivityForResult(intent, 773377);
            return;
        }
        Intent launchIntent = activity.getPackageManager().getLeanbackLaunchIntentForPackage(applicationInfo.packageName);
        if (launchIntent == null) {
            launchIntent = activity.getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName);
        }
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        }
    }

    /**
     * Stores the banner under "<package>_banner", the key getAppImage builds. It returns null when
     * the app has no banner drawable or when any exception occurs, which is logged.
     */
    public final Bitmap cacheBanner(ApplicationInfo applicationInfo) {
        String str = applicationInfo.packageName;
        try {
            Drawable applicationBanner = this.packageManager.getApplicationBanner(applicationInfo);
            if (applicationBanner != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(applicationInfo.packageName);
                sb.append("_banner");
                return cacheImage(sb.toString(), applicationBanner);
            }
        } catch (Exception e) {
            Log.e("AppsManager", "saveAppImagesToCache() " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Any failure, including getApplicationIcon not finding the package, is logged and gives null.
     */
    public final Bitmap cacheIcon(ApplicationInfo applicationInfo) {
        String str = applicationInfo.packageName;
        try {
            Drawable applicationIcon = this.packageManager.getApplicationIcon(applicationInfo);
            StringBuilder sb = new StringBuilder();
            sb.append(applicationInfo.packageName);
            sb.append("_icon");
            return cacheImage(sb.toString(), applicationIcon);
        } catch (Exception e) {
            Log.e("AppsManager", "saveAppImagesToCache() " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Opens an editor for the key before the bitmap is built, so a failed edit skips the
     * conversion. The bitmap is then written as a PNG at quality 100 and committed. Returns null
     * when the editor can't be opened, or when compression fails, in which case the edit is
     * aborted.
     */
    public final Bitmap cacheImage(String key, Drawable drawable) {
        CacheEditor editor;
        CacheOutputStream outputStream;
        try {
            editor = this.imageCache.edit(key);
            outputStream = editor.newOutputStream();
        } catch (IOException e) {
            Log.e("AppsManager", "saveAppImagesToCache()", e);
            return null;
        }
        Bitmap bitmap = DrawableUtils.toBitmap(drawable);
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        try {
            if (compressed) {
                // When the editor reports errors, the edit is completed as failed and its entry
                // key is removed from the cache; the bitmap is still returned.
                if (editor.hasErrors) {
                    DiskCache.completeEdit((DiskCache) editor.cache, editor, false);
                    ((DiskCache) editor.cache).remove(((CacheEntry) editor.entry).key);
                } else {
                    DiskCache.completeEdit((DiskCache) editor.cache, editor, true);
                }
                return bitmap;
            }
            editor.abort();
        } catch (IOException e) {
            // commit failed: image is not cached, but a compressed bitmap is still returned
            if (compressed) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Reads "user_apps" as ";"-separated package names and keeps those found in appInfoByPackage,
     * so the result is empty before loadApps has run. A duplicated name appears twice. Without
     * sort, the list keeps the stored sequence.
     */
    public final ArrayList getUserApps(boolean sort) {
        String[] storedPackages;
        ArrayList arrayList = new ArrayList();
        String[] data = NativeMethods.getData("user_apps");
        if (data == null || data.length == 0) {
            storedPackages = new String[0];
        } else {
            storedPackages = data[0].split(";");
        }
        for (String str : storedPackages) {
            if (this.appInfoByPackage.containsKey(str)) {
                arrayList.add((ApplicationInfo) this.appInfoByPackage.get(str));
            }
        }
        if (sort) {
            sortByOrder(arrayList);
        }
        return arrayList;
    }

    /**
     * Runs only once per manager. It queries MAIN activities in the LEANBACK_LAUNCHER category,
     * then adds MAIN/LAUNCHER activities for packages not already found. It sorts the activities
     * by package name, drops one package excluded by name, and records each app and caches its
     * images. An app with several matching activities is processed once per activity, and the
     * later ones overwrite its map entries.
     */
    public final void loadApps() {
        if (!this.loaded) {
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LEANBACK_LAUNCHER");
            for (ResolveInfo resolveInfo : this.context.getPackageManager().queryIntentActivities(intent, 0)) {
                arrayList2.add(resolveInfo);
                arrayList.add(resolveInfo.activityInfo.applicationInfo.packageName);
            }
            Intent launcherIntent = new Intent("android.intent.action.MAIN");
            launcherIntent.addCategory("android.intent.category.LAUNCHER");
            // A package found through leanback keeps only its leanback entries, because the name
            // check uses the list built in the first loop.
            for (ResolveInfo launcherInfo : this.context.getPackageManager().queryIntentActivities(launcherIntent, 0)) {
                if (!arrayList.contains(launcherInfo.activityInfo.applicationInfo.packageName)) {
                    arrayList2.add(launcherInfo);
                }
            }
            arrayList2.sort(Comparator.comparing(new PackageNameExtractor()));
            if (arrayList2.isEmpty()) {
                Log.e("AppsManager", "NO APPS!");
            }
            ArrayList arrayList3 = new ArrayList(arrayList2.size());
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                ResolveInfo info = (ResolveInfo) it.next();
                if (!info.activityInfo.applicationInfo.packageName.equals("com.torrilio.launcher")) {
                    arrayList3.add(info.activityInfo.applicationInfo);
                }
            }
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                ApplicationInfo applicationInfo = (ApplicationInfo) it2.next();
                int banner = applicationInfo.banner;
                this.appInfoByPackage.put(applicationInfo.packageName, applicationInfo);
                this.appLabels.put(applicationInfo.packageName, applicationInfo.loadLabel(this.packageManager));
                // Banners are cached only for apps that declare one, and icons for every app, so
                // later getAppImage calls can read them from the cache.
                if (applicationInfo.banner != 0) {
                    cacheBanner(applicationInfo);
                }
                cacheIcon(applicationInfo);
            }
            // Runs only while the "new_apps" preference is false, and sets it to true at the end.
            if (!PrefsHelper.getBoolean("new_apps", false)) {
                ArrayList userApps = getUserApps(false);
                // Ends as the highest stored order among the user apps, or -1 if none of them has
                // one.
                int i = -1;
                Iterator it3 = userApps.iterator();
                while (it3.hasNext()) {
                    ApplicationInfo app = (ApplicationInfo) it3.next();
                    i = Math.max(i, getAppOrder(app.packageName));
                }
                // apps without a stored order go after the highest known one
                for (int position = 0; position < userApps.size(); position++) {
                    ApplicationInfo app = (ApplicationInfo) userApps.get(position);
                    if (getAppOrder(app.packageName) == -1) {
                        // If the highest order is 4, an unordered app at position 2 gets 4 + 2 + 1
                        // = 7; with no stored orders, positions 0, 1, 2 get 0, 1, 2.
                        setAppOrder(app.packageName, i + position + 1);
                    }
                }
                sortByOrder(userApps);
                // Renumbers every app 0 to n-1 by its sorted position, replacing the values set
                // above.
                saveUserAppOrder(userApps);
                PrefsHelper.putBoolean("new_apps", true);
            }
        }
        this.loaded = true;
    }
}
