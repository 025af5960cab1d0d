package app.launcher.listeners;

import app.tasks.ApplicationTaskHolder;

/**
 * Work that a ForegroundAppTask posts to the main looper; 22 runs the task of its ApplicationTaskHolder.
 */
public final class MainLooperTask implements Runnable {
	public final int mode;
	public final Object target;

	public MainLooperTask(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 22:
				ForegroundAppTask timerTask = (ForegroundAppTask) target;
				((ApplicationTaskHolder) timerTask.target).task.run();
				break;
		}
	}
}
