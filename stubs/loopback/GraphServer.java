/*
 * Stand-in for Facebook's Graph API (graph.facebook.com), on LoopbackServer under /graph/.
 * Any graph path: the user is the one the access_token names ("me" is that user); GET of a node
 * answers it, GET of an edge (me/invitable_friends, me/feed ...) lists what was posted to it with
 * that user's token, POST adds to an edge, DELETE removes an object. No token: OAuthException.
 * The HTTP method may be given as the "method" parameter, as Graph API allows.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphServer {

	private static final Map<String, List<JSONObject>> edges = new HashMap<String, List<JSONObject>>();

	private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();

	/** answers /graph/ on the loopback server */
	public static void start() {
		LoopbackServer.handle("/graph/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> params = LoopbackServer.params(ex);
				String path = ex.getRequestURI().getPath().substring("/graph/".length());
				String method = params.containsKey("method") ? params.remove("method").toUpperCase() : ex.getRequestMethod();
				String token = params.remove("access_token");
				try {
					if (token == null || token.isEmpty()) {
						LoopbackServer.reply(ex, 400, error("An active access token must be used", "OAuthException", 2500));
						return;
					}
					String answer = "POST".equals(method) ? post(token, path, params)
							: "DELETE".equals(method) ? delete(token, path) : get(token, path);
					LoopbackServer.reply(ex, answer == null ? 404 : 200,
							answer == null ? error("Unsupported " + method + " request: " + path, "GraphMethodException", 100) : answer);
				} catch (JSONException e) {
					LoopbackServer.reply(ex, 500, error(e.getMessage(), "GraphMethodException", 1));
				}
			}
		});
	}

	/** the user id the token stands for */
	public static String userId(String token) {
		return String.valueOf(1000000000L + (token.hashCode() & 0x7fffffff));
	}

	private static String key(String token, String path) {
		String user = userId(token);
		return (path.equals("me") || path.startsWith("me/") ? user + path.substring(2) : path).replaceAll("/+$", "");
	}

	private static synchronized String get(String token, String path) throws JSONException {
		String key = key(token, path);
		if (key.contains("/")) {
			List<JSONObject> list = edges.get(key);
			return new JSONObject().put("data", new JSONArray(list == null ? new ArrayList<JSONObject>() : list)).toString();
		}
		if (key.equals(userId(token))) {
			return new JSONObject().put("id", key).put("name", "User " + key).toString();
		}
		JSONObject o = objects.get(key);
		return o == null ? null : o.toString();
	}

	/** adds an object with the given fields to the path's edge, as the token's user; answers its id */
	public static synchronized String post(String token, String path, Map<String, String> params) throws JSONException {
		String key = key(token, path);
		JSONObject o = new JSONObject(params);
		o.put("id", key.replace('/', '_') + "_" + (objects.size() + 1));
		o.put("from", userId(token));
		objects.put(o.getString("id"), o);
		List<JSONObject> list = edges.get(key);
		if (list == null) {
			edges.put(key, list = new ArrayList<JSONObject>());
		}
		list.add(o);
		return new JSONObject().put("id", o.getString("id")).toString();
	}

	private static synchronized String delete(String token, String path) throws JSONException {
		JSONObject o = objects.remove(key(token, path));
		if (o != null) {
			for (List<JSONObject> list : edges.values()) {
				list.remove(o);
			}
		}
		return new JSONObject().put("success", o != null).toString();
	}

	private static String error(String message, String type, int code) {
		try {
			return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code)).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
