/*
 * Once the apps list has been laid out and its width is known, sets up a grid sized to that width
 * and fills it with installed applications. The list holds either all of them or all but the
 * packages named in a stored, semicolon-separated entry, as chosen by the showAll flag given at
 * construction. The listener unregisters itself on its first call, so the grid and adapter are
 * built once per registration.
 */
package app.launcher.listeners;

import android.content.pm.ApplicationInfo;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.apps.AppsManager;
import app.list.AppsListAdapter;

import com.torrilio.launcher.AppsDialogActivity;
import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class AppsGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final AppsDialogActivity activity;
    public final boolean showAll;

    public AppsGridLayoutListener(AppsDialogActivity activity, boolean showAll) {
        this.activity = activity;
        this.showAll = showAll;
    }

    @Override
    public final void onGlobalLayout() {
        AppsDialogActivity instance = activity;
        RecyclerView list = (RecyclerView)instance.findViewById(R.id.apps_list);
        ViewTreeObserver vto = list.getViewTreeObserver();
        // Removed first so that later layout passes, including the one the new adapter causes,
        // don't rebuild the layout manager and adapter again.
        vto.removeOnGlobalLayoutListener(this);
        // One column per 212 dp of measured width, rounded down; for example, 1920 px at density
        // 2.0 gives 1920 / 424 ≈ 4.5, so 4 columns.
        int spanCount = (int)Math.floor((double)(list.getMeasuredWidth() / (instance.getResources().getDisplayMetrics().density * (float)212)));
        list.setLayoutManager(new GridLayoutManager(instance, spanCount));
        ArrayList displayedApps;
        if (showAll) {
            displayedApps = AppsManager.getAllApps();
        } else {
            AtomicReference instanceRef = AppsManager.currentInstance;
            instanceRef.get();
            // When AppsManager.currentInstance holds null, the grid gets an empty list.
            if (instanceRef.get() == null) {
                displayedApps = new ArrayList();
            } else {
                ArrayList apps = AppsManager.getAllApps();
                // Packages in the stored "user_apps" entry are left out of the list
                String[] hidden = NativeMethods.getData("user_apps");
                // Only the first returned string is read and split on ';'. A null or empty result
                // hides nothing, and filtering keeps the order of getAllApps.
                List items = Arrays.asList(hidden != null && hidden.length != 0 ? hidden[0].split(";") : new String[0]);
                ArrayList filteredApps = new ArrayList(apps.size());
                Iterator it = apps.iterator();
                while (it.hasNext()) {
                    ApplicationInfo itemAi = (ApplicationInfo)it.next();
                    if (!items.contains(itemAi.packageName)) {
                        filteredApps.add(itemAi);
                    }
                }
                displayedApps = filteredApps;
            }
        }
        list.setAdapter(new AppsListAdapter(instance, displayedApps, instance.actionType));
    }
}
