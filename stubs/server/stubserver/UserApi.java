/*
 * Stand-in for the app's backend: users and the personal centre. Login and registration
 * (Userlogin/), profile, phone binding, passwords and pay password, my orders, evaluations and
 * feedback (Person/, Salon/addcomment, Salon/commentitem, Mcmperson/headupload), vouchers and
 * refunds (Fundflow/), promo and activation codes (Event/getcoupon, Event/usecoupon).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

import static stubserver.Store.o;
import static stubserver.Store.put;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.noMore;
import static stubserver.StubServer.page;

class UserApi {

	static final int PAGE = 20;

	private final Store st;

	private UserApi(Store st) {
		this.st = st;
	}

	static void register(StubServer s) {
		final UserApi a = new UserApi(s.store());
		s.route("Userlogin/getauthcode", a::loginAuthCode);
		s.route("Userlogin/checkauthcode", a::loginCheckCode);
		s.route("Userlogin/login", a::login);
		s.route("Userlogin/loginByother", a::loginByOther);
		s.route("Userlogin/setregcommon", a::register);
		s.route("Userlogin/setcommon", a::setCommon);
		s.route("Userlogin/changepwd", a::resetPassword);
		s.route("Person/getInfo", r -> o("user", a.st.userView(r.login())));
		s.route("Person/getGradeMoney", a::gradeMoney);
		s.route("Person/modifyinfo", a::modifyInfo);
		s.route("Person/getauthcode", a::authCode);
		s.route("Person/checkauthcode", a::checkCode);
		s.route("Person/bindphone", a::bindPhone);
		s.route("Person/bindnewphone", a::bindNewPhone);
		s.route("Person/changepwd", a::changePassword);
		s.route("Person/setcostpwd", a::setCostPassword);
		s.route("Person/confirmcostpwd", a::confirmCostPassword);
		s.route("Person/modifycostpwd", a::modifyCostPassword);
		s.route("Person/getMyorder", a::myOrders);
		s.route("Person/orderdetail", a::orderDetail);
		s.route("Person/feedback", a::feedback);
		s.route("Mcmperson/headupload", a::headUpload);
		s.route("Fundflow/ticketFlow", a::ticketFlow);
		s.route("Fundflow/ticketInfo", a::ticketInfo);
		s.route("Fundflow/ticketRefund", a::ticketRefund);
		s.route("Fundflow/ticketRefundDo", a::ticketRefundDo);
		s.route("Fundflow/ticketRefundNotDo", a::ticketRefundNotDo);
		s.route("Fundflow/costrecord", a::costRecord);
		s.route("Salon/commentitem", a::myEvaluation);
		s.route("Salon/addcomment", a::addEvaluation);
		s.route("Event/getcoupon", a::coupon);
		s.route("Event/usecoupon", a::useCoupon);
	}

	// ------------------------------------------------------------------ login and registration

	private static boolean isPhone(String p) {
		return p.matches("1[3-8][0-9]{9}");
	}

	private String phone(Req r) {
		String p = r.str("mobilephone");
		if (!isPhone(p)) {
			throw Fail.of(1, "请输入正确的手机号");
		}
		return p;
	}

	/** isreg 1: registering (the phone must be new); 0: forgotten password (the phone must be known). */
	private JSONObject loginAuthCode(Req r) {
		String p = phone(r);
		int isreg = r.num("isreg", 0);
		if (isreg == 1 && st.userByPhone(p) != null) {
			throw Fail.of(6, "该手机号已注册，请直接登录");
		}
		if (isreg != 1 && st.userByPhone(p) == null) {
			throw Fail.of(4, "该手机号尚未注册");
		}
		st.issueAuthCode(p, isreg);
		return o();
	}

	private JSONObject loginCheckCode(Req r) {
		if (!st.checkAuthCode(phone(r), r.str("authcode"))) {
			throw Fail.of(3, "验证码错误");
		}
		return o();
	}

	private JSONObject loggedIn(JSONObject u) {
		st.login(u);
		return o("user", st.userView(u));
	}

	private JSONObject login(Req r) {
		JSONObject u = st.userByPhone(r.str("mobilephone"));
		if (u == null) {
			throw Fail.of(4, "该手机号尚未注册，是否立即注册？");
		}
		if (u.optString("password").isEmpty() || !u.optString("password").equals(r.str("password"))) {
			throw Fail.of(3, "密码错误");
		}
		return loggedIn(u);
	}

	/** QQ / Sina: the platform's uid names the user; a new one is asked for a profile (need 1). */
	private JSONObject loginByOther(Req r) {
		if (!r.has("uid") || !r.has("type")) {
			throw Fail.of(1, "授权信息不完整");
		}
		String key = r.str("type") + ":" + r.str("uid");
		JSONObject u = null;
		for (JSONObject x : st.users.values()) {
			if (key.equals(x.optString("third"))) {
				u = x;
			}
		}
		if (u == null) {
			u = st.newUser(null, null);
			put(u, "third", key);
			put(u, "nickname", r.str("nickname"));
			put(u, "img", r.str("img"));
		}
		JSONObject out = loggedIn(u);
		put(out, "need", u.optBoolean("profiled") ? 0 : 1);
		return out;
	}

	/** Credits a promo or activation code; returns the amount, or fails when it is not valid for the user. */
	private double redeem(JSONObject u, String codeno) {
		JSONObject coupon = st.seed.optJSONObject("coupon");
		String uid = u.optString("user_id");
		for (JSONObject c : st.codes) {
			if (c.optString("codeno").equalsIgnoreCase(codeno)) {
				if (!st.set("code:" + c.optString("codeno")).add(uid)) {
					throw Fail.of(6, "该兑换码已使用过");
				}
				put(u, "money", u.optDouble("money") + c.optDouble("money"));
				return c.optDouble("money");
			}
		}
		for (JSONObject inviter : st.users.values()) {
			if (inviteCode(inviter).equalsIgnoreCase(codeno)) {
				if (inviter == u) {
					throw Fail.of(1, "不能使用自己的邀请码");
				}
				if (!st.set("invited").add(uid)) {
					throw Fail.of(6, "已经使用过邀请码");
				}
				put(u, "money", u.optDouble("money") + coupon.optDouble("money_to"));
				put(inviter, "money", inviter.optDouble("money") + coupon.optDouble("money_from"));
				return coupon.optDouble("money_to");
			}
		}
		throw Fail.of(5, "兑换码无效");
	}

	private static String inviteCode(JSONObject u) {
		return "CM" + u.optString("user_id");
	}

	private boolean validCode(String codeno) {
		for (JSONObject c : st.codes) {
			if (c.optString("codeno").equalsIgnoreCase(codeno)) {
				return true;
			}
		}
		for (JSONObject u : st.users.values()) {
			if (inviteCode(u).equalsIgnoreCase(codeno)) {
				return true;
			}
		}
		return false;
	}

	private void profile(Req r, JSONObject u) {
		String nick = r.str("nickname");
		if (nick.isEmpty()) {
			throw Fail.of(1, "请填写昵称");
		}
		for (JSONObject x : st.users.values()) {
			if (x != u && nick.equals(x.optString("nickname"))) {
				throw Fail.of(6, "该昵称已被使用");
			}
		}
		put(u, "nickname", nick);
		put(u, "sex", r.num("sex", 0));
		if (r.has("hair_type")) {
			put(u, "hair_type", r.num("hair_type", 0));
		}
		put(u, "profiled", true);
	}

	/** Registration: phone, auth code, password and profile at once. */
	private JSONObject register(Req r) {
		String p = phone(r);
		if (st.userByPhone(p) != null) {
			throw Fail.of(6, "该手机号已注册");
		}
		if (!st.checkAuthCode(p, r.str("authcode"))) {
			throw Fail.of(3, "验证码错误或已过期");
		}
		if (r.str("password").length() < 6) {
			throw Fail.of(1, "密码至少6位");
		}
		if (r.has("codeno") && !validCode(r.str("codeno"))) {
			throw Fail.of(5, "邀请码无效");
		}
		for (JSONObject x : st.users.values()) {
			if (r.str("nickname").equals(x.optString("nickname"))) {
				throw Fail.of(6, "该昵称已被使用");
			}
		}
		JSONObject u = st.newUser(p, r.str("password"));
		profile(r, u);
		st.useAuthCode(p);
		if (r.has("codeno")) {
			redeem(u, r.str("codeno"));
		}
		return loggedIn(u);
	}

	/** The profile of a user who came in through QQ / Sina. */
	private JSONObject setCommon(Req r) {
		JSONObject u = r.login();
		if (r.has("codeno") && !validCode(r.str("codeno"))) {
			throw Fail.of(5, "邀请码无效");
		}
		profile(r, u);
		if (r.has("codeno")) {
			redeem(u, r.str("codeno"));
		}
		return o("user", st.userView(u));
	}

	/** Forgotten password: phone + auth code + new password; logs the user in. */
	private JSONObject resetPassword(Req r) {
		String p = phone(r);
		JSONObject u = st.userByPhone(p);
		if (u == null) {
			throw Fail.of(4, "该手机号尚未注册");
		}
		if (!st.checkAuthCode(p, r.str("authcode"))) {
			throw Fail.of(3, "验证码错误或已过期");
		}
		if (r.str("password").length() < 6) {
			throw Fail.of(1, "密码至少6位");
		}
		put(u, "password", r.str("password"));
		st.useAuthCode(p);
		return loggedIn(u);
	}

	// ------------------------------------------------------------------ profile and account

	private int count(JSONObject u, int status, Boolean evaluated) {
		int n = 0;
		for (JSONObject t : st.tickets.values()) {
			if (t.optString("user_id").equals(u.optString("user_id")) && t.optInt("status") == status
					&& (evaluated == null || evaluated == t.has("comment_id"))) {
				n++;
			}
		}
		return n;
	}

	private JSONObject gradeMoney(Req r) {
		JSONObject u = r.login();
		return o("money", u.optDouble("money"), "growth", u.optInt("growth"), "ticketnum", count(u, 2, null),
				"notcommentnum", count(u, 4, false), "nickname", st.brief(u.optString("user_id")).optString("nickname"),
				"img", st.url(u.optString("img")));
	}

	private JSONObject modifyInfo(Req r) {
		JSONObject u = r.login();
		if (r.params.containsKey("nickname")) {
			String nick = r.str("nickname");
			if (nick.isEmpty()) {
				throw Fail.of(1, "昵称不能为空");
			}
			for (JSONObject x : st.users.values()) {
				if (x != u && nick.equals(x.optString("nickname"))) {
					throw Fail.of(6, "该昵称已被使用");
				}
			}
			put(u, "nickname", nick);
		}
		if (r.params.containsKey("sex")) {
			put(u, "sex", r.num("sex", 0));
		}
		if (r.params.containsKey("hair_type")) {
			put(u, "hair_type", r.num("hair_type", 0));
		}
		if (r.params.containsKey("area")) {
			put(u, "area", r.str("area"));
		}
		if (r.params.containsKey("birthday")) {
			put(u, "birthday", r.str("birthday"));
		}
		if (r.params.containsKey("password")) {
			if (!u.optString("password").isEmpty()) {
				throw Fail.of(6, "已设置登录密码，请使用修改密码");
			}
			if (r.str("password").length() < 6) {
				throw Fail.of(1, "密码至少6位");
			}
			put(u, "password", r.str("password"));
		}
		return o("user", st.userView(u));
	}

	/**
	 * isreg 2: bind a phone (must be free); 1: the new phone (must be free); 0 and 3: the user's own
	 * phone (change phone, pay password).
	 */
	private JSONObject authCode(Req r) {
		JSONObject u = r.login();
		int isreg = r.num("isreg", 0);
		String p;
		if (isreg == 0 || isreg == 3) {
			p = u.optString("mobilephone");
			if (p.isEmpty()) {
				throw Fail.of(5, "请先绑定手机号");
			}
		} else {
			p = phone(r);
			JSONObject other = st.userByPhone(p);
			if (other != null) {
				throw Fail.of(6, other == u ? "该手机号已绑定" : "该手机号已被其他账号使用");
			}
		}
		st.issueAuthCode(p, isreg);
		return o();
	}

	/** Checks a code sent to the user's own phone. */
	private JSONObject checkCode(Req r) {
		JSONObject u = r.login();
		if (!st.checkAuthCode(u.optString("mobilephone"), r.str("authcode"))) {
			throw Fail.of(3, "验证码错误");
		}
		return o();
	}

	private JSONObject bindPhone(Req r) {
		JSONObject u = r.login();
		String p = phone(r);
		if (!u.optString("mobilephone").isEmpty()) {
			throw Fail.of(6, "已绑定手机号");
		}
		if (st.userByPhone(p) != null) {
			throw Fail.of(6, "该手机号已被其他账号使用");
		}
		if (!st.checkAuthCode(p, r.str("authcode"))) {
			throw Fail.of(3, "验证码错误");
		}
		st.useAuthCode(p);
		put(u, "mobilephone", p);
		return o();
	}

	private JSONObject bindNewPhone(Req r) {
		JSONObject u = r.login();
		String p = phone(r);
		String old = u.optString("mobilephone");
		if (old.isEmpty() || !st.checkAuthCode(old, r.str("oldauthcode"))) {
			throw Fail.of(3, "原手机验证码错误");
		}
		if (st.userByPhone(p) != null) {
			throw Fail.of(6, "该手机号已被使用");
		}
		if (!st.checkAuthCode(p, r.str("authcode"))) {
			throw Fail.of(3, "验证码错误");
		}
		st.useAuthCode(old);
		st.useAuthCode(p);
		put(u, "mobilephone", p);
		return o();
	}

	private JSONObject changePassword(Req r) {
		JSONObject u = r.login();
		if (!u.optString("password").equals(r.str("oldpassword"))) {
			throw Fail.of(3, "原密码错误");
		}
		if (r.str("password").length() < 6) {
			throw Fail.of(1, "密码至少6位");
		}
		put(u, "password", r.str("password"));
		return o("user", st.userView(u));
	}

	private static String payPassword(String p) {
		if (!p.matches("[0-9]{6}")) {
			throw Fail.of(1, "支付密码须为6位数字");
		}
		return p;
	}

	private JSONObject setCostPassword(Req r) {
		JSONObject u = r.login();
		String p = payPassword(r.str("password"));
		if (!st.checkAuthCode(u.optString("mobilephone"), r.str("authcode"))) {
			throw Fail.of(3, "验证码错误或已过期");
		}
		st.useAuthCode(u.optString("mobilephone"));
		put(u, "costpwd", p);
		return o();
	}

	private JSONObject confirmCostPassword(Req r) {
		JSONObject u = r.login();
		if (u.optString("costpwd").isEmpty() || !u.optString("costpwd").equals(r.str("oldpassword"))) {
			throw Fail.of(3, "支付密码错误");
		}
		return o();
	}

	private JSONObject modifyCostPassword(Req r) {
		confirmCostPassword(r);
		put(r.login(), "costpwd", payPassword(r.str("newpassword")));
		return o();
	}

	private JSONObject feedback(Req r) {
		JSONObject u = r.user();
		if (r.str("content").isEmpty()) {
			throw Fail.of(1, "请填写反馈内容");
		}
		st.feedback.add(o("user_id", u == null ? "" : u.optString("user_id"), "content", r.str("content"), "contact", r.str("contact"),
				"add_time", Store.now()));
		return o();
	}

	/** Mcmperson/headupload?user_id=: the new avatar in part "uploadedfile". */
	private JSONObject headUpload(Req r) throws Exception {
		JSONObject u = r.loginCode();
		if (r.files.isEmpty() || r.files.get(0).data.length == 0) {
			throw Fail.code(7);
		}
		Part f = r.files.get(0);
		put(u, "img", st.saveUpload("head", f.filename, f.data));
		return o("img", st.url(u.optString("img")));
	}

	// ------------------------------------------------------------------ orders

	private List<JSONObject> ordersOf(JSONObject u, boolean paid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject order : st.orders.values()) {
			if ("item".equals(order.optString("kind")) && order.optString("user_id").equals(u.optString("user_id"))
					&& paid == "paid".equals(order.optString("status"))) {
				l.add(0, order);
			}
		}
		return l;
	}

	private JSONObject orderRow(JSONObject order) {
		JSONObject item = st.items.get(order.optString("itemid"));
		return o("orderid", order.optString("orderid"), "ordersn", order.optString("ordersn"), "salonid", order.optString("salonid"),
				"salonname", st.salons.get(order.optString("salonid")).optString("salonname"), "itemname", item.optString("itemname"),
				"priceall", Store.money(order.optDouble("priceall")), "num", order.optInt("num"), "logo", st.url(item.optString("logo")));
	}

	private JSONObject myOrders(Req r) {
		JSONObject u = r.login();
		List<JSONObject> p = page(ordersOf(u, r.num("type", 0) == 1), r.num("page", 1), PAGE);
		if (p == null) {
			if (r.num("page", 1) > 1) {
				throw noMore();
			}
			return o("data", new JSONArray());
		}
		JSONArray data = new JSONArray();
		for (JSONObject order : p) {
			data.put(orderRow(order));
		}
		return o("data", data);
	}

	private JSONObject orderDetail(Req r) {
		JSONObject u = r.login();
		JSONObject order = st.orders.get(r.str("orderid"));
		if (order == null || !order.optString("user_id").equals(u.optString("user_id")) || !"item".equals(order.optString("kind"))) {
			throw Fail.of(5, "订单不存在");
		}
		JSONObject item = st.items.get(order.optString("itemid"));
		JSONObject d = orderRow(order);
		JSONArray cate = st.formatsOf(item, order.optString("salon_norms_id"));
		boolean paid = "paid".equals(order.optString("status"));
		put(d, "price_dis", Store.money(order.optDouble("price_dis")));
		put(d, "price", Store.money(order.optDouble("price")));
		put(d, "salenum", item.optInt("salenum"));
		put(d, "mobilephone", order.optString("mobilephone"));
		put(d, "add_time", Store.date(paid ? order.optLong("pay_time") : order.optLong("add_time")));
		put(d, "hasrule", cate.length() > 0 ? 1 : 0);
		put(d, "pricecate", cate);
		JSONArray ticket = new JSONArray();
		for (JSONObject t : st.tickets.values()) {
			if (t.optString("orderid").equals(order.optString("orderid"))) {
				ticket.put(o("ticketno", t.optString("ticketno"), "status", t.optInt("status"), "order_ticket_id", t.optString("order_ticket_id")));
			}
		}
		put(d, "ticket", ticket);
		return o("data", d);
	}

	// ------------------------------------------------------------------ vouchers and refunds

	private JSONObject myTicket(Req r, JSONObject u, String id) {
		JSONObject t = st.tickets.get(id);
		if (t == null || !t.optString("user_id").equals(u.optString("user_id"))) {
			throw Fail.of(5, "臭美券不存在");
		}
		return t;
	}

	/** A voucher with its order's salon and item. */
	private JSONObject ticketRow(JSONObject t) {
		JSONObject order = st.orders.get(t.optString("orderid"));
		JSONObject item = st.items.get(order.optString("itemid"));
		return o("order_ticket_id", t.optString("order_ticket_id"), "ticketno", t.optString("ticketno"), "status", t.optInt("status"),
				"salonname", st.salons.get(order.optString("salonid")).optString("salonname"), "itemname", item.optString("itemname"),
				"itemid", item.optString("itemid"), "logo", st.url(item.optString("logo")), "add_time", Store.date(t.optLong("add_time")),
				"price_dis", Store.money(order.optDouble("price_dis")), "ordersn", order.optString("ordersn"));
	}

	private JSONObject ticketFlow(Req r) {
		JSONObject u = r.login();
		boolean refund = "refund".equals(r.str("status"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.tickets.values()) {
			int s = t.optInt("status");
			if (t.optString("user_id").equals(u.optString("user_id")) && (refund ? s == 6 || s == 7 : s == 2)) {
				l.add(0, ticketRow(t));
			}
		}
		List<JSONObject> p = page(l, r.num("page", 1), PAGE);
		if (p == null && r.num("page", 1) > 1) {
			throw noMore();
		}
		return o("data", arr(p == null ? new ArrayList<JSONObject>() : p), "count",
				o("nouse", count(u, 2, null), "refund", count(u, 6, null) + count(u, 7, null)));
	}

	private JSONObject ticketInfo(Req r) {
		JSONObject u = r.login();
		JSONObject t = myTicket(r, u, r.str("order_ticket_id"));
		JSONObject d = ticketRow(t);
		int s = t.optInt("status");
		if (s == 6 || s == 7) {
			put(d, "route", t.optInt("retype") == 2 ? "臭美余额" : "原路返回");
			JSONArray steps = new JSONArray();
			String amount = "¥" + Store.money(t.optDouble("refund_money"));
			if (s == 7) {
				steps.put(o("title", "退款成功", "desc", Store.date(t.optLong("refund_done")), "tips",
						t.optInt("retype") == 2 ? amount + "已退回臭美余额" : amount + "已按原支付方式退回"));
			}
			steps.put(o("title", "臭美审核通过，退款处理中", "desc", Store.date(t.optLong("refund_time")), "tips",
					s == 6 ? "预计1-7个工作日到账" : ""));
			steps.put(o("title", "退款申请已提交", "desc", Store.date(t.optLong("refund_time")), "tips", ""));
			put(d, "message", steps);
		}
		return o("data", d);
	}

	/** Whether the voucher can be refunded (unused), with what would be refunded. */
	private JSONObject ticketRefund(Req r) {
		JSONObject u = r.login();
		JSONObject t = myTicket(r, u, r.str("order_ticket_id"));
		if (t.optInt("status") != 2) {
			throw Fail.of(6, "该臭美券不能退款");
		}
		JSONObject row = ticketRow(t);
		return o("data", o("ticketno", row.optString("ticketno"), "ordersn", row.optString("ordersn"), "price_dis", row.optDouble("price_dis")));
	}

	/** retype 2 refunds to the wallet at once; retype 1 goes back the way it was paid and takes time. */
	private JSONObject ticketRefundDo(Req r) {
		JSONObject u = r.login();
		JSONObject t = myTicket(r, u, r.str("order_ticket_id"));
		if (t.optInt("status") != 2) {
			throw Fail.of(6, "该臭美券不能退款");
		}
		int retype = r.num("retype", 1);
		if (retype != 1 && retype != 2) {
			throw Fail.of(1, "请选择退款方式");
		}
		if (r.str("rereason").isEmpty()) {
			throw Fail.of(1, "请选择退款原因");
		}
		double amount = st.orders.get(t.optString("orderid")).optDouble("price_dis");
		put(t, "retype", retype);
		put(t, "rereason", r.str("rereason"));
		put(t, "refund_money", amount);
		put(t, "refund_time", Store.now());
		if (retype == 2) {
			put(u, "money", u.optDouble("money") + amount);
			put(t, "status", 7);
			put(t, "refund_done", Store.now());
		} else {
			put(t, "status", 6);
		}
		return o("status", t.optInt("status"));
	}

	/** Withdraws a refund still in progress; the voucher can be used again. */
	private JSONObject ticketRefundNotDo(Req r) {
		JSONObject u = r.login();
		JSONObject t = myTicket(r, u, r.has("ticket_id") ? r.str("ticket_id") : r.str("order_ticket_id"));
		if (t.optInt("status") != 6) {
			throw Fail.of(6, "该退款不能撤销");
		}
		put(t, "status", 2);
		t.remove("retype");
		return o();
	}

	/** Used vouchers: iscomment 1 not yet evaluated, 2 evaluated. */
	private JSONObject costRecord(Req r) {
		JSONObject u = r.login();
		boolean evaluated = r.num("iscomment", 1) == 2;
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.tickets.values()) {
			if (t.optString("user_id").equals(u.optString("user_id")) && t.optInt("status") == 4 && evaluated == t.has("comment_id")) {
				JSONObject order = st.orders.get(t.optString("orderid"));
				JSONObject row = ticketRow(t);
				JSONArray cate = st.formatsOf(st.items.get(order.optString("itemid")), order.optString("salon_norms_id"));
				put(row, "hasrule", cate.length() > 0 ? 1 : 0);
				put(row, "pricecate", cate);
				put(row, "use_time", Store.date(t.optLong("use_time")));
				put(row, "ispacket", 1);
				put(row, "packeturl", st.base + "web/packet/" + t.optString("order_ticket_id"));
				l.add(0, row);
			}
		}
		List<JSONObject> p = page(l, r.num("page", 1), PAGE);
		if (p == null && r.num("page", 1) > 1) {
			throw noMore();
		}
		return o("data", arr(p == null ? new ArrayList<JSONObject>() : p), "notcount", count(u, 4, false), "count", count(u, 4, true));
	}

	// ------------------------------------------------------------------ evaluations

	private JSONObject myEvaluation(Req r) {
		JSONObject u = r.login();
		JSONObject t = myTicket(r, u, r.str("order_ticket_id"));
		for (JSONObject e : st.evaluations) {
			if (e.optString("comment_id").equals(t.optString("comment_id"))) {
				return o("data", SalonApi.evaluationView(st, e));
			}
		}
		throw Fail.of(5, "尚未评价");
	}

	/** Salon/addcomment (multipart): an evaluation of a used voucher, with up to 5 photos. */
	private JSONObject addEvaluation(Req r) throws Exception {
		JSONObject u = r.login();
		JSONObject t = myTicket(r, u, r.str("order_ticket_id"));
		if (t.optInt("status") != 4) {
			throw Fail.of(6, "消费后才能评价");
		}
		if (t.has("comment_id")) {
			throw Fail.of(6, "已经评价过了");
		}
		int stars = r.num("stars", 0);
		if (stars < 1 || stars > 5 || r.str("content").isEmpty()) {
			throw Fail.of(1, "请填写评价内容并打分");
		}
		JSONArray imgs = new JSONArray();
		for (Part f : r.files) {
			if (imgs.length() < 5 && f.data.length > 0) {
				imgs.put(st.saveUpload("comment", f.filename, f.data));
			}
		}
		JSONObject order = st.orders.get(t.optString("orderid"));
		String cid = st.id();
		st.evaluations.add(o("comment_id", cid, "user_id", u.optString("user_id"), "itemid", order.optString("itemid"), "salonid",
				order.optString("salonid"), "stars", stars, "content", r.params.get("content"), "reply", "", "imgs", imgs,
				"add_time", Store.now(), "order_ticket_id", t.optString("order_ticket_id")));
		put(t, "comment_id", cid);
		put(u, "growth", u.optInt("growth") + 10);
		return o("comment_id", cid);
	}

	// ------------------------------------------------------------------ promo and activation codes

	private JSONObject coupon(Req r) {
		JSONObject u = r.login();
		JSONObject c = st.seed.optJSONObject("coupon");
		String code = inviteCode(u);
		String to = Store.money(c.optDouble("money_to")), from = Store.money(c.optDouble("money_from"));
		return o("codeno", code, "money_to", to, "money_from", from,
				"msg", "好友注册时填写你的邀请码，好友得" + to + "元，你得" + from + "元",
				"shareurl", st.base + "web/invite/" + code, "sharetitle", "送你" + to + "元美发红包",
				"sharecontent", "我在用臭美，注册时填写邀请码" + code + "即得" + to + "元");
	}

	private JSONObject useCoupon(Req r) {
		JSONObject u = r.login();
		if (r.str("codeno").isEmpty()) {
			throw Fail.of(1, "请输入兑换码");
		}
		double money = redeem(u, r.str("codeno"));
		return o("money", money, "msg", "兑换成功，" + Store.money(money) + "元已存入钱包");
	}
}
