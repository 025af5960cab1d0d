package com.torrilio.launcher;

/**
 * A stand-in server on 127.0.0.1 for one of the example hosts of the code (releases.example, forecast.example,
 * crashes.example), started by the run entry. Convention: every class under stubs/host that implements this
 * interface and has a public no-argument constructor is started by {@link TvHost#startServers()} before the
 * home screen, and stopped after the run.
 */
public interface LoopbackServer {
	/** Binds to 127.0.0.1 on the port of the code's URL and starts serving. */
	void start() throws Exception;

	/** Stops serving and frees the port. */
	void stop();
}
