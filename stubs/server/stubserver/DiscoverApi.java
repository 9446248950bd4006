/*
 * Stand-in for the app's backend: the Discover area. Hair groups (find hair), special topics,
 * group comments, replies and votes, praise and collect (Mcmnewphotos/), the hair collection and
 * the diagnose (Mcmperson/mynewcollect, Mcmperson/diagnose), hair packs with their zips and the
 * try-on picture upload (Mcmhair/), and the try-on landing page (statichtml/trydownload.html).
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

class DiscoverApi {

	static final int PAGE = 20;

	private final Store st;

	private DiscoverApi(Store st) {
		this.st = st;
	}

	static void register(StubServer s) {
		final DiscoverApi a = new DiscoverApi(s.store());
		s.route("Mcmnewphotos/grouprefresh", a::groups);
		s.route("Mcmnewphotos/group", a::groups);
		s.route("Mcmnewphotos/special", a::specials);
		s.route("Mcmnewphotos/specialdetail", a::specialDetail);
		s.route("Mcmnewphotos/groupstyleDetail", a::styleGroups);
		s.route("Mcmnewphotos/detail", a::detail);
		s.route("Mcmnewphotos/commentlist", a::comments);
		s.route("Mcmnewphotos/childcommentlist", a::childComments);
		s.route("Mcmnewphotos/collect", r -> a.mark(r, "collect"));
		s.route("Mcmnewphotos/praise", r -> a.mark(r, "praise"));
		s.route("Mcmnewphotos/addfit", a::vote);
		s.route("Mcmnewphotos/addcomment", a::addComment);
		s.route("Mcmnewphotos/addchildcomment", a::addChildComment);
		s.route("Mcmperson/mynewcollect", a::collected);
		s.route("Mcmperson/diagnose", a::diagnose);
		s.route("Mcmhair/index", a::packs);
		s.route("Mcmhair/detail", a::pack);
		s.route("Mcmhair/tryupload", a::tryUpload);
		s.route("statichtml/trydownload.html", a::tryPage);
	}

	// ------------------------------------------------------------------ hair groups

	private JSONObject group(String id) {
		JSONObject g = st.groups.get(id);
		if (g == null) {
			throw Fail.code(5);
		}
		return g;
	}

	private int comments(String gid) {
		int n = 0;
		for (JSONObject c : st.groupComments) {
			n += c.optString("group_id").equals(gid) ? 1 : 0;
		}
		return n;
	}

	/** A group as the poster lists read it (HairScanImpl); sizes are strings. */
	JSONObject row(JSONObject g) {
		String gid = g.optString("group_id");
		JSONObject cover = st.image(g.optJSONArray("photos").optJSONObject(0).optString("img"));
		return o("group_id", gid, "name", g.optString("name"), "img", cover.optString("img"), "width", String.valueOf(cover.optInt("width")),
				"height", String.valueOf(cover.optInt("height")), "readnum", String.valueOf(g.optInt("readnum")),
				"praisenum", String.valueOf(st.set("praise:group:" + gid).size()), "commentnum", String.valueOf(comments(gid)),
				"add_time", String.valueOf(g.optLong("add_time")));
	}

	/** Newest first, older than since_time when given, 20 at a time; leftpage 1 when more remain. */
	private JSONObject listing(List<JSONObject> groups, Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		long since = r.has("since_time") ? (long) r.dbl("since_time", 0) : Long.MAX_VALUE;
		for (JSONObject g : groups) {
			if (g.optLong("add_time") < since) {
				l.add(g);
			}
		}
		l.sort((a, b) -> Long.compare(b.optLong("add_time"), a.optLong("add_time")));
		JSONArray data = new JSONArray();
		for (int i = 0; i < l.size() && i < PAGE; i++) {
			data.put(row(l.get(i)));
		}
		return o("data", data, "leftpage", l.size() > PAGE ? 1 : 0);
	}

	/** grouprefresh / group: recommend 1 = the recommended groups, 0 = all, newest first. */
	private JSONObject groups(Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : st.groups.values()) {
			if (r.num("recommend", 0) != 1 || g.optInt("recommend") == 1) {
				l.add(g);
			}
		}
		JSONObject out = listing(l, r);
		if (out.optJSONArray("data").length() == 0 && r.has("since_time")) {
			throw Fail.code(2);
		}
		return out;
	}

	private JSONObject specials(Req r) {
		JSONArray data = new JSONArray();
		for (JSONObject s : st.hairSpecials) {
			data.put(o("category_id", s.optString("category_id"), "name", s.optString("name"), "img", st.url(s.optString("img")),
					"brief", s.optString("brief"), "add_time", String.valueOf(s.optLong("add_time"))));
		}
		return o("data", data);
	}

	private JSONObject specialDetail(Req r) {
		for (JSONObject s : st.hairSpecials) {
			if (s.optString("category_id").equals(r.str("cate_id"))) {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject g : st.groups.values()) {
					JSONArray sp = g.optJSONArray("specials");
					for (int i = 0; sp != null && i < sp.length(); i++) {
						if (sp.optString(i).equals(s.optString("category_id"))) {
							l.add(g);
						}
					}
				}
				JSONObject out = listing(l, r);
				put(out, "name", s.optString("name"));
				put(out, "brief", s.optString("brief"));
				return out;
			}
		}
		throw Fail.code(5);
	}

	private JSONObject style(String id) {
		for (JSONObject s : st.styles) {
			if (String.valueOf(s.optInt("style_id")).equals(id)) {
				return s;
			}
		}
		throw Fail.code(5);
	}

	private List<JSONObject> groupsOfStyle(String styleId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : st.groups.values()) {
			if (g.optString("style_id").equals(styleId)) {
				l.add(g);
			}
		}
		return l;
	}

	private JSONObject styleGroups(Req r) {
		JSONObject s = style(r.str("style_id"));
		JSONObject out = listing(groupsOfStyle(r.str("style_id")), r);
		put(out, "name", s.optString("style"));
		put(out, "brief", s.optString("explain"));
		return out;
	}

	private String uid(Req r) {
		JSONObject u = r.user();
		return u == null ? "" : u.optString("user_id");
	}

	/** Mcmnewphotos/detail: the group's photos (read count +1) and its special topics. */
	private JSONObject detail(Req r) {
		JSONObject g = group(r.str("group_id"));
		String gid = g.optString("group_id"), me = uid(r);
		put(g, "readnum", g.optInt("readnum") + 1);
		JSONArray special = new JSONArray();
		JSONArray sp = g.optJSONArray("specials");
		for (JSONObject s : st.hairSpecials) {
			for (int i = 0; sp != null && i < sp.length(); i++) {
				if (sp.optString(i).equals(s.optString("category_id"))) {
					special.put(o("category_id", s.optString("category_id"), "name", s.optString("name"), "img", st.url(s.optString("img"))));
				}
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject ph : Store.list(g.optJSONArray("photos"))) {
			JSONObject img = st.image(ph.optString("img"));
			data.put(o("photos_id", ph.optString("photos_id"), "name", ph.optString("name"), "img", img.optString("img"), "intro",
					ph.optString("intro"), "shareurl", st.base + "web/photo/" + ph.optString("photos_id"), "width",
					String.valueOf(img.optInt("width")), "height", String.valueOf(img.optInt("height"))));
		}
		return o("group_id", gid, "name", g.optString("name"), "add_time", String.valueOf(g.optLong("add_time")),
				"iscollect", st.set("collect:group:" + gid).contains(me) ? "1" : "0", "ispraise", st.set("praise:group:" + gid).contains(me) ? "1" : "0",
				"shareurl", st.base + "web/group/" + gid, "special", special, "data", data, "readnum", g.optInt("readnum"));
	}

	/** collect / praise ?type=add|del */
	private JSONObject mark(Req r, String what) {
		JSONObject u = r.loginCode();
		JSONObject g = group(r.str("group_id"));
		java.util.Set<String> set = st.set(what + ":group:" + g.optString("group_id"));
		if ("add".equals(r.str("type"))) {
			if (!set.add(u.optString("user_id"))) {
				throw Fail.code(6);
			}
			if ("collect".equals(what)) {
				put(g, "collect_time:" + u.optString("user_id"), Store.now());
			}
		} else if ("del".equals(r.str("type"))) {
			if (!set.remove(u.optString("user_id"))) {
				throw Fail.code(6);
			}
		} else {
			throw Fail.code(1);
		}
		return o();
	}

	// ------------------------------------------------------------------ comments, replies, votes

	private JSONObject groupComment(String id) {
		for (JSONObject c : st.groupComments) {
			if (c.optString("group_comment_id").equals(id)) {
				return c;
			}
		}
		throw Fail.code(5);
	}

	static JSONObject childView(Store st, JSONObject c) {
		JSONObject v = o("group_childcomment_id", c.optString("group_childcomment_id"), "group_comment_id", c.optString("group_comment_id"),
				"content", c.optString("content"), "add_time", String.valueOf(c.optLong("add_time")), "user", st.brief(c.optString("user_id")));
		if (!c.optString("to_user_id").isEmpty()) {
			put(v, "touser", st.brief(c.optString("to_user_id")));
		}
		return v;
	}

	private List<JSONObject> children(String gcid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : st.groupChildComments) {
			if (c.optString("group_comment_id").equals(gcid)) {
				l.add(c);
			}
		}
		return l;
	}

	private JSONObject commentView(JSONObject c, String me) {
		String gcid = c.optString("group_comment_id");
		JSONObject img = c.optString("img").isEmpty() ? o("img", "", "width", 0, "height", 0) : st.image(c.optString("img"));
		java.util.Set<String> fit = st.set("fit:" + gcid), notfit = st.set("notfit:" + gcid);
		JSONArray child = new JSONArray();
		List<JSONObject> kids = children(gcid);
		for (int i = 0; i < kids.size() && i < 3; i++) {
			child.put(childView(st, kids.get(i)));
		}
		return o("group_comment_id", gcid, "group_id", c.optString("group_id"), "content", c.optString("content"), "img", img.optString("img"),
				"width", String.valueOf(img.optInt("width")), "height", String.valueOf(img.optInt("height")), "fit", String.valueOf(fit.size()),
				"notfit", String.valueOf(notfit.size()), "add_time", String.valueOf(c.optLong("add_time")),
				"isfit", fit.contains(me) || notfit.contains(me) ? "1" : "0", "hasmore", Math.max(0, kids.size() - 3),
				"user", st.brief(c.optString("user_id")), "childcomment", child);
	}

	/** Mcmnewphotos/commentlist: the 3 most voted-for comments, and the comments newest first (before since_id). */
	private JSONObject comments(Req r) {
		String gid = group(r.str("group_id")).optString("group_id"), me = uid(r);
		long since = r.has("since_id") ? (long) r.dbl("since_id", 0) : Long.MAX_VALUE;
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject c : st.groupComments) {
			if (c.optString("group_id").equals(gid)) {
				all.add(0, c);
			}
		}
		JSONArray comment = new JSONArray();
		for (JSONObject c : all) {
			if (Long.parseLong(c.optString("group_comment_id")) < since && comment.length() < PAGE) {
				comment.put(commentView(c, me));
			}
		}
		List<JSONObject> top = new ArrayList<JSONObject>(all);
		top.removeIf(c -> st.set("fit:" + c.optString("group_comment_id")).isEmpty());
		top.sort((a, b) -> st.set("fit:" + b.optString("group_comment_id")).size() - st.set("fit:" + a.optString("group_comment_id")).size());
		JSONArray tops = new JSONArray();
		for (int i = 0; i < top.size() && i < 3; i++) {
			tops.put(commentView(top.get(i), me));
		}
		return o("top", tops, "comment", comment);
	}

	/** Mcmnewphotos/childcommentlist: the replies to one comment, oldest first (after since_id). */
	private JSONObject childComments(Req r) {
		String gcid = groupComment(r.str("group_comment_id")).optString("group_comment_id");
		long since = r.has("since_id") ? (long) r.dbl("since_id", 0) : 0;
		JSONArray data = new JSONArray();
		for (JSONObject c : children(gcid)) {
			if (Long.parseLong(c.optString("group_childcomment_id")) > since && data.length() < PAGE) {
				data.put(childView(st, c));
			}
		}
		if (data.length() == 0) {
			throw Fail.code(2);
		}
		return o("data", data);
	}

	/** addfit: type add = fits, del = does not fit; one vote per user and comment (code 6 after). */
	private JSONObject vote(Req r) {
		JSONObject u = r.loginCode();
		String gcid = groupComment(r.str("group_comment_id")).optString("group_comment_id"), me = u.optString("user_id");
		if (st.set("fit:" + gcid).contains(me) || st.set("notfit:" + gcid).contains(me)) {
			throw Fail.code(6);
		}
		if ("add".equals(r.str("type"))) {
			st.set("fit:" + gcid).add(me);
		} else if ("del".equals(r.str("type"))) {
			st.set("notfit:" + gcid).add(me);
		} else {
			throw Fail.code(1);
		}
		return o("fit", st.set("fit:" + gcid).size(), "notfit", st.set("notfit:" + gcid).size());
	}

	/** Mcmnewphotos/addcomment (multipart): a comment on a group, with an optional picture. */
	private JSONObject addComment(Req r) throws Exception {
		JSONObject u = r.loginCode();
		JSONObject g = group(r.str("group_id"));
		String content = r.params.containsKey("content") ? r.params.get("content") : "";
		String img = "";
		for (Part f : r.files) {
			if (f.data.length > 0 && img.isEmpty()) {
				img = st.saveUpload("comment", f.filename, f.data);
			}
		}
		if (content.trim().isEmpty() && img.isEmpty()) {
			throw Fail.code(1);
		}
		JSONObject c = o("group_comment_id", st.id(), "group_id", g.optString("group_id"), "user_id", u.optString("user_id"), "content", content,
				"img", img, "add_time", Store.now());
		st.groupComments.add(c);
		return o("data", commentView(c, u.optString("user_id")));
	}

	/** A reply under a group comment; the comment's author and the one replied to are told. */
	static JSONObject childComment(Store st, JSONObject u, String gcid, String content, String toUser, String toChild) {
		JSONObject top = null;
		for (JSONObject c : st.groupComments) {
			if (c.optString("group_comment_id").equals(gcid)) {
				top = c;
			}
		}
		if (top == null) {
			throw Fail.code(5);
		}
		if (content.trim().isEmpty()) {
			throw Fail.code(1);
		}
		String me = u.optString("user_id"), cid = st.id();
		JSONObject c = o("group_childcomment_id", cid, "group_comment_id", gcid, "user_id", me, "content", content,
				"to_user_id", toUser == null ? "" : toUser, "to_group_childcomment_id", toChild == null ? "" : toChild, "add_time", Store.now());
		st.groupChildComments.add(c);
		JSONObject msg = o("recomment_id", cid, "content", content);
		JSONObject re = o("recomment_id", gcid, "content", top.optString("content"));
		st.message(top.optString("user_id"), "comment", me, "1", top.optString("group_id"), gcid, msg, re);
		if (toUser != null && !toUser.isEmpty() && !toUser.equals(top.optString("user_id"))) {
			st.message(toUser, "comment", me, "1", top.optString("group_id"), gcid, msg, re);
		}
		return childView(st, c);
	}

	private JSONObject addChildComment(Req r) {
		JSONObject u = r.loginCode();
		return o("data", childComment(st, u, r.str("group_comment_id"), r.params.containsKey("content") ? r.params.get("content") : "",
				r.str("to_user_id"), r.str("to_group_childcomment_id")));
	}

	/** Mcmperson/mynewcollect: the groups the user collected. */
	private JSONObject collected(Req r) {
		JSONObject u = r.loginCode();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : st.groups.values()) {
			if (st.set("collect:group:" + g.optString("group_id")).contains(u.optString("user_id"))) {
				l.add(g);
			}
		}
		return listing(l, r);
	}

	/**
	 * Mcmperson/diagnose?option=a,b,c,d: gender (1 male, 2 female), face (1 square, 2 oval, 3 round),
	 * features (1 open, 2 medium, 3 close-set), temperament (1 smart, 2 soft, 3 sharp) → a style and
	 * the groups in that style.
	 */
	private JSONObject diagnose(Req r) {
		String[] opt = r.str("option").split(",");
		if (opt.length != 4 || !r.str("option").matches("[1-3](,[1-3]){3}") || "3".equals(opt[0])) {
			throw Fail.code(1);
		}
		int gender = Integer.parseInt(opt[0]), face = Integer.parseInt(opt[1]);
		JSONObject best = null;
		for (JSONObject s : st.styles) {
			boolean g = s.optInt("gender") == gender, f = false;
			for (int i = 0; i < s.optJSONArray("faces").length(); i++) {
				f |= s.optJSONArray("faces").optInt(i) == face;
			}
			if (g && (f || best == null)) {
				best = s;
			}
		}
		if (best == null) {
			best = st.styles.get(0);
		}
		String[] features = { "", "五官舒展，可以尝试露出额头。", "五官比例均衡，刘海与否都合适。", "五官较集中，适合有蓬松度的发型。" };
		String[] tempers = { "", "干练的你适合线条利落的剪裁。", "温柔的你适合柔和的弧度。", "个性的你可以尝试不对称设计。" };
		JSONArray group = new JSONArray();
		for (JSONObject g : groupsOfStyle(String.valueOf(best.optInt("style_id")))) {
			group.put(row(g));
		}
		JSONObject data = o("style", best.optString("style"), "style_id", best.optInt("style_id"),
				"explain", best.optString("explain") + features[Integer.parseInt(opt[2])] + tempers[Integer.parseInt(opt[3])],
				"suggest", best.optString("suggest"), "avoid", best.optString("avoid"), "image", st.url(best.optString("image")),
				"bigimg", st.url(best.optString("bigimg")), "shareurl", st.base + "web/style/" + best.optInt("style_id"), "group", group);
		JSONObject u = r.user();
		if (u != null) {
			st.diagnoses.put(u.optString("user_id"), data);
		}
		return o("data", data);
	}

	// ------------------------------------------------------------------ hair packs and try-on

	private JSONObject packs(Req r) {
		JSONArray data = new JSONArray();
		for (JSONObject p : st.packs.values()) {
			JSONObject img = st.image(p.optString("cover"));
			data.put(o("category_id", p.optString("category_id"), "category_name", p.optString("category_name"), "img", img.optString("img"),
					"width", String.valueOf(img.optInt("width")), "height", String.valueOf(img.optInt("height")), "totalnum",
					String.valueOf(p.optJSONArray("hairs").length()), "downurl", st.base + "hairpack/" + p.optString("category_id") + ".zip"));
		}
		return o("data", data);
	}

	/** Mcmhair/detail?category_id=: the hairs of a pack not yet downloaded. */
	private JSONObject pack(Req r) {
		JSONObject p = st.packs.get(r.str("category_id"));
		if (p == null) {
			throw Fail.code(5);
		}
		JSONArray data = new JSONArray();
		for (JSONObject h : Store.list(p.optJSONArray("hairs"))) {
			data.put(o("cate_id", p.optString("category_id"), "photo_show", st.url(h.optString("show")), "photo_try", st.url(h.optString("try")),
					"xcoord", String.valueOf(h.optInt("xcoord")), "ycoord", String.valueOf(h.optInt("ycoord"))));
		}
		return o("category_id", p.optString("category_id"), "category_name", p.optString("category_name"), "data", data);
	}

	/** Mcmhair/tryupload (multipart, one file): keeps a try-on picture under uploads/choumeitry/ and returns its name. */
	private JSONObject tryUpload(Req r) throws Exception {
		if (r.files.isEmpty() || r.files.get(0).data.length == 0) {
			throw Fail.code(7);
		}
		Part f = r.files.get(0);
		String path = st.saveUpload("choumeitry", f.filename, f.data);
		return o("name", path.substring(path.lastIndexOf('/') + 1), "img", st.url(path));
	}

	private Object tryPage(Req r) {
		String name = r.str("img").replaceAll("[^A-Za-z0-9_.-]", "");
		return SalonApi.html("我的百变造型", "<p><img src=\"" + SalonApi.esc(st.base + "uploads/choumeitry/" + name)
				+ "\"></p><p>下载臭美，瞬间拥有百变造型。</p>");
	}

	/** web/group|photo|style/<id>. */
	static Object web(Store st, String kind, String id) {
		if ("group".equals(kind) || "photo".equals(kind)) {
			for (JSONObject g : st.groups.values()) {
				for (JSONObject ph : Store.list(g.optJSONArray("photos"))) {
					if (g.optString("group_id").equals(id) && "group".equals(kind) || ph.optString("photos_id").equals(id) && "photo".equals(kind)) {
						return SalonApi.html(g.optString("name"), "<p><img src=\"" + SalonApi.esc(st.url(ph.optString("img"))) + "\"></p><p>"
								+ SalonApi.esc(ph.optString("intro")) + "</p>");
					}
				}
			}
		}
		if ("style".equals(kind)) {
			for (JSONObject s : st.styles) {
				if (String.valueOf(s.optInt("style_id")).equals(id)) {
					return SalonApi.html("我的发型诊断书：" + s.optString("style"), "<p><img src=\"" + SalonApi.esc(st.url(s.optString("bigimg")))
							+ "\"></p><p>" + SalonApi.esc(s.optString("explain")) + "</p><p>建议：" + SalonApi.esc(s.optString("suggest"))
							+ "</p><p>避免：" + SalonApi.esc(s.optString("avoid")) + "</p>");
				}
			}
		}
		return null;
	}
}
