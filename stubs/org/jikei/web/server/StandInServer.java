/*
 * Stand-in for the app's server (the ride-sharing back end), which is not available. A small
 * working replacement: one HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson), state in
 * memory only, every answer computed from what it was sent and what it holds.
 */
package org.jikei.web.server;

import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.publicFile.Notice;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.publicFile.noticemessage;
import com.example.pinchuzudesign2.tools.HttpState;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jikei.web.dao.ToGson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in server: the actions of {@link HttpState} (users, notices, banner, taxis, dates,
 * recharge here; orders in {@link OrderDesk}), the version and fare topic texts, the info pages,
 * the banner picture and page, and the update package.
 */
public class StandInServer {

	static final String VERSION_PATH = "/pchuzu/app/version.action";
	static final String EXPLAIN_PATH = "/pchuzu/app/explain.action";
	static final String UPDATE_PATH = "/pchuzu/app/update.apk";
	static final String BANNER_PATH = "/pchuzu/adv/banner.png";
	static final String ADV_PAGE_PATH = "/pchuzu/adv/index.html";
	static final String ERWEIMA_PATH = "/pchuzu/order/getErWeiMa.action";
	static final int PAGE_SIZE = 10;

	final Gson gson = ToGson.getGson();
	final Map<String, MUser> users = new LinkedHashMap<String, MUser>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, List<Notice>> notices = new HashMap<String, List<Notice>>();
	private final OrderDesk desk = new OrderDesk(this);
	private final Map<String, HttpState> actions = new HashMap<String, HttpState>();
	private final Random random = new Random();
	private final KeyPair payKey;
	private final byte[] banner;
	private final HttpServer http;
	private int userSeq = 1000;
	private int tradeSeq = 0;
	private volatile String version = "1.0";

