/*
 * Holds one program item's title, poster and actions panel, looked up once when the holder is
 * created, so binds need no repeated findViewById calls.
 */
package app.list;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torrilio.launcher.R;

public final class ProgramViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    /**
     * Cast to ConstraintLayout, so the item layout's actions_panel must be one.
     */
    public final ConstraintLayout actionsPanel;

    public final SimpleDraweeView poster;

    public ProgramViewHolder(View itemView) {
        super(itemView);
        this.title = (TextView) itemView.findViewById(R.id.program_title);
        this.poster = (SimpleDraweeView) itemView.findViewById(R.id.program_poster);
        this.actionsPanel = (ConstraintLayout) itemView.findViewById(R.id.actions_panel);
    }
}
