/*
 * Covers the community screens from end to end: publishing, the feed's row actions, post pages
 * with comments, praise and collect, search, tag lists, my topics, rankings, the messages box, and
 * several rule and error paths. Topics are put straight into the server's store by topicBy with a
 * rising update_time, and a logged-in user then reaches the pages through feed(), which goes Main,
 * Discover tab, community as a tap would. Pages started from another page are found with started
 * or follow and opened by hand. Results are read both from the views and from the server's store,
 * whose sets and lists show what each request did.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.bean.RankEntity;
import com.app.choumei.hairstyle.view.discover.zone.JifenRankActivity;
import com.app.choumei.hairstyle.view.discover.zone.MyMessagesActivity;
import com.app.choumei.hairstyle.view.discover.zone.MyTopicActivity;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.view.discover.zone.PopularityActivity;
import com.app.choumei.hairstyle.view.discover.zone.TagTopicActivity;
import com.app.choumei.hairstyle.view.discover.zone.TopicSearchActivity;
import com.app.choumei.hairstyle.view.discover.zone.ZoneBigImageActivity;
import com.app.choumei.hairstyle.view.discover.zone.PostInfoActivity;
import com.app.choumei.hairstyle.widget.PullDownListView;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.discover.zone.ChoumeiZoneActivity;
import com.app.choumei.hairstyle.view.discover.zone.TopicActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The community, against the stand-in, with two users. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest extends AppTestBase {

	// ------------------------------------------------------------------ helpers

	private static JSONObject loginNew() {
		// Creates a new user and logs in with the password every login in these tests uses.
		JSONObject u = newUser();
		login(u.optString("mobilephone"), "123456");
		return u;
	}

	/** The update_time of the last topic made here: each new one is newer, whatever the clock says. */
	private static long made = System.currentTimeMillis() / 1000 + 100000;

	/** A topic by the user, put straight into the stand-in's store (as another device would post it), newest of all. */
	private static String topicBy(JSONObject user, String tagId, String content) {
		// The id, the record and the insert all happen under the store's lock.
		synchronized (server.store()) {
			String pid = "z" + System.nanoTime();
			long now = System.currentTimeMillis() / 1000;
			JSONObject t = new JSONObject();
			try {
				// Each topic carries one image, img/pink.png, with its flags and counts at zero;
				// add_time is the real time in seconds while update_time takes the next value of
				// made.
				t.put("post_id", pid).put("user_id", user.optString("user_id")).put("post_tag_id", tagId).put("content", content)
						.put("images", new JSONArray().put("img/pink.png")).put("istop", 0).put("isgood", 0).put("isnotice", 0)
						.put("readnum", 0).put("add_time", now).put("update_time", ++made);
			} catch (Exception e) {
				// JSONObject.put declares a checked exception, which is rethrown unchecked so that
				// callers need no throws clause.
				throw new RuntimeException(e);
			}
			server.store().topics.put(pid, t);
			return pid;
		}
	}

	/**
	 * Finds a topic by exact content with a linear scan; it gives null when no topic has that
	 * content, which publishNeedsATagAndText relies on.
	 */
	private static JSONObject stored(String content) {
		for (JSONObject t : server.store().topics.values()) {
			if (t.optString("content").equals(content)) {
				return t;
			}
		}
		return null;
	}

	/** The feed page, as the Discover menu opens it. */
	private static ChoumeiZoneActivity feed() {
		// A new MainActivity is built on each call, and the Discover tab's page is looked up under
		// Module4.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_tab_discover).performClick();
		idle();
		Activity discover = main.getLocalActivityManager().getActivity("Module4");
		discover.findViewById(R.id.layout_choumei_zone).performClick();
		// The community page's intent can be recorded on MainActivity or on the Discover page, so
		// both are tried in that order.
		ChoumeiZoneActivity zone = open(ChoumeiZoneActivity.class, started(main, discover));
		// The feed is returned only once it shows topic rows.
		topicList(zone);
		return zone;
	}

	/** The page an activity (or its group) started last. */
	private static Intent started(Activity... from) {
		// Returns the first non-null next-started intent in argument order; reading it takes it
		// off that shadow, so a later call sees the next one, and the method fails when nothing
		// was started.
		for (Activity a : from) {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null) {
				return i;
			}
		}
		throw new AssertionError("nothing started");
	}

	/**
	 * Unlike the helper in TransportTest there is no null check, so the adapter must already be
	 * set; headers such as the unread header are taken off the count.
	 */
	private static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Scans every adapter position, headers included, so the index suits getView and getItem
	 * directly; positions whose item is not a Topic are passed over, and the result is -1 when the
	 * id is absent.
	 */
	private static int rowOf(ListAdapter a, String postId) {
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof Topic && postId.equals(((Topic) o).getPost_id())) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void publishTopicWithTagAndPhotoFromTheFeed() throws Exception {
		JSONObject me = loginNew();
		ChoumeiZoneActivity zone = feed();
		// the hot-tag panel fetches the tags and keeps them for the publish page
		zone.findViewById(R.id.layout_choumeizone_hot_tab).performClick();
		// The grid gets its adapter only once the tags arrive, and at least four are expected.
		GridView hot = (GridView) zone.findViewById(R.id.grid_zone_hot_tab);
		idleUntil(() -> hot.getAdapter() != null);
		assertTrue(hot.getAdapter().getCount() >= 4);
		zone.findViewById(R.id.layout_zone_hot_tab).performClick();

		zone.findViewById(R.id.layout_choumeizone_send_topic).performClick();
		Intent next = shadowOf(zone).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
		TopicActivity pub = open(TopicActivity.class, next);
		idle();
		// The first TextView carrying a label id is the tag that gets chosen.
		View chip = firstChip(pub.findViewById(R.id.topic_labels_LL));
		assertNotNull("tag chips", chip);
		chip.performClick();
		String text = "new cut " + System.nanoTime();
		((EditText) pub.findViewById(R.id.topic_content)).setText(text);
		// add a photo from the gallery
		GridView grid = (GridView) pub.findViewById(R.id.zone_topic_publishButtomGv);
		// With no photo picked, the grid holds only the add tile, so index 0 is the same last cell
		// that pickPhoto taps.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.zone_publish_topic_iv).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_localphoto).performClick();
		Intent pick = shadowOf(pub).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered with a file URI to the test image on disk.
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/stubserver/img/pink.png"))));
		// One photo plus the add tile make two cells.
		assertEquals(2, grid.getAdapter().getCount());

		pub.findViewById(R.id.top_right_btn).performClick();
		// The page finishes only after the publish request has been answered.
		idleUntil(pub::isFinishing);
		assertTrue(pub.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.topic_success), ShadowToast.getTextOfLatestToast());
		JSONObject t = stored(text); // the stand-in kept the upload
		assertNotNull(t);
		assertEquals(me.optString("user_id"), t.optString("user_id"));
		assertEquals(1, t.optJSONArray("images").length());
		// The stored post_tag_id must equal the label id kept on the chip that was tapped.
		assertEquals(chip.getTag(R.string.tag_topic_label_id), t.optString("post_tag_id"));
	}

	/**
	 * Depth-first search for the first TextView that carries a tag_topic_label_id; it gives null
	 * when there is none.
	 */
	private static View firstChip(View v) {
		if (v instanceof android.widget.TextView && v.getTag(R.string.tag_topic_label_id) != null) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = firstChip(g.getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	@Test
	public void feedListsTopicsAndRowPraiseCollectAndCommentReachTheServer() {
		// The author's topic is put in before the reader logs in, so it is already there when the
		// feed loads.
		JSONObject author = newUser();
		String pid = topicBy(author, "1", "feed topic " + System.nanoTime());
		JSONObject me = loginNew();
		ChoumeiZoneActivity zone = feed();
		ListView list = (ListView) zone.findViewById(R.id.list_zone_topic);
		ListAdapter a = list.getAdapter();
		int row = rowOf(a, pid);
		assertTrue("new topic in the feed", row >= 0);
		// The row view is built once and reused for every tap, and t is the adapter's own Topic,
		// so its counters follow each reply.
		View v = a.getView(row, null, list);
		Topic t = (Topic) a.getItem(row); // (the unread header may come later and shift the rows)
		v.findViewById(R.id.layout_zone_item_like).performClick();
		idleUntil(() -> t.getPraisenum() == 1);
		// The server keeps praises in a set keyed "praise:topic:" plus the post id, holding user
		// ids.
		assertTrue(server.store().set("praise:topic:" + pid).contains(me.optString("user_id")));
		assertEquals(1, t.getIspraise());
		v.findViewById(R.id.layout_zone_item_collection).performClick();
		idleUntil(() -> t.getIscollect() == 1);
		assertTrue(server.store().set("collect:topic:" + pid).contains(me.optString("user_id")));
		// a comment from the row is the commenter's own; one from a comment of the row replies to it
		String nick = "臭美用户" + me.optString("user_id");
		v.findViewById(R.id.layout_zone_item_comment).performClick();
		shadowOf(zone).setCurrentFocus(zone.findViewById(R.id.post_comment_input)); // reported only when told
		send(zone, "nice");
		idleUntil(() -> t.getCommentnum() == 1);
		// A comment on the row shows as name, colon, text.
		assertEquals(nick + ":nice", firstComment(list, pid).getText().toString());
		((View) firstComment(list, pid).getParent()).performClick(); // the comment's line
		send(zone, "thanks");
		idleUntil(() -> t.getCommentnum() == 2);
		// Replying to one's own comment gives name 回复 name, colon, text, with the same name on
		// both sides of 回复.
		assertEquals(nick + "回复" + nick + ":thanks", firstComment(list, pid).getText().toString());
	}

	/** The first comment the topic's row shows now. */
	private static TextView firstComment(ListView list, String pid) {
		// The row view is built anew on each call, so it shows the comments the adapter holds at
		// that moment.
		return list.getAdapter().getView(rowOf(list.getAdapter(), pid), null, list).findViewById(R.id.tv_topic_item_comment1);
	}

	/** Opens the feed row of the post, as a tap does. */
	private static PostInfoActivity openPost(String pid) {
		// A fresh feed is opened each time; the tap on the row's view starts the post page from
		// the community page.
		ChoumeiZoneActivity zone = feed();
		ListView list = (ListView) zone.findViewById(R.id.list_zone_topic);
		int row = rowOf(list.getAdapter(), pid);
		list.getAdapter().getView(row, null, list).performClick();
		PostInfoActivity post = open(PostInfoActivity.class, started(zone));
		// Returned only once the post list has an adapter, that is once the post has loaded.
		idleUntil(() -> ((ListView) post.findViewById(R.id.centerlist)).getAdapter() != null);
		return post;
	}

	/** The row of the post with its share, collect, praise and comment bar. */
	private static View postBar(PostInfoActivity post) {
		ListView l = (ListView) post.findViewById(R.id.centerlist);
		ListAdapter a = l.getAdapter();
		// The bar is the last item before the footers: count - 1 - footers, e.g. 5 items with one
		// footer give index 3.
		return a.getView(a.getCount() - 1 - l.getFooterViewsCount(), null, l);
	}

	/**
	 * Copies the post's comments out under the store's lock, so the caller can read the list while
	 * the server keeps adding to the store.
	 */
	private static List<JSONObject> commentsOn(String pid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		synchronized (server.store()) {
			for (JSONObject c : server.store().topicComments) {
				if (c.optString("post_id").equals(pid)) {
					l.add(c);
				}
			}
		}
		return l;
	}

	/** Taps the post's praise or collect and waits until the server has it and the page took the reply. */
	private static void mark(PostInfoActivity post, int button, String kind, String pid, String uid) {
		postBar(post).findViewById(button).performClick();
		// Waits until the server's set holds the user.
		idleUntil(() -> server.store().set(kind + ":topic:" + pid).contains(uid));
		// The reply then still has to reach the page, and nothing visible reports it; ten rounds
		// of 30 ms sleep and idle give it about 300 ms.
		for (int i = 0; i < 10; i++) {
			sleep(30);
			idle();
		}
	}

	/**
	 * An interrupt is rethrown unchecked so that the helpers need no throws clause.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills the shared comment input and taps send without idling; callers wait for the outcome
	 * themselves.
	 */
	private static void send(Activity page, String text) {
		((EditText) page.findViewById(R.id.post_comment_input)).setText(text);
		page.findViewById(R.id.post_input_send).performClick();
	}

	@Test
	public void postShowsCommentsAndTakesCommentWithSmileyPraiseAndCollect() {
		JSONObject author = newUser();
		String pid = topicBy(author, "2", "post " + System.nanoTime());
		JSONObject me = loginNew();
		String uid = me.optString("user_id");
		PostInfoActivity post = openPost(pid);
		LinearLayout comments = (LinearLayout) post.findViewById(R.id.foot_layout);
		// A new topic starts with no comment views under the post.
		assertEquals(0, comments.getChildCount());

		postBar(post).findViewById(R.id.post_info_comment_btn).performClick();
		post.findViewById(R.id.iv_simley).performClick();
		ViewPager smileys = (ViewPager) post.findViewById(R.id.viewpagerLayout);
		// Laying out the pager creates its pages, and the last child is the last page it made,
		// whose grid holds smileys.
		showPages(smileys);
		GridView grid = (GridView) smileys.getChildAt(smileys.getChildCount() - 1).findViewById(R.id.gridview1);
		EditText input = (EditText) post.findViewById(R.id.post_comment_input);
		input.setText("nice ");
		// The cursor goes after "nice ", which is 5 characters, so the smiley is inserted at the
		// end.
		input.setSelection(5);
		grid.performItemClick(null, 0, 0);
		String text = input.getText().toString();
		// Because "nice " is 5 characters, substring(5) must be exactly one of the parser's smiley
		// codes, so nothing else was added.
		assertTrue(text, text.startsWith("nice [") && java.util.Arrays.asList(SmileyParser.mSmileyTexts).contains(text.substring(5)));
		post.findViewById(R.id.post_input_send).performClick();
		idleUntil(() -> comments.getChildCount() == 1);
		assertEquals(1, commentsOn(pid).size());
		// The server stores the raw text, with the smiley still as its code.
		assertEquals(text, commentsOn(pid).get(0).optString("content"));
		assertEquals(uid, commentsOn(pid).get(0).optString("user_id"));

		mark(post, R.id.post_info_zan_btn, "praise", pid, uid);
		assertTrue(server.store().set("praise:topic:" + pid).contains(uid));
		mark(post, R.id.post_info_collect_btn, "collect", pid, uid);
		assertTrue(server.store().set("collect:topic:" + pid).contains(uid));
	}

	@Test
	public void authorSeesCommentPraiseCollectInMyMessagesAndReplies() {
		JSONObject author = newUser();
		String pid = topicBy(author, "3", "ask " + System.nanoTime());
		JSONObject other = loginNew();
		PostInfoActivity post = openPost(pid);
		// The comment is sent without the comment button, because send fills the input directly.
		send(post, "try salon X");
		idleUntil(() -> commentsOn(pid).size() == 1);
		mark(post, R.id.post_info_zan_btn, "praise", pid, other.optString("user_id"));
		mark(post, R.id.post_info_collect_btn, "collect", pid, other.optString("user_id"));

		// Logs in as the author so that the other user's three actions count as the author's
		// unread messages.
		login(author.optString("mobilephone"), "123456");
		ChoumeiZoneActivity zone = feed();
		idleUntil(() -> zone.findViewById(R.id.tv_choumeizone_msg_num) != null);
		TextView header = (TextView) zone.findViewById(R.id.tv_choumeizone_msg_num);
		assertNotNull("unread header", header);
		// The expected number is the 3 actions plus one for each topic flagged isnotice, e.g. two
		// notice topics make the header show the format filled with 5.
		int notices = 0;
		for (JSONObject t : server.store().topics.values()) {
			notices += t.optInt("isnotice");
		}
		assertEquals(zone.getString(R.string.choumei_zone_msg_num, 3 + notices), header.getText().toString());
		header.performClick();
		MyMessagesActivity box = open(MyMessagesActivity.class, started(zone));
		ViewPager pager = (ViewPager) box.findViewById(R.id.messages_viewpager);
		// Tab 0 lists the comment.
		ListView list = messageList(box, pager, 0);
		assertEquals(1, rows(list));
		// Listing the comments tab brings the static comment counter back to 0.
		assertEquals(0, LocalBusiness.CurrentUserMsgNumArray[0]);
		list.getAdapter().getView(0, null, list).findViewById(R.id.message_reply_tv).performClick();
		send(box, "thanks");
		idleUntil(() -> commentsOn(pid).size() == 2);
		// The reply is the second stored comment: its user_id is the author and its to_user_id the
		// commenter.
		JSONObject reply = commentsOn(pid).get(1);
		assertEquals(author.optString("user_id"), reply.optString("user_id"));
		assertEquals(other.optString("user_id"), reply.optString("to_user_id"));
		assertEquals("thanks", reply.optString("content"));
		// Tabs 1 and 2 each list one row, one for each of the other two actions.
		assertEquals(1, rows(messageList(box, pager, 1)));
		assertEquals(1, rows(messageList(box, pager, 2)));
	}

	/** The list of a message tab once it shows rows; the tab is brought up as a swipe would. */
	private static ListView messageList(MyMessagesActivity box, ViewPager pager, int tab) {
		// The tab is selected and the pager laid out, so the fragment exists before it is looked
		// up.
		pager.setCurrentItem(tab);
		showPages(pager);
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, tab); // the page made above
		// The rows live in the PullDownListView's public mListView, so the wait runs until the
		// fragment has a view and that list has rows.
		idleUntil(() -> f.getView() != null && rows(((PullDownListView) f.getView().findViewById(R.id.my_message_pdlv)).mListView) > 0);
		return ((PullDownListView) f.getView().findViewById(R.id.my_message_pdlv)).mListView;
	}

	/** Lays the pager out, which makes it create the pages around the current one. */
	private static void showPages(ViewPager pager) {
		// Exact 480 by 800 sizes give the pager a definite layout, and idle lets the pages it
		// creates settle.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		idle();
	}

	/** The page tapped open from a view of the page (rows start pages through their activity). */
	private static <T extends Activity> T follow(Class<T> page, Activity from) {
		// The started intent must name the expected class before the page is opened.
		Intent i = started(from);
		assertEquals(page.getName(), i.getComponent().getClassName());
		return open(page, i);
	}

	/**
	 * Returned only once the list has an adapter and at least one data row.
	 */
	private static ListView topicList(Activity page) {
		ListView l = (ListView) page.findViewById(R.id.list_zone_topic);
		idleUntil(() -> l.getAdapter() != null && rows(l) > 0);
		return l;
	}

	@Test
	public void searchFindsTheTopicAndItsTagListsIt() {
		// The word is built from nanoTime so that only this topic contains it.
		String word = "w" + System.nanoTime();
		String pid = topicBy(newUser(), "4", "dyed " + word + " today");
		loginNew();
		ChoumeiZoneActivity zone = feed();
		zone.findViewById(R.id.iv_title_search).performClick();
		TopicSearchActivity search = follow(TopicSearchActivity.class, zone);
		EditText box = (EditText) search.findViewById(R.id.et_search_topic);
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box); // Robolectric reports the focus only when told
		box.setText(word);
		search.findViewById(R.id.btn_right).performClick();
		ListView found = topicList(search);
		assertEquals(1, rows(found));
		// The first data row sits right after the headers.
		int row = found.getHeaderViewsCount();
		assertEquals(pid, ((Topic) found.getAdapter().getItem(row)).getPost_id());

		// The tag label in the row opens the list of that tag's topics.
		found.getAdapter().getView(row, null, found).findViewById(R.id.tv_zone_item_tab).performClick();
		TagTopicActivity tag = follow(TagTopicActivity.class, search);
		ListView tagged = topicList(tag);
		assertTrue(rowOf(tagged.getAdapter(), pid) >= 0);
		// Every data row of the tag page must carry tag "4".
		for (int i = 0; i < rows(tagged); i++) {
			assertEquals("4", ((Topic) tagged.getAdapter().getItem(tagged.getHeaderViewsCount() + i)).getPost_tag_id());
		}
	}

	@Test
	public void myTopicsListsMineAndDeletesOneByIconAndOneByLongPress() {
		JSONObject me = loginNew();
		// Both topics exist before the feed opens, and the user is new, so exactly two are listed.
		String first = topicBy(me, "1", "mine one");
		String second = topicBy(me, "1", "mine two");
		ChoumeiZoneActivity zone = feed();
		zone.findViewById(R.id.btn_zone_topic_my_topic).performClick();
		MyTopicActivity mine = follow(MyTopicActivity.class, zone);
		ListView list = topicList(mine);
		assertEquals(2, rows(list));
		int row = rowOf(list.getAdapter(), first);
		View v = list.getAdapter().getView(row, null, list);
		// The delete icon is visible on the user's own topics.
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_zone_item_del).getVisibility());
		v.findViewById(R.id.iv_zone_item_del).performClick();
		// Deleting asks first, so the dialog's confirm button is tapped.
		confirm();
		idleUntil(() -> !server.store().topics.containsKey(first));
		assertTrue(!server.store().topics.containsKey(first));
		// The list drops the row once the delete is answered.
		idleUntil(() -> rows(list) == 1);

		// The long-click listener is called directly with the position of the second topic and no
		// view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list.getAdapter(), second), 0);
		confirm();
		idleUntil(() -> !server.store().topics.containsKey(second));
		assertTrue("long-press delete reaches topicdel", !server.store().topics.containsKey(second));
	}

	/** Taps the confirm button of the dialog shown last (CommonDialog or the login_alert_dialog window). */
	private static void confirm() {
		// Tries the confirm id first and falls back to btn_right_dialog, then taps it and idles.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View ok = d.findViewById(R.id.confirm);
		if (ok == null) {
			ok = d.findViewById(R.id.btn_right_dialog);
		}
		ok.performClick();
		idle();
	}

	@Test
	public void rankingsShowWhatTheServerComputed() {
		JSONObject author = newUser();
		String pid = topicBy(author, "2", "ranked " + System.nanoTime());
		JSONObject fan = loginNew();
		PostInfoActivity post = openPost(pid);
		// Each comment is awaited before the next one is sent, so the server holds exactly three.
		for (int i = 0; i < 3; i++) {
			send(post, "wow " + i);
			final int n = i + 1;
			// The lambda needs a final copy of the loop count.
			idleUntil(() -> commentsOn(pid).size() == n);
		}
		ChoumeiZoneActivity zone = feed();
		// The more menu is opened before its popularity entry is tapped.
		zone.findViewById(R.id.iv_title_more).performClick();
		zone.findViewById(R.id.layout_choumeizone_top).performClick();
		PopularityActivity pop = follow(PopularityActivity.class, zone);
		RankEntity top = rankRow(pop, pid);
		assertNotNull("topic in the popularity list", top);
		// The topic's popularity score is 3, one for each comment.
		assertEquals(3, top.getScore());
		assertEquals(author.optString("user_id"), top.getUser_id());

		zone.findViewById(R.id.iv_title_more).performClick();
		zone.findViewById(R.id.layout_choumeizone_score).performClick();
		JifenRankActivity score = follow(JifenRankActivity.class, zone);
		ListView l = rankList(score);
		RankEntity first = (RankEntity) l.getAdapter().getItem(0);
		// The viewer's own row comes first with ifMe set; rankRow skips such rows, so above it
		// read the topic's own entry.
		assertTrue("my own row first", first.isIfMe());
		assertEquals(fan.optString("user_id"), first.getUser_id());
		assertEquals(6, first.getScore()); // 3 comments, 2 points each

		// the system re-creates the page (a rotation, or a restart after the process was killed)
		ActivityController<JifenRankActivity> again = Robolectric.buildActivity(JifenRankActivity.class, score.getIntent()).setup();
		rankList(again.get());
		// The recreated page must show the score again, still 6.
		again.recreate();
		assertEquals(6, ((RankEntity) rankList(again.get()).getAdapter().getItem(0)).getScore());
	}

	private static ListView rankList(Activity page) {
		// The pager is laid out so that the ranking page and its list exist, then the wait runs
		// until the list has rows.
		showPages((ViewPager) page.findViewById(R.id.popularity_viewpager));
		idleUntil(() -> page.findViewById(R.id.rankingListView) != null && ((ListView) page.findViewById(R.id.rankingListView)).getCount() > 0);
		return (ListView) page.findViewById(R.id.rankingListView);
	}

	/**
	 * Matches the post id and skips the viewer's own row; it gives null when no row matches.
	 */
	private static RankEntity rankRow(Activity page, String pid) {
		ListView l = rankList(page);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			RankEntity e = (RankEntity) l.getAdapter().getItem(i);
			if (pid.equals(e.getPost_id()) && !e.isIfMe()) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void otherUsersPageAndBigImages() {
		JSONObject author = newUser();
		// The suffix is nanoTime modulo 10000, a number from 0 to 9999, e.g. 5678 gives "Ann5678".
		String nick = "Ann" + System.nanoTime() % 10000;
		synchronized (server.store()) {
			try {
				// The nickname is written into the server's user record under the lock, so the
				// profile page must show it.
				server.store().user(author.optString("user_id")).put("nickname", nick);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		String pid = topicBy(author, "1", "look " + System.nanoTime());
		loginNew();
		ChoumeiZoneActivity zone = feed();
		ListView feed = (ListView) zone.findViewById(R.id.list_zone_topic);
		View row = feed.getAdapter().getView(rowOf(feed.getAdapter(), pid), null, feed);
		row.findViewById(R.id.iv_zone_item_img1).performClick();
		ZoneBigImageActivity big = follow(ZoneBigImageActivity.class, zone);
		// "1/1" is the position over the count, for a topic with one image.
		assertEquals("1/1", ((TextView) big.findViewById(R.id.title_PosterPage)).getText().toString());
		assertTrue(((ViewGroup) big.findViewById(R.id.ll_imagehandle)).getChildCount() > 0);

		row.findViewById(R.id.iv_zone_item_profile).performClick();
		OtherUserActivity other = follow(OtherUserActivity.class, zone);
		ListView list = topicList(other);
		assertEquals(nick, ((TextView) other.findViewById(R.id.tv_user_name)).getText().toString());
		// The author is new, so their page lists only this topic.
		assertEquals(1, rows(list));
		assertEquals(pid, ((Topic) list.getAdapter().getItem(list.getHeaderViewsCount())).getPost_id());
	}

	// ------------------------------------------------------------------ rules and error paths

	/** What another device does on the stand-in: a plain GET of one of its paths. */
	private static String get(String path) {
		// A plain HTTP GET to the server's base URL, read fully as UTF-8; any failure is rethrown
		// unchecked.
		try (java.io.InputStream in = new java.net.URL(server.baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void emptyCommentGetsTheCodesMessageAndSecondCollectTakesItBack() {
		String pid = topicBy(newUser(), "1", "toggle " + System.nanoTime());
		String uid = loginNew().optString("user_id");
		PostInfoActivity post = openPost(pid);
		// Three spaces count as empty, and the page's message is shown at once.
		send(post, "   ");
		assertEquals("评论内容不可以为空哦", ShadowToast.getTextOfLatestToast());
		// A 200 ms wait and an idle give any request that went out time to reach the store before
		// none is asserted.
		sleep(200);
		idle();
		assertEquals(0, commentsOn(pid).size());

		mark(post, R.id.post_info_collect_btn, "collect", pid, uid);
		// the page sends type twice (…&type=1&type=0): the last one counts, so this takes it back
		postBar(post).findViewById(R.id.post_info_collect_btn).performClick();
		// The second tap must take the user out of the collect set.
		idleUntil(() -> !server.store().set("collect:topic:" + pid).contains(uid));
		assertTrue(!server.store().set("collect:topic:" + pid).contains(uid));
	}

	@Test
	public void publishPageWithNoKeptLabelsDrawsTheOnesItFetches() {
		// Deleting the kept labels file makes the page fetch its labels.
		new File(UrlConst.HeadPortraitDir + "json/labels").delete();
		// Only create runs here, so the pre-draw below happens before start and resume.
		ActivityController<TopicActivity> page = Robolectric.buildActivity(TopicActivity.class).create();
		TopicActivity pub = page.get();
		pub.findViewById(R.id.topic_labels_LL).getViewTreeObserver().dispatchOnPreDraw(); // drawn before the labels came
		// The rest of the lifecycle runs afterwards, and the fetched labels must still become
		// chips.
		page.start().resume().visible();
		idleUntil(() -> firstChip(pub.findViewById(R.id.topic_labels_LL)) != null);
		assertNotNull("tag chips", firstChip(pub.findViewById(R.id.topic_labels_LL)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPhotoThatCanNoLongerBeReadIsDroppedFromTheGrid() throws Exception {
		// Both temporary files are copies of the same test image.
		File gone = File.createTempFile("gone", ".png"), kept = File.createTempFile("kept", ".png");
		Files.copy(new File("stubs/server/stubserver/img/pink.png").toPath(), gone.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.copy(gone.toPath(), kept.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TopicActivity pub = open(TopicActivity.class, new Intent());
		GridView grid = (GridView) pub.findViewById(R.id.zone_topic_publishButtomGv);
		pickPhoto(pub, grid, gone);
		gone.delete(); // taken off the phone before the grid is drawn again
		pickPhoto(pub, grid, kept);
		// Two cells are expected: the photo that can still be read plus the add tile.
		idleUntil(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		// The unreadable photo is reported with this toast.
		assertEquals("无效图片!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getChildCount());
		// Item 0 is the kept file's path and item 1 is "", the add tile, so the removed photo was
		// dropped.
		assertEquals(kept.getPath(), grid.getAdapter().getItem(0));
		assertEquals("", grid.getAdapter().getItem(1));
	}

	/** Taps the grid's add tile (the last cell), picks the local photo and lets the grid draw. */
	private static void pickPhoto(TopicActivity pub, GridView grid, File photo) {
		// The add tile is the last cell, and its image opens the photo menu popup.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.zone_publish_topic_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_localphoto).performClick();
		// The pick intent is answered with a file URI to the photo.
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Waits until the grid has a child for every adapter item.
		idleUntil(() -> grid.getChildCount() == grid.getAdapter().getCount());
	}

	@Test
	public void publishNeedsATagAndText() {
		loginNew();
		ChoumeiZoneActivity zone = feed();
		zone.findViewById(R.id.layout_choumeizone_hot_tab).performClick();
		// Waits until the tags are fetched, as publishing needs chips to choose from.
		idleUntil(() -> ((GridView) zone.findViewById(R.id.grid_zone_hot_tab)).getAdapter() != null);
		zone.findViewById(R.id.layout_choumeizone_send_topic).performClick();
		TopicActivity pub = follow(TopicActivity.class, zone);
		idle();
		((EditText) pub.findViewById(R.id.topic_content)).setText("no tag");
		// Text without a tag is refused with the noLabel message.
		pub.findViewById(R.id.top_right_btn).performClick();
		assertEquals(pub.getString(R.string.topic_noLabel), ShadowToast.getTextOfLatestToast());
		firstChip(pub.findViewById(R.id.topic_labels_LL)).performClick();
		((EditText) pub.findViewById(R.id.topic_content)).setText("");
		// A tag without text is refused with the noContent message, and the page stays open.
		pub.findViewById(R.id.top_right_btn).performClick();
		assertEquals(pub.getString(R.string.topic_noContent), ShadowToast.getTextOfLatestToast());
		assertTrue(!pub.isFinishing());
		// Neither attempt reached the server's store.
		assertEquals(null, stored("no tag"));
	}

	@Test
	public void aNewSearchAfterMoreStartsAgainAtThePageOne() {
		String many = "m" + System.nanoTime(), one = "o" + System.nanoTime();
		JSONObject author = newUser();
		// 21 matching topics make a first page of 20 and one more row on page 2.
		for (int i = 0; i < 21; i++) {
			topicBy(author, "1", many + " " + i);
		}
		// One topic with a different word is the target of the second search.
		String pid = topicBy(author, "1", one);
		loginNew();
		ChoumeiZoneActivity zone = feed();
		zone.findViewById(R.id.iv_title_search).performClick();
		TopicSearchActivity search = follow(TopicSearchActivity.class, zone);
		EditText box = (EditText) search.findViewById(R.id.et_search_topic);
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box);
		box.setText(many);
		search.findViewById(R.id.btn_right).performClick();
		ListView list = topicList(search);
		assertEquals(20, rows(list));
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick(); // "查看更多"
		idleUntil(() -> rows(list) == 21);
		assertEquals(21, rows(list));

		// A new word must replace the list with its one match rather than append to the 21 rows.
		box.setText(one);
		search.findViewById(R.id.btn_right).performClick();
		idleUntil(() -> rows(list) == 1);
		assertEquals(1, rows(list));
		assertEquals(pid, ((Topic) list.getAdapter().getItem(list.getHeaderViewsCount())).getPost_id());
	}

	@Test
	public void readingMessagesClearsTheUnreadAndEachTabKeepsItsOwnCache() throws Exception {
		// The author is logged in, and the collect below becomes their unread message.
		JSONObject author = loginNew();
		String pid = topicBy(author, "1", "collect me " + System.nanoTime());
		JSONObject fan = newUser();
		get("Mcmnewtopic/collecttopic?type=1&post_id=" + pid + "&user_id=" + fan.optString("user_id"));
		ChoumeiZoneActivity zone = feed();
		idleUntil(() -> zone.findViewById(R.id.tv_choumeizone_msg_num) != null);
		zone.findViewById(R.id.tv_choumeizone_msg_num).performClick();
		MyMessagesActivity box = open(MyMessagesActivity.class, started(zone));
		ViewPager pager = (ViewPager) box.findViewById(R.id.messages_viewpager);
		// Tab 2 lists the collect.
		assertEquals(1, rows(messageList(box, pager, 2)));
		// Tab 3 is opened as well so that every tab has been listed.
		messageList(box, pager, 3);
		// Every message addressed to the author must now be marked read.
		for (JSONObject m : server.store().messages) {
			if (m.optString("to").equals(author.optString("user_id"))) {
				assertEquals("read once listed " + m, 1, m.optInt("isread"));
			}
		}
		// The server's unread sum for the author is 0.
		assertTrue(get("Mcmmessage/messagenum?user_id=" + author.optString("user_id")).contains("\"sum\":0"));
		// The collect tab writes its own cache file under HeadPortraitDir/json, and the collected
		// topic must be in it.
		String collect = new String(Files.readAllBytes(new File(UrlConst.HeadPortraitDir + "json/message_collect.cache").toPath()), "UTF-8");
		assertTrue("collect cache holds the collect", collect.contains(pid));
	}

	@Test
	public void turningTheMessagesPageKeepsItsCommentTab() {
		JSONObject author = loginNew();
		String pid = topicBy(author, "1", "turn " + System.nanoTime());
		get("Mcmnewtopic/addcomment?post_id=" + pid + "&user_id=" + newUser().optString("user_id") + "&content=hi");
		ChoumeiZoneActivity zone = feed();
		idleUntil(() -> zone.findViewById(R.id.tv_choumeizone_msg_num) != null);
		zone.findViewById(R.id.tv_choumeizone_msg_num).performClick();
		// A controller is kept so that the page can be recreated.
		org.robolectric.android.controller.ActivityController<MyMessagesActivity> c = Robolectric.buildActivity(MyMessagesActivity.class, started(zone)).setup();
		// The comment tab is loaded once before the page is recreated.
		messageList(c.get(), (ViewPager) c.get().findViewById(R.id.messages_viewpager), 0);
		c.recreate(); // the phone is turned: the pager's tabs are made again from their saved state
		MyMessagesActivity box = c.get();
		ListView list = messageList(box, (ViewPager) box.findViewById(R.id.messages_viewpager), 0);
		// After recreation, tapping reply on the first row must still show the input layout.
		list.getAdapter().getView(0, null, list).findViewById(R.id.message_reply_tv).performClick();
		assertEquals(View.VISIBLE, box.findViewById(R.id.layout1).getVisibility());
	}

	@Test
	public void aPostWhosePhotoTheServerCouldNotSizeStillShowsIt() throws Exception {
		String pid = topicBy(newUser(), "1", "unsized " + System.nanoTime());
		synchronized (server.store()) {
			server.store().topics.get(pid).put("images", new JSONArray().put("img/unsized.jpg")); // sent with width and height 0
		}
		loginNew();
		PostInfoActivity post = openPost(pid);
		ListView photos = (ListView) postBar(post).findViewById(R.id.post_info_item_list);
		View photo = photos.getAdapter().getView(0, null, photos); // as the list lays its photo out
		// The photo gets a positive height even though the server sent no size for it.
		assertTrue(photo.findViewById(R.id.post_info_img_iv).getLayoutParams().height > 0);
	}
}
