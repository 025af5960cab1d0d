/*
 * Holds the views of one app row (banner, icon, label and the layout around the icon). Each is
 * looked up by id once, from the row view passed in, so binding code can set them without
 * searching again.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.R;

public final class AppsRowViewHolder extends RecyclerView.ViewHolder {
    public final ImageView banner;
    public final ImageView icon;
    public final TextView label;
	public final ViewGroup iconLayout;

	public AppsRowViewHolder(final View view) {
        super(view);
        banner = view.findViewById(R.id.app_banner);
        icon = view.findViewById(R.id.app_icon);
        label = view.findViewById(R.id.app_label);
        iconLayout = view.findViewById(R.id.app_icon_layout);
    }
}
