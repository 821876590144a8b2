/*
 * Stand-in for the app's own server, which can't be had here (shared/API.md is its contract).
 * It listens at the address Constants.API_URL names and keeps users, sessions, addresses and
 * orders in memory; products come from products.json beside this file.
 * Every reply is made from that state and the request.
 */
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.rentano.xiaomaolv.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer implements HttpHandler {
	// 看守线程的名字：另一个 Robolectric 沙箱（另一个类加载器）里的替身靠它让出端口
	private static final String GUARD = "standin.server.guard";
	private static final String[] STATUS_DESC = { "待付款", "待收货", "已收货", "退货/售后" };
	private static StandInServer running;

	private final HttpServer http;
	private final Random random = new Random();

	// 最新版本：系统属性 standin.version，默认即应用自己的 versionName，不提示更新
	private String versionName = System.getProperty("standin.version", "1.0");
	private String updateContent = "";
	private long orderTimeLimit = 30 * 60 * 1000L;

	private final Map<Integer, JSONObject> skus = new HashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> productOf = new HashMap<Integer, JSONObject>();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();	// loginName -> user
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();	// rid -> user
	private final Map<String, String> codes = new HashMap<String, String>();	// type:phone -> 验证码
	private final Map<Integer, List<JSONObject>> addrs = new HashMap<Integer, List<JSONObject>>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();	// oid -> order
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int nextUid = 10001, nextUaid = 1, nextOid = 880001;

	/** 一个回答状态不为 0 的请求 */
	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String reason) {
			super(reason);
			this.status = status;
		}
	}

	/** 启动替身（同一 JVM 里重复调用返回已在运行的那个） */
	public static synchronized StandInServer start() {
		if (running == null) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (GUARD.equals(t.getName())) {
					t.interrupt();
					try {
						t.join();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			try {
				running = new StandInServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	private StandInServer() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("products.json");
		JSONArray products = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		for (int i = 0; i < products.size(); i++) {
			JSONObject p = products.getJSONObject(i);
			for (Object d : p.getJSONArray("discountList"))
				((JSONObject) d).put("image", Constants.API_URL + ((JSONObject) d).getString("image"));
			for (Object o : p.getJSONArray("skuList")) {
				JSONObject sku = (JSONObject) o;
				sku.put("imgUrl", Constants.API_URL + sku.getString("imgUrl"));
				skus.put(sku.getInteger("ssid"), sku);
				productOf.put(sku.getInteger("ssid"), p);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Constants.API_URL).getPort()), 0);
		http.createContext("/", this);
		http.start();
		Thread guard = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					http.stop(0);
				}
			}
		}, GUARD);
		guard.setDaemon(true);
		guard.start();
	}

	/** 服务器上的最新版本（versionName 比应用的新时应用提示更新） */
	public synchronized void setLatestVersion(String name, String content) {
		versionName = name;
		updateContent = content;
	}

	/** 未支付订单的时限（毫秒），过了它 /order/init/param 回答 102 */
	public synchronized void setOrderTimeLimit(long millis) {
		orderTimeLimit = millis;
	}

	/** 收到的意见反馈：uid, content, phone */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** 订单状态 "0".."3"，没有这个订单（或已取消）为 null */
	public synchronized String orderStatus(String oid) {
		JSONObject o = orders.get(oid);
		return o == null ? null : o.getString("status");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int code = 200;
		if (path.matches("/img/[0-9A-Fa-f]{6}\\.png")) {
			// 占位图：路径里的颜色 RRGGBB 填满一张方图
			int rgb = Integer.parseInt(path.substring(5, path.length() - 4), 16);
			BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[240 * 240];
			Arrays.fill(pixels, rgb);
			img.setRGB(0, 0, 240, 240, pixels, 0, 240);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			body = out.toByteArray();
			type = "image/png";
		} else if (path.equals("/apk/xiaomaolv.apk")) {
			// 更新包：一个只装着版本名的 zip
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("version.txt"));
			synchronized (this) {
				zip.write(versionName.getBytes(StandardCharsets.UTF_8));
			}
			zip.close();
			body = out.toByteArray();
			type = "application/vnd.android.package-archive";
		} else {
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String charset = ct != null && ct.contains("charset=") ? ct.substring(ct.indexOf("charset=") + 8).trim() : "UTF-8";
			Map<String, String> q = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), "UTF-8", q);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, q);
			JSONObject r = new JSONObject(true);
			r.put("status", 0);
			try {
				synchronized (this) {
					answer(path, q, r);
				}
			} catch (Failure f) {
				// 404：没有这个调用
				code = f.status == 404 ? 404 : 200;
				r.put("status", f.status == 404 ? -4 : f.status);
				if (f.getMessage() != null)
					r.put("reason", f.getMessage());
			} catch (NumberFormatException e) {
				r.put("status", -3);
			} catch (RuntimeException e) {
				e.printStackTrace();
				r.put("status", -4);
			}
			// 同一对象出现两次（sku 与 skuList）也照写，不用 $ref
			body = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parse(String s, String charset, Map<String, String> q) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	private static String need(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null || v.isEmpty())
			throw new Failure(-3, null);
		return v;
	}

	/** rid 对应的用户，不认识的 rid 为 -2 */
	private JSONObject me(Map<String, String> q) {
		JSONObject u = sessions.get(q.get("rid"));
		if (u == null)
			throw new Failure(-2, null);
		return u;
	}

	private void answer(String path, Map<String, String> q, JSONObject r) {
		if (path.equals("/login/in")) {
			JSONObject u = users.get(need(q, "loginName"));
			if (u == null || !u.getString("password").equals(need(q, "password")))
				throw new Failure(1, "用户名或密码错误");
			login(u, r);
		} else if (path.equals("/login/out")) {
			sessions.remove(q.get("rid"));
		} else if (path.equals("/mcode")) {
			String phone = need(q, "phone"), type = need(q, "type");
			if (type.equals("vcode") && users.containsKey(phone))
				throw new Failure(101, "该手机号已注册");
			if (type.equals("findpwd") && !users.containsKey(phone))
				throw new Failure(104, "该手机号未注册");
			if (!type.equals("vcode") && !type.equals("findpwd"))
				throw new Failure(-3, null);
			// 这里发不出短信：验证码随回答返回，并打印出来给运行的人看
			// 系统属性 standin.smscode 可定下验证码，给照步骤文件运行的启动用
			String code = System.getProperty("standin.smscode", String.format("%06d", random.nextInt(1000000)));
			codes.put(type + ":" + phone, code);
			System.out.println("[stand-in server] SMS to " + phone + ": " + code);
			r.put("smscode", code);
		} else if (path.equals("/user")) {
			String phone = need(q, "loginName"), password = need(q, "password");
			if (users.containsKey(phone))
				throw new Failure(101, "该手机号已注册");
			checkCode("vcode", phone, need(q, "vcode"));
			JSONObject u = new JSONObject(true);
			u.put("uid", nextUid++);
			u.put("loginName", phone);
			u.put("password", password);
			users.put(phone, u);
			login(u, r);
		} else if (path.equals("/user/findpwd")) {
			JSONObject u = users.get(need(q, "loginName"));
			String password = need(q, "password");
			if (u == null)
				throw new Failure(104, "该手机号未注册");
			checkCode("findpwd", u.getString("loginName"), need(q, "vcode"));
			u.put("password", password);
		} else if (path.equals("/version")) {
			need(q, "appName");
			JSONObject v = new JSONObject(true);
			v.put("versionName", versionName);
			v.put("updateContent", updateContent);
			v.put("url", Constants.API_URL + "/apk/xiaomaolv.apk");
			r.put("version", v);
		} else if (path.equals("/feedback")) {
			JSONObject f = new JSONObject(true);
			JSONObject u = sessions.get(q.get("rid"));
			f.put("uid", u == null ? 0 : u.getIntValue("uid"));
			f.put("content", need(q, "content"));
			f.put("phone", q.containsKey("phone") ? q.get("phone") : "");
			feedback.add(f);
		} else if (path.startsWith("/me/address/")) {
			address(path.substring(12), me(q).getIntValue("uid"), q, r);
		} else if (path.equals("/product/detail")) {
			JSONObject sku = sku(need(q, "ssid"));
			JSONObject p = productOf.get(sku.getInteger("ssid"));
			Set<String> colors = new LinkedHashSet<String>(), sizes = new LinkedHashSet<String>();
			for (Object o : p.getJSONArray("skuList")) {
				colors.add(((JSONObject) o).getString("color"));
				sizes.add(((JSONObject) o).getString("size"));
			}
			JSONObject info = new JSONObject(true);
			info.put("name", p.getString("name"));
			info.put("color", String.join(",", colors));
			info.put("size", String.join(",", sizes));
			r.put("productInfo", info);
			r.put("sku", sku);
			r.put("skuList", p.getJSONArray("skuList"));
			JSONObject u = sessions.get(q.get("rid"));
			for (JSONObject a : u == null ? new ArrayList<JSONObject>() : addrList(u.getIntValue("uid")))
				if (a.getIntValue("isDefault") == 0)
					r.put("userAddress", a);
			r.put("discountList", p.getJSONArray("discountList"));
		} else if (path.equals("/order/pay/param")) {
			int uid = me(q).getIntValue("uid");
			JSONObject sku = sku(need(q, "ssid"));
			JSONObject a = addr(uid, need(q, "uaid"));
			int amount = Integer.parseInt(need(q, "amount"));
			String payType = need(q, "payType");
			if (amount < 1 || !payType.equals("1") && !payType.equals("3"))
				throw new Failure(-3, null);
			JSONObject p = productOf.get(sku.getInteger("ssid"));
			String oid = String.valueOf(nextOid++);
			String fee = new BigDecimal(sku.getString("discountedPrice")).multiply(new BigDecimal(amount)).setScale(2).toPlainString();
			JSONObject o = new JSONObject(true);
			o.put("oid", oid);
			o.put("opdid", oid + "01");
			setStatus(o, 0);
			o.put("sellerName", p.getString("sellerName"));
			o.put("name", p.getString("name"));
			o.put("ssid", sku.getInteger("ssid"));
			o.put("color", sku.getString("color"));
			o.put("size", sku.getString("size"));
			o.put("price", sku.getString("price"));
			o.put("amount", amount);
			o.put("totalFee", fee);
			o.put("discountedFee", fee);
			o.put("imgUrl", sku.getString("imgUrl"));
			o.put("receiver", a.getString("receiver"));
			o.put("phone", a.getString("phone"));
			o.put("detailAddr", a.getString("address"));
			o.put("message", q.containsKey("message") ? q.get("message") : "");
			o.put("uid", uid);
			o.put("createTime", System.currentTimeMillis());
			orders.put(oid, o);
			r.put("oid", oid);
			r.put("paramString", payParam(o, payType));
		} else if (path.equals("/order/init/param")) {
			JSONObject o = order(me(q), need(q, "oid"), "oid");
			String payType = need(q, "payType");
			if (!payType.equals("1") && !payType.equals("3"))
				throw new Failure(-3, null);
			if (!o.getString("status").equals("0")) {
				r.put("status", 1000);
				r.put("reason", "订单已支付");
			} else if (System.currentTimeMillis() - o.getLongValue("createTime") > orderTimeLimit) {
				r.put("status", 102);
				r.put("reason", "订单已过期");
			} else {
				r.put("paramString", payParam(o, payType));
			}
		} else if (path.equals("/pay/finished")) {
			JSONObject o = order(me(q), need(q, "oid"), "oid");
			if (need(q, "resultStatus").equals("9000") && o.getString("status").equals("0"))
				setStatus(o, 1);
		} else if (path.equals("/order/to/paypage")) {
			r.put("order", order(me(q), need(q, "opdids").split(",")[0], "opdid"));
		} else if (path.equals("/me/order/list")) {
			int uid = me(q).getIntValue("uid");
			String status = need(q, "status");
			int index = Integer.parseInt(need(q, "pageIndex")), size = Integer.parseInt(need(q, "pageSize"));
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject o : orders.values())
				if (o.getIntValue("uid") == uid && (status.equals("-1") || o.getString("status").equals(status)))
					mine.add(0, o);	// 新的在前
			int from = Math.min(Math.max(index - 1, 0) * size, mine.size());
			r.put("orderList", mine.subList(from, Math.min(from + size, mine.size())));
		} else if (path.startsWith("/me/order/")) {
			JSONObject o = order(me(q), need(q, "opdid"), "opdid");
			int status = o.getIntValue("status");
			if (path.equals("/me/order/detail")) {
				r.put("order", o);
			} else if (path.equals("/me/order/cancel")) {
				if (status != 0)
					throw new Failure(108, "该订单不能取消");
				orders.remove(o.getString("oid"));
			} else if (path.equals("/me/order/receive")) {
				if (status != 1)
					throw new Failure(108, "该订单不能确认收货");
				setStatus(o, 2);
			} else if (path.equals("/me/order/refund")) {
				if (status != 2)
					throw new Failure(108, "该订单不能申请退货");
				setStatus(o, 3);
				o.put("refundMessage", q.containsKey("message") ? q.get("message") : "");
			} else {
				throw new Failure(404, "no such call");
			}
		} else {
			throw new Failure(404, "no such call");
		}
	}

	/** 新会话：rid 和 uid、user */
	private void login(JSONObject u, JSONObject r) {
		String rid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(rid, u);
		JSONObject user = new JSONObject(true);
		user.put("uid", u.getIntValue("uid"));
		user.put("loginName", u.getString("loginName"));
		r.put("rid", rid);
		r.put("uid", u.getIntValue("uid"));
		r.put("user", user);
	}

	private void checkCode(String type, String phone, String vcode) {
		if (!vcode.equals(codes.get(type + ":" + phone)))
			throw new Failure(103, "验证码错误");
		codes.remove(type + ":" + phone);
	}

	private JSONObject sku(String ssid) {
		JSONObject sku = skus.get(Integer.parseInt(ssid));
		if (sku == null)
			throw new Failure(106, "商品不存在");
		return sku;
	}

	private List<JSONObject> addrList(int uid) {
		if (!addrs.containsKey(uid))
			addrs.put(uid, new ArrayList<JSONObject>());
		return addrs.get(uid);
	}

	private JSONObject addr(int uid, String uaid) {
		for (JSONObject a : addrList(uid))
			if (a.getIntValue("uaid") == Integer.parseInt(uaid))
				return a;
		throw new Failure(105, "收货地址不存在");
	}

	private void address(String call, int uid, Map<String, String> q, JSONObject r) {
		List<JSONObject> list = addrList(uid);
		if (call.equals("add") || call.equals("mod")) {
			String receiver = need(q, "receiver"), phone = need(q, "phone"), detailAddr = need(q, "detailAddr");
			JSONObject a = call.equals("add") ? new JSONObject(true) : addr(uid, need(q, "uaid"));
			if (call.equals("add")) {
				a.put("uaid", nextUaid++);
				a.put("isDefault", list.isEmpty() ? 0 : 1);	// 第一个地址为默认地址
				list.add(a);
			}
			for (String k : new String[] { "title", "addPro", "addCity", "addZone", "postCode" })
				a.put(k, q.containsKey(k) ? q.get(k) : "");
			a.put("receiver", receiver);
			a.put("phone", phone);
			a.put("detailAddr", detailAddr);
			String full = q.get("address");
			a.put("address", full != null && !full.isEmpty() ? full
					: a.getString("addPro") + a.getString("addCity") + a.getString("addZone") + detailAddr);
			r.put("uaid", a.getIntValue("uaid"));
		} else if (call.equals("list")) {
			r.put("addressList", list);
		} else if (call.equals("default")) {
			JSONObject a = addr(uid, need(q, "uaid"));
			for (JSONObject b : list)
				b.put("isDefault", b == a ? 0 : 1);
		} else if (call.equals("del")) {
			JSONObject a = addr(uid, need(q, "uaid"));
			list.remove(a);
			if (a.getIntValue("isDefault") == 0 && !list.isEmpty())
				list.get(0).put("isDefault", 0);
		} else {
			throw new Failure(404, "no such call");
		}
	}

	/** 这个用户的订单，按 oid 或 opdid 找 */
	private JSONObject order(JSONObject u, String id, String key) {
		for (JSONObject o : orders.values())
			if (o.getString(key).equals(id) && o.getIntValue("uid") == u.getIntValue("uid"))
				return o;
		throw new Failure(107, "订单不存在");
	}

	private static void setStatus(JSONObject o, int status) {
		o.put("status", String.valueOf(status));
		o.put("statusDesc", STATUS_DESC[status]);
	}

	/** 支付参数：支付宝的订单串，或微信的 ReqBean JSON */
	private String payParam(JSONObject o, String payType) {
		if (payType.equals("1"))
			return "partner=\"standin\"&out_trade_no=\"" + o.getString("oid") + "\"&subject=\"" + o.getString("name")
					+ "\"&total_fee=\"" + o.getString("totalFee") + "\"&it_b_pay=\"" + orderTimeLimit / 60000 + "m\"";
		JSONObject req = new JSONObject(true);
		req.put("partnerid", "standin");
		req.put("prepayid", "wx" + o.getString("oid"));
		req.put("noncestr", Long.toHexString(random.nextLong()));
		req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder s = new StringBuilder();
		for (String k : new String[] { "noncestr", "partnerid", "prepayid", "timestamp" })
			s.append(k).append('=').append(req.getString(k)).append('&');
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8)))
				sign.append(String.format("%02X", b));
			req.put("sign", sign.toString());
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return req.toJSONString();
	}
}
