/*
 * Caches the views of one channel row, each looked up by id once when the holder is built. These
 * are the image layout and icon, the title, a nested list of programs, and a current-program block
 * with its own title and description. ChannelsAdapter builds this holder and then reaches these
 * fields directly while binding.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.torrilio.launcher.R;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final ViewGroup imageLayout;
    public final AppCompatImageView icon;
    public final TextView title;
    public final RecyclerView programsList;
    public final ViewGroup programLayout;
    public final TextView programTitle;
    public final TextView programDescription;

    public ChannelViewHolder(final View view) {
        super(view);
        imageLayout = view.findViewById(R.id.channel_image_layout);
        icon = view.findViewById(R.id.channel_icon);
        title = view.findViewById(R.id.channel_title);
        programsList = view.findViewById(R.id.programs_list);
        programLayout = view.findViewById(R.id.cur_program_layout);
        programTitle = view.findViewById(R.id.cur_program_title);
        programDescription = view.findViewById(R.id.cur_program_description);
    }
}
