/*
 * Stand-in for the weather server the launcher asks when no OpenWeatherMap key is set
 * (WeatherManager's REQUEST_URL_LOCAL, http://forecast.example:1180?q=CITY&lang=LL&units=metric|imperial).
 * The run's hosts file points forecast.example at 127.0.0.1; this server listens on 127.0.0.1:1180 only.
 * It answers from its own small table of cities in the OpenWeatherMap "current weather" shape, in the
 * units and language asked, 401 when the Basic-auth header is not the accepted one, 404 for an unknown city.
 */
package com.torrilio.launcher.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrilio.launcher.LoopbackServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class WeatherServer implements LoopbackServer {
	public static final int PORT = 1180;
	/** The account the launcher sends (BasicAuthRequest). */
	public static final String CREDENTIALS = "YOUR_USERNAME:YOUR_PASSWORD";

	/** name, OWM city id, condition id, temperature in C (null: the station sends none), humidity %, wind m/s, wind degrees. */
	private static final Object[][] CITIES = {
		{"London", 2643743L, 803, 12.3, 81, 4.1, 240},
		{"Oslo", 3143244L, 601, -3.6, 86, 2.0, 10},
		{"Berlin", 2950159L, 500, 8.7, 72, 5.5, 200},
		{"Cairo", 360630L, 800, 27.4, 35, 3.2, 90},
		{"Vostok", 2122311L, 800, null, 40, 6.0, 300},
	};

	/** Condition id to its group, and to its description per language (English when the language is not listed). */
	private static final Map<Integer, String> MAIN = new HashMap<>();
	private static final Map<String, Map<Integer, String>> DESCRIPTIONS = new HashMap<>();

	static {
		MAIN.put(803, "Clouds");
		MAIN.put(601, "Snow");
		MAIN.put(500, "Rain");
		MAIN.put(800, "Clear");
		describe("en", "broken clouds", "snow", "light rain", "clear sky");
		describe("de", "Überwiegend bewölkt", "Schnee", "Leichter Regen", "Klarer Himmel");
		describe("ru", "облачно с прояснениями", "снег", "небольшой дождь", "ясно");
	}

	private static void describe(String language, String clouds, String snow, String rain, String clear) {
		Map<Integer, String> texts = new HashMap<>();
		texts.put(803, clouds);
		texts.put(601, snow);
		texts.put(500, rain);
		texts.put(800, clear);
		DESCRIPTIONS.put(language, texts);
	}

	private final String acceptedHeader;
	private HttpServer server;
	/** Requests answered so far per asked city (lower case), any status. */
	private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

	/** The server for the launcher's account. */
	public WeatherServer() {
		this(CREDENTIALS);
	}

	/** A server accepting only the given "user:password". */
	public WeatherServer(String credentials) {
		this.acceptedHeader = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}

	/** Binds 127.0.0.1:1180, the port of the launcher's URL; while another process holds it, waits up to 2 minutes. */
	@Override
	public void start() throws IOException {
		server = LoopbackServer.bind(PORT, 240);
		server.createContext("/", this::handle);
		server.start();
	}

	@Override
	public void stop() {
		server.stop(0);
	}

	/** How many requests asked for the city. */
	public int requests(String city) {
		AtomicInteger count = requests.get(city.toLowerCase(Locale.ROOT));
		return count == null ? 0 : count.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String name = query.getOrDefault("q", "").split(",")[0].trim();
			requests.computeIfAbsent(name.toLowerCase(Locale.ROOT), asked -> new AtomicInteger()).incrementAndGet();
			if (!acceptedHeader.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				reply(exchange, 401, "{\"cod\":401,\"message\":\"Invalid credentials\"}");
				return;
			}
			String path = exchange.getRequestURI().getPath();
			if (!path.isEmpty() && !path.equals("/")) {
				reply(exchange, 404, "{\"cod\":\"404\",\"message\":\"Not found\"}");
				return;
			}
			Object[] city = null;
			for (Object[] row : CITIES) {
				if (((String) row[0]).equalsIgnoreCase(name)) {
					city = row;
				}
			}
			if (city == null) {
				reply(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
				return;
			}
			reply(exchange, 200, weather(city, query.getOrDefault("units", "standard"), query.getOrDefault("lang", "en")));
		} catch (RuntimeException e) {
			reply(exchange, 500, "{\"cod\":\"500\",\"message\":\"server error\"}");
		}
	}

	private static String weather(Object[] city, String units, String language) {
		Double celsius = (Double) city[3];
		double speed = (Double) city[5];
		String temperature = "";
		if (units.equals("imperial")) {
			speed = speed * 2.23694;
		}
		if (celsius != null) {
			double value = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
			temperature = String.format(Locale.ROOT, "\"temp\":%.2f,", value);
		}
		int condition = (Integer) city[2];
		Map<Integer, String> texts = DESCRIPTIONS.getOrDefault(language.toLowerCase(Locale.ROOT), DESCRIPTIONS.get("en"));
		return String.format(Locale.ROOT,
				"{\"id\":%d,\"name\":\"%s\",\"cod\":200,"
						+ "\"weather\":[{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"01d\"}],"
						+ "\"main\":{%s\"humidity\":%d},\"wind\":{\"speed\":%.2f,\"deg\":%d}}",
				city[1], city[0], condition, MAIN.get(condition), texts.get(condition), temperature, city[4], speed, city[6]);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw == null) {
			return values;
		}
		for (String pair : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the server alone until the process is stopped. */
	public static void main(String[] args) throws IOException {
		new WeatherServer().start();
		System.out.println("weather server on 127.0.0.1:" + PORT);
	}
}
