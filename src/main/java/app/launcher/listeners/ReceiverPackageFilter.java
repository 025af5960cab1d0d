package app.launcher.listeners;

import java.util.function.Predicate;

/**
 * Keeps the component lines ("package/class") printed by "cmd package query-receivers --components"
 * whose package is one of the given packages.
 */
public final class ReceiverPackageFilter implements Predicate<String> {

	public final String[] packages;

	public ReceiverPackageFilter(String[] packages) {
		this.packages = packages;
	}

	@Override
	public final boolean test(String line) {
		for (String packageName : packages) {
			if (line.trim().startsWith(packageName + "/")) {
				return true;
			}
		}
		return false;
	}
}
