package com.torrilio.launcher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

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

	/** Binds an HTTP server to 127.0.0.1:port; while another process holds the port, retries every 500 ms. */
	static HttpServer bind(int port, int attempts) throws IOException {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		for (int attempt = 0; ; attempt++) {
			try {
				return HttpServer.create(address, 0);
			} catch (BindException e) {
				if (attempt >= attempts) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException interrupted) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}
}
