/*
 * Stand-in: the one HTTP server on this machine's loopback that the stand-ins for
 * outside servers (the game's billing servers, Facebook's Graph API) answer on.
 * Not a product's code: each stand-in adds its own paths with handle().
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoopbackServer {

	/** the port the settings (assets/config.xml, com/res/config.xml) point at */
	public static final int PORT = Integer.getInteger("loopback.port", 18080);

	private static HttpServer server;

	/** starts the server once; later calls hand back the same one */
	public static synchronized HttpServer get() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (IOException e) {
				throw new IllegalStateException("loopback port " + PORT + " is taken", e);
			}
			server.start();
			System.out.println("[loopback] listening on http://127.0.0.1:" + PORT);
		}
		return server;
	}

	/** answers the path with the handler, replacing an earlier one */
	public static synchronized void handle(String path, HttpHandler handler) {
		HttpServer s = get();
		try {
			s.removeContext(path);
		} catch (IllegalArgumentException e) {
		}
		s.createContext(path, handler);
	}

	/** the query string and a form-encoded body, as one map */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		parse(new String(body(ex), StandardCharsets.UTF_8), map);
		return map;
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String text, Map<String, String> map) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
