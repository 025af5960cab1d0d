/*
 * Long-press handler that opens a row's actions panel, fading it in over 200 ms and giving it
 * focus. Mode 0 serves AppsRowAdapter rows and acts only on positions within its apps list. Any
 * other mode serves program items of a ChannelItemController. It also shows the favorite button
 * filled or outlined, depending on whether the program's intent URI matches a saved favorite.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.torrilio.launcher.R;

import app.tvchannels.PreviewProgram;

public final class RowLongClickListener implements View.OnLongClickListener {
    private final int mode;
    private final RecyclerView.Adapter owner;

    public RowLongClickListener(final int i, final RecyclerView.Adapter a) {
        mode = i;
        owner = a;
    }

    @Override public boolean onLongClick(View view) {
        switch (mode) {
            case 0: {
                final var list = (RecyclerView) view.getParent();
                list.getClass();
                final var position = list.getChildAdapterPosition(view);
                var owner = (AppsRowAdapter)this.owner;
                // Positions past the end of apps return false, leaving the long press unconsumed,
                // so any item after the apps gets no panel.
                if (position < owner.apps.size()) {
                    final var panel = view.findViewById(R.id.actions_panel);
                    // The move button is shown only while the activity's motionEventSeen flag is
                    // false.
                    panel.findViewById(R.id.move).setVisibility(!owner.activity.motionEventSeen ? View.VISIBLE : View.GONE);
                    owner.activity.setLongPressedPanel(panel);
                    panel.setVisibility(View.VISIBLE);
                    panel.animate().alpha(1).setDuration(200).start();
                    panel.requestFocus();
                    return true;
                } else return false;
            }
            default: {
                var panel = (View)view.findViewById(R.id.actions_panel);
                var owner = (ChannelItemController)this.owner;
                // Here the move button also needs the controller's isSpecialChannel flag. The
                // program's index comes from the item view's tag.
                panel.findViewById(R.id.move).setVisibility(owner.isSpecialChannel && !owner.activity.motionEventSeen ? View.VISIBLE : View.GONE);
                final var position = ((Integer)view.getTag()).intValue();
                boolean isFavorite = false;
                // Favorites with a null intent URI are skipped, and a program whose URI is null
                // matches none.
                for (final Object favorite : PreviewProgram.loadFavorites()) {
                    final var intentUri = ((PreviewProgram) favorite).intentUri;
                    if (intentUri != null && intentUri.equals(((PreviewProgram)owner.programs.get(position)).intentUri)) {
                        isFavorite = true;
                        break;
                    }
                }
                final var afb = (MaterialButton)view.findViewById(R.id.add_favorite);
                afb.setIcon(owner.activity.getDrawable(isFavorite ? R.drawable.favorite_24dp : R.drawable.favorite_border_24dp));
                panel.setVisibility(View.VISIBLE);
                panel.animate().alpha(1).setDuration(200).start();
                panel.requestFocus();
            }
        }
        return true;
    }
}
