/*
 * Stand-in for the launcher's update server (UpdateManager: http://releases.example:8000/info/APP_ID/10286, and the
 * APK links of its answer). The run's hosts file points releases.example at 127.0.0.1; this server listens on
 * 127.0.0.1:8000 only. It reads its releases from a folder: one JSON entry file per release (version, versionCode,
 * link, changeLogMap, as ReleaseBuilder writes them) beside the APK files they link.
 *   GET /info/<app>/<versionCode>  200 {"appVersions":[the entries newer than versionCode]}, 404 when none is newer
 *   GET /apk/<file>                the APK file from the folder, 404 when absent
 * The run starts it with no arguments: the folder is -Dupdate.releases, or else one that it builds at start for
 * -Dupdate.scenario: none (no release), update (1.7.11 and 1.8.0 with English and Russian changelogs, signed with
 * the launcher's release key), badsig (1.8.0 signed with another key), badpkg (1.8.0 of another package).
 * -Dupdate.delay=MS holds each APK answer that long (a slow line, to cancel a download).
 */
package com.torrilio.launcher.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrilio.launcher.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateServer implements LoopbackServer {
	public static final int PORT = 8000;

	/** The release key's certificate of the scenario the run's server built; the TV's launcher is signed with it. */
	public static volatile Certificate releaseCertificate;

	private File dir;
	private HttpServer server;
	/** How long each APK answer is held back, as on a slow line. */
	public volatile long apkDelayMillis = Long.getLong("update.delay", 0L);
	/** The paths asked so far, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	/** The run's server: the folder of -Dupdate.releases, or one built for -Dupdate.scenario (see the top). */
	public UpdateServer() {
		String releases = System.getProperty("update.releases");
		this.dir = releases == null ? null : new File(releases);
	}

	/** A server answering from the releases in dir. */
	public UpdateServer(File dir) {
		this.dir = dir;
	}

	/** Binds 127.0.0.1:8000, the port of the launcher's URL; while another process holds it, waits up to 30 s. */
	@Override
	public void start() throws IOException {
		if (dir == null) {
			dir = scenario(System.getProperty("update.scenario", "none"));
		}
		server = LoopbackServer.bind(PORT, 60);
		server.createContext("/", this::handle);
		server.start();
	}

	@Override
	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static File scenario(String name) throws IOException {
		ReleaseBuilder releases = new ReleaseBuilder(Files.createTempDirectory("update-" + name).toFile());
		releaseCertificate = releases.key("release");
		String launcher = "com.torrilio.launcher";
		switch (name) {
			case "none":
				break;
			case "update":
				releases.apk("ulauncher-10290.apk", launcher, 10290, "1.7.11", "release");
				releases.entry("1.7.11", 10290, "ulauncher-10290.apk", changeLog("Faster channel rows.", "Быстрее ряды каналов."));
				releases.apk("ulauncher-10300.apk", launcher, 10300, "1.8.0", "release");
				releases.entry("1.8.0", 10300, "ulauncher-10300.apk", changeLog("Weather for two cities.", "Погода для двух городов."));
				break;
			case "badsig":
				releases.apk("ulauncher-10300.apk", launcher, 10300, "1.8.0", "other");
				releases.entry("1.8.0", 10300, "ulauncher-10300.apk", changeLog("Weather for two cities.", "Погода для двух городов."));
				break;
			case "badpkg":
				releases.apk("ulauncher-10300.apk", "com.example.other", 10300, "1.8.0", "release");
				releases.entry("1.8.0", 10300, "ulauncher-10300.apk", changeLog("Weather for two cities.", "Погода для двух городов."));
				break;
			default:
				throw new IllegalArgumentException("unknown update.scenario " + name);
		}
		return releases.dir;
	}

	private static Map<String, String> changeLog(String english, String russian) {
		Map<String, String> texts = new LinkedHashMap<>();
		texts.put("en", english);
		texts.put("ru", russian);
		return texts;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			String[] parts = path.split("/");
			if (parts.length == 4 && parts[1].equals("info")) {
				JSONArray newer = newer(Integer.parseInt(parts[3]));
				if (newer.length() == 0) {
					send(exchange, 404, "text/plain", "no newer release".getBytes(StandardCharsets.UTF_8));
				} else {
					String body = new JSONObject().put("appVersions", newer).toString();
					send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
				}
			} else if (parts.length == 3 && parts[1].equals("apk") && new File(dir, parts[2]).isFile()) {
				try {
					Thread.sleep(apkDelayMillis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dir, parts[2]).toPath()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException | NumberFormatException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The release entries of the folder with a versionCode above the asked one, oldest first. */
	private JSONArray newer(int versionCode) throws IOException, JSONException {
		File[] files = dir.listFiles((folder, name) -> name.endsWith(".json"));
		JSONArray newer = new JSONArray();
		if (files == null) {
			return newer;
		}
		Arrays.sort(files);
		for (File file : files) {
			JSONObject entry = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			if (Integer.parseInt(entry.getString("versionCode")) > versionCode) {
				newer.put(entry);
			}
		}
		return newer;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
