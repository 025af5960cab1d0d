/*
 * On a long press of an app item, shows that item's actions panel, records it in the adapter and
 * the activity, fades it in over 200 ms and sends its info and delete buttons to the adapter's
 * shared action listener.
 */
package app.list;

import android.view.View;

import com.torrilio.launcher.MouseEventsActivity;
import com.torrilio.launcher.R;

public final class ActionsPanelLongClickListener implements View.OnLongClickListener {

    public final AppsListAdapter adapter;

    public ActionsPanelLongClickListener(AppsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        var adapter = this.adapter;
        View panel = adapter.actionsPanel = v.findViewById(R.id.actions_panel);
        ((MouseEventsActivity) panel.getContext()).setLongPressedPanel(panel);
        panel.getViewTreeObserver().addOnGlobalFocusChangeListener(adapter.focusChangeListener);
        panel.setVisibility(View.VISIBLE);
        panel.animate().alpha(1)
                .setDuration(200)
                .start();

        final View deleteBtn = v.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(adapter.actionsClickListener);
        final View infoBtn = v.findViewById(R.id.info);
        // Focus moves to the info button so that key input lands inside the panel.
        infoBtn.requestFocus();
        infoBtn.setOnClickListener(adapter.actionsClickListener);
        return true;
    }
}
