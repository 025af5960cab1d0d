package app.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class Shell {
	private Shell() {
	}

	/**
	 * Runs the command with sh -c and waits for it. Each non-empty line it prints is added to
	 * output when output is not null. Returns the exit code, or -1 when the command could not run.
	 */
	public static int runCommand(String command, List<String> output) {
		try {
			Process process = new ProcessBuilder("sh", "-c", command).start();
			process.getOutputStream().close();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (output != null && !line.isEmpty()) {
						output.add(line);
					}
				}
			}
			return process.waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
