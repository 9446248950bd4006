/*
 * Stand-in for the app's backend: its in-memory store. It is filled from seed.json (beside this
 * file) at start, serves the placeholder images, the uploads (kept in a temp dir) and the hair-pack
 * zips it builds, and keeps what the app's requests change. Tests read it (e.g. lastAuthCode) and
 * play the salon's side with it (consumeTicket, addBill, finishRefund).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Store {

	/** The server address, ending with "/"; image and page URLs start with it. */
	public final String base;
	final File dir;
	public final File uploads;
	final JSONObject seed;
	final Random random = new Random();
	private long seq = 1000;

	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> tokens = new HashMap<String, String>();
	/** Every auth code issued: {mobilephone, authcode, isreg, time}. There is no SMS gateway. */
	public final List<JSONObject> authcodes = new ArrayList<JSONObject>();

	final List<JSONObject> regions = new ArrayList<JSONObject>();
	final List<JSONObject> sorttypes = new ArrayList<JSONObject>();
	final List<JSONObject> itemtypes = new ArrayList<JSONObject>();
	final Map<String, JSONObject> salons = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> banners = new ArrayList<JSONObject>();
	final List<JSONObject> specials = new ArrayList<JSONObject>();
	public final List<JSONObject> evaluations = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	public final Map<String, JSONObject> tickets = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> codes = new ArrayList<JSONObject>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();

	final List<JSONObject> tags = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> topicComments = new ArrayList<JSONObject>();
	public final List<JSONObject> messages = new ArrayList<JSONObject>();

	public final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> groupComments = new ArrayList<JSONObject>();
	public final List<JSONObject> groupChildComments = new ArrayList<JSONObject>();
	public final List<JSONObject> hairSpecials = new ArrayList<JSONObject>();
	final List<JSONObject> styles = new ArrayList<JSONObject>();
	final Map<String, JSONObject> packs = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> diagnoses = new HashMap<String, JSONObject>();

	/** Who praised, collected, voted ...: key such as "praise:topic:12" → user ids. */
	final Map<String, Set<String>> sets = new HashMap<String, Set<String>>();

	Store(String base) {
		this.base = base;
		try {
			dir = findDir();
			seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
			uploads = Files.createTempDirectory("stubserver-uploads").toFile();
			load();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server could not load its seed data", e);
		}
	}

	/** The folder holding seed.json and img/: property stubserver.dir, the class path, or the source tree. */
	private static File findDir() throws Exception {
		String prop = System.getProperty("stubserver.dir");
		if (prop != null) {
			return new File(prop);
		}
		java.net.URL u = Store.class.getResource("seed.json");
		if (u != null && "file".equals(u.getProtocol())) {
			return new File(u.toURI()).getParentFile();
		}
		File f = new File("stubs/server/stubserver");
		if (new File(f, "seed.json").exists()) {
			return f;
		}
		throw new IOException("seed.json not found; set -Dstubserver.dir");
	}

	void dispose() {
		deleteTree(uploads);
	}

	private static void deleteTree(File f) {
		File[] kids = f.listFiles();
		if (kids != null) {
			for (File k : kids) {
				deleteTree(k);
			}
		}
		f.delete();
	}

	// ------------------------------------------------------------------ helpers

	/** A JSON object from key/value pairs. */
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	String id() {
		return String.valueOf(++seq);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The date form the salon and my-centre pages show. */
	static String date(long secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	static String money(double d) {
		return new java.math.BigDecimal(d).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	public Set<String> set(String key) {
		Set<String> s = sets.get(key);
		if (s == null) {
			s = new LinkedHashSet<String>();
			sets.put(key, s);
		}
		return s;
	}

	/** The editors' side: a new hair group with one photo, newer than all others; returns its group_id. */
	public synchronized String addHairGroup(String name, int recommend, String img, String... specials) {
		long t = now();
		for (JSONObject g : groups.values()) {
			t = Math.max(t, g.optLong("add_time") + 1);
		}
		String gid = id();
		groups.put(gid, o("group_id", gid, "name", name, "recommend", recommend, "style_id", "0", "specials", new JSONArray(java.util.Arrays.asList(specials)),
				"readnum", 0, "photos", new JSONArray().put(o("photos_id", id(), "name", name, "img", img, "intro", "")), "add_time", t));
		return gid;
	}

	/** Absolute URL of a stored image path ("img/x.png", "uploads/..."); empty stays empty. */
	String url(String rel) {
		if (rel == null || rel.isEmpty() || rel.startsWith("http")) {
			return rel == null ? "" : rel;
		}
		return base + rel;
	}

	/** {img, width, height} of a stored image. */
	JSONObject image(String rel) {
		int[] wh = size(rel);
		return o("img", url(rel), "width", wh[0], "height", wh[1]);
	}

	/** The image shape of the salon pages and topics: img, thumbimg and their sizes. */
	JSONObject thumbImage(String rel) {
		int[] wh = size(rel);
		return o("img", url(rel), "thumbimg", url(rel), "width", wh[0], "height", wh[1], "thumbwidth", wh[0],
				"thumbwidht", wh[0], "thumbheight", wh[1]);
	}

	private final Map<String, int[]> sizes = new HashMap<String, int[]>();

	int[] size(String rel) {
		int[] wh = sizes.get(rel);
		if (wh == null) {
			wh = new int[] { 0, 0 };
			File f = fileOf(rel);
			if (f != null && f.exists()) {
				try {
					java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(f);
					if (img != null) {
						wh = new int[] { img.getWidth(), img.getHeight() };
					}
				} catch (IOException e) {
					// not an image: size stays 0
				}
			}
			sizes.put(rel, wh);
		}
		return wh;
	}

	private File fileOf(String rel) {
		if (rel == null || rel.contains("..")) {
			return null;
		}
		if (rel.startsWith("img/")) {
			return new File(dir, rel);
		}
		if (rel.startsWith("uploads/")) {
			return new File(uploads, rel.substring("uploads/".length()));
		}
		return null;
	}

	/** Keeps an uploaded file under uploads/<folder>/ and returns its stored path. */
	String saveUpload(String folder, String filename, byte[] data) throws IOException {
		String ext = ".jpg";
		if (filename != null && filename.lastIndexOf('.') >= 0) {
			ext = filename.substring(filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
		}
		String name = id() + "_" + System.currentTimeMillis() + ext;
		File d = new File(uploads, folder);
		d.mkdirs();
		Files.write(new File(d, name).toPath(), data);
		return "uploads/" + folder + "/" + name;
	}

	/** Static paths: placeholder images, uploads and hair-pack zips. */
	Object file(String path) throws Exception {
		File f = fileOf(path);
		if (f != null && f.isFile()) {
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
			return new StubServer.Raw(200, type, Files.readAllBytes(f.toPath()));
		}
		if (path.startsWith("hairpack/") && path.endsWith(".zip")) {
			JSONObject pack = packs.get(path.substring("hairpack/".length(), path.length() - 4));
			if (pack != null) {
				return new StubServer.Raw(200, "application/zip", packZip(pack));
			}
		}
		return null;
	}

	/**
	 * The name a hair pack's file has on the device: the lower-case hex MD5 of the lower-cased
	 * original name (the readers look files up as md5(name)).
	 */
	static String md5Name(String name) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(name.toLowerCase().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A hair pack: imageinfo.txt {name, cover, totalnum, imglist{k:{photo_show, photo_try, xcoord,
	 * ycoord}}} and its images, each entry named md5Name(original name).
	 */
	byte[] packZip(JSONObject pack) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		List<JSONObject> hairs = list(pack.optJSONArray("hairs"));
		JSONObject imglist = new JSONObject();
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("cover.png", pack.optString("cover"));
		for (int i = 0; i < hairs.size(); i++) {
			JSONObject h = hairs.get(i);
			String show = "show" + (i + 1) + ".png", tr = "try" + (i + 1) + ".png";
			files.put(show, h.optString("show"));
			files.put(tr, h.optString("try"));
			imglist.put(String.valueOf(i + 1), o("photo_show", show, "photo_try", tr, "xcoord", String.valueOf(h.optInt("xcoord")),
					"ycoord", String.valueOf(h.optInt("ycoord"))));
		}
		JSONObject info = o("name", pack.optString("category_name"), "cover", "cover.png", "totalnum", hairs.size(), "imglist", imglist);
		zip.putNextEntry(new ZipEntry(md5Name("imageinfo.txt")));
		zip.write(info.toString().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		for (Map.Entry<String, String> e : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(md5Name(e.getKey())));
			zip.write(Files.readAllBytes(fileOf(e.getValue()).toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	// ------------------------------------------------------------------ users

	JSONObject userByToken(String token) {
		String id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public synchronized JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (phone != null && phone.length() > 0 && phone.equals(u.optString("mobilephone"))) {
				return u;
			}
		}
		return null;
	}

	public synchronized JSONObject user(String userId) {
		return users.get(userId);
	}

	public synchronized JSONObject newUser(String phone, String password) {
		String uid = id();
		JSONObject u = o("user_id", uid, "mobilephone", phone == null ? "" : phone, "password", password == null ? "" : password,
				"nickname", "", "img", "", "sex", 0, "hair_type", 0, "area", "", "birthday", "", "money", 0.0, "growth", 0,
				"costpwd", "", "isofficial", 0, "add_time", now());
		users.put(uid, u);
		return u;
	}

	/** A new session token for the user. */
	String login(JSONObject u) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		tokens.put(token, u.optString("user_id"));
		put(u, "uatoken", token);
		return token;
	}

	static String grade(JSONObject u) {
		return "LV" + (1 + u.optInt("growth") / 500);
	}

	/** The full user record the login family and getInfo send. */
	JSONObject userView(JSONObject u) {
		return o("user_id", u.optString("user_id"), "uatoken", u.optString("uatoken"), "nickname", u.optString("nickname"),
				"img", url(u.optString("img")), "grade", grade(u), "mobilephone", u.optString("mobilephone"),
				"username", "CM" + u.optString("user_id"), "sex", u.optInt("sex"), "hair_type", u.optInt("hair_type"),
				"area", u.optString("area"), "birthday", u.optString("birthday"), "money", u.optDouble("money", 0),
				"growth", u.optInt("growth"), "haspwd", u.optString("password").isEmpty() ? 0 : 1,
				"hascostpwd", u.optString("costpwd").isEmpty() ? 0 : 1);
	}

	/** The short user of the community pages. */
	JSONObject brief(String userId) {
		JSONObject u = users.get(userId);
		if (u == null) {
			return o("user_id", userId, "nickname", "", "img", "", "grade", "LV1", "isofficial", 0);
		}
		String nick = u.optString("nickname");
		if (nick.isEmpty()) {
			nick = "臭美用户" + userId;
		}
		return o("user_id", userId, "nickname", nick, "img", url(u.optString("img")), "grade", grade(u), "isofficial", u.optInt("isofficial"));
	}

	/** Issues a 6-digit auth code for the phone and prints it (there is no SMS gateway). */
	String issueAuthCode(String phone, int isreg) {
		String code = String.format("%06d", random.nextInt(1000000));
		authcodes.add(o("mobilephone", phone, "authcode", code, "isreg", isreg, "time", now()));
		System.out.println("[stub-server] auth code for " + phone + ": " + code);
		return code;
	}

	/** Whether the code is the phone's latest unused one, issued within 30 minutes. */
	boolean checkAuthCode(String phone, String code) {
		for (int i = authcodes.size() - 1; i >= 0; i--) {
			JSONObject a = authcodes.get(i);
			if (a.optString("mobilephone").equals(phone)) {
				return !a.optBoolean("used") && a.optString("authcode").equals(code) && now() - a.optLong("time") < 1800;
			}
		}
		return false;
	}

	/** Marks the phone's code as used once the step it guards is done. */
	void useAuthCode(String phone) {
		for (int i = authcodes.size() - 1; i >= 0; i--) {
			if (authcodes.get(i).optString("mobilephone").equals(phone)) {
				put(authcodes.get(i), "used", true);
				return;
			}
		}
	}

	/** The last auth code issued for the phone (what the SMS would have said), or null. */
	public synchronized String lastAuthCode(String phone) {
		for (int i = authcodes.size() - 1; i >= 0; i--) {
			if (authcodes.get(i).optString("mobilephone").equals(phone)) {
				return authcodes.get(i).optString("authcode");
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ salons, orders, vouchers

	/** Straight-line distance in metres between two positions. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	List<JSONObject> evaluationsOf(String salonid, String itemid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = evaluations.size() - 1; i >= 0; i--) {
			JSONObject e = evaluations.get(i);
			if ((itemid == null || itemid.equals(e.optString("itemid"))) && (salonid == null || salonid.equals(e.optString("salonid")))) {
				l.add(e);
			}
		}
		return l;
	}

	/** The salon's rating: the mean of its evaluations in half stars, else its seeded rating. */
	String stars(JSONObject salon) {
		List<JSONObject> ev = evaluationsOf(salon.optString("salonid"), null);
		if (ev.isEmpty()) {
			return salon.optString("stars");
		}
		double sum = 0;
		for (JSONObject e : ev) {
			sum += e.optDouble("stars");
		}
		return String.valueOf(Math.round(sum / ev.size() * 2) / 2.0);
	}

	int sales(JSONObject salon) {
		int n = 0;
		for (JSONObject it : items.values()) {
			if (it.optString("salonid").equals(salon.optString("salonid"))) {
				n += it.optInt("salenum");
			}
		}
		return n;
	}

	String regionName(String tid) {
		for (JSONObject r : regions) {
			if (r.optString("tid").equals(tid)) {
				return r.optString("tname");
			}
		}
		return "";
	}

	/** One row of the salon lists, with the distance from the given position (lat 0 = unknown). */
	JSONObject salonRow(JSONObject s, double lat, double lng) {
		String dist = "";
		if (lat != 0 || lng != 0) {
			double m = distance(lat, lng, s.optDouble("addrlati"), s.optDouble("addrlong"));
			dist = m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
		}
		return o("salonid", s.optString("salonid"), "salonname", s.optString("salonname"), "logo", url(s.optString("logo")),
				"dist", dist, "stars", stars(s), "commentnum", evaluationsOf(s.optString("salonid"), null).size(),
				"discount", s.optDouble("discount", 0), "areaname", regionName(s.optString("tid")),
				"addrlati", s.optDouble("addrlati"), "addrlong", s.optDouble("addrlong"));
	}

	/** The chosen format options of an order as pricecate rows {formats_name, format_name, ...}. */
	JSONArray formatsOf(JSONObject item, String normsId) {
		JSONArray out = new JSONArray();
		JSONObject norm = item.optJSONObject("norms") == null ? null : item.optJSONObject("norms").optJSONObject(normsId);
		if (norm == null) {
			return out;
		}
		String[] ids = norm.optString("key").split(",");
		JSONArray cates = item.optJSONArray("pricecate");
		for (int i = 0; i < ids.length && cates != null && i < cates.length(); i++) {
			JSONObject cate = cates.optJSONObject(i);
			for (JSONObject d : list(cate.optJSONArray("detail"))) {
				if (d.optString("salon_item_format_id").equals(ids[i])) {
					out.put(o("salon_item_formats_id", cate.optString("salon_item_formats_id"), "formats_name", cate.optString("formats_name"),
							"salon_item_format_id", ids[i], "format_name", d.optString("format_name")));
				}
			}
		}
		return out;
	}

	/** Unit prices {price, price_dis} of an item in the chosen format (or its plain prices). */
	double[] unitPrice(JSONObject item, String normsId) {
		JSONObject norms = item.optJSONObject("norms");
		if (norms != null && normsId != null && norms.optJSONObject(normsId) != null) {
			JSONObject n = norms.optJSONObject(normsId);
			return new double[] { n.optDouble("price"), n.optDouble("price_dis") };
		}
		return new double[] { item.optDouble("price"), item.optDouble("price_dis") };
	}

	/** An unpaid order for an item bought in the app. */
	public synchronized JSONObject newOrder(JSONObject user, JSONObject item, String normsId, int num) {
		double[] p = unitPrice(item, normsId);
		String orderid = id();
		JSONObject order = o("orderid", orderid, "ordersn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderid,
				"kind", "item", "user_id", user.optString("user_id"), "salonid", item.optString("salonid"),
				"itemid", item.optString("itemid"), "salon_norms_id", normsId == null ? "" : normsId, "num", num,
				"price", p[0], "price_dis", p[1], "priceall", p[1] * num, "status", "unpaid", "add_time", now(),
				"mobilephone", user.optString("mobilephone"));
		orders.put(orderid, order);
		return order;
	}

	JSONObject orderBySn(String ordersn) {
		for (JSONObject o : orders.values()) {
			if (o.optString("ordersn").equals(ordersn)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Marks an order paid: balance part taken from the wallet, growth points added, the item's sales
	 * counted and, for app orders, one voucher issued per unit.
	 */
	public synchronized void pay(JSONObject order, JSONObject user, double fromBalance, int ftype) {
		put(user, "money", user.optDouble("money") - fromBalance);
		int points = (int) order.optDouble("priceall");
		put(user, "growth", user.optInt("growth") + points);
		put(order, "status", "paid");
		put(order, "pay_time", now());
		put(order, "point", points);
		put(order, "costmoney", fromBalance);
		put(order, "extramoney", order.optDouble("priceall") - fromBalance);
		put(order, "ftype", ftype);
		if ("item".equals(order.optString("kind"))) {
			JSONObject item = items.get(order.optString("itemid"));
			put(item, "salenum", item.optInt("salenum") + order.optInt("num"));
			for (int i = 0; i < order.optInt("num"); i++) {
				String tid = id();
				String no;
				do {
					no = String.format("%08d", random.nextInt(100000000));
				} while (ticketByNo(no) != null);
				tickets.put(tid, o("order_ticket_id", tid, "ticketno", no, "orderid", order.optString("orderid"),
						"user_id", user.optString("user_id"), "status", 2, "add_time", now()));
			}
		} else {
			put(order, "use_time", now());
			for (JSONObject line : list(order.optJSONArray("items"))) {
				JSONObject item = items.get(line.optString("itemid"));
				put(item, "salenum", item.optInt("salenum") + line.optInt("num"));
			}
		}
	}

	JSONObject ticketByNo(String no) {
		for (JSONObject t : tickets.values()) {
			if (t.optString("ticketno").equals(no)) {
				return t;
			}
		}
		return null;
	}

	/** The salon's side: a customer's voucher is used for the service. Returns false if it cannot be. */
	public synchronized boolean consumeTicket(String ticketno) {
		JSONObject t = ticketByNo(ticketno);
		if (t == null || t.optInt("status") != 2) {
			return false;
		}
		put(t, "status", 4);
		put(t, "use_time", now());
		return true;
	}

	/**
	 * The salon's side: a bill for services done at the salon, which the user pays in the app
	 * (pay4last). itemNums alternates item id and count. Returns the new order.
	 */
	public synchronized JSONObject addBill(String userId, String salonid, Object... itemNums) {
		JSONArray lines = new JSONArray();
		double all = 0, allOri = 0;
		for (int i = 0; i + 1 < itemNums.length; i += 2) {
			JSONObject item = items.get(String.valueOf(itemNums[i]));
			int num = Integer.parseInt(String.valueOf(itemNums[i + 1]));
			lines.put(o("itemid", item.optString("itemid"), "itemname", item.optString("itemname"), "price", item.optDouble("price_dis"),
					"num", num));
			all += item.optDouble("price_dis") * num;
			allOri += item.optDouble("price") * num;
		}
		String orderid = id();
		JSONObject order = o("orderid", orderid, "ordersn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderid,
				"kind", "bill", "user_id", userId, "salonid", salonid, "items", lines, "num", lines.length(),
				"priceall", all, "priceall_ori", allOri, "status", "unpaid", "add_time", now());
		orders.put(orderid, order);
		return order;
	}

	/** A message to a user: kind comment / praise / collect / notice. */
	void message(String to, String kind, String from, String mtype, String appid, String childappid, JSONObject content,
			JSONObject recomment) {
		if (to == null || to.equals(from) || users.get(to) == null) {
			return;
		}
		messages.add(o("message_id", id(), "to", to, "kind", kind, "from", from == null ? "" : from, "mtype", mtype, "appid", appid,
				"childappid", childappid == null ? "" : childappid, "content", content == null ? new JSONObject() : content,
				"recomment", recomment, "isread", 0, "add_time", now()));
	}

	// ------------------------------------------------------------------ seed

	private void load() throws Exception {
		regions.addAll(list(seed.optJSONArray("regions")));
		sorttypes.addAll(list(seed.optJSONArray("sorttypes")));
		itemtypes.addAll(list(seed.optJSONArray("itemtypes")));
		for (JSONObject s : list(seed.optJSONArray("salons"))) {
			salons.put(s.optString("salonid"), s);
		}
		int fid = 0;
		for (JSONObject it : list(seed.optJSONArray("items"))) {
			items.put(it.optString("itemid"), it);
			// formats → pricecate (ids) and one norm (price) per combination of options
			JSONArray cates = new JSONArray();
			List<JSONObject> fmts = list(it.optJSONArray("formats"));
			for (int i = 0; i < fmts.size(); i++) {
				JSONArray detail = new JSONArray();
				JSONArray opts = fmts.get(i).optJSONArray("options");
				for (int j = 0; j < opts.length(); j++) {
					detail.put(o("salon_item_format_id", String.valueOf(++fid), "format_name", opts.getJSONArray(j).getString(0),
							"add", opts.getJSONArray(j).getDouble(1)));
				}
				cates.put(o("salon_item_formats_id", it.optString("itemid") + i, "formats_name", fmts.get(i).optString("name"), "detail", detail));
			}
			put(it, "pricecate", cates);
			if (cates.length() > 0) {
				JSONObject norms = new JSONObject();
				combine(it, cates, 0, "", "", 0, norms);
				put(it, "norms", norms);
			}
		}
		banners.addAll(list(seed.optJSONArray("banners")));
		specials.addAll(list(seed.optJSONArray("specials")));
		codes.addAll(list(seed.optJSONArray("activation_codes")));
		long t = now() - 86400 * 10;
		for (JSONObject u : list(seed.optJSONArray("users"))) {
			JSONObject nu = o("user_id", u.optString("user_id"), "mobilephone", u.optString("mobilephone"), "password", u.optString("password"),
					"nickname", u.optString("nickname"), "img", u.optString("img"), "sex", u.optInt("sex"), "hair_type", 0, "area", "深圳",
					"birthday", "", "money", u.optDouble("money", 0), "growth", u.optInt("growth"), "costpwd", u.optString("costpwd"),
					"isofficial", u.optInt("isofficial"), "add_time", t);
			users.put(nu.optString("user_id"), nu);
			seq = Math.max(seq, Long.parseLong(nu.optString("user_id")));
		}
		for (JSONObject e : list(seed.optJSONArray("evaluations"))) {
			JSONObject item = items.get(e.optString("itemid"));
			evaluations.add(o("comment_id", id(), "user_id", e.optString("user_id"), "itemid", e.optString("itemid"), "salonid",
					item.optString("salonid"), "stars", e.optInt("stars"), "content", e.optString("content"), "reply", e.optString("reply"),
					"imgs", new JSONArray(), "add_time", t += 3600, "order_ticket_id", ""));
		}
		for (JSONObject g : list(seed.optJSONArray("tags"))) {
			tags.add(o("post_tag_id", g.optString("post_tag_id"), "name", g.optString("name"), "add_time", t));
		}
		List<String> topicIds = new ArrayList<String>();
		for (JSONObject p : list(seed.optJSONArray("topics"))) {
			String pid = id();
			topicIds.add(pid);
			t += 3600;
			topics.put(pid, o("post_id", pid, "user_id", p.optString("user_id"), "post_tag_id", p.optString("post_tag_id"),
					"content", p.optString("content"), "images", p.optJSONArray("images"), "istop", p.optInt("istop"),
					"isgood", p.optInt("isgood"), "isnotice", p.optInt("isnotice"), "readnum", 0, "add_time", t, "update_time", t));
		}
		List<JSONObject> seededComments = new ArrayList<JSONObject>();
		for (JSONObject c : list(seed.optJSONArray("topic_comments"))) {
			String pid = topicIds.get(c.optInt("topic"));
			JSONObject reply = c.has("reply_to") ? seededComments.get(c.optInt("reply_to")) : null;
			JSONObject pc = o("post_comment_id", id(), "post_id", pid, "user_id", c.optString("user_id"), "content", c.optString("content"),
					"to_user_id", reply == null ? "" : reply.optString("user_id"), "to_post_comment_id",
					reply == null ? "" : reply.optString("post_comment_id"), "add_time", t += 600);
			topicComments.add(pc);
			seededComments.add(pc);
		}
		hairSpecials.addAll(list(seed.optJSONArray("hair_specials")));
		for (JSONObject s : hairSpecials) {
			put(s, "add_time", t);
		}
		styles.addAll(list(seed.optJSONArray("styles")));
		List<String> groupIds = new ArrayList<String>();
		for (JSONObject g : list(seed.optJSONArray("hair_groups"))) {
			String gid = id();
			groupIds.add(gid);
			JSONArray photos = new JSONArray();
			for (JSONObject ph : list(g.optJSONArray("photos"))) {
				photos.put(o("photos_id", id(), "name", ph.optString("name"), "img", ph.optString("img"), "intro", ph.optString("intro")));
			}
			groups.put(gid, o("group_id", gid, "name", g.optString("name"), "recommend", g.optInt("recommend"), "style_id",
					String.valueOf(g.optInt("style_id")), "specials", g.optJSONArray("specials"), "readnum", g.optInt("readnum"),
					"photos", photos, "add_time", t += 3600));
		}
		for (JSONObject c : list(seed.optJSONArray("group_comments"))) {
			groupComments.add(o("group_comment_id", id(), "group_id", groupIds.get(c.optInt("group")), "user_id", c.optString("user_id"),
					"content", c.optString("content"), "img", "", "add_time", t += 600));
		}
		for (JSONObject p : list(seed.optJSONArray("hair_packs"))) {
			packs.put(p.optString("category_id"), p);
		}
		// the demo user's history goes through the same steps the app's requests take
		JSONObject demo = seed.optJSONObject("demo");
		if (demo != null) {
			JSONObject u = users.get(demo.optString("user_id"));
			for (JSONObject b : list(demo.optJSONArray("bought"))) {
				JSONObject item = items.get(b.optString("itemid"));
				JSONObject order = newOrder(u, item, null, b.optInt("num", 1));
				pay(order, u, order.optDouble("priceall"), 1);
				if (b.optBoolean("used")) {
					for (JSONObject tk : tickets.values()) {
						if (tk.optString("orderid").equals(order.optString("orderid"))) {
							consumeTicket(tk.optString("ticketno"));
						}
					}
				}
			}
			for (JSONObject b : list(demo.optJSONArray("bills"))) {
				List<Object> args = new ArrayList<Object>();
				for (JSONObject line : list(b.optJSONArray("items"))) {
					args.add(line.optString("itemid"));
					args.add(line.optInt("num"));
				}
				addBill(u.optString("user_id"), b.optString("salonid"), args.toArray());
			}
		}
	}

	/** Builds item.norms: key "fmtId,fmtId" → {salon_norms_id, key, price, price_dis}. */
	private void combine(JSONObject item, JSONArray cates, int i, String key, String names, double add, JSONObject norms) throws Exception {
		if (i == cates.length()) {
			String nid = item.optString("itemid") + "-" + (norms.length() + 1);
			norms.put(nid, o("salon_norms_id", nid, "key", key, "names", names, "price", item.optDouble("price") + add,
					"price_dis", item.optDouble("price_dis") + add));
			return;
		}
		for (JSONObject d : list(cates.getJSONObject(i).optJSONArray("detail"))) {
			combine(item, cates, i + 1, key.isEmpty() ? d.optString("salon_item_format_id") : key + "," + d.optString("salon_item_format_id"),
					names.isEmpty() ? d.optString("format_name") : names + "," + d.optString("format_name"), add + d.optDouble("add"), norms);
		}
	}
}
