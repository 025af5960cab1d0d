/*
 * Handles clicks in the app list. Action 0 serves item clicks, and any other action serves the
 * info and delete buttons of the actions panel. Both read the item's adapter position from the
 * app_label tag set when the item is bound, then act on the ApplicationInfo at that position in
 * adapter.apps.
 */
package app.list;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;

import app.apps.AppsManager;
import app.common.ItemIds;

import com.torrilio.launcher.NativeMethods;
import com.torrilio.launcher.R;
import com.torrilio.launcher.SettingsActivity;

public final class AppActionClickListener implements View.OnClickListener {

    public final AppsListAdapter adapter;
    public final int action;

    public AppActionClickListener(AppsListAdapter adapter, int i) {
        this.action = i;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0 -> {
                var adapter = this.adapter;

                int index = (Integer) v.getTag(R.id.app_label);
                if (adapter.isStartupMode) {
                    // In startup mode, position 0 is the placeholder entry: it stores an empty
                    // startup_package and sends null instead of an app.
                    if (index == 0) {
                        NativeMethods.putData("startup_package", "");
                        adapter.activity.sendStartupApp(null);
                    }
                    else
                        adapter.activity.sendStartupApp((ApplicationInfo) adapter.apps.get(index));
                } else if (ItemIds.matches(adapter.mode, 2)) { // start application
                    AppsManager.launchApp(adapter.activity, (ApplicationInfo) adapter.apps.get(index));
                } else { // select application
                    ApplicationInfo info = (ApplicationInfo) adapter.apps.get(index);
                    Intent intent = new Intent(adapter.activity, SettingsActivity.class);
                    intent.putExtra("packageName", info.packageName);
                    // -1 is Activity.RESULT_OK, and the chosen package goes back to the caller in
                    // the packageName extra.
                    adapter.activity.setResult(-1, intent);
                    adapter.activity.finish();
                }
            } default -> {
                var adapter = this.adapter;

                // The tag lives on the item view two levels above the button, so this line depends
                // on how the panel is nested in the item layout.
                int index = (Integer) ((View) v.getParent().getParent()).getTag(R.id.app_label);

                if (v.getId() == R.id.info) {
                    String packageName = ((ApplicationInfo) adapter.apps.get(index)).packageName;
                    Intent details = new Intent();
                    details.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    details.setData(Uri.fromParts("package", packageName, null));
                    adapter.activity.startActivity(details);
                } else {
                    String packageName = ((ApplicationInfo) adapter.apps.get(index)).packageName;
                    // Any button other than info is treated as delete and starts the system
                    // uninstall flow for the package.
                    Intent uninstall = new Intent("android.intent.action.DELETE",
                            Uri.fromParts("package", packageName, null));
                    adapter.activity.startActivity(uninstall);
                }
            }
        }
    }
}
