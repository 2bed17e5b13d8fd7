/*
 * Stand-in for the BeeBox server WLGServerVer2, which can't be had here.
 * An in-process HTTP server (the JDK's com.sun.net.httpserver, fastjson) written from the app's own callers,
 * for the tests and the start: WLGServer.start() binds 127.0.0.1 on a free port and points the system
 * property beebox.server at it (set it before RequestFactory is loaded). Seed data: seed.json beside this file,
 * read from the working directory. Answers {"code":"OK","data":...} or {"code":"ERROR","msg":...}.
 *
 * A multipart file part "<x>file" (or "<x>") is stored and field <x> gets its name ("avatorfile" -> avator,
 * "imagefile" -> image, image1..image4, sounds); files are served under /upload/, /usershop/uploadShoppingImg/
 * and /message/uploadmsgCate/. Image fields always carry a bare file name, never a URL.
 *
 * Shapes chosen for requests that no screen in the tree sends yet:
 *  /getExpressList.do  smobile (or mobile), expresstype "1" expresses (default) | "2" errands, lastid (0 = first page)
 *                      -> array, the 10 newest with id < lastid: model/Express keys | com.brivatia.json.Arrends keys
 *  /selectRreceipt.do  mobile, lastid -> array of model/ReciverExpress (parcels in lockers), same paging
 *  /delExpressPt.do    id, expresstype "1" | "2" -> removes a finished or cancelled express / errand
 *  /getShopSelfCate.do storeid -> array of {id (numeric string), name}: the shop's product categories
 *  /getShopProduct.do  storeid, cateid (absent or 0 = all), page (from 1; absent = all) -> array of ProductModel on shelf,
 *                      each with shop and, when it has exactly one specification, specification
 *  /getBusStore.do     userid (user id) -> object model/ShopInfoModel plus id (the store id = UserInfo.sid); no data: no shop yet
 *  /addBusStore.do, /editBusStore.do  userid + ShopInfoModel fields (storeimgfile, aptitudefile) -> the same object
 *  /getInformation.do  -> array of model/MssageData: the message categories, with the latest news
 *  /addExpress.do (create; no stype or stype "1") f1 (login mobile; else smobile), sname, smobile, saddress, gname, gmobile, gaddress,
 *                      code, pstype, weight, xtime, senddate, lat, lon, comment or sounds (text or file), imagefile
 *                      -> object model/Express
 *  product description page (ui.shop.WebActivity): /page/ProductInfo.do?id=<product id>
 *  /addUserOrder.do    memo "register" needs vcode (the code /getVcode.do sent to the mobile); a new password alone
 *                      (password, no name) needs vcode (forgotten password) or oldpassword (the current one)
 * Errand dates: createdate is epoch ms as a string (SendArrandsInfoActivity parses it), time2..time5 are "HH:mm".
 */
package wlgserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WLGServer implements HttpHandler {

	public static final String SEED = "stubs/server/wlgserver/seed.json";
	private static final String ROOT = "/WLGServerVer2/";
	private static final String[] TABLES = { "users", "stores", "products", "specs", "orders", "reviews",
			"expresses", "bids", "errands", "parcels", "news", "couriers", "runners" };
	private static final String[] FILE_DIRS = { "upload/", "usershop/uploadShoppingImg/", "message/uploadmsgCate/" };
	private static final String[] USER_KEYS = { "name", "post", "address", "idnum", "bankname", "bankaccount", "avator" };
	private static final String[] STORE_KEYS = { "storename", "buscate", "prodcate", "aptitude", "province", "city",
			"longitude", "latitude", "address", "jyfw", "storeimg", "mobile", "linkman" };
	private static final String[] ERRAND_KEYS = { "sname", "smobile", "saddress", "gname", "gmobile", "gaddress",
			"code", "pstype", "xtime", "pmoney", "image" };
	/** shop order stype -1..5 as the merchant's order list shows it */
	private static final String[] ORDER_STATES = { "待审核", "跑腿配送", "待付款", "待发货", "待收货", "已完成", "已取消" };
	private static final String[] EXPRESS_STATES = { "", "抢单中", "待取件", "已取消", "已邮寄", "已取消" };
	private static final byte[] QR_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	private static final int PAGE = 10;

	private static WLGServer running;

	private HttpServer http;
	private String host;
	private final Map<String, List<JSONObject>> db = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> vcodes = new HashMap<String, String>();
	private final Map<String, Object> sessions = new HashMap<String, Object>();
	private final Map<String, String> broken = new HashMap<String, String>();
	private final Random random = new Random();
	private JSONObject seed;
	private JSONObject version;
	private int fileSeq;

	/** A refused request: answered as {"code":"ERROR","msg":...}; thrown to a test by the calls below. */
	public static class Fail extends IllegalStateException {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** Starts the server once per class loader (later calls return it) and sets beebox.server. */
	public static synchronized WLGServer start() {
		if (running == null) {
			try {
				WLGServer s = new WLGServer();
				s.reset();
				s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
				s.http.createContext("/", s);
				s.http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "WLGServer");
						t.setDaemon(true);
						return t;
					}
				}));
				s.host = "http://127.0.0.1:" + s.http.getAddress().getPort();
				s.http.start();
				running = s;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("beebox.server", running.host);
		return running;
	}

	/** http://127.0.0.1:port, the value of beebox.server. */
	public String url() {
		return host;
	}

	/** Drops everything stored and re-reads seed.json. */
	public synchronized void reset() {
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("WLGServer: cannot read " + SEED + " (run with cwd = the project)", e);
		}
		db.clear();
		files.clear();
		vcodes.clear();
		sessions.clear();
		broken.clear();
		for (String t : TABLES) {
			db.put(t, new ArrayList<JSONObject>());
		}
		for (Object o : seed.getJSONArray("couriers")) {
			t("couriers").add((JSONObject) o);
		}
		for (Object o : seed.getJSONArray("runners")) {
			t("runners").add((JSONObject) o);
		}
		version = obj("code", 0, "conten", "", "file", "");
	}

	// ---------------------------------------------------------------- what other programs do (for tests)

	/** A copy of a table: users, stores, products, specs, orders, reviews, expresses, bids, errands, parcels, news, couriers, runners. */
	public synchronized List<JSONObject> table(String name) {
		return JSON.parseArray(JSON.toJSONString(t(name)), JSONObject.class);
	}

	/** A user who registered earlier (usertype 1 customer, 2 merchant). */
	public synchronized JSONObject addUser(String mobile, String password, String name, int usertype) {
		return insert("users", obj("mobile", mobile, "password", password, "name", name, "usertype", usertype, "avator", "",
				"accounts", "0.00", "post", "", "address", "", "idnum", "", "bankname", "", "bankaccount", ""));
	}

	/** The last code /getVcode.do sent to a mobile (the SMS a test can't read). */
	public synchronized String vcode(String mobile) {
		return vcodes.get(mobile);
	}

	public synchronized void setBalance(String mobile, double amount) {
		must("users", "mobile", mobile, "no user " + mobile).put("accounts", money(amount));
	}

	/** The version /checkversion.do offers when it is newer than the app's versionCode; the file is served under /upload/. */
	public synchronized void setLatestVersion(int code, String content, String fileName, byte[] apk) {
		files.put(fileName, apk);
		version = obj("code", code, "conten", content, "file", fileName);
	}

	/** A courier bids for an express that is still being bid for (expressState 1). */
	public synchronized void courierBid(int expressId, String courierMobile, String price, String arrivalTime) {
		expire();
		JSONObject x = must("expresses", "id", expressId, "no express " + expressId);
		if (x.getIntValue("expressState") != 1) {
			throw new Fail("express " + expressId + " is not being bid for");
		}
		JSONObject c = must("couriers", "mobile", courierMobile, "no courier " + courierMobile);
		if (find(rows("bids", "xid", expressId), "cid", c.get("id")) != null) {
			throw new Fail("courier " + courierMobile + " already bid");
		}
		insert("bids", obj("xid", expressId, "cid", c.get("id"), "price", price, "kdate", arrivalTime));
		x.put("bidsNum", x.getIntValue("bidsNum") + 1);
	}

	/** The courier who took an express (state 2) enters the waybill number and the price; the user can then pay. */
	public synchronized void courierSetPrice(int expressId, String orderCode, String money) {
		JSONObject x = must("expresses", "id", expressId, "no express " + expressId);
		if (x.getIntValue("expressState") != 2) {
			throw new Fail("express " + expressId + " has no courier");
		}
		x.put("orderCode", orderCode);
		x.put("payMoney", money);
	}

	/** A runner takes a published errand (stype 1 -> 2). */
	public synchronized void runnerTake(int errandId, String runnerMobile) {
		expire();
		JSONObject e = must("errands", "id", errandId, "no errand " + errandId);
		if (e.getIntValue("stype") != 1) {
			throw new Fail("errand " + errandId + " is not open");
		}
		JSONObject r = must("runners", "mobile", runnerMobile, "no runner " + runnerMobile);
		e.put("stype", 2);
		e.put("cname", r.getString("name"));
		e.put("cmobile", runnerMobile);
		e.put("time2", hm());
	}

	/** The runner has the goods and asks for the payment (stype 2 -> 3). */
	public synchronized void runnerPickUp(int errandId) {
		JSONObject e = must("errands", "id", errandId, "no errand " + errandId);
		if (e.getIntValue("stype") != 2) {
			throw new Fail("errand " + errandId + " was not taken");
		}
		e.put("stype", 3);
		e.put("time3", hm());
	}

	/** A locker stores a parcel for a mobile; returns its reciverId. */
	public synchronized int lockerStore(String mobile, String orderCode, String saveLoc, String courierMobile) {
		JSONObject c = find("couriers", "mobile", courierMobile);
		long now = System.currentTimeMillis();
		JSONObject p = insert("parcels", obj("mobile", mobile, "expressSate", 1, "qrcode", store("qr.png", QR_PNG),
				"password", String.format("%06d", random.nextInt(1000000)), "orderCode", orderCode, "saveLoc", saveLoc,
				"saveDate", date(now), "overDate", date(now + 2 * 24 * 3600 * 1000L), "reciverDate", "",
				"expresserName", c == null ? "" : c.getString("name"), "expressMobile", courierMobile));
		p.put("reciverId", p.get("id"));
		return p.getIntValue("id");
	}

	/** The parcel is taken out of the locker (expressSate 1 -> 2). */
	public synchronized void lockerPickUp(int reciverId) {
		JSONObject p = must("parcels", "id", reciverId, "no parcel " + reciverId);
		p.put("expressSate", 2);
		p.put("reciverDate", date(System.currentTimeMillis()));
	}

	/** A news message; returns the id that the push (type "10") carries for /getMessageInfo.do. image may be null. */
	public synchronized int addNews(String title, String shortMsg, String body, byte[] image) {
		JSONObject n = insert("news", obj("title", title, "shormsg", shortMsg, "body", body,
				"msgimg", image == null ? "" : store("news.jpg", image), "msgurl", "message/msgDetail.do",
				"date", date(System.currentTimeMillis())));
		n.put("qkid", n.get("id"));
		return n.getIntValue("id");
	}

	/** The next request to /<action>.do is answered with this body as it is (a refusal or a broken answer), unhandled. */
	public synchronized void breakNext(String action, String body) {
		broken.put(ROOT + action + ".do", body);
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				expire();
				Object res = broken.remove(path);
				try {
					res = res != null ? res : route(path, r, ex);
				} catch (Fail f) {
					res = err(f.getMessage());
				}
				if (res == null) {
					status = 404;
					type = "text/plain; charset=UTF-8";
					body = ("no such resource: " + path).getBytes("UTF-8");
				} else if (res instanceof byte[]) {
					body = (byte[]) res;
					type = mime(path);
				} else if (res instanceof String) {
					body = ((String) res).getBytes("UTF-8");
					type = "text/html; charset=UTF-8";
				} else {
					body = JSON.toJSONString(res).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			System.err.println("WLGServer " + path + ": " + e);
			body = JSON.toJSONString(err("服务器错误：" + e)).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object route(String path, Req r, HttpExchange ex) {
		if (path.startsWith("/AgricultureApp/page/")) {
			return html("在线支付", "<p>测试服务器不接受在线支付，本页不会付款。</p>");
		}
		if (!path.startsWith(ROOT)) {
			return null;
		}
		String a = path.substring(ROOT.length());
		for (String dir : FILE_DIRS) {
			if (a.startsWith(dir)) {
				return files.get(a.substring(dir.length()));
			}
		}
		if (!a.endsWith(".do")) {
			return null;
		}
		a = a.substring(0, a.length() - 3);
		for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
			String k = e.getKey();
			r.p.put(k.endsWith("file") ? k.substring(0, k.length() - 4) : k, store(r.fileNames.get(k), e.getValue()));
		}
		if (a.equals("page/AccountPay")) {
			return accountPay(r);
		}
		if (a.startsWith("page/") || a.startsWith("message/")) {
			return page(a, r);
		}
		return api(a, r, ex);
	}

	private Object api(String a, Req r, HttpExchange ex) {
		JSONObject u, s, p, o, x, e;
		switch (a) {
		// ---- account
		case "getVcode": {
			String code = String.format("%06d", random.nextInt(1000000));
			vcodes.put(r.req("mobile", "请输入手机号"), code);
			return ok(obj("code", code));
		}
		case "userLogin":
			u = must("users", "mobile", r.s("mobile"), "该手机号尚未注册");
			if (!u.getString("password").equals(r.s("password"))) {
				throw new Fail("密码错误");
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, u.get("id"));
			ex.getResponseHeaders().add("Set-Cookie", "BBSESSION=" + token + "; Path=/");
			return ok(list(userOut(u)));
		case "addUserOrder":
			if ("register".equals(r.s("memo"))) {
				String mobile = r.req("mobile", "请输入手机号");
				if (find("users", "mobile", mobile) != null) {
					throw new Fail("该手机号已注册");
				}
				if (!r.s("vcode").equals(vcodes.get(mobile))) {
					throw new Fail("验证码错误");
				}
				u = insert("users", obj("mobile", mobile, "password", r.req("password", "请输入密码"),
						"name", r.s("name"), "usertype", r.has("usertype") ? r.i("usertype") : 1, "avator", r.s("avator"),
						"accounts", "0.00", "post", "", "address", "", "idnum", "", "bankname", "", "bankaccount", ""));
				return ok(list(userOut(u)));
			}
			u = r.has("mobile") ? find("users", "mobile", r.s("mobile")) : find("users", "id", sessions.get(r.session()));
			if (u == null) {
				throw new Fail(r.has("mobile") ? "该手机号尚未注册" : "请先登录");
			}
			if (r.has("password") && !r.has("name")) {
				if (r.has("oldpassword") ? !u.getString("password").equals(r.s("oldpassword")) : !r.s("vcode").equals(vcodes.get(u.getString("mobile")))) {
					throw new Fail(r.has("oldpassword") ? "原密码错误" : "验证码错误");
				}
				u.put("password", r.req("password", "请输入密码"));
				return ok(null);
			}
			for (String k : USER_KEYS) {
				if (r.has(k)) {
					u.put(k, r.s(k));
				}
			}
			return ok(list(userOut(u)));
		case "exit":
			sessions.remove(r.session());
			return ok(null);
		case "checkversion":
			if (version.getIntValue("code") <= r.i("version")) {
				return obj("code", "NO", "msg", "已是最新版本");
			}
			return ok(list(obj("url", host + ROOT + "upload/" + version.getString("file"), "conten", version.getString("conten"))));
		// ---- messages
		case "getMessageInfo": {
			JSONArray out = new JSONArray();
			for (JSONObject n : rows("news", "qkid", r.s("id"))) {
				out.add(obj("id", n.get("id"), "msgimg", n.get("msgimg"), "shormsg", n.get("shormsg"), "msgurl", n.get("msgurl"), "title", n.get("title")));
			}
			if (out.isEmpty()) {
				throw new Fail("消息不存在");
			}
			return ok(out);
		}
		case "getInformation": {
			JSONArray out = new JSONArray();
			List<JSONObject> news = t("news");
			for (Object c : seed.getJSONArray("msgCates")) {
				JSONObject m = ((JSONObject) c).clone();
				boolean isNews = "1".equals(m.getString("code"));
				JSONObject last = isNews && !news.isEmpty() ? news.get(news.size() - 1) : null;
				m.put("shortmsg", last == null ? "" : last.getString("shormsg"));
				m.put("msgdate", last == null ? "" : last.getString("date"));
				m.put("version", isNews ? news.size() : 0);
				out.add(m);
			}
			return ok(out);
		}
		// ---- fixed lists from seed.json
		case "getSysWord":
			return ok(seed.get("sysWord"));
		case "getArrendsPrice":
			return ok(seed.get("arrendsPrice"));
		case "getShopCate":
		case "getBusCate":
			return ok(seed.get("shopCates"));
		case "getAllProdCates":
			return ok(seed.get("prodCates"));
		case "getProdCates":
			return ok(storeCates(must("stores", "id", r.s("userid"), "请先创建店铺")));
		case "getShopSelfCate":
			return ok(storeCates(must("stores", "id", r.s("storeid"), "店铺不存在")));
		// ---- stores
		case "getBusStore":
			return ok(find("stores", "userid", r.s("userid")));
		case "addBusStore":
			u = must("users", "id", r.s("userid"), "用户不存在");
			if (find("stores", "userid", u.get("id")) != null) {
				throw new Fail("店铺已存在");
			}
			s = obj("userid", u.get("id"), "isopen", 1);
			for (String k : STORE_KEYS) {
				s.put(k, "");
			}
			s.put("mobile", u.getString("mobile"));
			s.put("linkman", u.getString("name"));
			editStore(s, r);
			if (s.getString("storename").isEmpty()) {
				throw new Fail("请填写店铺名称");
			}
			return ok(insert("stores", s));
		case "editBusStore":
			return ok(editStore(must("stores", "userid", r.s("userid"), "尚未创建店铺"), r));
		case "getShopList": {
			List<JSONObject> hit = new ArrayList<JSONObject>();
			String kw = r.s("keywords"), tid = r.s("tid");
			for (JSONObject st : t("stores")) {
				if (st.getString("storename").contains(kw) && (tid.isEmpty() || "0".equals(tid) || ids(st.getString("buscate")).contains(tid))) {
					hit.add(shopOut(st));
				}
			}
			return ok(page(hit, r.i("page")));
		}
		// ---- products (merchant)
		case "getBusProd": {
			s = must("stores", "userid", r.s("userid"), "请先创建店铺");
			int state = "up".equals(r.s("options")) ? 1 : 0;
			JSONArray out = new JSONArray();
			for (JSONObject pr : rows("products", "sid", s.get("id"))) {
				if (pr.getIntValue("state") == state) {
					out.add(productOut(pr));
				}
			}
			return ok(out);
		}
		case "addBusiness":
		case "editBusiness": {
			boolean add = a.equals("addBusiness");
			if (add) {
				s = must("stores", "userid", r.s("userid"), "请先创建店铺");
				p = obj("sid", s.get("id"), "name", "", "price", "0", "buscate", "", "unit", "", "info", "", "state", 0, "image", "", "sellNum", "0");
			} else {
				p = must("products", "id", r.s("id"), "商品不存在");
			}
			if (r.has("price")) {
				number(r.s("price"), "请正确填写商品价格");
			}
			for (String k : new String[] { "name", "price", "buscate", "unit", "info" }) {
				if (r.has(k)) {
					p.put(k, r.s(k));
				}
			}
			if (r.has("state")) {
				p.put("state", r.i("state"));
			}
			StringBuilder img = new StringBuilder();
			for (int i = 1; i <= 4; i++) {
				if (r.has("image" + i)) {
					img.append(img.length() == 0 ? "" : ",").append(r.s("image" + i));
				}
			}
			if (img.length() > 0) {
				p.put("image", img.toString());
			}
			if (p.getString("name").isEmpty()) {
				throw new Fail("请填写商品名称");
			}
			return ok(productOut(add ? insert("products", p) : p));
		}
		case "delBusProd":
			p = must("products", "id", r.s("id"), "商品不存在");
			if (r.has("userid") && !r.s("userid").equals(p.getString("sid"))) {
				throw new Fail("无权删除该商品");
			}
			t("products").remove(p);
			t("specs").removeAll(rows("specs", "pid", p.get("id")));
			return ok(null);
		case "getBusProdSpe":
			return ok(specs(r.s("id")));
		case "getSpecifications":
			return ok(specs(r.s("pid")));
		case "addBusProdSpe":
			p = must("products", "id", r.s("id"), "商品不存在");
			insert("specs", obj("pid", p.get("id"), "name", r.req("name", "请填写规格名称"), "storenum", stock(r)));
			return ok(null);
		case "editBusProdSpe":
			o = must("specs", "id", r.s("id"), "规格不存在");
			o.put("name", r.req("name", "请填写规格名称"));
			o.put("storenum", stock(r));
			return ok(null);
		case "delBusProdSpe":
			t("specs").remove(must("specs", "id", r.s("id"), "规格不存在"));
			return ok(null);
		// ---- shop (customer)
		case "getShopProduct": {
			s = must("stores", "id", r.s("storeid"), "店铺不存在");
			String cate = r.s("cateid");
			List<JSONObject> hit = new ArrayList<JSONObject>();
			for (JSONObject pr : rows("products", "sid", s.get("id"))) {
				if (pr.getIntValue("state") == 1 && (cate.isEmpty() || "0".equals(cate) || cate.equals(pr.getString("buscate")))) {
					hit.add(productOut(pr));
				}
			}
			return ok(r.s("page").isEmpty() ? hit : page(hit, r.i("page")));
		}
		case "placeOrder":
			return ok(orderOut(placeOrder(r)));
		case "getOrder": {
			JSONArray out = new JSONArray();
			List<JSONObject> mine = rows("orders", "userid", r.s("userid"));
			for (int i = mine.size() - 1; i >= 0; i--) {
				out.add(orderVo(mine.get(i)));
			}
			return ok(out);
		}
		case "getOrderView":
			return ok(list(orderVo(must("orders", "id", r.s("orderid"), "订单不存在"))));
		case "orderComplete":
			o = must("orders", "id", r.s("orderid"), "订单不存在");
			if (o.getIntValue("stype") != 3) {
				throw new Fail("订单尚未发货，不能完成");
			}
			o.put("stype", "4");
			return ok(null);
		case "SetEvaluate":
			return ok(evaluate(r));
		case "getEvaluate": {
			String opt = r.s("oprions");
			List<JSONObject> hit = new ArrayList<JSONObject>();
			List<JSONObject> all = rows("reviews", "productid", r.s("productid"));
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject v = all.get(i);
				if (!("good".equals(opt) && !"1".equals(v.getString("type")) || "bad".equals(opt) && !"2".equals(v.getString("type")))) {
					hit.add(obj("name", v.get("name"), "cate", v.get("cate"), "info", v.get("info"), "mobile", v.get("mobile"), "date", v.get("date")));
				}
			}
			return ok(page(hit, r.i("page")));
		}
		// ---- shop orders (merchant)
		case "getBusOrder": {
			s = must("stores", "id", r.s("userid"), "请先创建店铺");
			String opt = r.s("options");
			JSONArray out = new JSONArray();
			List<JSONObject> all = rows("orders", "sid", s.get("id"));
			for (int i = all.size() - 1; i >= 0; i--) {
				int st = all.get(i).getIntValue("stype");
				if ("complete".equals(opt) ? st == 4 : "cancel".equals(opt) ? st == 5 : st < 4) {
					out.add(shopOrderOut(all.get(i)));
				}
			}
			return ok(out);
		}
		case "businessOptions": {
			o = must("orders", "id", r.s("orderid"), "订单不存在");
			int st = o.getIntValue("stype");
			String op = r.s("options");
			if ("agree".equals(op) && (st == -1 || st == 0)) {
				o.put("stype", st == -1 ? "1" : "0");
			} else if ("dispatch".equals(op) && (st == 0 || st == 2)) {
				o.put("stype", "3");
			} else if ("disagree".equals(op) && st < 2) {
				cancelOrder(o);
				for (JSONObject er : rows("errands", "orderid", o.get("id"))) {
					if (er.getIntValue("stype") < 4) {
						er.put("stype", 6);
					}
				}
			} else {
				throw new Fail("订单当前状态为" + ORDER_STATES[st + 1] + "，不能执行" + op);
			}
			return ok(null);
		}
		// ---- expresses
		case "addExpress": {
			String st = r.s("stype");
			if (st.isEmpty() || "1".equals(st)) {
				return ok(newExpress(r));
			}
			x = express(r);
			int state = x.getIntValue("expressState");
			if ("3".equals(st) && state == 1 || "5".equals(st) && state == 2) {
				x.put("expressState", Integer.parseInt(st));
				return ok(x);
			}
			throw new Fail("快递当前状态为" + EXPRESS_STATES[state] + "，不能取消");
		}
		case "getOrderList": {
			x = express(r);
			JSONArray out = new JSONArray();
			for (JSONObject b : rows("bids", "xid", x.get("id"))) {
				JSONObject c = courierOut(find("couriers", "id", b.get("cid")));
				c.put("price", b.get("price"));
				c.put("kdate", b.get("kdate"));
				out.add(c);
			}
			return ok(out);
		}
		case "setOrderType": {
			x = express(r);
			if (x.getIntValue("expressState") != 1) {
				throw new Fail("该快递已不在抢单中");
			}
			JSONObject bid = null;
			for (JSONObject b : rows("bids", "xid", x.get("id"))) {
				if (b.getString("cid").equals(r.s("cid"))) {
					bid = b;
				}
			}
			if (bid == null) {
				throw new Fail("该快递员没有抢单");
			}
			JSONObject c = find("couriers", "id", bid.get("cid"));
			x.put("expressState", 2);
			x.put("expresserId", c.get("id"));
			x.put("expresserName", c.get("name"));
			x.put("expresserMobile", c.get("mobile"));
			x.put("eid", c.get("eid"));
			x.put("arrivalTime", r.has("cdate") ? r.s("cdate") : bid.getString("kdate"));
			return ok(x);
		}
		case "getCouriePX":
			x = must("expresses", "id", r.s("id"), "快递不存在");
			if (x.getIntValue("expressState") != 2 || x.getString("payMoney").isEmpty()) {
				throw new Fail("快递员尚未填写运费");
			}
			if (!"1".equals(r.s("pay"))) {
				throw new Fail("不支持的支付方式");
			}
			x.put("expressState", 4);
			x.put("payMethod", 1);
			x.put("expresserCommentType", r.i("evaluate"));
			x.put("expresserComment", r.s("comment"));
			rate(find("couriers", "id", x.get("expresserId")), r.i("evaluate"));
			return ok(null);
		case "getCompanyPX":
			x = must("expresses", "id", r.s("id"), "快递不存在");
			if (x.getIntValue("expressState") != 4 || x.getIntValue("serviceStarLevel") != 0) {
				throw new Fail("该快递不能评价");
			}
			x.put("serviceStarLevel", r.i("companycomment"));
			return ok(null);
		case "getCompanyOrCourier": {
			JSONObject c = find("couriers", "mobile", r.s("mobile"));
			if (c == null) {
				c = must("runners", "mobile", r.s("mobile"), "未找到该快递员");
			}
			JSONObject company = find(seed.getJSONArray("companies"), "id", c.get("eid"));
			return ok(obj("company", company != null ? company : obj("id", 0, "name", "", "pxnum", 0, "price", ""), "courier", courierOut(c)));
		}
		case "getExpressList":
			return ok(newest("2".equals(r.s("expresstype")) ? "errands" : "expresses", "f1",
					r.has("smobile") ? r.s("smobile") : r.s("mobile"), r.i("lastid")));
		case "selectRreceipt":
			return ok(newest("parcels", "mobile", r.s("mobile"), r.i("lastid")));
		case "delExpressPt": {
			boolean errand = "2".equals(r.s("expresstype"));
			o = must(errand ? "errands" : "expresses", "id", r.s("id"), "订单不存在");
			int st = o.getIntValue(errand ? "stype" : "expressState");
			if (errand ? st < 5 : st < 3) {
				throw new Fail("订单进行中，不能删除");
			}
			t(errand ? "errands" : "expresses").remove(o);
			return ok(null);
		}
		// ---- errands
		case "addExpressPt":
			if (!r.has("id")) {
				String mobile = r.has("f1") ? r.s("f1") : r.s("smobile");
				must("users", "mobile", mobile, "请先登录");
				number(r.s("pmoney"), "请填写跑腿费用");
				e = obj("f1", mobile, "lat", r.d("lat"), "lon", r.d("lon"), "senddate", r.has("senddate") ? r.l("senddate") : System.currentTimeMillis() + 60000);
				for (String k : ERRAND_KEYS) {
					e.put(k, r.s(k));
				}
				e.put("comment", r.s("sounds"));
				return ok(newErrand(e, 0));
			}
			e = must("errands", "id", r.s("id"), "跑腿订单不存在");
			if ("5".equals(r.s("stype"))) {
				if (e.getIntValue("stype") != 4) {
					throw new Fail("订单尚未送达");
				}
				e.put("stype", 5);
				e.put("time5", hm());
				e.put("evaluate", r.i("evaluate"));
				e.put("comment", r.s("comment"));
				rate(find("runners", "mobile", e.get("cmobile")), r.i("evaluate"));
			} else if ("6".equals(r.s("stype"))) {
				if (e.getIntValue("stype") > 3 || e.getIntValue("pay") != 0) {
					throw new Fail("订单已支付或已结束，不能取消");
				}
				e.put("stype", 6);
				e.put("message", r.s("message"));
				if (e.containsKey("orderid")) {
					cancelOrder(find("orders", "id", e.get("orderid")));
				}
			} else {
				throw new Fail("未知操作");
			}
			return ok(e);
		default:
			return null;
		}
	}

	/** /page/AccountPay.do: pays a shop order (type 2) or an errand (type 1) from the balance, the only way to pay here. */
	private Object accountPay(Req r) {
		JSONObject u = must("users", "id", r.s("userid"), "用户不存在");
		boolean errand = "1".equals(r.s("type"));
		JSONObject row;
		double amount;
		if (errand) {
			row = must("errands", "id", r.s("id"), "跑腿订单不存在");
			int st = row.getIntValue("stype");
			if (row.getIntValue("pay") != 0 || st != 2 && st != 3) {
				throw new Fail("该订单当前不能支付");
			}
			amount = row.getDoubleValue("money");
		} else {
			row = must("orders", "id", r.s("id"), "订单不存在");
			if (!row.getString("userid").equals(u.getString("id")) || row.getIntValue("stype") != 1) {
				throw new Fail("该订单当前不能支付");
			}
			amount = row.getDoubleValue("price");
		}
		double balance = u.getDoubleValue("accounts");
		if (balance < amount) {
			throw new Fail("余额不足，请选择其他支付方式或充值");
		}
		u.put("accounts", money(balance - amount));
		if (errand) {
			row.put("pay", 1);
			row.put("stype", 4);
			row.put("time4", hm());
		} else {
			row.put("pay", "1");
			row.put("stype", "2");
		}
		return ok(null);
	}

	private String page(String a, Req r) {
		if (a.equals("page/ProductInfo")) {
			JSONObject p = find("products", "id", r.s("id"));
			if (p == null) {
				return html("商品描述", "<p>商品不存在</p>");
			}
			StringBuilder b = new StringBuilder("<p>￥" + esc(p.getString("price")) + " / " + esc(p.getString("unit")) + "</p><p>" + esc(p.getString("info")) + "</p>");
			for (String img : ids(p.getString("image"))) {
				b.append("<img src=\"").append(host).append(ROOT).append("upload/").append(esc(img)).append("\" width=\"100%\"/>");
			}
			return html(p.getString("name"), b.toString());
		}
		if (a.equals("message/msgDetail")) {
			JSONObject n = find("news", "id", r.s("id"));
			return n == null ? html("消息", "<p>消息不存在</p>") : html(n.getString("title"), "<p>" + esc(n.getString("date")) + "</p><p>" + esc(n.getString("body")) + "</p>");
		}
		if (a.equals("page/Express")) {
			String number = r.s("number"), state = "未查到该单号的物流信息";
			JSONObject x = number.isEmpty() ? null : find("expresses", "orderCode", number);
			JSONObject p = number.isEmpty() ? null : find("parcels", "orderCode", number);
			if (x != null) {
				state = EXPRESS_STATES[x.getIntValue("expressState")] + "，快递员 " + x.getString("expresserName") + " " + x.getString("expresserMobile");
			} else if (p != null) {
				state = (p.getIntValue("expressSate") == 1 ? "已存入 " + p.getString("saveLoc") + "，待取件" : "已取件 " + p.getString("reciverDate"));
			}
			return html("物流信息", "<p>单号：" + esc(number) + "</p><p>" + esc(state) + "</p>");
		}
		if (a.contains("pay") || a.contains("Pay")) {
			return html("支付", "<p>测试服务器不接受在线支付或充值，本页不会付款。</p>");
		}
		if (a.equals("page/OpList")) {
			return html("意见反馈", "<p>感谢您的反馈。</p>");
		}
		return html(a, "");
	}

	// ---------------------------------------------------------------- stored objects and their JSON

	private JSONObject userOut(JSONObject u) {
		JSONObject o = u.clone();
		o.remove("password");
		JSONObject s = find("stores", "userid", u.get("id"));
		o.put("sid", s == null ? 0 : s.getIntValue("id"));
		return o;
	}

	private JSONObject editStore(JSONObject s, Req r) {
		for (String k : STORE_KEYS) {
			if (r.has(k)) {
				s.put(k, r.s(k));
			}
		}
		if (r.has("isopen")) {
			s.put("isopen", r.i("isopen"));
		}
		return s;
	}

	private JSONArray storeCates(JSONObject s) {
		List<String> mine = ids(s.getString("prodcate"));
		JSONArray out = new JSONArray();
		for (Object c : seed.getJSONArray("prodCates")) {
			String id = ((JSONObject) c).getString("id");
			if (mine.isEmpty() || mine.contains(id)) {
				out.add(obj("id", id, "name", ((JSONObject) c).getString("name")));
			}
		}
		return out;
	}

	private JSONObject shopOut(JSONObject s) {
		int good = 0, all = 0;
		for (JSONObject v : rows("reviews", "sid", s.get("id"))) {
			all++;
			good += "1".equals(v.getString("type")) ? 1 : 0;
		}
		return obj("id", s.get("id"), "name", s.get("storename"), "logo", s.get("storeimg"), "address", s.get("address"),
				"starLevel", all == 0 ? "5" : String.format(Locale.US, "%.1f", 5.0 * good / all), "shopPhone", s.get("mobile"));
	}

	private JSONObject productOut(JSONObject p) {
		JSONObject o = p.clone();
		JSONObject s = find("stores", "id", p.get("sid"));
		List<JSONObject> sp = rows("specs", "pid", p.get("id"));
		String n = "" + rows("reviews", "productid", p.get("id")).size();
		o.put("spenum", "" + sp.size());
		o.put("gnum", "" + sp.size());
		o.put("assess", n);
		o.put("commentNum", n);
		o.put("sname", s.getString("storename"));
		o.put("stype", s.getIntValue("isopen") == 1 ? "0" : "1");
		o.put("shop", shopOut(s));
		if (sp.size() == 1) {
			o.put("specification", specOut(sp.get(0)));
		}
		return o;
	}

	private static JSONObject specOut(JSONObject sp) {
		return obj("id", sp.get("id"), "name", sp.get("name"), "specifications", sp.get("name"), "storenum", sp.get("storenum"));
	}

	private JSONArray specs(String productId) {
		JSONArray out = new JSONArray();
		for (JSONObject sp : rows("specs", "pid", productId)) {
			out.add(specOut(sp));
		}
		return out;
	}

	private static String stock(Req r) {
		String n = r.req("storenum", "请填写商品库存");
		try {
			return "" + Integer.parseInt(n);
		} catch (NumberFormatException e) {
			throw new Fail("请正确填写商品库存");
		}
	}

	/** order = [{productid, num, specifications (spec id), price, name}]; the shop's own prices and stock count. */
	private JSONObject placeOrder(Req r) {
		JSONObject u = must("users", "id", r.s("userid"), "请先登录");
		JSONObject s = must("stores", "id", r.s("storeid"), "店铺不存在");
		if (s.getIntValue("isopen") != 1) {
			throw new Fail("该店暂未营业");
		}
		if (r.has("packingFee") && !r.s("packingFee").isEmpty()) {
			number(r.s("packingFee"), "请正确填写配送费");
		}
		JSONArray lines = JSON.parseArray(r.req("order", "请选择商品"));
		List<JSONObject[]> picked = new ArrayList<JSONObject[]>();
		for (Object l : lines) {
			JSONObject line = (JSONObject) l;
			JSONObject p = find("products", "id", line.get("productid"));
			JSONObject sp = find("specs", "id", line.get("specifications"));
			if (p == null || !p.getString("sid").equals(s.getString("id")) || p.getIntValue("state") != 1) {
				throw new Fail("商品已下架");
			}
			if (sp == null || !sp.getString("pid").equals(p.getString("id"))) {
				throw new Fail(p.getString("name") + " 请选择规格");
			}
			if (line.getIntValue("num") <= 0 || sp.getIntValue("storenum") < line.getIntValue("num")) {
				throw new Fail(p.getString("name") + " 库存不足");
			}
			picked.add(new JSONObject[] { line, p, sp });
		}
		if (picked.isEmpty()) {
			throw new Fail("请选择商品");
		}
		JSONArray items = new JSONArray();
		double total = 0;
		for (JSONObject[] l : picked) {
			int num = l[0].getIntValue("num");
			l[2].put("storenum", "" + (l[2].getIntValue("storenum") - num));
			l[1].put("sellNum", "" + (l[1].getIntValue("sellNum") + num));
			items.add(obj("id", l[1].get("id"), "sid", s.get("id"), "name", l[1].get("name"), "specifications", l[2].get("name"),
					"specid", l[2].get("id"), "num", num, "price", l[1].get("price"), "image", l[1].get("image"), "pjinfo", "", "pjtype", "0"));
			total += num * l[1].getDoubleValue("price");
		}
		boolean deliver = !"2".equals(r.s("zt"));
		long now = System.currentTimeMillis();
		JSONObject o = insert("orders", obj("sid", s.get("id"), "userid", u.get("id"), "cname", r.s("name"), "smobile", r.s("mobile"),
				"saddr", r.s("address"), "sname", s.get("storename"), "invoicename", r.s("invoice"), "invoicetxt", r.s("invoiceinfo"),
				"packingFee", r.s("packingFee"), "zt", deliver ? "1" : "2", "stype", deliver ? "0" : "-1", "pay", "0",
				"cdate", "" + now, "price", money(total), "comment", r.s("sounds"), "product", items));
		String bh = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now)) + String.format("%05d", o.getIntValue("id"));
		o.put("bh", bh);
		o.put("code", bh);
		if (deliver) {
			JSONObject e = obj("f1", u.get("mobile"), "sname", s.get("storename"), "smobile", s.get("mobile"), "saddress", s.get("address"),
					"gname", r.s("name"), "gmobile", r.s("mobile"), "gaddress", r.s("address"), "code", "", "pstype", r.s("pstype"),
					"xtime", r.s("xtime"), "pmoney", r.s("packingFee").isEmpty() ? "0" : r.s("packingFee"), "image", "",
					"lat", r.d("lat"), "lon", r.d("lon"), "senddate", r.has("senddate") ? r.l("senddate") : now + 60000,
					"orderid", o.get("id"), "orderCode", bh, "comment", r.s("sounds"));
			newErrand(e, total);
		}
		return o;
	}

	private void cancelOrder(JSONObject o) {
		if (o == null || o.getIntValue("stype") == 5) {
			return;
		}
		o.put("stype", "5");
		for (Object i : o.getJSONArray("product")) {
			JSONObject item = (JSONObject) i;
			JSONObject sp = find("specs", "id", item.get("specid"));
			JSONObject p = find("products", "id", item.get("id"));
			if (sp != null) {
				sp.put("storenum", "" + (sp.getIntValue("storenum") + item.getIntValue("num")));
			}
			if (p != null) {
				p.put("sellNum", "" + Math.max(0, p.getIntValue("sellNum") - item.getIntValue("num")));
			}
		}
	}

	private JSONObject orderOut(JSONObject o) {
		JSONObject out = o.clone();
		out.remove("product");
		out.remove("userid");
		return out;
	}

	private JSONObject orderVo(JSONObject o) {
		JSONArray items = new JSONArray();
		for (Object i : o.getJSONArray("product")) {
			JSONObject item = ((JSONObject) i).clone();
			item.put("orderid", "" + o.get("id"));
			items.add(item);
		}
		return obj("order", orderOut(o), "store", shopOut(find("stores", "id", o.get("sid"))), "product", items);
	}

	private JSONObject shopOrderOut(JSONObject o) {
		JSONArray prod = new JSONArray();
		for (Object i : o.getJSONArray("product")) {
			JSONObject item = (JSONObject) i;
			prod.add(obj("name", item.get("name"), "gg", item.get("specifications"), "image", item.get("image"),
					"num", item.get("num"), "price", item.getDoubleValue("price")));
		}
		return obj("id", o.get("id"), "ordernum", o.get("bh"), "reciver", o.get("cname"), "orderdate", date(o.getLongValue("cdate")),
				"paymoney", o.getDoubleValue("price"), "recaddress", o.get("saddr"), "recmobile", o.get("smobile"),
				"state", ORDER_STATES[o.getIntValue("stype") + 1], "prod", prod);
	}

	/** A review of a product from one of the user's completed orders not yet reviewed. */
	private Object evaluate(Req r) {
		JSONObject u = must("users", "id", r.s("userid"), "请先登录");
		String txt = r.req("txt", "请输入评价信息"), type = "2".equals(r.s("type")) ? "2" : "1";
		for (JSONObject o : rows("orders", "userid", u.get("id"))) {
			for (Object i : o.getJSONArray("product")) {
				JSONObject item = (JSONObject) i;
				if (o.getIntValue("stype") == 4 && item.getString("id").equals(r.s("id")) && item.getString("pjinfo").isEmpty()) {
					item.put("pjinfo", txt);
					item.put("pjtype", type);
					insert("reviews", obj("productid", item.get("id"), "sid", o.get("sid"), "userid", u.get("id"), "type", type,
							"name", u.get("name"), "cate", "1".equals(type) ? "好评" : "差评", "info", txt,
							"mobile", r.s("mobile"), "date", date(System.currentTimeMillis())));
					return null;
				}
			}
		}
		throw new Fail("没有可评价的订单");
	}

	private JSONObject newExpress(Req r) {
		String mobile = r.has("f1") ? r.s("f1") : r.s("smobile");
		must("users", "mobile", mobile, "请先登录");
		long now = System.currentTimeMillis();
		JSONObject x = insert("expresses", obj("f1", mobile, "sendName", r.s("sname"), "sendMobile", r.s("smobile"),
				"expressAddr", r.s("saddress"), "recipientName", r.s("gname"), "recipientMobile", r.s("gmobile"),
				"recipientAddr", r.s("gaddress"), "zipCode", r.s("code"), "expressName", r.s("pstype"), "expressWight", r.s("weight"),
				"arrivalOverTime", r.s("xtime"), "overTime", r.has("senddate") ? r.l("senddate") : now + 60000,
				"lat", r.d("lat"), "lon", r.d("lon"), "photo", r.s("image"), "comment", r.has("comment") ? r.s("comment") : r.s("sounds"),
				"expressState", 1, "bidsNum", 0, "sendTime", date(now), "payMoney", "", "orderCode", "", "expresserId", 0,
				"expresserName", "", "expresserMobile", "", "eid", 0, "arrivalTime", "", "payMethod", 0,
				"expresserCommentType", 0, "expresserComment", "", "serviceStarLevel", 0));
		x.put("expressId", x.get("id"));
		return x;
	}

	/** The express of the user's mobile (smobile) sent at senddate. */
	private JSONObject express(Req r) {
		for (JSONObject x : t("expresses")) {
			if (x.getString("f1").equals(r.s("smobile")) && x.getString("overTime").equals(r.s("senddate"))) {
				return x;
			}
		}
		throw new Fail("快递不存在");
	}

	private JSONObject courierOut(JSONObject c) {
		JSONObject o = c.clone();
		JSONObject company = find(seed.getJSONArray("companies"), "id", c.get("eid"));
		o.put("kdname", company == null ? "" : company.getString("name"));
		return o;
	}

	private static void rate(JSONObject c, int evaluate) {
		if (c != null) {
			String k = evaluate == 1 ? "hnum" : "cnum";
			c.put(k, c.getIntValue(k) + 1);
		}
	}

	private JSONObject newErrand(JSONObject e, double orderMoney) {
		e.put("expresstype", "2");
		e.put("stype", 1);
		e.put("pay", 0);
		e.put("createdate", "" + System.currentTimeMillis());
		for (String k : new String[] { "time2", "time3", "time4", "time5", "cname", "cmobile" }) {
			e.put(k, "");
		}
		e.put("evaluate", 0);
		for (String k : new String[] { "orderCode", "comment" }) {
			if (!e.containsKey(k)) {
				e.put(k, "");
			}
		}
		e.put("orderMoney", money(orderMoney));
		e.put("money", money(orderMoney + Double.parseDouble(e.getString("pmoney"))));
		return insert("errands", e);
	}

	/** Bidding time over: an express nobody was chosen for is cancelled (3), an errand nobody took too (6). */
	private void expire() {
		long now = System.currentTimeMillis();
		for (JSONObject x : t("expresses")) {
			if (x.getIntValue("expressState") == 1 && x.getLongValue("overTime") < now) {
				x.put("expressState", 3);
			}
		}
		for (JSONObject e : t("errands")) {
			if (e.getIntValue("stype") == 1 && e.getLongValue("senddate") < now) {
				e.put("stype", 6);
			}
		}
	}

	// ---------------------------------------------------------------- tables

	private List<JSONObject> t(String name) {
		List<JSONObject> t = db.get(name);
		if (t == null) {
			throw new IllegalArgumentException("no table " + name);
		}
		return t;
	}

	private static JSONObject find(List<?> rows, String key, Object value) {
		for (Object o : rows) {
			if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private JSONObject find(String table, String key, Object value) {
		return find(t(table), key, value);
	}

	private JSONObject must(String table, String key, Object value, String msg) {
		JSONObject o = find(table, key, value);
		if (o == null) {
			throw new Fail(msg);
		}
		return o;
	}

	private List<JSONObject> rows(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : t(table)) {
			if (String.valueOf(o.get(key)).equals(String.valueOf(value))) {
				out.add(o);
			}
		}
		return out;
	}

	private JSONObject insert(String table, JSONObject row) {
		int id = 0;
		for (JSONObject o : t(table)) {
			id = Math.max(id, o.getIntValue("id"));
		}
		row.put("id", id + 1);
		t(table).add(row);
		return row;
	}

	/** The newest PAGE rows of a mobile, below lastid when it is > 0. */
	private JSONArray newest(String table, String key, String mobile, int lastId) {
		JSONArray out = new JSONArray();
		List<JSONObject> mine = rows(table, key, mobile);
		for (int i = mine.size() - 1; i >= 0 && out.size() < PAGE; i--) {
			if (lastId <= 0 || mine.get(i).getIntValue("id") < lastId) {
				out.add(mine.get(i));
			}
		}
		return out;
	}

	private static JSONArray page(List<JSONObject> all, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE;
		JSONArray out = new JSONArray();
		for (int i = from; i < all.size() && i < from + PAGE; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private String store(String original, byte[] data) {
		String ext = original != null && original.lastIndexOf('.') >= 0 ? original.substring(original.lastIndexOf('.')) : "";
		String name = System.currentTimeMillis() + "_" + (++fileSeq) + ext.replaceAll("[^.A-Za-z0-9]", "");
		files.put(name, data);
		return name;
	}

	// ---------------------------------------------------------------- small helpers

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONArray list(Object... items) {
		return new JSONArray(new ArrayList<Object>(Arrays.asList(items)));
	}

	private static JSONObject ok(Object data) {
		return data == null ? obj("code", "OK") : obj("code", "OK", "data", data);
	}

	private static JSONObject err(String msg) {
		return obj("code", "ERROR", "msg", msg);
	}

	private static List<String> ids(String commaList) {
		List<String> out = new ArrayList<String>();
		for (String s : (commaList == null ? "" : commaList).split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static void number(String s, String msg) {
		try {
			Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail(msg);
		}
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
	}

	private static String hm() {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String mime(String path) {
		String p = path.toLowerCase(Locale.US);
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** A request's params (query, form or multipart, UTF-8) and files, as loopj 1.4.5 sends them. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		final String cookie;

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.startsWith("multipart/") && m.find()) {
				multipart(body, ("--" + m.group(1)).getBytes("ISO-8859-1"));
			} else if (body.length > 0) {
				form(new String(body, "UTF-8"));
			}
			cookie = ex.getRequestHeaders().getFirst("Cookie");
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		String req(String k, String msg) {
			if (s(k).trim().isEmpty()) {
				throw new Fail(msg);
			}
			return s(k);
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		long l(String k) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		String session() {
			Matcher m = Pattern.compile("BBSESSION=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
			return m.find() ? m.group(1) : "";
		}

		private void form(String s) throws IOException {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} else if (!pair.isEmpty()) {
					p.put(URLDecoder.decode(pair, "UTF-8"), "");
				}
			}
		}

		private void multipart(byte[] b, byte[] delim) throws IOException {
			int pos = indexOf(b, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2;
				int next = indexOf(b, delim, start);
				int headEnd = indexOf(b, "\r\n\r\n".getBytes("ISO-8859-1"), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(b, start, headEnd - start, "UTF-8");
				byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "name"), fileName = attr(head, "filename");
				if (name != null && fileName != null) {
					files.put(name, data);
					fileNames.put(name, fileName);
				} else if (name != null) {
					p.put(name, new String(data, "UTF-8"));
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] b, byte[] pat, int from) {
			outer: for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
				for (int j = 0; j < pat.length; j++) {
					if (b[i + j] != pat[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
