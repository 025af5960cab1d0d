package app.tasks;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SystemUI ActivityManagerWrapper instance and its getRunningTask() and removeTask(int)
 * methods, found by reflection when the application starts.
 */
public final class TaskManagerReflection {
	public static final AtomicReference<Object> serviceRef = new AtomicReference<>();
	public static final AtomicReference<Method> getTasksMethod = new AtomicReference<>();
	public static final AtomicReference<Method> removeTaskMethod = new AtomicReference<>();

	private TaskManagerReflection() {
	}
}
