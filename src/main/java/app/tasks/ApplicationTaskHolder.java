package app.tasks;

import android.content.Context;

/**
 * The target of a ForegroundAppTask of the posting modes: the work to run once on the main looper
 * of the context's application.
 */
public final class ApplicationTaskHolder {
	public final Context context;
	public final Runnable task;

	public ApplicationTaskHolder(Context context, Runnable task) {
		this.context = context;
		this.task = task;
	}
}
