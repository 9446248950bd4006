/*
 * Stand-in for the app's backend: home, salons, items, collections of salons and items, orders and
 * payment (Event/, Salon/, Salonitem/, Person/collect_sl*, Order/, Myorder/, bank/index/mobileSdk),
 * and the web pages the app opens in WebViews.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import static stubserver.Store.o;
import static stubserver.Store.put;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.noMore;
import static stubserver.StubServer.page;

class SalonApi {

	static final int PAGE = 20;

	private final Store st;

	private SalonApi(Store st) {
		this.st = st;
	}

	static void register(StubServer s) {
		final SalonApi a = new SalonApi(s.store());
		s.route("Event/getarea", r -> a.regions(r, false));
		s.route("Event/index", a::eventIndex);
		s.route("Event/banner", r -> a.event(r, a.st.banners, "eventbannerid", "eventbanner"));
		s.route("Event/special", r -> a.event(r, a.st.specials, "eventspecialid", "eventspecial"));
		s.route("Salon/getArea", r -> a.regions(r, true));
		s.route("Salon/getSorttype", a::sortTypes);
		s.route("Salon/getLists", a::salonList);
		s.route("Salon/salonIndex", a::salonIndex);
		s.route("Salon/allItemtype", a::itemTypes);
		s.route("Salon/salonDetail", a::salonDetail);
		s.route("Salon/itemList", a::itemList);
		s.route("Salon/subList", a::subList);
		s.route("Salon/workList", a::workList);
		s.route("Salon/commentlist", a::commentList);
		s.route("Salonitem/detail", a::itemDetail);
		s.route("Salonitem/collect", a::collectItem);
		s.route("Salonitem/collect_list", a::collectedItems);
		s.route("Person/collect_sl", a::collectSalon);
		s.route("Person/collect_sl_list", a::collectedSalons);
		s.route("Order/submit_order_info", r -> a.submitOrder(r, false));
		s.route("Order/submit_order", r -> a.submitOrder(r, true));
		s.route("Order/confirm_order", a::confirmOrder);
		s.route("Order/confirm_pay", a::confirmPay);
		s.route("Order/getticket", a::getTicket);
		s.route("bank/index/mobileSdk", a::unionPay);
		s.route("Order/order_last", r -> a.lastBill(r, false));
		s.route("Order/order_pay", r -> a.lastBill(r, true));
		s.route("Order/order_pay_do", a::payBill);
		s.route("Myorder/itemcostcord", a::billDetail);
		s.route("web/*", a::web);
	}

	// ------------------------------------------------------------------ home and events

	/** Event/getarea (home) and Salon/getArea (with salon counts, filtered by keywords). */
	private JSONObject regions(Req r, boolean counts) {
		JSONArray data = new JSONArray();
		List<JSONObject> found = salons(r.str("keywords"));
		data.put(o("tid", "0", "tname", "全部区域", "num", found.size()));
		for (JSONObject g : st.regions) {
			int n = 0;
			for (JSONObject s : found) {
				if (s.optString("tid").equals(g.optString("tid"))) {
					n++;
				}
			}
			if (!counts || n > 0) {
				data.put(o("tid", g.optString("tid"), "tname", g.optString("tname"), "num", n));
			}
		}
		return o("data", data);
	}

	private JSONObject sortTypes(Req r) {
		JSONArray sort = new JSONArray();
		sort.put(o("sortid", "0", "sortname", "默认排序"));
		for (JSONObject t : st.sorttypes) {
			sort.put(t);
		}
		return o("sort", sort);
	}

	/** Salons whose name, address, region or items match the keywords (all for none). */
	private List<JSONObject> salons(String keywords) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : st.salons.values()) {
			boolean hit = keywords.isEmpty() || s.optString("salonname").contains(keywords) || s.optString("addr").contains(keywords)
					|| st.regionName(s.optString("tid")).contains(keywords);
			for (JSONObject it : st.items.values()) {
				hit |= it.optString("salonid").equals(s.optString("salonid")) && it.optString("itemname").contains(keywords);
			}
			if (hit) {
				l.add(s);
			}
		}
		return l;
	}

	/** Salon rows in the order asked for: 1 nearest, 2 best rated, 3 best sold, 4 biggest discount. */
	private List<JSONObject> rows(List<JSONObject> list, String sortid, double lat, double lng) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : list) {
			JSONObject row = st.salonRow(s, lat, lng);
			put(row, "_dist", lat != 0 || lng != 0 ? Store.distance(lat, lng, s.optDouble("addrlati"), s.optDouble("addrlong")) : 0);
			put(row, "_sales", st.sales(s));
			rows.add(row);
		}
		Comparator<JSONObject> c = null;
		if ("2".equals(sortid)) {
			c = Comparator.comparingDouble(o -> -o.optDouble("stars"));
		} else if ("3".equals(sortid)) {
			c = Comparator.comparingInt(o -> -o.optInt("_sales"));
		} else if ("4".equals(sortid)) {
			c = Comparator.comparingDouble(o -> o.optDouble("discount") > 0 ? o.optDouble("discount") : 100);
		} else if (lat != 0 || lng != 0) {
			c = Comparator.comparingDouble(o -> o.optDouble("_dist"));
		}
		if (c != null) {
			Collections.sort(rows, c);
		}
		for (JSONObject row : rows) {
			row.remove("_dist");
			row.remove("_sales");
		}
		return rows;
	}

	private JSONObject eventIndex(Req r) {
		String tid = r.str("tid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : st.salons.values()) {
			if (tid.isEmpty() || "0".equals(tid) || tid.equals(s.optString("tid"))) {
				list.add(s);
			}
		}
		// nearest first when the position is known, else the best rated first
		double lat = r.dbl("addrlati", 0), lng = r.dbl("addrlong", 0);
		List<JSONObject> p = page(rows(list, lat == 0 && lng == 0 ? "2" : "1", lat, lng), r.num("page", 1), PAGE);
		if (p == null && r.num("page", 1) > 1) {
			throw noMore();
		}
		JSONArray banners = new JSONArray();
		for (JSONObject b : st.banners) {
			banners.put(o("eventbannerid", b.optString("eventbannerid"), "etype", b.optInt("etype"), "img", st.url(b.optString("img")),
					"url", st.base + "web/banner/" + b.optString("eventbannerid"), "name", b.optString("name"),
					"sharecontent", b.optString("sharecontent")));
		}
		JSONArray specials = new JSONArray();
		for (JSONObject b : st.specials) {
			specials.put(o("eventspecialid", b.optString("eventspecialid"), "etype", b.optInt("etype"), "thumb", st.url(b.optString("thumb")),
					"img", st.url(b.optString("img")), "url", st.base + "web/special/" + b.optString("eventspecialid"),
					"name", b.optString("name"), "sharecontent", b.optString("sharecontent")));
		}
		return o("data", arr(p == null ? new ArrayList<JSONObject>() : p), "eventbanner", banners, "eventspecial", specials);
	}

	private JSONObject findEvent(List<JSONObject> events, String key, String id) {
		for (JSONObject e : events) {
			if (e.optString(key).equals(id)) {
				return e;
			}
		}
		throw Fail.of(1, "活动不存在");
	}

	/** Event/banner and Event/special: the event's picture and its salons. */
	private JSONObject event(Req r, List<JSONObject> events, String key, String outKey) {
		JSONObject e = findEvent(events, key, r.str(key));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < e.optJSONArray("salons").length(); i++) {
			list.add(st.salons.get(e.optJSONArray("salons").optString(i)));
		}
		List<JSONObject> p = page(rows(list, "1", r.dbl("addrlati", 0), r.dbl("addrlong", 0)), r.num("page", 1), PAGE);
		if (p == null) {
			throw noMore();
		}
		return o(outKey, o("img", st.url(e.optString("img")), "name", e.optString("name")), "data", arr(p));
	}

	// ------------------------------------------------------------------ salons

	private JSONObject salonList(Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : salons(r.str("keywords"))) {
			if (!r.has("tid") || "0".equals(r.str("tid")) || r.str("tid").equals(s.optString("tid"))) {
				list.add(s);
			}
		}
		List<JSONObject> p = page(rows(list, r.str("sortid"), r.dbl("addrlati", 0), r.dbl("addrlong", 0)), r.num("page", 1), PAGE);
		if (p == null) {
			if (r.num("page", 1) > 1) {
				throw noMore();
			}
			throw Fail.of(2, r.has("keywords") ? "没有找到相关沙龙" : "暂无沙龙");
		}
		return o("salons", arr(p));
	}

	private JSONObject salon(Req r) {
		JSONObject s = st.salons.get(r.str("salonid"));
		if (s == null) {
			throw Fail.of(1, "沙龙不存在");
		}
		return s;
	}

	/** 1 collected, 0 not, 2 not logged in. */
	private int collected(Req r, String key) {
		JSONObject u = r.user();
		return u == null ? 2 : st.set(key).contains(u.optString("user_id")) ? 1 : 0;
	}

	private JSONObject salonInfo(JSONObject s) {
		double d = s.optDouble("discount", 0);
		return o("salonid", s.optString("salonid"), "salonname", s.optString("salonname"), "logo", st.url(s.optString("logo")),
				"discount", d, "discount_desc", d > 0 ? "臭美会员享" + d + "折" : "", "stars", st.stars(s),
				"safe_url", st.base + "web/safe/" + s.optString("salonid"), "tel", s.optString("tel"), "addr", s.optString("addr"),
				"addrlati", s.optDouble("addrlati"), "addrlong", s.optDouble("addrlong"), "ischain", s.optString("chain").isEmpty() ? 0 : 1,
				"areaname", st.regionName(s.optString("tid")));
	}

	private JSONObject itemRow(JSONObject it) {
		return o("itemid", it.optString("itemid"), "itemname", it.optString("itemname"), "logo", st.url(it.optString("logo")),
				"price", Store.money(it.optDouble("price")), "price_dis", Store.money(it.optDouble("price_dis")),
				"salenum", it.optInt("salenum"), "salonid", it.optString("salonid"));
	}

	private List<JSONObject> itemsOf(String salonid, String typeid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject it : st.items.values()) {
			if (it.optString("salonid").equals(salonid) && (typeid.isEmpty() || typeid.equals(it.optString("typeid")))) {
				l.add(itemRow(it));
			}
		}
		return l;
	}

	private JSONObject salonIndex(Req r) {
		JSONObject s = salon(r);
		List<JSONObject> p = page(itemsOf(s.optString("salonid"), r.str("typeid")), r.num("page", 1), PAGE);
		if (p == null && r.num("page", 1) > 1) {
			throw noMore();
		}
		return o("salon", salonInfo(s), "is_collect", collected(r, "collect:salon:" + s.optString("salonid")),
				"item", arr(p == null ? new ArrayList<JSONObject>() : p));
	}

	private JSONObject itemTypes(Req r) {
		JSONArray data = new JSONArray();
		data.put(o("typeid", "", "typename", "全部项目"));
		for (JSONObject t : st.itemtypes) {
			data.put(t);
		}
		return o("data", data);
	}

	private List<JSONObject> chain(JSONObject s) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		String chain = s.optString("chain");
		for (JSONObject o : st.salons.values()) {
			if (!chain.isEmpty() && chain.equals(o.optString("chain")) && o != s) {
				l.add(o);
			}
		}
		return l;
	}

	private JSONObject salonDetail(Req r) {
		JSONObject s = salon(r);
		JSONArray works = new JSONArray();
		JSONArray w = s.optJSONArray("works");
		for (int i = 0; w != null && i < w.length(); i++) {
			works.put(o("img", st.thumbImage(w.optString(i))));
		}
		return o("salon", salonInfo(s), "is_collect", collected(r, "collect:salon:" + s.optString("salonid")),
				"sub_c", chain(s).size(), "brand_c", 0, "merchant_c", works.length(), "merchant_arr", works, "brand_arr", new JSONArray());
	}

	private JSONObject itemList(Req r) {
		return o("data", arr(itemsOf(salon(r).optString("salonid"), "")));
	}

	private JSONObject subList(Req r) {
		List<JSONObject> rows = rows(chain(salon(r)), "1", r.dbl("addrlati", 0), r.dbl("addrlong", 0));
		return o("data", arr(rows));
	}

	private JSONObject workList(Req r) {
		JSONObject s = salon(r);
		JSONArray data = new JSONArray();
		JSONArray w = s.optJSONArray("works");
		for (int i = 0; w != null && i < w.length(); i++) {
			data.put(o("salonid", s.optString("salonid"), "worksid", s.optString("salonid") + "-" + (i + 1), "img", st.thumbImage(w.optString(i))));
		}
		return o("data", data);
	}

	/** One evaluation as the item and evaluation pages read it. */
	static JSONObject evaluationView(Store st, JSONObject e) {
		JSONObject u = st.users.get(e.optString("user_id"));
		JSONObject b = st.brief(e.optString("user_id"));
		JSONArray imgs = new JSONArray();
		JSONArray src = e.optJSONArray("imgs");
		for (int i = 0; src != null && i < src.length(); i++) {
			imgs.put(st.thumbImage(src.optString(i)));
		}
		JSONObject item = st.items.get(e.optString("itemid"));
		return o("user_id", e.optString("user_id"), "user", o("nickname", b.optString("nickname"), "img", b.optString("img"),
				"growth", u == null ? 0 : u.optInt("growth")), "stars", String.valueOf(e.optDouble("stars")),
				"add_time", Store.date(e.optLong("add_time")), "itemname", item.optString("itemname"), "content", e.optString("content"),
				"reply", e.optString("reply"), "imgsrc", imgs, "salonid", e.optString("salonid"), "itemid", e.optString("itemid"),
				"salonname", st.salons.get(e.optString("salonid")).optString("salonname"));
	}

	private JSONObject commentList(Req r) {
		List<JSONObject> all = st.evaluationsOf(r.has("salonid") ? r.str("salonid") : null, r.has("itemid") ? r.str("itemid") : null);
		if (!r.has("salonid") && !r.has("itemid")) {
			throw Fail.of(1, "参数错误");
		}
		int size = r.num("num", PAGE) > 0 ? r.num("num", PAGE) : PAGE;
		List<JSONObject> p = page(all, r.num("page", 1), size);
		if (p == null && r.num("page", 1) > 1) {
			throw noMore();
		}
		JSONArray data = new JSONArray();
		for (JSONObject e : p == null ? new ArrayList<JSONObject>() : p) {
			data.put(evaluationView(st, e));
		}
		return o("count", all.size(), "data", data);
	}

	// ------------------------------------------------------------------ items

	private JSONObject item(String itemid) {
		JSONObject it = st.items.get(itemid);
		if (it == null) {
			throw Fail.of(1, "该项目不存在或已下架");
		}
		return it;
	}

	private JSONObject itemDetail(Req r) {
		JSONObject it = item(r.str("itemid"));
		JSONObject s = st.salons.get(it.optString("salonid"));
		JSONArray imgs = new JSONArray();
		JSONArray src = it.optJSONArray("imgsrc");
		for (int i = 0; src != null && i < src.length(); i++) {
			imgs.put(st.url(src.optString(i)));
		}
		JSONObject item = itemRow(it);
		put(item, "share_url", st.base + "web/item/" + it.optString("itemid"));
		put(item, "detailurl", st.base + "web/item/" + it.optString("itemid"));
		put(item, "desc", it.optString("desc"));
		put(item, "imgsrc", imgs);
		put(item, "is_collect", collected(r, "collect:item:" + it.optString("itemid")));
		JSONObject salon = salonInfo(s);
		put(salon, "dist", st.salonRow(s, r.dbl("addrlati", 0), r.dbl("addrlong", 0)).optString("dist"));
		JSONObject out = o("item", item, "salon", salon, "sub_c", chain(s).size());
		JSONObject norms = it.optJSONObject("norms");
		if (norms == null) {
			put(out, "hasrule", 0);
			return out;
		}
		JSONObject pricelist = new JSONObject();
		JSONObject first = null;
		for (java.util.Iterator<String> k = norms.keys(); k.hasNext();) {
			JSONObject n = norms.optJSONObject(k.next());
			first = first == null ? n : first;
			put(pricelist, n.optString("key"), o("salon_norms_id", n.optString("salon_norms_id"), "price", Store.money(n.optDouble("price")),
					"price_dis", Store.money(n.optDouble("price_dis"))));
		}
		JSONArray cates = new JSONArray();
		for (JSONObject c : Store.list(it.optJSONArray("pricecate"))) {
			JSONArray detail = new JSONArray();
			for (JSONObject d : Store.list(c.optJSONArray("detail"))) {
				detail.put(o("salon_item_format_id", d.optString("salon_item_format_id"), "format_name", d.optString("format_name")));
			}
			cates.put(o("salon_item_formats_id", c.optString("salon_item_formats_id"), "formats_name", c.optString("formats_name"), "detail", detail));
		}
		put(out, "hasrule", 1);
		put(out, "pricelist", pricelist);
		put(out, "pricecate", cates);
		put(out, "current", o("salon_item_format_id", first.optString("key"), "format_name", first.optString("names"),
				"salon_norms_id", first.optString("salon_norms_id"), "price", Store.money(first.optDouble("price")),
				"price_dis", Store.money(first.optDouble("price_dis"))));
		return out;
	}

	/** add/del a collection; "add" twice or "del" of nothing fail as the real service would. */
	private JSONObject toggle(Req r, String key) {
		JSONObject u = r.login();
		String type = r.str("type");
		boolean had = st.set(key).contains(u.optString("user_id"));
		if ("add".equals(type)) {
			if (had) {
				throw Fail.of(6, "已经收藏过了");
			}
			st.set(key).add(u.optString("user_id"));
		} else if ("del".equals(type)) {
			if (!had) {
				throw Fail.of(6, "尚未收藏");
			}
			st.set(key).remove(u.optString("user_id"));
		} else {
			throw Fail.of(1, "参数错误");
		}
		return Store.o("is_collect", "add".equals(type) ? 1 : 0);
	}

	private JSONObject collectItem(Req r) {
		return toggle(r, "collect:item:" + item(r.str("itemid")).optString("itemid"));
	}

	private JSONObject collectSalon(Req r) {
		return toggle(r, "collect:salon:" + salon(r).optString("salonid"));
	}

	private JSONObject collectedItems(Req r) {
		JSONObject u = r.login();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject it : st.items.values()) {
			if (st.set("collect:item:" + it.optString("itemid")).contains(u.optString("user_id"))) {
				l.add(itemRow(it));
			}
		}
		List<JSONObject> p = page(l, r.num("page", 1), PAGE);
		if (p == null) {
			throw noMore();
		}
		return o("data", arr(p));
	}

	private JSONObject collectedSalons(Req r) {
		JSONObject u = r.login();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : st.salons.values()) {
			if (st.set("collect:salon:" + s.optString("salonid")).contains(u.optString("user_id"))) {
				l.add(s);
			}
		}
		List<JSONObject> p = page(rows(l, "", r.dbl("addrlati", 0), r.dbl("addrlong", 0)), r.num("page", 1), PAGE);
		if (p == null) {
			throw noMore();
		}
		return o("salons", arr(p));
	}

	// ------------------------------------------------------------------ orders and payment

	/** The item part of an order as the order pages read it. */
	JSONObject orderItem(JSONObject order) {
		JSONObject it = st.items.get(order.optString("itemid"));
		int num = order.optInt("num");
		return o("itemid", it.optString("itemid"), "itemname", it.optString("itemname"), "price_dis", Store.money(order.optDouble("price_dis")),
				"price", Store.money(order.optDouble("price")), "num", num, "priceall", Store.money(order.optDouble("priceall")),
				"price_red", Store.money((order.optDouble("price") - order.optDouble("price_dis")) * num),
				"pricecate", st.formatsOf(it, order.optString("salon_norms_id")));
	}

	/** submit_order_info shows what would be bought; submit_order creates the unpaid order. */
	private JSONObject submitOrder(Req r, boolean create) {
		JSONObject it = item(r.str("itemid"));
		int num = Math.max(1, r.num("num", 1));
		String norms = r.str("salon_norms_id");
		if (it.optJSONObject("norms") != null && it.optJSONObject("norms").optJSONObject(norms) == null) {
			throw Fail.of(1, "请选择款式");
		}
		JSONObject u = create ? r.login() : r.user();
		if (create && u.optString("mobilephone").isEmpty()) {
			throw Fail.of(5, "请先绑定手机号");
		}
		if (!create) {
			JSONObject preview = o("itemid", it.optString("itemid"), "salon_norms_id", norms, "num", num);
			double[] p = st.unitPrice(it, norms);
			put(preview, "price", p[0]);
			put(preview, "price_dis", p[1]);
			put(preview, "priceall", p[1] * num);
			return o("mobilephone", u == null ? "" : u.optString("mobilephone"), "item", orderItem(preview));
		}
		JSONObject order = st.newOrder(u, it, norms.isEmpty() ? null : norms, num);
		return o("orderid", order.optString("orderid"), "ordersn", order.optString("ordersn"));
	}

	private JSONObject myOrder(Req r, JSONObject u, String key, String value) {
		for (JSONObject order : st.orders.values()) {
			if (order.optString(key).equals(value) && order.optString("user_id").equals(u.optString("user_id"))) {
				return order;
			}
		}
		throw Fail.of(5, "订单不存在");
	}

	private JSONObject confirmOrder(Req r) {
		JSONObject u = r.login();
		JSONObject order = myOrder(r, u, "orderid", r.str("orderid"));
		if (!"unpaid".equals(order.optString("status"))) {
			throw Fail.of(6, "订单已支付");
		}
		double money = u.optDouble("money"), all = order.optDouble("priceall");
		JSONObject item = orderItem(order);
		return o("ordersn", order.optString("ordersn"), "savemoney", item.optString("price_red"), "item", item,
				"salon", o("salonname", st.salons.get(order.optString("salonid")).optString("salonname")),
				"user", o("money", Store.money(money), "issetpwd", u.optString("costpwd").isEmpty() ? 0 : 1, "mobilephone", u.optString("mobilephone")),
				"priceall", Store.money(all), "paymoney", Store.money(Math.max(0, all - money)), "isenough", money >= all ? 1 : 0);
	}

	/** Pays an order from the wallet after checking the pay password. */
	private JSONObject confirmPay(Req r) {
		JSONObject u = r.login();
		JSONObject order = myOrder(r, u, "ordersn", r.str("ordersn"));
		if (!"unpaid".equals(order.optString("status"))) {
			throw Fail.of(6, "订单已支付");
		}
		if (u.optString("costpwd").isEmpty()) {
			throw Fail.of(3, "请先设置支付密码");
		}
		if (!u.optString("costpwd").equals(r.str("password"))) {
			throw Fail.of(3, "支付密码错误");
		}
		if (u.optDouble("money") < order.optDouble("priceall")) {
			throw Fail.of(7, "余额不足");
		}
		st.pay(order, u, order.optDouble("priceall"), 1);
		return o("ordersn", order.optString("ordersn"), "money", Store.money(u.optDouble("money")));
	}

	private JSONObject getTicket(Req r) {
		JSONObject u = r.login();
		JSONObject order = myOrder(r, u, "ordersn", r.str("ordersn"));
		if (!"paid".equals(order.optString("status"))) {
			throw Fail.of(5, "订单尚未支付");
		}
		JSONArray data = new JSONArray();
		String name = st.items.get(order.optString("itemid")).optString("itemname");
		for (JSONObject t : st.tickets.values()) {
			if (t.optString("orderid").equals(order.optString("orderid"))) {
				data.put(o("goodname", name, "order_ticket_id", t.optString("order_ticket_id"), "ticketno", t.optString("ticketno")));
			}
		}
		return o("point", order.optInt("point"), "ordersn", order.optString("ordersn"), "data", data);
	}

	/** UnionPay: a trade number for the order; the payment itself is the UnionPay client's. */
	private JSONObject unionPay(Req r) {
		JSONObject order = st.orderBySn(r.str("ordersn"));
		if (order == null || !"unpaid".equals(order.optString("status"))) {
			return o("result", 0, "msg", "订单不存在或已支付");
		}
		String tn = order.optString("tn");
		if (tn.isEmpty()) {
			tn = String.format("%021d", Long.parseLong(order.optString("orderid")) * 1000 + st.random.nextInt(1000));
			put(order, "tn", tn);
		}
		return o("tn", tn, "ordersn", order.optString("ordersn"));
	}

	private JSONObject lastBillOf(JSONObject u) {
		JSONObject last = null;
		for (JSONObject order : st.orders.values()) {
			if ("bill".equals(order.optString("kind")) && "unpaid".equals(order.optString("status"))
					&& order.optString("user_id").equals(u.optString("user_id"))) {
				last = order;
			}
		}
		if (last == null) {
			throw Fail.of(2, "暂无待支付的订单");
		}
		return last;
	}

	/** order_last: the salon's latest unpaid bill; order_pay: the same bill for paying. */
	private JSONObject lastBill(Req r, boolean full) {
		JSONObject u = r.login();
		JSONObject bill = lastBillOf(u);
		String salonname = st.salons.get(bill.optString("salonid")).optString("salonname");
		double all = bill.optDouble("priceall"), money = u.optDouble("money");
		if (!full) {
			return o("data", o("salonname", salonname, "priceall", Store.money(all), "username", st.brief(u.optString("user_id")).optString("nickname"),
					"userimg", st.url(u.optString("img")), "mobile", u.optString("mobilephone"), "orderno", bill.optString("ordersn")));
		}
		JSONArray items = new JSONArray();
		for (JSONObject line : Store.list(bill.optJSONArray("items"))) {
			items.put(o("itemname", line.optString("itemname"), "price", Store.money(line.optDouble("price")), "num", line.optInt("num")));
		}
		return o("orderno", bill.optString("ordersn"), "orderid", bill.optString("orderid"), "salon", o("salonname", salonname), "items", items,
				"priceall_ori", Math.round(bill.optDouble("priceall_ori")), "priceall", Math.round(all), "paymoney", Store.money(Math.max(0, all - money)),
				"userinfo", o("issetpwd", u.optString("costpwd").isEmpty() ? 0 : 1, "money", Store.money(money), "mobilephone", u.optString("mobilephone")),
				"isenough", money >= all ? 1 : 0);
	}

	private JSONObject payBill(Req r) {
		JSONObject u = r.login();
		JSONObject bill = myOrder(r, u, "ordersn", r.str("orderno"));
		if (!"unpaid".equals(bill.optString("status"))) {
			throw Fail.of(6, "订单已支付");
		}
		if (u.optDouble("money") < bill.optDouble("priceall")) {
			throw Fail.of(7, "余额不足");
		}
		st.pay(bill, u, bill.optDouble("priceall"), 1);
		return o("orderid", bill.optString("orderid"), "money", Store.money(u.optDouble("money")));
	}

	/** Myorder/itemcostcord: what one paid salon bill (or app order) cost. */
	private JSONObject billDetail(Req r) {
		JSONObject u = r.login();
		JSONObject order = myOrder(r, u, "orderid", r.str("orderid"));
		if (!"paid".equals(order.optString("status"))) {
			throw Fail.of(5, "订单尚未支付");
		}
		JSONArray items = new JSONArray();
		if ("bill".equals(order.optString("kind"))) {
			for (JSONObject line : Store.list(order.optJSONArray("items"))) {
				items.put(o("itemname", line.optString("itemname"), "num", line.optInt("num"), "priceall", line.optDouble("price") * line.optInt("num")));
			}
		} else {
			items.put(o("itemname", st.items.get(order.optString("itemid")).optString("itemname"), "num", order.optInt("num"),
					"priceall", order.optDouble("priceall")));
		}
		return o("data", o("salonname", st.salons.get(order.optString("salonid")).optString("salonname"), "num", items.length(),
				"priceall", order.optDouble("priceall"), "costmoney", order.optDouble("costmoney"), "extramoney", order.optDouble("extramoney"),
				"ftype", order.optInt("ftype"), "ordersn", order.optString("ordersn"),
				"use_time", Store.date(order.optLong("use_time", order.optLong("pay_time"))), "items", items));
	}

	// ------------------------------------------------------------------ web pages

	static Raw html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
		return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String img(String rel) {
		return "<p><img src=\"" + esc(st.url(rel)) + "\"></p>";
	}

	/** web/banner|special|safe|item|packet|topic|group|photo|style|invite/<id>: pages for the WebViews and shared links. */
	private Object web(Req r) {
		String[] p = r.rest.split("/");
		if (p.length != 2) {
			return null;
		}
		String kind = p[0], id = p[1].replaceAll("\\.html$", "");
		StringBuilder b = new StringBuilder();
		switch (kind) {
		case "banner":
		case "special": {
			JSONObject e = findEvent("banner".equals(kind) ? st.banners : st.specials, "banner".equals(kind) ? "eventbannerid" : "eventspecialid", id);
			b.append(img(e.optString("img"))).append("<p>").append(esc(e.optString("sharecontent"))).append("</p><ul>");
			for (int i = 0; i < e.optJSONArray("salons").length(); i++) {
				b.append("<li>").append(esc(st.salons.get(e.optJSONArray("salons").optString(i)).optString("salonname"))).append("</li>");
			}
			return html(e.optString("name"), b.append("</ul>").toString());
		}
		case "safe": {
			JSONObject s = st.salons.get(id);
			return s == null ? null : html(s.optString("salonname") + " 安全保障", "<p>臭美网承诺：到店消费不满意可申请退款，未消费的臭美券随时可退。</p><p>"
					+ esc(s.optString("addr")) + " " + esc(s.optString("tel")) + "</p>");
		}
		case "item": {
			JSONObject it = st.items.get(id);
			if (it == null) {
				return null;
			}
			b.append(img(it.optString("logo"))).append("<p>").append(esc(it.optString("desc"))).append("</p><p>臭美价 ¥")
					.append(Store.money(it.optDouble("price_dis"))).append("，原价 ¥").append(Store.money(it.optDouble("price"))).append("</p>");
			return html(it.optString("itemname"), b.toString());
		}
		case "packet": {
			JSONObject t = st.tickets.get(id);
			return t == null ? null : html("臭美红包", "<p>好友送你臭美红包，注册臭美即可领取。</p>");
		}
		default:
			return ZoneApi.web(st, kind, id);
		}
	}
}
