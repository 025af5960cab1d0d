/*
 * Caches the banner, icon, label and icon-layout views of one app list item, looked up by id once
 * per inflated view so that each bind reuses them.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {

    public final ImageView bannerView;
    public final ImageView iconView;
    public final TextView labelView;
    /**
     * Hidden on every bind and shown only when the entry has no banner image.
     */
    public final ViewGroup iconLayout;

    public AppViewHolder(View itemView) {
        super(itemView);

        this.bannerView = itemView.findViewById(R.id.app_banner);
        this.iconView = itemView.findViewById(R.id.app_icon);
        this.labelView = itemView.findViewById(R.id.app_label);
        this.iconLayout = itemView.findViewById(R.id.app_icon_layout);
    }
}
