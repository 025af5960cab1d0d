/*
 * Adapter for the apps_list RecyclerView of an AppsDialogActivity. It keeps its own copy of the
 * app list and binds each entry to a banner, or to an icon plus label. It links focus between
 * neighbours through generated negative view ids and fades the list in on the first attach.
 * Listener objects are created once and shared by all items, and the long-press listener and
 * hideActionsPanel share the actionsPanel field.
 */
package app.list;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import app.apps.AppsManager;
import app.common.ItemIds;
import app.launcher.listeners.FocusAnimationListener;
import app.launcher.listeners.HoverExitListener;
import drawables.DrawableUtils;

import com.torrilio.launcher.AppsDialogActivity;
import com.torrilio.launcher.R;

import java.util.ArrayList;

public final class AppsListAdapter extends RecyclerView.Adapter {

    /**
     * Holds ApplicationInfo entries. In startup mode index 0 is a placeholder, so adapter
     * positions always equal indices here.
     */
    public final ArrayList apps;
    public final AppsDialogActivity activity;
    public final boolean isStartupMode;
    public final FocusAnimationListener focusListener = new FocusAnimationListener(1);
    public final AppActionClickListener clickListener = new AppActionClickListener(this, 0);
    public final ActionsPanelLongClickListener longClickListener = new ActionsPanelLongClickListener(this);
    public final AppActionClickListener actionsClickListener = new AppActionClickListener(this, 1);
    public final FocusHideListener focusChangeListener = new FocusHideListener(2, this);
    public final int mode;
    /**
     * Collects attached holders until the fade-in runs, then is set to null for good.
     */
    public ArrayList<AppViewHolder> viewHolders = new ArrayList<>();
    public View actionsPanel = null;

    public AppsListAdapter(AppsDialogActivity parent, ArrayList list, int i) {
        this.activity = parent;
        // The entries are copied into a new list, so later additions to or removals from the
        // caller's list do not reach the adapter.
        this.apps = new ArrayList(list.size());
        this.mode = i;
        this.apps.addAll(list);
        this.isStartupMode = ItemIds.matches(this.mode, 3);
        // Startup mode prepends an entry with package name CANCEL_STARTUP_APP, which shifts every
        // app down by one position: the caller's item k appears at position k + 1.
        if (this.isStartupMode) {
            ApplicationInfo cancelStartupInfo = new ApplicationInfo();
            cancelStartupInfo.packageName = "CANCEL_STARTUP_APP";
            this.apps.add(0, cancelStartupInfo);
        }
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        ApplicationInfo info = (ApplicationInfo) this.apps.get(i);
        appViewHolder.itemView.setTag(R.id.app_label, i);
        // Ids are -(i + 1000000): for i = 3 the id is -1000003, right goes to -1000004 and left to
        // -1000002. The last item's right and the first item's left point at the item itself, so
        // focus stops at the ends.
        appViewHolder.itemView.setId(-(i + 1000000));
        appViewHolder.itemView.setNextFocusRightId(i == (this.apps.size() - 1) ? -(i + 1000000) : -(i + 1000001));
        appViewHolder.itemView.setNextFocusLeftId(i == 0 ? -(1000000 + i) : -(i + 999999));
        // Defaults to banner only. Both views are reset on every bind because holders are recycled
        // between positions.
        appViewHolder.bannerView.setVisibility(View.VISIBLE);
        appViewHolder.iconLayout.setVisibility(View.GONE);
        if (i == 0 && this.isStartupMode) {
            Bitmap clearStartupBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.disabling_autorun_1);
            Resources resources = this.activity.getResources();
            RoundedBitmapDrawable clearStartupDrawable = RoundedBitmapDrawableFactory.create(resources, clearStartupBitmap);
            clearStartupDrawable.setCornerRadius(BannerBuildTask.CORNER_RADIUS);
            appViewHolder.bannerView.setTag(R.id.app_banner, null);
            appViewHolder.bannerView.setImageDrawable(clearStartupDrawable);
        } else {
            Bitmap banner = AppsManager.getAppImage(info, "banner");
            if (banner != null) {
                Resources resources = this.activity.getResources();
                RoundedBitmapDrawable bannerDrawable = RoundedBitmapDrawableFactory.create(resources, banner);
                bannerDrawable.setCornerRadius(BannerBuildTask.CORNER_RADIUS);
                appViewHolder.bannerView.setTag(R.id.app_banner, null);
                appViewHolder.bannerView.setImageDrawable(bannerDrawable);
            } else {
                // With no cached banner, the icon is shown and a BannerBuildTask made from it is
                // queued on DrawableUtils.executor with the banner view as its target.
                appViewHolder.bannerView.setVisibility(View.VISIBLE);
                appViewHolder.iconLayout.setVisibility(View.VISIBLE);
                Bitmap icon = AppsManager.getAppImage(info, "icon");
                if (icon != null) {
                    appViewHolder.iconView.setImageBitmap(icon);
                    DrawableUtils.executor.execute(new BannerBuildTask(this, icon, appViewHolder.bannerView, 4));
                } else {
                    Log.e("AppsListAdapter", "APP ICON NOT FOUND IN CACHE! package: " + info.packageName);
                }
            }
        }

