/*
 * Stand-in for the game's billing servers (a game server, not rebuilt), answering on the
 * loopback server: KZPurchase's order, status and confirm servers and its web pay page, and
 * MO9Purchase's pay server. Every order stays unpaid unless a test's own call pays it.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KZBillingServer {
	// KZ status codes (KZPurchase.OrderInfo)
	public static final int PROGRESSING = 0, PAID = 1, CONFIRMED = 2, UNPAID = -1, VERIFYERROR = -3, INVALIDORDER = -4;
	// MO9 status codes (MO9Purchase)
	static final int MO9_PAID = 1, MO9_PENDING = 3, MO9_UNKNOWN = 4;

	public static class Order {
		public final Map<String, String> fields;
		public final String time;
		public Map<String, String> form = null; // what the web pay page was posted
		public int status = PROGRESSING;

		Order(Map<String, String> fields, String time) {
			this.fields = fields;
			this.time = time;
		}
	}

	public static final Map<String, Order> orders = new Hashtable<String, Order>();
	public static String lastPayId = null;
	public static String lastConfirmed = null;
	private static String sKey;
	private static int sSeq = 0;

	/** (re)starts the servers, with no orders, signing with the game's key */
	public static void start(String key) {
		sKey = key;
		orders.clear();
		lastPayId = null;
		LoopbackServer.handle("/pay/getPayid", KZBillingServer::getPayid);
		LoopbackServer.handle("/pay/queryOrdersStatus", KZBillingServer::queryOrdersStatus);
		LoopbackServer.handle("/pay/payComplete", KZBillingServer::payComplete);
		LoopbackServer.handle("/m/pay.do", KZBillingServer::payPage);
		LoopbackServer.handle("/pay/mo9", KZBillingServer::mo9);
	}

	/** a test's own call: the player paid the order */
	public static void pay(String payId) {
		orders.get(payId).status = PAID;
	}

	private static synchronized String newOrder(String prefix, Map<String, String> fields) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String payId = prefix + time + String.format("%04d", ++sSeq);
		orders.put(payId, new Order(fields, time));
		lastPayId = payId;
		return payId;
	}

	static void getPayid(HttpExchange ex) throws IOException {
		Map<String, String> p = LoopbackServer.params(ex);
		String payId = newOrder("KZ", p);
		LoopbackServer.reply(ex, 200, json("payId", payId, "time", orders.get(payId).time).toString());
	}

	static void payPage(HttpExchange ex) throws IOException {
		Map<String, String> p = LoopbackServer.params(ex);
		Order order = orders.get(p.get("payId"));
		if (order == null) {
			LoopbackServer.reply(ex, 200, "<html><body>订单不存在</body></html>");
			return;
		}
		order.form = p;
		String sign = md5(p.get("payId") + order.fields.get("gameid") + order.fields.get("imei")
				+ String.format("%.2f", Double.valueOf(order.fields.get("payprice"))) + order.time
				+ order.fields.get("paymemo") + sKey);
		if (!sign.equals(p.get("sign"))) {
			order.status = VERIFYERROR;
			LoopbackServer.reply(ex, 200, "<html><body>签名错误</body></html>");
			return;
		}
		if (order.status == PROGRESSING) {
			order.status = UNPAID;
		}
		LoopbackServer.reply(ex, 200, "<html><body>订单 " + p.get("payId") + ": " + p.get("payprice") + " (" + p.get("paymemo")
				+ ")<br><button onclick=\"purchase.closePage()\">关闭</button></body></html>");
	}

	static void queryOrdersStatus(HttpExchange ex) throws IOException {
		JSONArray list = new JSONArray();
		for (String payId : LoopbackServer.params(ex).get("payIds").split(",")) {
			Order order = orders.get(payId);
			list.put(json("payId", payId, "status", order == null ? INVALIDORDER : order.status));
		}
		LoopbackServer.reply(ex, 200, list.toString());
	}

	static void payComplete(HttpExchange ex) throws IOException {
		String payId = LoopbackServer.params(ex).get("payId");
		Order order = orders.get(payId);
		lastConfirmed = payId;
		if (order != null && order.status == PAID) {
			order.status = CONFIRMED;
		}
		LoopbackServer.reply(ex, 200, json("payId", payId, "status", order == null ? INVALIDORDER : order.status).toString());
	}

	// MO9: model 1 makes the order and the plugin's order text, model 2 answers the orders' status
	static void mo9(HttpExchange ex) throws IOException {
		Map<String, String> p = LoopbackServer.params(ex);
		if ("1".equals(p.get("model"))) {
			String payId = newOrder("MO9", p);
			String msg = "payId=" + payId + "&price=" + p.get("price") + "&currency=" + p.get("currency") + "&name="
					+ URLEncoder.encode(p.get("name"), StandardCharsets.UTF_8) + "&appid=" + p.get("appid");
			LoopbackServer.reply(ex, 200, json("payId", payId, "msg", msg).toString());
			return;
		}
		JSONArray list = new JSONArray();
		for (String payId : p.get("payIds").split(",")) {
			Order order = orders.get(payId);
			list.put(json("payId", payId, "status", order == null ? MO9_UNKNOWN : order.status == PAID ? MO9_PAID : MO9_PENDING));
		}
		LoopbackServer.reply(ex, 200, list.toString());
	}

	private static JSONObject json(String k1, Object v1, String k2, Object v2) {
		try {
			return new JSONObject().put(k1, v1).put(k2, v2);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