	private StandInServer(int port) throws Exception {
		for (HttpState s : HttpState.values()) {
			actions.put(s.getPath(), s);
		}
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		payKey = gen.generateKeyPair();
		banner = drawBanner();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StandInServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			return new StandInServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server could not start on port " + port, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The version the server offers (the app compares it with its versionName); "1.0" at start. */
	public void setVersion(String version) {
		this.version = version;
	}

	/** Pays money into a user's wallet, as a completed recharge would. */
	public synchronized void credit(String phone, double yuan) {
		MUser u = userByPhone(phone);
		u.setXianJin(u.getXianJin() + yuan);
		u.setYuEAll(u.getYuEAll() + yuan);
		u.setYuEKeYong(u.getYuEKeYong() + yuan);
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + s.getPort());
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> f = fields(ex);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		HttpState action = actions.get(path);
		if (action != null) {
			ServerSendCommandOrder reply;
			synchronized (this) {
				reply = act(action, f, base);
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(VERSION_PATH)) {
			text(ex, "text/plain", "[" + version + "]");
		} else if (path.equals(EXPLAIN_PATH) && Texts.topic(f.get("code")) != null) {
			text(ex, "text/plain", Texts.topic(f.get("code")));
		} else if (path.equals(UPDATE_PATH)) {
			send(ex, 200, "application/vnd.android.package-archive", updatePackage());
		} else if (path.equals(BANNER_PATH)) {
			send(ex, 200, "image/png", banner);
		} else if (path.equals(ADV_PAGE_PATH)) {
			String body;
			synchronized (this) {
				body = Texts.page("拼车出行", "已有" + users.size() + "位用户加入，" + desk.pairedCount()
						+ "次拼车已经促成。", "同路的人一起打车，车费两人分担。");
			}
			text(ex, "text/html", body);
		} else if (path.equals(ERWEIMA_PATH)) {
			text(ex, "text/html", Texts.page("邀请拼车", "扫码下载，和同路的人一起打车。", "邀请码 " + f.get("pcode")));
		} else if (Texts.infoPage(path) != null) {
			text(ex, "text/html", Texts.infoPage(path));
		} else {
			text(ex, "text/plain", null);
		}
	}

	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), f);
		InputStream in = ex.getRequestBody();
		parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), f);
		return f;
	}

	private static void parse(String form, Map<String, String> f) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Sends text; null sends 404. */
	private static void text(HttpExchange ex, String type, String body) throws IOException {
		if (body == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- actions ----

	private ServerSendCommandOrder act(HttpState action, Map<String, String> f, String base) throws Exception {
		switch (action) {
		case getPhoneCode:
			return phoneCode(f.get("phone"));
		case login:
			return login(f.get("phone"), f.get("code"), f.get("clientIdA"));
		case getUser: {
			MUser u = users.get(f.get("objid"));
			return u == null ? fail(null, "无此用户") : ok(gson.toJson(u));
		}
		case updateUser:
			return updateUser(f);
		case saveUserWay:
			return saveUserWay(f);
		case saveClientId: {
			MUser u = users.get(f.get("uid"));
			if (u == null) {
				return fail(null, "无此用户");
			}
			u.setClientIdA(f.get("clientIdA"));
			return ok("已保存");
		}
		case getUserNotice:
			return userNotices(f.get("userid"), intOf(f.get("page"), 1));
		case pushMsg:
			return pushMsg(f.get("key"), f.get("uid"));
		case getLastAdv: {
			noticemessage m = new noticemessage();
			m.setPicUrl(base + BANNER_PATH);
			m.setWebUrl(base + ADV_PAGE_PATH);
			return ok(gson.toJson(m));
		}
		case getTaxiNearby:
			return taxisNear(doubleOf(f.get("lat")), doubleOf(f.get("lng")));
		case getDay: {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			long now = System.currentTimeMillis();
			return ok(gson.toJson(new String[] { day.format(new Date(now)),
					day.format(new Date(now + 24L * 3600 * 1000)) }));
		}
		case alipayExec:
			return alipay(f.get("amount"), f.get("userid"));
		default:
			return desk.act(action, f);
		}
	}

	private ServerSendCommandOrder phoneCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail(null, "手机号不对");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		// The verification code is only printed to this process's console and nothing is sent to
		// the phone, though the reply still says it was sent; a client has to read the code from
		// that output to log in.
		System.out.println("[stand-in SMS] verification code for " + phone + ": " + code);
		return ok("验证码已发送");
	}

	private ServerSendCommandOrder login(String phone, String code, String clientId) {
		if (phone == null || code == null || !code.equals(codes.get(phone))) {
			return fail(null, "验证码错误");
		}
		codes.remove(phone);
		MUser u = userByPhone(phone);
		if (u == null) {
			u = new MUser();
			u.setObjid("u" + (++userSeq));
			u.setPhone(phone);
			u.setName("乘客" + phone.substring(7));
			users.put(u.getObjid(), u);
			notify(u.getObjid(), 5, "欢迎使用拼车出行，您的账号是" + phone);
		}
		if (clientId != null && !clientId.isEmpty()) {
			u.setClientIdA(clientId);
		}
		return ok(gson.toJson(u));
	}

	private ServerSendCommandOrder updateUser(Map<String, String> f) {
		MUser u = users.get(f.get("userid"));
		String name = f.get("name");
		if (u == null) {
			return fail(null, "无此用户");
		}
		if (name == null || name.trim().isEmpty()) {
			return fail(null, "昵称不能为空");
		}
		u.setName(name.trim());
		u.setSex(intOf(f.get("sex"), u.getSex()));
		return ok(u.getName());
	}

	private ServerSendCommandOrder saveUserWay(Map<String, String> f) {
		MUser u = users.get(f.get("userid"));
		if (u == null) {
			return fail(null, "无此用户");
		}
		Double[] b = point(f.get("lng_b"), f.get("lat_b"));
		Double[] e = point(f.get("lng_e"), f.get("lat_e"));
		if (b == null || e == null) {
			return fail(null, "上下班地点的位置不对");
		}
		u.setQidian(f.get("qidian"));
		u.setZdian(f.get("zdian"));
		u.setGoTime(f.get("goTime"));
		u.setBackTime(f.get("backTime"));
		u.setWorkday(f.get("workday"));
		u.setQiDianXY(b);
		u.setzDianXY(e);
		return ok("上下班线路已保存");
	}

	private ServerSendCommandOrder userNotices(String userid, int page) {
		if (!users.containsKey(userid)) {
			return fail(null, "无此用户");
		}
		List<Notice> newestFirst = new ArrayList<Notice>(notices.getOrDefault(userid, new ArrayList<Notice>()));
		Collections.reverse(newestFirst);
		return ok(gson.toJson(page(newestFirst, page)));
	}

	private ServerSendCommandOrder pushMsg(String key, String uid) {
		String text = "1".equals(key) ? "我已到达接头地点，请尽快过来" : "2".equals(key) ? "我马上就到，请稍等" : null;
		if (text == null || !users.containsKey(uid)) {
			return fail(null, "消息发送失败");
		}
		notify(uid, 4, "拼友：" + text);
		return ok("消息已发送");
	}

	/** Five taxis around the point: offsets that depend only on the point's 0.01 degree square. */
	private ServerSendCommandOrder taxisNear(Double lat, Double lng) {
		if (lat == null || lng == null) {
			return fail(null, "位置不明");
		}
		int seed = (int) (Math.floor(lat * 100) * 31 + Math.floor(lng * 100)) & 0xff;
		List<double[]> taxis = new ArrayList<double[]>();
		for (int i = 0; i < 5; i++) {
			double angle = Math.toRadians(seed + i * 72);
			double r = 0.0003 + 0.0002 * i;
			taxis.add(new double[] { lng + r * Math.cos(angle), lat + r * Math.sin(angle) });
		}
		return ok(gson.toJson(taxis));
	}

	/** The pay order for a recharge and its signature (SHA1withRSA with the server's own key). */
	private ServerSendCommandOrder alipay(String amount, String userid) throws Exception {
		Double yuan = doubleOf(amount);
		if (!users.containsKey(userid)) {
			return fail(null, "无此用户");
		}
		if (yuan == null || yuan <= 0) {
			return fail(null, "充值金额不对");
		}
		String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++tradeSeq);
		String info = "partner=\"standin\"&seller=\"standin\"&out_trade_no=\"" + tradeNo
				+ "\"&subject=\"余额充值\"&body=\"用户" + userid + "充值\"&total_fee=\""
				+ String.format("%.2f", yuan) + "\"";
		Signature sign = Signature.getInstance("SHA1withRSA");
		sign.initSign(payKey.getPrivate());
		sign.update(info.getBytes(StandardCharsets.UTF_8));
		ServerSendCommandOrder r = ok(info);
		r.setOther(Base64.getEncoder().encodeToString(sign.sign()));
		return r;
	}

	// ---- shared with OrderDesk ----

	MUser userByPhone(String phone) {
		for (MUser u : users.values()) {
			if (u.getPhone().equals(phone)) {
				return u;
			}
		}
		return null;
	}

	void notify(String userid, int type, String text) {
		Notice n = new Notice();
		n.setType(type);
		n.setContent(text);
		n.setCtime(new Date());
		notices.computeIfAbsent(userid, k -> new ArrayList<Notice>()).add(n);
	}

	static <T> List<T> page(List<T> all, int page) {
		int from = Math.max(0, (page - 1) * PAGE_SIZE);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
	}

	static ServerSendCommandOrder ok(String value) {
		ServerSendCommandOrder r = new ServerSendCommandOrder();
		r.setIsrequest(true);
		r.setValue(value);
		r.setOther("");
		return r;
	}

	static ServerSendCommandOrder fail(Integer code, String value) {
		ServerSendCommandOrder r = ok(value);
		r.setIsrequest(false);
		r.setErrorCode(code);
		return r;
	}

	static Double doubleOf(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	static int intOf(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** [lng, lat], or null when either is missing or not a number. */
	static Double[] point(String lng, String lat) {
		Double x = doubleOf(lng);
		Double y = doubleOf(lat);
		return x == null || y == null ? null : new Double[] { x, y };
	}

	// ---- generated files ----

	private static byte[] drawBanner() throws IOException {
		BufferedImage img = new BufferedImage(640, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// A plain placeholder: one solid colour.
		g.setColor(new Color(0xFF, 0xB3, 0x00));
		g.fillRect(0, 0, 640, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update package: a small zip naming the version (signed by nobody). */
	private byte[] updatePackage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(version.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