        TextView labelView = appViewHolder.labelView;
        if (i == 0 && this.isStartupMode) {
            labelView.setText(R.string.clear_startup_app);
        } else {
            String packageName = info.packageName;
            // The label comes from the appLabels map of AppsManager.currentInstance. If get()
            // returns null, the label is set to null.
            var instance = AppsManager.currentInstance;
            labelView.setText(instance.get() == null ? null : (CharSequence) ((AppsManager) instance.get()).appLabels.get(packageName));
        }
        // Position 0 takes focus only while no item of the grid holds it, so rebinding it while
        // scrolling back up does not pull focus away.
        if (i == 0 && ((RecyclerView) this.activity.findViewById(R.id.apps_list)).getFocusedChild() == null) {
            appViewHolder.itemView.requestFocus();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.apps_list_item_all, recyclerView, false);
        // Long press, and with it the actions panel, is enabled only when mode matches 2, the same
        // test AppActionClickListener uses to launch apps.
        if (ItemIds.matches(this.mode, 2)) {
            view.setOnLongClickListener(longClickListener);
        }

        view.setOnClickListener(clickListener);
        // Each view gets its own HoverExitListener, while the click and focus listeners are shared
        // by all items.
        view.setOnHoverListener(new HoverExitListener(1, this));
        view.setOnFocusChangeListener(focusListener);
        return new AppViewHolder(view);
    }

    /**
     * Fades the list in once, when the first holder attaches (the other visible holders attach in
     * the same layout pass), then sets the field to null.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        var o = (AppViewHolder) holder;

        // the fade-in of the list has already run
        if (this.viewHolders == null) {
            return;
        }

        this.viewHolders.add(o);
        int vhSize = this.viewHolders.size();
        int appsSize = this.apps.size();
        // The first attach makes vhSize 1, so the fade starts then: the RecyclerView parent
        // animates to alpha 1 over 100 ms.
        if (vhSize == 1 || vhSize == appsSize) {
            if (this.viewHolders.size() > 0) {
                ((RecyclerView) this.viewHolders.get(0).itemView.getParent()).animate().alpha(1).setDuration(100).start();
                this.viewHolders.clear();
            }
            this.viewHolders = null;
        }
    }

    /**
     * Hides and disconnects the panel set up on long press. When no panel is open, including on a
     * second call, it returns at once.
     */
    public final void hideActionsPanel() {
        var panel = this.actionsPanel;
        if (panel == null) {
            return;
        }

        this.actionsPanel = null;
        // 8 is View.GONE. Alpha drops to 0 so the next long press fades in from transparent.
        panel.setVisibility(0x00000008);
        panel.setAlpha(0);
        panel.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.focusChangeListener);
        panel.findViewById(R.id.info).setOnClickListener(null);
        panel.findViewById(R.id.delete).setOnClickListener(null);

    }
}
