/*
 * Stand-in for the game's pay server (GooglePlayPlatform's PayURL; a billing server that can't
 * be had), on LoopbackServer at /pay/googleplay. It keeps the orders it is asked for:
 * model=1 creates one from the posted fields (payId, time, msg = {"AuthCode":...} as MyCard
 * would issue), model=2 (payId, authCode) answers {payId, status}, model=3 (payIds) answers
 * [{payId, status}...]. Status as GooglePlayPlatform reads it: 1 paid, 2 failed (wrong AuthCode),
 * 3 unpaid yet, 4 unknown order. Orders stay unpaid unless a test's own call setPaid(payId).
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {

	public static final String PATH = "/pay/googleplay";

	public static class Order {
		public String payId;
		public String authCode;
		public String time;
		public Map<String, String> fields;
		public boolean paid;
	}

	/** the orders asked for, oldest first */
	public static final List<Order> orders = new ArrayList<Order>();

	public static void start() {
		LoopbackServer.handle(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = LoopbackServer.params(ex);
				System.out.println("[payserver] " + p);
				try {
					String model = String.valueOf(p.get("model"));
					if (model.equals("1")) {
						LoopbackServer.reply(ex, 200, create(p).toString());
					} else if (model.equals("2")) {
						LoopbackServer.reply(ex, 200, status(p.get("payId"), p.get("authCode")).toString());
					} else if (model.equals("3")) {
						JSONArray ja = new JSONArray();
						for (String payId : String.valueOf(p.get("payIds")).split(",")) {
							ja.put(status(payId, null));
						}
						LoopbackServer.reply(ex, 200, ja.toString());
					} else {
						LoopbackServer.reply(ex, 400, "unknown model " + model);
					}
				} catch (JSONException e) {
					LoopbackServer.reply(ex, 500, e.toString());
				}
			}
		});
	}

	/** only tests call this: the order was paid */
	public static synchronized void setPaid(String payId) {
		find(payId).paid = true;
	}

	public static synchronized Order find(String payId) {
		for (Order o : orders) {
			if (o.payId.equals(payId)) {
				return o;
			}
		}
		return null;
	}

	private static synchronized JSONObject create(Map<String, String> p) throws JSONException {
		JSONObject jo = new JSONObject();
		for (String key : new String[] { "itemid", "uid", "price" }) {
			if (p.get(key) == null || p.get(key).isEmpty()) {
				return jo.put("status", 2).put("msg", "missing " + key);
			}
		}
		Order o = new Order();
		o.payId = String.valueOf(System.currentTimeMillis() * 100 + orders.size() % 100);
		o.authCode = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		o.fields = p;
		orders.add(o);
		return jo.put("payId", o.payId).put("time", o.time).put("msg", new JSONObject().put("AuthCode", o.authCode).toString());
	}

	private static synchronized JSONObject status(String payId, String authCode) throws JSONException {
		Order o = find(payId);
		int status = o == null ? 4 : authCode != null && !authCode.equals(o.authCode) ? 2 : o.paid ? 1 : 3;
		return new JSONObject().put("payId", payId).put("status", status);
	}

	public static void main(String[] args) {
		start();
	}
}
