/*
 * Runs once per registration and brings the ChannelItemController behind a ChannelViewHolder's
 * programsList in line with a channel's programs, notifying only the positions that changed. Both
 * fields must be set before the layout pass. It can also move focus to the channel image, then
 * unregisters itself and clears both fields.
 */
package app.list;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.tvchannels.PreviewChannel;
import app.tvchannels.PreviewProgram;

import com.torrilio.launcher.R;

import java.util.ArrayList;

public final class ListSyncLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public PreviewChannel channel;
    public ChannelViewHolder viewHolder;

    @Override
    public void onGlobalLayout() {
        var o = this.viewHolder;
        if (o == null) {
            return;
        }

        View parent = (RecyclerView) o.itemView.getParent();
        View itemView = this.viewHolder.itemView;
        parent.getClass();
        // At adapter position 0, a true channels_scroll_view tag on the RecyclerView moves focus
        // to the channel image. The tag is then cleared, so this happens once per setting.
        if (((RecyclerView) parent).getChildAdapterPosition(itemView) == 0) {
            Boolean bool = (Boolean) parent.getTag(R.id.channels_scroll_view);
            if (bool != null && bool) {
                parent.setTag(R.id.channels_scroll_view, null);
                this.viewHolder.itemView.findViewById(R.id.channel_image_layout).requestFocus();
            }

        }

        var adapterCh = (ChannelItemController) this.viewHolder.programsList.getAdapter();
        var channelData = this.channel;
        var programs = channelData.programs;
        adapterCh.channel = channelData;
        programs.size();
        adapterCh.isSpecialChannel = channelData.id == -777L;
        ArrayList oldPrograms = adapterCh.programs;
        int i3;
        // An empty controller list takes the whole new list with one full refresh.
        if (oldPrograms.size() == 0) {
            oldPrograms.addAll(programs);
            adapterCh.notifyDataSetChanged();
        } else {
            // Shared positions are compared with isSameProgram, and only the differing ones are
            // replaced and notified. For example, old [A, B, C] and new [A, X] replace position 1,
            // then position 2 is removed.
            for (i3 = 0; i3 < oldPrograms.size() && i3 < programs.size(); ++i3) {
                PreviewProgram newProgram = (PreviewProgram) programs.get(i3);
                if (!((PreviewProgram) oldPrograms.get(i3)).isSameProgram(newProgram)) {
                    oldPrograms.set(i3, newProgram);
                    adapterCh.notifyItemRangeChanged(i3, 1, null);
                }
            }

            int oldsize = oldPrograms.size();
            int newsize = programs.size();
            int sizediff = Math.abs(oldsize - newsize);
            if (oldsize > newsize) {
                oldPrograms.subList(newsize, oldsize).clear();
                adapterCh.notifyItemRangeRemoved(newsize, sizediff);
                adapterCh.updateLastItem();
            } else if (oldsize < newsize) {
                oldPrograms.addAll(programs.subList(oldsize, newsize));
                // The former last item, at oldsize - 1, loses its last-item state and has its id
                // and right-focus target reset to -1 (View.NO_ID). If it has no holder on screen,
                // nothing is reset.
                var vh = (ProgramViewHolder) adapterCh.recyclerView.findViewHolderForAdapterPosition(oldsize - 1);
                if (vh != null) {
                    View vhView = vh.itemView;
                    adapterCh.setLastItem(vhView, false);
                    vhView.setNextFocusRightId(-1);
                    vhView.setId(-1);
                }

                // The appended items sit at oldsize..newsize-1.
                for (int position = oldsize; position < newsize; position++)
                    adapterCh.notifyItemRangeInserted(position, 1);

            }
        }

        // After this, a later call finds viewHolder null and returns.
        this.viewHolder.programsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.channel = null;
        this.viewHolder = null;
    }
}
