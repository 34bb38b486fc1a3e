package zalveria;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ZalveRia service-desk server, which can't be had here: its mobile pages
 * (Login.jsp, WatchDog.jsp, Logout.jsp) and any other page for a live session, on 127.0.0.1.
 * Start: java stubs/server/zalveria/ZalveriaServer.java PORT USER:PASSWORD...
 * With -DminVersion=X, a client older than X is told to update.
 */
public class ZalveriaServer {

	public static final String VERSION = "5.0";
	private static final String COOKIE = "JSESSIONID";

	/** The line printed for each request: method, path, user, and the device id of a push login */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	private final Map<String, String> mPasswords = new HashMap<>();
	private final Map<String, String> mSessions = Collections.synchronizedMap(new HashMap<>());
	private final String mMinVersion;
	private final HttpServer mServer;

	public ZalveriaServer(int port, String minVersion, String... users) throws IOException {
		for (String user : users) {
			String[] parts = user.split(":", 2);
			mPasswords.put(parts[0], parts[1]);
		}
		mMinVersion = minVersion;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static void main(String[] args) throws IOException {
		new ZalveriaServer(Integer.parseInt(args[0]), System.getProperty("minVersion"), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("ZalveRia server stand-in on http://127.0.0.1:" + args[0]);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String session = getSession(exchange.getRequestHeaders().getFirst("Cookie"));
		String user = mSessions.get(session);
		String device = "";
		int status = 200;
		String type = "text/plain";
		String body;

		if (path.endsWith("mobile/Login.jsp")) {
			user = query.get("userName");
			String password = mPasswords.get(user);
			if (password == null || !password.equals(query.get("password"))) {
				body = "Error Wrong user name or password";
			} else if (mMinVersion != null && isOlder(query.get("version"), mMinVersion)) {
				body = "OK|" + VERSION + "|2";
			} else {
				String newSession = UUID.randomUUID().toString();
				mSessions.put(newSession, user);
				exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newSession + "; Path=/");
				body = "OK|" + VERSION;
			}
			if ("on".equals(query.get("enablePush"))) {
				device = " deviceId=" + query.get("deviceId");
			}
		} else if (path.endsWith("mobile/WatchDog.jsp")) {
			body = user != null ? "OK" : "Error Session expired";
		} else if (path.endsWith("mobile/Logout.jsp")) {
			mSessions.remove(session);
			body = "OK";
		} else if (user != null) {
			type = "text/html";
			body = "<html><body><h1>" + path + "</h1><p>" + user + "</p></body></html>";
		} else {
			status = 401;
			body = "Error Not logged in";
		}

		String line = exchange.getRequestMethod() + " " + path + " " + (user == null ? "-" : user) + device;
		System.out.println(line);
		requests.add(line);

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String getSession(String cookies) {
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String param : query.split("&")) {
				String[] pair = param.split("=", 2);
				params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static boolean isOlder(String version, String minimum) {
		String[] have = version == null ? new String[0] : version.split("\\.");
		String[] need = minimum.split("\\.");
		for (int i = 0; i < need.length; i++) {
			int a = i < have.length ? Integer.parseInt(have[i]) : 0;
			int b = Integer.parseInt(need[i]);
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}
}
