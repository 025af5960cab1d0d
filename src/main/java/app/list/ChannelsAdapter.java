/*
 * Feeds a list of preview channels, one row per entry in the public channels list, which callers
 * fill and then signal through refresh. Each row is built once with its own nested program list,
 * driven by a ChannelItemController and an AnyPositionLayoutManager, and wired to the activity's
 * shared click, touch and focus listeners. Binding looks up the channel's owning package and loads
 * its icon at a high density, trimming transparent borders from bitmap icons. It then sizes the
 * icon and program list from the recs_size preference times the static scale.
 */
package app.list;

import android.animation.LayoutTransition;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemIds;
import app.launcher.listeners.AppsArrowFocusListener;
import app.launcher.listeners.SwipeTouchListener;
import app.prefs.PreferenceKeys;
import app.tvchannels.PreviewChannel;
import app.util.PrefsHelper;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;
import com.torrilio.launcher.view.AnyPositionLayoutManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class ChannelsAdapter extends RecyclerView.Adapter {
	/**
	 * Multiplier for the sizes chosen in onBindViewHolder. Being static, it is shared by every
	 * adapter, and while it keeps its default of 0 each icon and minimum list height comes out as
	 * 0.
	 */
	public static float scale;
    public final LauncherActivity activity;
    public final ArrayList<PreviewChannel> channels = new ArrayList<>();

    public ChannelsAdapter(final LauncherActivity a) {
        activity = a;
        // Ids from getItemId are not declared stable, so RecyclerView does not rely on them to
        // match rows across changes.
        setHasStableIds(false);
    }

    @Override public int getItemCount() {
        return channels.size();
    }

    /**
     * Rebinds every row after the channel list was replaced.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override public long getItemId(int position) {
        // Reads the UTF-8 bytes of the app link URI as a big-endian signed number. longValue keeps
        // only its low 64 bits, so the id depends on the last eight bytes of the URI alone.
        final var id = ((PreviewChannel)channels.get(position)).appLinkIntentUri.getBytes(StandardCharsets.UTF_8);
        return new BigInteger(id).longValue();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        var viewHolder = (ChannelViewHolder) holder;
        final var p = (PreviewChannel) channels.get(position);
        final var channelName = p.displayName;
		final AppCompatImageView icon = viewHolder.icon;
        // The row and its image layout both carry the adapter position as tags. They are rewritten
        // on every bind because a recycled holder moves to other positions.
        viewHolder.itemView.setTag(R.id.channel_row_wrapper, position);
        viewHolder.itemView.findViewById(R.id.channel_image_layout).setTag(position);
        viewHolder.title.setText(p.displayName);
		Resources res = null;
		PackageInfo pinfo = null;
		final var pckgName = p.packageName;
		final var packageManager = activity.getPackageManager();
		// If the package cannot be found, the icon shows the error drawable and pinfo or res stays
		// null. That skips the icon loading below, while the sizing after it still runs.
		try {
			pinfo = packageManager.getPackageInfo(pckgName, 0);
			res = packageManager.getResourcesForApplication(pinfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			icon.setImageResource(R.drawable.ic_error);
			Log.e("ChannelsAdapter", e.getMessage(), e);
		}
        if (pinfo == null || res == null)
			;
		else {
            final var iconId = pinfo.applicationInfo.icon;
            final var metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            var density = metrics.densityDpi;
            // Icons are requested at no less than 480 dpi, so a 320 dpi screen still gets the 480
            // dpi variant and a 640 dpi screen keeps its own.
            if (density <= 480)
                density = 480;
            var icn = ResourcesCompat.getDrawableForDensity(res, iconId, density, null);
            // Only bitmap icons are trimmed; any other drawable type is shown as loaded.
            if (icn instanceof BitmapDrawable) {
                final var bitmap = ((BitmapDrawable) icn).getBitmap();
                // Trim the transparent borders of the icon. Each bound is kept plus one, so that 0
                // means not found and an opaque column or row 0 counts.
                int bottom = 0;
                int right = 0;
                int left = 0;
                int top = 0;

                final int height = bitmap.getHeight();
                final int width = bitmap.getWidth();
                // Find left bound
                for (int x = 0; x < width && left == 0; x++) {
                    for (int y = 0; y < height; y++) {
                        left = (x + 1) * (bitmap.getPixel(x, y) != Color.TRANSPARENT ? 1 : 0);
                        if (left != 0)
                            break;
                    }
                }
// Find right bound
                for (int x = width - 1; x >= 0 && right == 0; x--) {
                    for (int y = 0; y < height; y++) {
                        right = (x + 1) * (bitmap.getPixel(x, y) != Color.TRANSPARENT ? 1 : 0);
                        if (right != 0)
                            break;
                    }
                }
// Find top bound
                for (int y = 0; y < height && top == 0; y++) {
                    for (int x = 0; x < width; x++) {
                        top = (y + 1) * (bitmap.getPixel(x, y) != Color.TRANSPARENT ? 1 : 0);
                        if (top != 0)
                            break;
                    }
                }
                // Find bottom bound
                for (int y = height - 1; y >= 0 && bottom == 0; y--) {
                    for (int x = 0; x < width; x++) {
                        bottom = (y + 1) * (bitmap.getPixel(x, y) != Color.TRANSPARENT ? 1 : 0);
                        if (bottom != 0)
                            break;
                    }
                }
                // The cut spans left to right and top to bottom, both ends included. Opaque columns
                // 4 to 60 give a 57-pixel-wide bitmap.
                final var cut = Bitmap.createBitmap(bitmap, Math.max(left - 1, 0), Math.max(top - 1, 0), right - left + 1, bottom - top + 1);
                icon.setImageBitmap(cut);
            } else {
                icon.setImageDrawable(icn);
            }
        }
        // The NORMAL sizes are the defaults, kept when the preference maps to an ordinal outside 0
        // to 2.
        var iconSize = 96;
        int height = 150 + 50;

        final var recsSize = PrefsHelper.getString("recs_size", "NORMAL");
        // Ordinals 0, 1 and 2 give icon sizes 56, 96 and 128 and list heights 150, 200 and 250,
        // each height being a base plus 50.
        switch (ItemIds.ordinal(PreferenceKeys.sizeValueOf(recsSize))) {
            case 0: {
                iconSize = 56;
                height = 100 + 50;
                break;
            }
            case 1: {
                iconSize = 96;
                height = 150 + 50;
                break;
            }
            case 2: {
                iconSize = 128;
                height = 200 + 50;
                break;
            }
        }
        // Both sizes are multiplied by scale and truncated: NORMAL at scale 1.5 gives a 144-pixel
        // icon and a 300-pixel minimum list height.
        icon.getLayoutParams().width = icon.getLayoutParams().height = (int)(iconSize * scale);
        // Passing the same params object back through setLayoutParams is what requests a new
        // layout with the changed size.
        icon.setLayoutParams(icon.getLayoutParams());
        viewHolder.programsList.setMinimumHeight((int)(height * scale));
        // INVISIBLE rather than GONE keeps an empty program list occupying its minimum height in
        // the row.
        if (((PreviewChannel) channels.get(position)).programs.isEmpty())
            viewHolder.programsList.setVisibility(View.INVISIBLE);
        else
            viewHolder.programsList.setVisibility(View.VISIBLE);
        final var programs = viewHolder.programsList;
        // The listener receives this channel and holder and is called by the programs list's view
        // tree after each global layout.
        final var layoutListener = new ListSyncLayoutListener();
        layoutListener.channel = p;
        layoutListener.viewHolder = viewHolder;
        programs.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Resets whatever alpha the current-program block kept from the holder's previous
        // position.
        viewHolder.programLayout.setAlpha(0.0f);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final var v = inflater.inflate(R.layout.channel_row_new, parent, false);
        // Each row gets its own layout manager and its own ChannelItemController, which starts
        // with an empty program list.
        final var layoutManager = new AnyPositionLayoutManager(activity);
        final var holder = new ChannelViewHolder(v);
        // Up to two off-screen program views are kept for reuse without rebinding.
        holder.programsList.setItemViewCacheSize(2);
        holder.programsList.setLayoutManager(layoutManager);
        holder.programsList.setHasFixedSize(false);
        // The index last selected in the row (read by the focus and touch handlers) starts at 0.
        holder.programsList.setTag(R.id.programs_list, 0);
        // The image layout and the remove and move icons share the activity's listener objects, so
        // every row reports to the same handlers.
        final var imageLayout = v.findViewById(R.id.channel_image_layout);
        imageLayout.setOnClickListener(activity.tertiaryClickListener);
        imageLayout.setOnTouchListener(new SwipeTouchListener(0, activity));
        imageLayout.setOnFocusChangeListener(activity.homeAppsFocusListener);
        final var removeIcon = v.findViewById(R.id.remove_icon);
        final var moveIcon = v.findViewById(R.id.move_icon);
        final AppsArrowFocusListener arrowFocusListener = activity.favoritesFocusListener;
        removeIcon.setOnFocusChangeListener(arrowFocusListener);
        removeIcon.setOnClickListener(activity.secondaryClickListener);
        moveIcon.setOnFocusChangeListener(arrowFocusListener);
        moveIcon.setOnClickListener(activity.primaryClickListener);
        holder.programsList.setAdapter(new ChannelItemController(activity, new ArrayList(), holder.programsList));
        // CHANGING transitions animate the row's children over 70 ms when a layout change inside
        // the row alters their bounds.
        final var transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setDuration(70);

        ((ViewGroup) v).setLayoutTransition(transition);
        holder.programDescription.setSelected(false);
        return holder;
    }

    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        final var viewHolder = (ChannelViewHolder) holder;
    }
}
