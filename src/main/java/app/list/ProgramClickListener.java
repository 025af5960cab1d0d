package app.list;

import android.view.View;

import app.tvchannels.PreviewProgram;

/**
 * Click on a program item: launches the program at the item's tagged position with its channel.
 */
public final class ProgramClickListener implements View.OnClickListener {
	public final ChannelItemController owner;

	public ProgramClickListener(ChannelItemController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// The tag is the Integer position set at bind.
		int position = ((Integer) view.getTag()).intValue();
		this.owner.activity.launchPreviewProgram((PreviewProgram) this.owner.programs.get(position), this.owner.channel);
	}
}
