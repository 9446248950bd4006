/*
 * Stand-in for the app's backend: the community ("zone"). Topics, tags, comments, praise and
 * collect, rankings, other users' pages (Mcmnewtopic/, Mcmuser/, Mcmperson/topicdel), and the
 * message centre with its unread counts (Mcmmessage/, Mcmperson/messageadd). Failures of these
 * older paths answer {"result":0,"msg":<code>} (2 no data, 4 no user, 5 no content, 6 done).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

import static stubserver.Store.o;
import static stubserver.Store.put;
import static stubserver.StubServer.page;

/**
 * Binds each community path to a handler on one ZoneApi built by register, which is the only
 * caller of the private constructor, so every handler shares one Store. Handlers filter and sort
 * the store's topics, comments and messages, cut pages of 20 through StubServer.page, and build
 * JSON replies; errors leave as thrown Fail codes. Praise, collect and notice-read state lives in
 * Store sets keyed by kind and post id. Adding a comment or mark also writes messages for the
 * other users, and listing messages flags the listed ones as read.
 */
class ZoneApi {

	static final int PAGE = 20;

	private final Store st;

	private ZoneApi(Store st) {
		this.st = st;
	}

	static void register(StubServer s) {
		final ZoneApi a = new ZoneApi(s.store());
		s.route("Mcmnewtopic/index", a::index);
		s.route("Mcmnewtopic/tagindex", a::tagIndex);
		s.route("Mcmnewtopic/searchindex", a::search);
		s.route("Mcmnewtopic/mytopic", a::myTopics);
		s.route("Mcmnewtopic/mycollecttopic", a::collectedTopics);
		s.route("Mcmuser/indexpage", a::userPage);
		s.route("Mcmnewtopic/tags", a::tags);
		s.route("Mcmnewtopic/detail", a::detail);
		s.route("Mcmnewtopic/commentlist", a::comments);
		s.route("Mcmnewtopic/addcomment", a::addComment);
		s.route("Mcmnewtopic/collecttopic", r -> a.mark(r, "collect"));
		s.route("Mcmnewtopic/topicpraise", r -> a.mark(r, "praise"));
		s.route("Mcmnewtopic/addtopic", a::addTopic);
		s.route("Mcmperson/topicdel", a::deleteTopic);
		s.route("Mcmnewtopic/ranklist", a::rankList);
		s.route("Mcmmessage/messagenum", a::messageNum);
		s.route("Mcmmessage/mycomments", r -> a.messages(r, "comment"));
		s.route("Mcmmessage/mypraise", r -> a.messages(r, "praise"));
		s.route("Mcmmessage/mycollect", r -> a.messages(r, "collect"));
		s.route("Mcmmessage/mynotice", r -> a.messages(r, "notice"));
		s.route("Mcmperson/messageadd", a::reply);
	}

	// ------------------------------------------------------------------ topics

	private String uid(Req r) {
		JSONObject u = r.user();
		return u == null ? "" : u.optString("user_id");
	}

	private JSONObject topic(String postId) {
		JSONObject t = st.topics.get(postId);
		if (t == null) {
			throw Fail.code(2);
		}
		return t;
	}

	private String tagName(String id) {
		for (JSONObject g : st.tags) {
			if (g.optString("post_tag_id").equals(id)) {
				return g.optString("name");
			}
		}
		return "";
	}

