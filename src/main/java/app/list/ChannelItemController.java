package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemIds;
import app.launcher.listeners.ActionButtonClickListener;
import app.launcher.listeners.SwipeTouchListener;
import app.prefs.PreferenceKeys;
import app.tvchannels.PreviewChannel;
import app.tvchannels.PreviewProgram;
import app.util.PrefsHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import java.util.ArrayList;

/**
 * Adapter of one channel row's programs list. Adapter positions are indexes into programs, which
 * ListSyncLayoutListener fills from the row's channel. Each item view carries its Integer position
 * as its tag; the last item of the row locks D-pad right onto itself.
 */
public final class ChannelItemController extends RecyclerView.Adapter {
	/**
	 * Display density, set by LauncherActivity before any row is built. Poster sizes are in dp and
	 * are multiplied by it.
	 */
	public static float scale;
	public final LauncherActivity activity;
	public final ArrayList programs;
	public final RecyclerView recyclerView;
	public PreviewChannel channel = null;
	/**
	 * True for the favorites row (channel id -777), the only row whose programs can be moved.
	 */
	public boolean isSpecialChannel = false;
	/**
	 * Launches the clicked program; also called by SwipeTouchListener on a tap.
	 */
	public final View.OnClickListener removeClickListener;

	public ChannelItemController(LauncherActivity activity, ArrayList programs, RecyclerView recyclerView) {
		this.activity = activity;
		this.programs = programs;
		this.recyclerView = recyclerView;
		this.removeClickListener = new ProgramClickListener(this);
	}

	@Override
	public final int getItemCount() {
		return this.programs.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_item, parent, false);
		ProgramViewHolder holder = new ProgramViewHolder(view);
		// The tag under program_root_layout marks the view as a program root for
		// LauncherActivity.isProgramRoot; only the last item also carries that id.
		view.setTag(R.id.program_root_layout, Boolean.TRUE);
		view.setOnClickListener(this.removeClickListener);
		view.setOnLongClickListener(new RowLongClickListener(1, this));
		view.setOnTouchListener(new SwipeTouchListener(1, this));
		view.setOnFocusChangeListener(new ElevationFocusListener());
		View panel = holder.actionsPanel;
		panel.setVisibility(View.GONE);
		panel.setAlpha(0);
		panel.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusHideListener(1, panel));
		panel.setOnHoverListener(new HoverHideListener(1));
		panel.findViewById(R.id.delete).setOnClickListener(new ActionButtonClickListener(this, 2, panel));
		panel.findViewById(R.id.move).setOnClickListener(new ActionClickListener(this, 0));
		panel.findViewById(R.id.add_favorite).setOnClickListener(new ActionClickListener(this, 1));
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ProgramViewHolder holder = (ProgramViewHolder) viewHolder;
		PreviewProgram program = (PreviewProgram) this.programs.get(position);
		holder.itemView.setTag(position);
		holder.title.setText(program.title);
		holder.actionsPanel.setVisibility(View.GONE);
		holder.actionsPanel.setAlpha(0);
		holder.itemView.findViewById(R.id.move_image_wrap).setVisibility(View.GONE);
		// The poster is sized by PosterLoadListener once its aspect ratio is known.
		PosterLoadListener listener = new PosterLoadListener(holder.itemView, posterBaseSize());
		listener.posterUri = program.posterArtUri;
		holder.poster.setTag(R.id.program_poster, listener);
		holder.poster.setController(Fresco.newDraweeControllerBuilder()
				.setUri(program.posterArtUri)
				.setControllerListener(listener)
				.setOldController(holder.poster.getController())
				.build());
		setLastItem(holder.itemView, position == this.programs.size() - 1);
	}

	/**
	 * Poster height in dp for the recs_size preference: the row heights of ChannelsAdapter less
	 * the 50 dp of the title.
	 */
	public static int posterBaseSize() {
		switch (ItemIds.ordinal(PreferenceKeys.sizeValueOf(PrefsHelper.getString("recs_size", "NORMAL")))) {
			case 0:
				return 100;
			case 2:
				return 200;
			default:
				return 150;
		}
	}

	/**
	 * Marks or unmarks the last program of the row. The marked view takes the program_root_layout
	 * id and points D-pad right at itself, so focus stays on the row's end.
	 */
	public final void setLastItem(View view, boolean last) {
		if (view == null) {
			return;
		}
		if (last) {
			view.setId(R.id.program_root_layout);
			view.setNextFocusRightId(R.id.program_root_layout);
		} else {
			view.setNextFocusRightId(View.NO_ID);
			view.setId(View.NO_ID);
		}
	}

	/**
	 * Marks the holder of the last program, if it is laid out.
	 */
	public final void updateLastItem() {
		RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.programs.size() - 1);
		if (holder != null) {
			setLastItem(holder.itemView, true);
		}
	}

	/**
	 * Ends a favorites move. The order is already saved and notifyItemMoved does not rebind, so the
	 * attached items get their new positions as tags and the last-item mark follows the order.
	 */
	public final void commitMove() {
		for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
			View child = this.recyclerView.getChildAt(i);
			int position = this.recyclerView.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) {
				continue;
			}
			child.setTag(position);
			setLastItem(child, position == this.programs.size() - 1);
		}
	}
}
