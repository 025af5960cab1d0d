/*
 * Binds the home screen's row of installed apps, plus an optional trailing add button, into a
 * RecyclerView. The constructor reads display preferences once (icons or banners, banner size, add
 * button, settings visibility) and turns them into a layout resource and pixel widths.
 * onCreateViewHolder wires listeners shared by all items, and onBindViewHolder fills each item and
 * posts a DeferredRowAction that runs after the bind. setItemMargin spreads spare list width as
 * right margins. setBannerPosition and setLabelPosition rewrite constraints so the icon, move
 * image and label sit over or under the banner.
 */
package app.list;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import app.apps.AppsManager;
import app.common.ItemIds;
import app.launcher.listeners.FocusAnimationListener;
import app.launcher.listeners.KeyEventListener;
import app.prefs.PreferenceKeys;
import app.util.PrefsHelper;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import java.util.ArrayList;

import drawables.DrawableUtils;

public final class AppsRowAdapter extends RecyclerView.Adapter {
    /**
     * When true, every app item uses iconWidth and no banner image is loaded or built.
     */
    public final boolean useIcons;
    public final boolean useBannerBorder;
    public final LauncherActivity activity;
    public final float density;
    /**
     * Pixel widths of the list and of one item, recorded by setItemMargin; both stay -1 until it
     * first runs.
     */
    public int listWidth = -1;
    public int itemWidth = -1;
    public final AppsRowClickListener itemClickListener;
    public final FocusAnimationListener focusChangeListener;
    public final AppsRowFocusListener itemFocusListener;
    public final RowLongClickListener itemLongClickListener;
    public final int bannerWidth;
    public final int iconWidth;
    /**
     * ApplicationInfo entries in display order; bind position n maps straight to index n, and
     * position apps.size() is the add button.
     */
    public final ArrayList apps;
    public final boolean showAddButton;
    public final boolean hideSettings;
    public final int itemLayout;

    public AppsRowAdapter(final LauncherActivity activity, final ArrayList apps) {
        // Listeners are created once here, so every inflated item view gets the same instances.
        this.itemClickListener = new AppsRowClickListener(7, this);
        this.focusChangeListener = new FocusAnimationListener(2);
        this.itemFocusListener = new AppsRowFocusListener(2, this);
        this.itemLongClickListener = new RowLongClickListener(0, this);
        this.activity = activity;
        this.apps = apps;
        this.useIcons = PrefsHelper.getBoolean("use_icons", false);
        this.useBannerBorder = PrefsHelper.getBoolean("use_banner_border", false);
        // The density converts dp to pixels; for example, at density 2.0 index 1 gives 166 * 2.0 =
        // 332 px.
        this.density = this.activity.getResources().getDisplayMetrics().density;
        this.showAddButton = !PrefsHelper.getBoolean("hide_add_app_button", false);
        this.hideSettings = PrefsHelper.getBoolean("hide_settings", false);
        int itemLayout;
        if (this.useIcons) {
            itemLayout = R.layout.apps_list_item_icon;
        }
        else {
            // This index must map the same way as widthIndex below: 0 gives the xs layout
            // with 149dp, 1 the s layout with 166dp, 2 the default layout with 212dp. Any other
            // index throws.
            final int index = ItemIds.ordinal(PreferenceKeys.sizeValueOf(PrefsHelper.getString("banners_size", "SMALL")));
            if (index != 0) {
                if (index != 1) {
                    if (index != 2) {
                        throw new IncompatibleClassChangeError();
                    }
                    itemLayout = R.layout.apps_list_item;
                }
                else {
                    itemLayout = R.layout.apps_list_item_s;
                }
            }
            else {
                itemLayout = R.layout.apps_list_item_xs;
            }
        }
        this.itemLayout = itemLayout;
        int bannerWidth;
        final int widthIndex = ItemIds.ordinal(PreferenceKeys.sizeValueOf(PrefsHelper.getString("banners_size", "SMALL")));
        if (widthIndex != 0) {
            if (widthIndex != 1) {
                if (widthIndex != 2) {
                    throw new IncompatibleClassChangeError();
                }
                bannerWidth = 212;
            }
            else {
                bannerWidth = 166;
            }
        }
        else {
            bannerWidth = 149;
        }
        // For example, at density 1.5 index 0 gives (int)(149 * 1.5) = 223 px, and iconWidth below
        // is 150 px.
        this.bannerWidth = (int)(bannerWidth * this.density);
        this.iconWidth = (int)(this.density * 100.0f);
    }

