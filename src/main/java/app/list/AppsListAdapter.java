package app.list;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i0_2;
import androidx.recyclerview.widget.l1_2;

import app.apps.AppsManager;
import app.common.ItemIds;
import app.launcher.listeners.FocusAnimationListener;
import app.launcher.listeners.HoverExitListener;
import app.utils.DrawableUtils;

import com.torrilio.launcher.AppsDialogActivity;
import com.torrilio.launcher.R;

import java.util.ArrayList;

public final class AppsListAdapter extends i0_2 {

    /**
     * A copy of the input list, plus a cancel entry at index 0 in startup mode, which shifts every
     * app one position down.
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
    public ArrayList<AppViewHolder> viewHolders = new ArrayList<>();
    public View actionsPanel = null;

    public AppsListAdapter(AppsDialogActivity parent, ArrayList list, int i) {
        this.activity = parent;
        this.apps = new ArrayList(list.size());
        this.mode = i;
        this.apps.addAll(list);
        this.isStartupMode = ItemIds.matches(this.mode, 3);
        if (this.isStartupMode) {
            ApplicationInfo cancelStartupInfo = new ApplicationInfo();
            // This placeholder is recognised by its position, not its package name, in binding and
            // click handling.
            cancelStartupInfo.packageName = "CANCEL_STARTUP_APP";
            this.apps.add(0, cancelStartupInfo);
        }
    }

    @Override
    public int a() {
        return this.apps.size();
    }

    @Override
    public void e() {

    }

    @Override
    public void f(l1_2 holder, int i) {
        AppViewHolder apptViewHolder = (AppViewHolder) holder;
        ApplicationInfo info = (ApplicationInfo) this.apps.get(i);
        apptViewHolder.a.setTag(R.id.app_label, i);
        // Ids are negative and position-based, so position 3 gets -1000003. Right focus goes to
        // -1000004, and each end points to itself so focus cannot leave the row.
        apptViewHolder.a.setId(-(i + 1000000));
        apptViewHolder.a.setNextFocusRightId(i == (this.apps.size() - 1) ? -(i + 1000000) : -(i + 1000001));
        apptViewHolder.a.setNextFocusLeftId(i == 0 ? -(1000000 + i) : -(i + 999999));
        // Holders are recycled, so visibility is reset on every bind before the branches change
        // it.
        apptViewHolder.bannerView.setVisibility(View.VISIBLE);
        apptViewHolder.iconLayout.setVisibility(View.GONE);
        if (i == 0 && this.isStartupMode) {
            Bitmap res_clearStartupApp = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.disabling_autorun_1);
            Resources resources9 = this.activity.getResources();
            f0.f_2 res_clearStartupApp1 = new f0.e_2(resources9, res_clearStartupApp);
            res_clearStartupApp1.a();
            apptViewHolder.bannerView.setImageDrawable(res_clearStartupApp1);
        } else {
            Bitmap banner = AppsManager.getAppImage(info, "banner");
            if (banner != null) {
                Resources resources = this.activity.getResources();
                f0.f_2 bannerDrawable = new f0.e_2(resources, banner);
                bannerDrawable.a();
                apptViewHolder.bannerView.setImageDrawable(bannerDrawable);
            } else {
                apptViewHolder.bannerView.setVisibility(View.VISIBLE);
                apptViewHolder.iconLayout.setVisibility(View.VISIBLE);
                Bitmap icon = AppsManager.getAppImage(info, "icon");
                if (icon != null) {
                    apptViewHolder.iconView.setImageBitmap(icon);
                    // The icon and the banner view are handed to a background task.
                    DrawableUtils.executor.execute(new androidx.emoji2.text.k_2(this, icon, apptViewHolder.bannerView, 4));
                } else {
                    Log.e("AppsListAdapter", "APP ICON NOT FOUND IN CACHE! package: " + info.packageName);
                }
            }
        }

        TextView labelView = apptViewHolder.labelView;
        if (i == 0 && this.isStartupMode) {
            labelView.setText(R.string.clear_startup_app);
        } else {
            String packageName = info.packageName;
            var instance = AppsManager.currentInstance;
            // The label is null when no AppsManager instance is present.
            labelView.setText(instance.get() == null ? null : (CharSequence) ((AppsManager) instance.get()).appLabels.get(packageName));
        }
        // Position 0 requests focus every time it is bound, not only the first time.
        if (i == 0) {
            apptViewHolder.a.requestFocus();
        }
    }

    @Override
    public l1_2 g(RecyclerView recyclerView, int i) {
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.apps_list_item_all, recyclerView, false);
        if (ItemIds.matches(this.mode, 2)) {
            view.setOnLongClickListener(longClickListener);
        }

        view.setOnClickListener(clickListener);
        view.setOnHoverListener(new HoverExitListener(1, this));
        view.setOnFocusChangeListener(focusListener);
        return new AppViewHolder(view);
    }

    /**
     * Collects attached holders until there is one per app, then fades the list in once and sets
     * the field to null. If fewer items ever attach, the fade never runs.
     */
    @Override
    public void h(l1_2 holder) {
        var o = (AppViewHolder) holder;

        // the fade-in of the list has already run
        if (this.viewHolders == null) {
            return;
        }

        this.viewHolders.add(o);
        int vhSize = this.viewHolders.size();
        int appsSize = this.apps.size();
        if (vhSize == appsSize) {
            this.apps.size();
            if (this.viewHolders.size() > 0) {
                ((RecyclerView) this.viewHolders.get(0).a.getParent()).animate().alpha(1).setDuration(100).start();
                this.viewHolders.clear();
            }
            this.viewHolders = null;
        }
    }

    /**
     * Undoes the long-click setup. Clearing the field first makes repeated calls do nothing.
     */
    public final void hideActionsPanel() {
        var panel = this.actionsPanel;
        if (panel == null) {
            return;
        }

        this.actionsPanel = null;
        // 8 is View.GONE; alpha goes back to 0 so the next long press fades in from hidden.
        panel.setVisibility(0x00000008);
        panel.setAlpha(0);
        panel.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.focusChangeListener);
        panel.findViewById(R.id.info).setOnClickListener(null);
        panel.findViewById(R.id.delete).setOnClickListener(null);

    }
}
