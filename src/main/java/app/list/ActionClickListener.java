/*
 * Handles taps on the two buttons in a program's actions panel inside a channel row. Action 0
 * hides the panel and hands the program view to the activity to start moving it within favorites.
 * Any other action toggles the program's favorite state, swaps the button icon, rebuilds the
 * favorites channel in the channels adapter and refreshes that row. Both paths climb the view tree
 * from the tapped button to its panel, then the program view, then the programs RecyclerView, so
 * they depend on that nesting.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.tvchannels.PreviewChannel;
import app.tvchannels.PreviewProgram;

import com.google.android.material.button.MaterialButton;
import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is the move action, and every other value is the favorite
     * toggle.
     */
    public final int action;
    public final ChannelItemController owner;

    public ActionClickListener(ChannelItemController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
        case 0: {
            this.owner.getClass();
            View actionsPanelView = (View)view.getParent();
            View programViewContainer = (View)actionsPanelView.getParent();
            // 8 is View.GONE; the panel is hidden and focus goes back to the program view before
            // moving starts.
            programViewContainer.findViewById(R.id.actions_panel).setVisibility(8);
            programViewContainer.requestFocus();
            ViewGroup programsList = (RecyclerView) programViewContainer.getParent();
            // The last laid-out child of the programs list is passed to setLastItem with false
            // before the activity starts the move.
            View lastProgramView = programsList.getChildAt(programsList.getChildCount() - 1);
            ChannelItemController channelController = this.owner;
            channelController.setLastItem(lastProgramView, false);
            LauncherActivity activity = this.owner.activity;
            activity.startFavoritesItemMoving(programViewContainer);
            break;
        }

        default: {
            this.owner.getClass();
            View buttonContainerView = (View)view.getParent();
            View programViewContainer = (View)buttonContainerView.getParent();
            RecyclerView programsList = (RecyclerView)programViewContainer.getParent();
            int programPosition = programsList.getChildAdapterPosition(programViewContainer);
            // The program view's adapter position indexes owner.programs, so that list must stay
            // in step with the row's adapter.
            PreviewProgram program = (PreviewProgram)this.owner.programs.get(programPosition);
            MaterialButton button = (MaterialButton)view;

            // A true result shows the outline icon, and a false one shows the filled icon.
            if (PreviewProgram.toggleFavorite(program)) {
                button.setIcon(this.owner.activity.getDrawable(R.drawable.favorite_border_24dp));
            } else {
                button.setIcon(this.owner.activity.getDrawable(R.drawable.favorite_24dp));
            }

            // Rebuild the favorites channel and refresh its row
            ChannelsAdapter channelsAdapter = (ChannelsAdapter) this.owner.activity.channelsList.getAdapter();

            for(int i = 0; i < channelsAdapter.channels.size(); i++) {
                // The favorites channel is found by its id of -777 and replaced with a freshly
                // built one, so the row reflects the toggle.
                if (((PreviewChannel) channelsAdapter.channels.get(i)).id == -777L) {
                    AppCompatActivity activity = channelsAdapter.activity;
                    channelsAdapter.channels.set(i, PreviewChannel.createFavorites(activity));

                    // The favorites row has a view holder only while it is laid out.
                    ChannelViewHolder channelViewHolder = (ChannelViewHolder) ((RecyclerView) activity.findViewById(R.id.channels_recycler_view)).findViewHolderForAdapterPosition(i);

                    // The refresh is requested even with no view holder, so the adapter rebinds
                    // the row whenever it is next laid out.
                    channelsAdapter.notifyItemRangeChanged(i, 1, null);

                    if (channelViewHolder == null) {
                        // The favorites row is not laid out; its next bind sets the visibility.
                        break;
                    }
                    // An empty favorites channel makes its list invisible (4), which keeps its
                    // space; otherwise it is made visible (0).
                    if (((PreviewChannel) channelsAdapter.channels.get(i)).programs.isEmpty()) {
                        channelViewHolder.programsList.setVisibility(4);
                    } else {
                        channelViewHolder.programsList.setVisibility(0);
                    }

                    break;
                }
            }

            // This is the same panel as buttonContainerView; hiding it and refocusing the program
            // view keeps focus from staying on the hidden button.
            View actionsPanelView = (View)view.getParent();
            actionsPanelView.setVisibility(8);
            programViewContainer.requestFocus();
        }
        }

    }
}