    /**
     * Rewrites the constraints of child view n inside the banner's ConstraintLayout. With b true,
     * all four sides (left 1, right 2, top 3, bottom 4) attach to the same sides of app_banner, so
     * n lies over the banner. With b false, they attach to the parent (id 0). The set is cloned
     * from the current layout first, so other children keep their constraints.
     */
    public static void setBannerPosition(final AppsRowViewHolder holder, final int n, final boolean b) {
        final ConstraintSet set = new ConstraintSet();
        final View banner = holder.banner;
        set.clone((ConstraintLayout)banner.getParent());
        set.connect(n, 3, b ? R.id.app_banner : 0, 3);
        set.connect(n, 4, b ? R.id.app_banner : 0, 4);
        set.connect(n, 1, b ? R.id.app_banner : 0, 1);
        set.connect(n, 2, b ? R.id.app_banner : 0, 2);
        set.applyTo((ConstraintLayout)banner.getParent());
    }

    @Override
    public final int getItemCount() {
        // The add button takes one extra slot; for example, 5 apps give 6 items, or 5 when the
        // button is hidden.
        if (!this.showAddButton) {
            return this.apps.size();
        }
        return this.apps.size() + 1;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
        final AppsRowViewHolder holder = (AppsRowViewHolder)viewHolder;
        // Views are recycled, so the tag, id, panel visibility and right-focus target are reset on
        // every bind before a branch may set them again.
        holder.itemView.setTag(n);
        holder.itemView.findViewById(R.id.actions_panel).setVisibility(8);
        holder.itemView.setId(R.id.app_root_layout);
        holder.itemView.setNextFocusRightId(-1);
        // Add-button branch; it is reached only when showAddButton is set, since otherwise the
        // count equals apps.size().
        if (n >= this.apps.size()) {
            holder.banner.setVisibility(8);
            holder.iconLayout.setVisibility(0);
            holder.label.setVisibility(8);
            final ViewGroup.LayoutParams layoutParams = holder.iconLayout.getLayoutParams();
            // -2 is WRAP_CONTENT, so the icon layout takes its content height rather than a height
            // left over from an app item.
            layoutParams.height = -2;
            holder.iconLayout.setLayoutParams(layoutParams);
            holder.icon.setImageDrawable(this.activity.getDrawable(R.drawable.ic_baseline_add_96));
            final ViewGroup.LayoutParams bannerLayoutParams = holder.itemView.findViewById(R.id.banner_layout).getLayoutParams();
            bannerLayoutParams.width = this.iconWidth;
            holder.itemView.findViewById(R.id.banner_layout).setLayoutParams(bannerLayoutParams);
            final ViewGroup.LayoutParams itemLayoutParams = holder.itemView.getLayoutParams();
            itemLayoutParams.width = this.iconWidth;
            holder.itemView.setLayoutParams(itemLayoutParams);
            holder.itemView.setBackgroundResource(R.drawable.rounded_ripple);
            // The add button is last, so its right-focus target leads out of the row: to itself
            // under the home_aps_locking id when settings are hidden, otherwise to the settings
            // view.
            if (this.hideSettings) {
                holder.itemView.setId(R.id.home_aps_locking);
                holder.itemView.setNextFocusRightId(R.id.home_aps_locking);
            }
            else {
                holder.itemView.setNextFocusRightId(R.id.settings);
            }
            holder.itemView.post(new DeferredRowAction(this, holder, n, 0));
            // The add icon has no banner, so the icon layout and move image are pinned to the
            // parent.
            this.setBannerPosition(holder, R.id.app_icon_layout, false);
            this.setBannerPosition(holder, R.id.move_image_wrap, false);
        }
        else {
            // Without the add button, the last app takes the home_aps_locking id; its right-focus
            // target is set again below and is kept only when hideSettings is also on.
            if (!this.showAddButton && n == this.apps.size() - 1) {
                holder.itemView.setId(R.id.home_aps_locking);
                ((View)holder.itemView).setNextFocusRightId(R.id.home_aps_locking);
            }
            final View viewById = holder.itemView.findViewById(R.id.banner_layout);
            int n2;
            // The banner layout and the item both get the same width: the icon width or the banner
            // width.
            if (this.useIcons) {
                n2 = this.iconWidth;
            }
            else {
                n2 = this.bannerWidth;
            }
            int n3;
            if (this.useIcons) {
                n3 = this.iconWidth;
            }
            else {
                n3 = this.bannerWidth;
            }
            final ViewGroup.LayoutParams bannerLayoutParams = viewById.getLayoutParams();
            bannerLayoutParams.width = n2;
            viewById.setLayoutParams(bannerLayoutParams);
            final ViewGroup.LayoutParams itemLayoutParams = holder.itemView.getLayoutParams();
            itemLayoutParams.width = n3;
            holder.itemView.setLayoutParams(itemLayoutParams);
            if (!this.showAddButton && this.hideSettings && n == this.apps.size() - 1) {
                holder.itemView.setId(R.id.home_aps_locking);
                ((View)holder.itemView).setNextFocusRightId(R.id.home_aps_locking);
            }
            else {
                ((View)holder.itemView).setNextFocusRightId(-1);
            }
            holder.itemView.setBackgroundResource(0);
            holder.label.setVisibility(0);
            final ApplicationInfo applicationInfo = (ApplicationInfo)this.apps.get(n);
            holder.label.setText(applicationInfo.loadLabel(this.activity.getPackageManager()));
            boolean b;
            // b records whether a ready banner image was shown; while it stays false, the app icon
            // path runs instead.
            final boolean b2 = b = false;
            if (!this.useIcons) {
                // A null banner from AppsManager falls through to the icon path, which builds a
                // banner from the icon.
                final Bitmap appImage = AppsManager.getAppImage(applicationInfo, "banner");
                b = b2;
                if (appImage != null) {
                    holder.banner.setVisibility(0);
                    holder.iconLayout.setVisibility(8);
                    final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this.activity.getResources(), appImage);
                    roundedBitmapDrawable.setCornerRadius(BannerBuildTask.CORNER_RADIUS);
                    holder.banner.setTag(R.id.app_banner, null);
                    holder.banner.setImageDrawable(roundedBitmapDrawable);
                    this.setLabelPosition(holder, true);
                    this.setBannerPosition(holder, R.id.app_icon_layout, true);
                    this.setBannerPosition(holder, R.id.move_image_wrap, true);
                    b = true;
                }
            }
            if (!b) {
                holder.iconLayout.setVisibility(0);
                Resources resourcesForApplication = null;
                Drawable drawable;
                try {
                    resourcesForApplication = this.activity.getPackageManager().getResourcesForApplication(applicationInfo);
                    final int icon = applicationInfo.icon;
                    final DisplayMetrics displayMetrics = new DisplayMetrics();
                    this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int densityDpi;
                    // The icon is requested at no less than 480 dpi: a 320 dpi screen asks for
                    // 480, and a 640 dpi screen keeps 640.
                    if ((densityDpi = displayMetrics.densityDpi) <= 480) {
                        densityDpi = 480;
                    }
                    drawable = ResourcesCompat.getDrawableForDensity(resourcesForApplication, icon, densityDpi, null);
                }
                catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
                    drawable = null;
                }
                Drawable iconDrawable;
                if ((iconDrawable = drawable) == null) {
                    iconDrawable = this.activity.getDrawable(R.mipmap.ic_default_icon);
                }
                // If the package lookup failed, the default icon is shown and the bind goes on.
                holder.icon.setImageDrawable(iconDrawable);
                if (this.useIcons) {
                    holder.banner.setVisibility(8);
                    this.setLabelPosition(holder, false);
                    this.setBannerPosition(holder, R.id.app_icon_layout, false);
                    this.setBannerPosition(holder, R.id.move_image_wrap, false);
                }
                else {
                    holder.banner.setVisibility(0);
                    // With no ready banner, a BannerBuildTask on the DrawableUtils executor builds
                    // one from the icon into holder.banner instead of in the bind.
                    final BannerBuildTask imageLoadTask = new BannerBuildTask(this, iconDrawable, holder.banner, 5);
                    DrawableUtils.executor.execute((Runnable)imageLoadTask);
                    this.setLabelPosition(holder, true);
                    this.setBannerPosition(holder, R.id.app_icon_layout, true);
                    this.setBannerPosition(holder, R.id.move_image_wrap, true);
                }
            }
            // Mode 1 of DeferredRowAction is queued on the view, so it runs after this bind
            // returns.
            holder.itemView.post(new DeferredRowAction(this, holder, n, 1));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        // Every item inflates the one layout chosen in the constructor, so the view type n is not
        // used.
        final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayout, viewGroup, false);
        final AppsRowViewHolder viewHolder = new AppsRowViewHolder(inflate);
        inflate.setOnClickListener(this.itemClickListener);
        inflate.setOnLongClickListener(this.itemLongClickListener);
        final View viewById = inflate.findViewById(R.id.actions_panel);
        viewById.setOnFocusChangeListener(this.focusChangeListener);
        // The global focus listener sees focus moves anywhere in the view tree, not only inside
        // the panel.
        viewById.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusHideListener(0, viewById));
        // The delete and move buttons share one listener class, told apart by actions 0 and 1.
        viewById.findViewById(R.id.delete).setOnClickListener(new RowActionClickListener(this, 0));
        viewById.findViewById(R.id.move).setOnClickListener(new RowActionClickListener(this, 1));
        viewById.setOnHoverListener(new HoverHideListener(0));
        // Pressing down from any app item moves focus to the channels layout.
        inflate.setNextFocusDownId(R.id.channels_layout);
        inflate.setOnFocusChangeListener(this.itemFocusListener);
        inflate.setOnKeyListener(new KeyEventListener(1, this));
        return viewHolder;
    }

    /**
     * Reads the measured widths of the list and of this item, so it needs a laid-out view;
     * itemWidth must be non-zero, as it is a divisor below.
     */
    public final void setItemMargin(final AppsRowViewHolder holder, final int n) {
        final AppCompatActivity activity = this.activity;
        this.listWidth = activity.findViewById(R.id.apps_list).getWidth();
        this.itemWidth = holder.itemView.getWidth();
        if (n < this.apps.size()) {
            int height;
            if (this.useIcons || n >= this.apps.size()) {
                height = holder.iconLayout.getHeight();
            }
            else {
                height = holder.banner.getHeight();
            }
            // The top padding centres the item image in a 120dp band; at density 2.0 with a 200 px
            // image, (240 - 200) / 2 = 20 px.
            activity.findViewById(R.id.apps_list_wrap).setPadding(0, ((int)(this.density * 120.0f) - height) / 2, 0, 0);
        }
        // Spare width is shared out among whole items; for example, a listWidth of 1920 and an
        // itemWidth of 298 give 6 items and 132 px spare, so the margin is 22 px.
        final int n2 = this.listWidth % this.itemWidth;
        final int n3 = this.listWidth / this.itemWidth;
        // If the item is wider than the list, no whole item fits, so the margins are left
        // unchanged and no division by zero happens.
        if (n3 == 0) {
            return;
        }
        int margin;
        final int evenMargin = margin = n2 / n3;
        if (n >= this.apps.size()) {
            final int width = holder.itemView.getWidth();
            final int max = Math.max(0, this.itemWidth - width);
            // itemWidth was just read from this same view, so max is 0 and the add button gets one
            // pixel more than evenMargin.
            margin = evenMargin + (max + 1);
        }
        final View itemView = (View)holder.itemView;
        final ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
        // Only the right margin is replaced; the left, top and bottom margins are kept.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, margin, layoutParams.bottomMargin);
        itemView.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
    }

    /**
     * For banners (b true), the label gets 10dp of top padding and full opacity. For icons, it
     * gets 14dp and alpha 0, so it keeps its place in the layout but is not seen. Either way, its
     * top is pinned under banner_layout and it is centred horizontally.
     */
    public final void setLabelPosition(final AppsRowViewHolder holder, final boolean b) {
        holder.label.setPadding(0, (int)((b ? 10 : 14) * this.density), 0, 0);
        final ConstraintSet set = new ConstraintSet();
        set.clone((androidx.constraintlayout.widget.ConstraintLayout)holder.itemView);
        set.connect(R.id.app_label, 3, R.id.banner_layout, 4);
        set.connect(R.id.app_label, 1, R.id.banner_layout, 1);
        set.connect(R.id.app_label, 2, R.id.banner_layout, 2);
        set.applyTo((androidx.constraintlayout.widget.ConstraintLayout)holder.itemView);
        holder.label.setAlpha((float)(b ? 1 : 0));
    }
}