	private List<JSONObject> commentsOf(String postId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : st.topicComments) {
			if (c.optString("post_id").equals(postId)) {
				l.add(0, c);
			}
		}
		return l;
	}

	JSONObject commentView(JSONObject c) {
		JSONObject v = o("post_comment_id", c.optString("post_comment_id"), "content", c.optString("content"), "post_id", c.optString("post_id"),
				"add_time", String.valueOf(c.optLong("add_time")), "user", st.brief(c.optString("user_id")));
		// only a reply names the comment it answers; a comment on the post itself may still name its author
		if (!c.optString("to_post_comment_id").isEmpty()) {
			put(v, "touser", st.brief(c.optString("to_user_id")));
		}
		return v;
	}

	/** One topic as the list pages read it (TopicParselImpl). */
	JSONObject topicRow(JSONObject t, String viewer) {
		String pid = t.optString("post_id");
		JSONArray images = new JSONArray();
		JSONArray src = t.optJSONArray("images");
		for (int i = 0; src != null && i < src.length(); i++) {
			images.put(st.thumbImage(src.optString(i)));
		}
		JSONArray comment = new JSONArray();
		List<JSONObject> cs = commentsOf(pid);
		for (int i = 0; i < cs.size() && i < 3; i++) {
			comment.put(commentView(cs.get(i)));
		}
		return o("post_id", pid, "name", t.optString("content"), "praisenum", st.set("praise:topic:" + pid).size(), "commentnum", cs.size(),
				"add_time", t.optLong("add_time"), "update_time", t.optLong("update_time"), "ismine", t.optString("user_id").equals(viewer) ? 1 : 0,
				"post_tag_id", t.optString("post_tag_id"), "post_tag", tagName(t.optString("post_tag_id")), "istop", t.optInt("istop"),
				"images", images, "shareurl", st.base + "web/topic/" + pid, "user", st.brief(t.optString("user_id")),
				"iscollect", st.set("collect:topic:" + pid).contains(viewer) ? 1 : 0,
				"ispraise", st.set("praise:topic:" + pid).contains(viewer) ? 1 : 0, "comment", comment);
	}

	/** Newest activity first; pinned topics first when asked. */
	private List<JSONObject> sorted(List<JSONObject> l, final boolean pinnedFirst) {
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (pinnedFirst && a.optInt("istop") != b.optInt("istop")) {
					return b.optInt("istop") - a.optInt("istop");
				}
				return Long.compare(b.optLong("update_time"), a.optLong("update_time"));
			}
		});
		return l;
	}

	/** A page of topics; an empty page answers code 2 (no data). */
	private JSONObject topicPage(Req r, List<JSONObject> l, String viewer) {
		List<JSONObject> p = page(l, r.num("page", 1), PAGE);
		if (p == null) {
			throw Fail.code(2);
		}
		JSONArray data = new JSONArray();
		for (JSONObject t : p) {
			data.put(topicRow(t, viewer));
		}
		int left = Math.max(0, (l.size() - 1) / PAGE + 1 - Math.max(1, r.num("page", 1)));
		return o("data", data, "leftpage", left);
	}

	/** type 0 all, 1 notices, 2 essence. */
	private JSONObject index(Req r) {
		int type = r.num("type", 0);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.topics.values()) {
			if (type == 0 || (type == 1 && t.optInt("isnotice") == 1) || (type == 2 && t.optInt("isgood") == 1)) {
				l.add(t);
			}
		}
		return topicPage(r, sorted(l, type == 0), uid(r));
	}

	private JSONObject tagIndex(Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.topics.values()) {
			if (t.optString("post_tag_id").equals(r.str("post_tag_id"))) {
				l.add(t);
			}
		}
		return topicPage(r, sorted(l, true), uid(r));
	}

	private JSONObject search(Req r) {
		String k = r.str("keyword");
		if (k.isEmpty()) {
			throw Fail.code(1);
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.topics.values()) {
			if (t.optString("content").contains(k) || tagName(t.optString("post_tag_id")).contains(k)
					|| st.brief(t.optString("user_id")).optString("nickname").contains(k)) {
				l.add(t);
			}
		}
		return topicPage(r, sorted(l, false), uid(r));
	}

	private List<JSONObject> topicsBy(String userId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.topics.values()) {
			if (t.optString("user_id").equals(userId)) {
				l.add(t);
			}
		}
		return sorted(l, false);
	}

	private JSONObject myTopics(Req r) {
		String me = r.loginCode().optString("user_id");
		return topicPage(r, topicsBy(me), me);
	}

	private JSONObject collectedTopics(Req r) {
		String me = r.loginCode().optString("user_id");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.topics.values()) {
			if (st.set("collect:topic:" + t.optString("post_id")).contains(me)) {
				l.add(t);
			}
		}
		return topicPage(r, sorted(l, false), me);
	}

	private JSONObject userPage(Req r) {
		JSONObject other = st.users.get(r.str("to_user_id"));
		if (other == null) {
			throw Fail.code(4);
		}
		List<JSONObject> l = topicsBy(other.optString("user_id"));
		JSONObject out;
		if (l.isEmpty() && r.num("page", 1) == 1) {
			out = o("data", new JSONArray(), "leftpage", 0);
		} else {
			out = topicPage(r, l, uid(r));
		}
		put(out, "user", st.brief(other.optString("user_id")));
		return out;
	}

	private JSONObject tags(Req r) {
		JSONArray data = new JSONArray();
		for (JSONObject g : st.tags) {
			data.put(o("post_tag_id", g.optString("post_tag_id"), "name", g.optString("name"), "add_time", g.optLong("add_time")));
		}
		return o("data", data);
	}

	/** Mcmnewtopic/detail: the post (read count +1); a removed one answers code 2. */
	private JSONObject detail(Req r) {
		JSONObject t = topic(r.str("post_id"));
		put(t, "readnum", t.optInt("readnum") + 1);
		String me = uid(r), pid = t.optString("post_id");
		JSONArray imginfo = new JSONArray();
		JSONArray src = t.optJSONArray("images");
		for (int i = 0; src != null && i < src.length(); i++) {
			imginfo.put(st.image(src.optString(i)));
		}
		JSONObject row = topicRow(t, me);
		return o("data", o("post_id", pid, "user", st.brief(t.optString("user_id")), "name", t.optString("content"), "readnum", t.optInt("readnum"),
				"commentnum", row.optInt("commentnum"), "add_time", String.valueOf(t.optLong("add_time")), "update_time",
				String.valueOf(t.optLong("update_time")), "desc", "", "shareurl", row.optString("shareurl"), "iscollect",
				String.valueOf(row.optInt("iscollect")), "ispraise", String.valueOf(row.optInt("ispraise")), "praisenum",
				String.valueOf(row.optInt("praisenum")), "post_tag", row.optString("post_tag"), "post_tag_id", t.optString("post_tag_id"),
				"main", new JSONArray().put(o("content", t.optString("content"), "imginfo", imginfo))));
	}

	/** Mcmnewtopic/commentlist?post_id=&page= (0-based pages), newest first. */
	private JSONObject comments(Req r) {
		topic(r.str("post_id"));
		List<JSONObject> all = commentsOf(r.str("post_id"));
		int page = Math.max(0, r.num("page", 0));
		List<JSONObject> p = page(all, page + 1, PAGE);
		if (p == null) {
			throw Fail.code(2);
		}
		JSONArray data = new JSONArray();
		for (JSONObject c : p) {
			data.put(commentView(c));
		}
		return o("data", data, "leftpage", Math.max(0, (all.size() - 1) / PAGE - page));
	}

	/** Adds a comment or a reply to a topic and tells its author (and the one replied to). */
	JSONObject comment(JSONObject u, JSONObject t, String content, String toUser, String toComment) {
		String me = u.optString("user_id");
		if (content.trim().isEmpty()) {
			throw Fail.code(1);
		}
		JSONObject replied = null;
		for (JSONObject c : st.topicComments) {
			if (!toComment.isEmpty() && c.optString("post_comment_id").equals(toComment)) {
				replied = c;
			}
		}
		if (replied != null && toUser.isEmpty()) {
			toUser = replied.optString("user_id");
		}
		String cid = st.id();
		JSONObject c = o("post_comment_id", cid, "post_id", t.optString("post_id"), "user_id", me, "content", content, "to_user_id", toUser,
				"to_post_comment_id", replied == null ? "" : toComment, "add_time", Store.now());
		st.topicComments.add(c);
		put(t, "update_time", Store.now());
		JSONObject msg = o("recomment_id", cid, "content", content);
		JSONObject re = replied == null ? null : o("recomment_id", replied.optString("post_comment_id"), "content", replied.optString("content"));
		st.message(t.optString("user_id"), "comment", me, "2", t.optString("post_id"), cid, msg, re);
		if (!toUser.isEmpty() && !toUser.equals(t.optString("user_id"))) {
			st.message(toUser, "comment", me, "2", t.optString("post_id"), cid, msg, re);
		}
		return c;
	}

	private JSONObject addComment(Req r) {
		JSONObject u = r.loginCode();
		JSONObject c = comment(u, topic(r.str("post_id")), r.params.containsKey("content") ? r.params.get("content") : "", r.str("to_user_id"),
				r.str("to_post_comment_id"));
		return o("data", commentView(c));
	}

	/** collecttopic / topicpraise: type 1 adds, 0 takes back (the last "type" counts). */
	private JSONObject mark(Req r, String what) {
		JSONObject u = r.loginCode();
		JSONObject t = topic(r.str("post_id"));
		String me = u.optString("user_id");
		java.util.Set<String> set = st.set(what + ":topic:" + t.optString("post_id"));
		if (r.num("type", -1) == 1) {
			if (!set.add(me)) {
				throw Fail.code(6);
			}
			st.message(t.optString("user_id"), what, me, "2", t.optString("post_id"), "", o("content", t.optString("content")), null);
		} else if (r.num("type", -1) == 0) {
			if (!set.remove(me)) {
				throw Fail.code(6);
			}
		} else {
			throw Fail.code(1);
		}
		return o("praisenum", st.set("praise:topic:" + t.optString("post_id")).size());
	}

	/** Mcmnewtopic/addtopic (multipart): user_id, post_tag_id, content and photos. */
	private JSONObject addTopic(Req r) throws Exception {
		JSONObject u = r.loginCode();
		if (tagName(r.str("post_tag_id")).isEmpty() || r.str("content").isEmpty()) {
			throw Fail.code(1);
		}
		JSONArray images = new JSONArray();
		for (Part f : r.files) {
			if (f.data.length > 0) {
				images.put(st.saveUpload("topic", f.filename, f.data));
			}
		}
		String pid = st.id();
		long now = Store.now();
		st.topics.put(pid, o("post_id", pid, "user_id", u.optString("user_id"), "post_tag_id", r.str("post_tag_id"), "content",
				r.params.get("content"), "images", images, "istop", 0, "isgood", 0, "isnotice", 0, "readnum", 0, "add_time", now, "update_time", now));
		put(u, "growth", u.optInt("growth") + 5);
		return o("post_id", pid);
	}

	private JSONObject deleteTopic(Req r) {
		JSONObject u = r.loginCode();
		JSONObject t = topic(r.str("post_id"));
		if (!t.optString("user_id").equals(u.optString("user_id"))) {
			throw Fail.code(1);
		}
		st.topics.remove(t.optString("post_id"));
		for (int i = st.topicComments.size() - 1; i >= 0; i--) {
			if (st.topicComments.get(i).optString("post_id").equals(t.optString("post_id"))) {
				st.topicComments.remove(i);
			}
		}
		return o();
	}

	// ------------------------------------------------------------------ rankings

	/** Community points: 5 per topic, 2 per comment, 1 per praise received. */
	private int points(String userId) {
		int p = 0;
		for (JSONObject t : st.topics.values()) {
			if (t.optString("user_id").equals(userId)) {
				p += 5 + st.set("praise:topic:" + t.optString("post_id")).size();
			}
		}
		for (JSONObject c : st.topicComments) {
			if (c.optString("user_id").equals(userId)) {
				p += 2;
			}
		}
		return p;
	}

	/** type 0: topics by popularity (praise + comments), per tag or overall; type 1: users by points. */
	private JSONObject rankList(Req r) {
		String me = uid(r);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (r.num("type", 0) == 1) {
			for (JSONObject u : st.users.values()) {
				List<JSONObject> mine = topicsBy(u.optString("user_id"));
				int score = points(u.optString("user_id"));
				if (score > 0) {
					rows.add(o("score", score, "post_id", mine.isEmpty() ? "" : mine.get(0).optString("post_id"), "user", st.brief(u.optString("user_id"))));
				}
			}
		} else {
			for (JSONObject t : st.topics.values()) {
				if (!r.has("post_tag_id") || t.optString("post_tag_id").equals(r.str("post_tag_id"))) {
					String pid = t.optString("post_id");
					rows.add(o("score", st.set("praise:topic:" + pid).size() + commentsOf(pid).size(), "post_id", pid, "user",
							st.brief(t.optString("user_id"))));
				}
			}
		}
		Collections.sort(rows, Comparator.comparingInt(x -> -x.optInt("score")));
		JSONArray data = new JSONArray();
		JSONObject myself = null;
		for (int i = 0; i < rows.size(); i++) {
			put(rows.get(i), "rank", i + 1);
			if (i < 50) {
				data.put(rows.get(i));
			}
			if (myself == null && rows.get(i).optJSONObject("user").optString("user_id").equals(me)) {
				myself = rows.get(i);
			}
		}
		JSONObject out = o("data", data);
		if (myself != null) {
			put(out, "myself", myself);
		}
		return out;
	}

	// ------------------------------------------------------------------ messages

	private List<JSONObject> notices() {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : st.topics.values()) {
			if (t.optInt("isnotice") == 1) {
				l.add(0, t);
			}
		}
		return l;
	}

	private List<JSONObject> messagesOf(String userId, String kind) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : st.messages) {
			if (m.optString("to").equals(userId) && m.optString("kind").equals(kind)) {
				l.add(0, m);
			}
		}
		return l;
	}

	private JSONObject messageNum(Req r) {
		String me = r.loginCode().optString("user_id");
		int[] n = new int[4];
		String[] kinds = { "comment", "praise", "collect" };
		for (int k = 0; k < 3; k++) {
			for (JSONObject m : messagesOf(me, kinds[k])) {
				n[k] += m.optInt("isread") == 0 ? 1 : 0;
			}
		}
		for (JSONObject t : notices()) {
			n[3] += st.set("noticeread:" + t.optString("post_id")).contains(me) ? 0 : 1;
		}
		return o("data", o("sum", n[0] + n[1] + n[2] + n[3], "pcmnum", n[0], "prsnum", n[1], "colnum", n[2], "notnum", n[3]));
	}

	/** What a message is about: a topic (mtype 2) or a hair group (mtype 1). */
	private JSONObject postOf(String mtype, String appid) {
		if ("1".equals(mtype)) {
			JSONObject g = st.groups.get(appid);
			if (g == null) {
				return o("post_id", appid, "content", "", "user_id", "", "imginfo", new JSONObject(), "user", new JSONObject());
			}
			JSONArray photos = g.optJSONArray("photos");
			return o("post_id", appid, "content", g.optString("name"), "user_id", "", "imginfo",
					photos.length() > 0 ? st.image(photos.optJSONObject(0).optString("img")) : new JSONObject(), "user", new JSONObject());
		}
		JSONObject t = st.topics.get(appid);
		if (t == null) {
			return o("post_id", appid, "content", "", "user_id", "", "imginfo", new JSONObject(), "user", new JSONObject());
		}
		JSONArray imgs = t.optJSONArray("images");
		return o("post_id", appid, "content", t.optString("content"), "user_id", t.optString("user_id"), "imginfo",
				imgs != null && imgs.length() > 0 ? st.image(imgs.optString(0)) : new JSONObject(), "user", st.brief(t.optString("user_id")));
	}

	/** A page of the user's messages of one kind; the ones listed count as read from now on. */
	private JSONObject messages(Req r, String kind) {
		String me = r.loginCode().optString("user_id");
		List<JSONObject> views = new ArrayList<JSONObject>();
		if ("notice".equals(kind)) {
			for (JSONObject t : notices()) {
				java.util.Set<String> read = st.set("noticeread:" + t.optString("post_id"));
				views.add(o("message_id", "n" + t.optString("post_id"), "isread", read.contains(me) ? "1" : "0", "add_time",
						String.valueOf(t.optLong("add_time")), "mtype", "2", "appid", t.optString("post_id"), "childappid", "",
						"content", o("recomment_id", "", "content", t.optString("content")), "user", st.brief(t.optString("user_id")),
						"post", postOf("2", t.optString("post_id")), "_read", read));
			}
		} else {
			for (JSONObject m : messagesOf(me, kind)) {
				JSONObject v = o("message_id", m.optString("message_id"), "isread", String.valueOf(m.optInt("isread")), "add_time",
						String.valueOf(m.optLong("add_time")), "mtype", m.optString("mtype"), "appid", m.optString("appid"), "childappid",
						m.optString("childappid"), "content", m.optJSONObject("content"), "user", st.brief(m.optString("from")),
						"touser", st.brief(me), "post", postOf(m.optString("mtype"), m.optString("appid")), "_msg", m);
				if (m.optJSONObject("recomment") != null) {
					put(v, "recomment", m.optJSONObject("recomment"));
				}
				views.add(v);
			}
		}
		List<JSONObject> p = page(views, r.num("page", 1), PAGE);
		if (p == null) {
			throw Fail.code(2);
		}
		JSONArray data = new JSONArray();
		for (JSONObject v : p) {
			Object read = v.remove("_read");
			Object msg = v.remove("_msg");
			if (read != null) {
				((java.util.Set<String>) read).add(me);
			}
			if (msg != null) {
				put((JSONObject) msg, "isread", 1);
			}
			data.put(v);
		}
		return o("data", data);
	}

	/** Mcmperson/messageadd: a reply written in the message centre, on a topic (mtype 2) or a hair group (mtype 1). */
	private JSONObject reply(Req r) {
		JSONObject u = r.loginCode();
		String content = r.params.containsKey("content") ? r.params.get("content") : "";
		if ("1".equals(r.str("mtype"))) {
			return o("data", DiscoverApi.childComment(st, u, r.str("childappid"), content, r.str("to_user_id"), ""));
		}
		return o("data", commentView(comment(u, topic(r.str("appid")), content, r.str("to_user_id"), r.str("childappid"))));
	}

	// ------------------------------------------------------------------ shared pages

	/** web/topic|group|style|invite/<id>: the pages behind the shared links. */
	static Object web(Store st, String kind, String id) {
		switch (kind) {
		case "topic": {
			JSONObject t = st.topics.get(id);
			if (t == null) {
				return null;
			}
			StringBuilder b = new StringBuilder("<p>").append(SalonApi.esc(t.optString("content"))).append("</p>");
			JSONArray imgs = t.optJSONArray("images");
			for (int i = 0; imgs != null && i < imgs.length(); i++) {
				b.append("<p><img src=\"").append(SalonApi.esc(st.url(imgs.optString(i)))).append("\"></p>");
			}
			return SalonApi.html(st.brief(t.optString("user_id")).optString("nickname") + "的话题", b.toString());
		}
		case "invite":
			return SalonApi.html("臭美邀请", "<p>注册臭美时填写邀请码 " + SalonApi.esc(id) + "，即可获得美发红包。</p>");
		default:
			return DiscoverApi.web(st, kind, id);
		}
	}
}
