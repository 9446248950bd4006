/*
 * Drives the hair-finding screens under Robolectric against a server whose store each test seeds
 * directly, then checks both what the screens show and what the store holds. Each test opens pages
 * the way the app does: it taps a view, takes the intent the shadow recorded with next(), and
 * opens that intent. waitFor runs the main looper until a condition holds and fails the test if it
 * never does, so every check on data the pages load in the background follows a waitFor. The
 * static ids counter gives each test fresh names and ids. The helpers that add comments and
 * replies change the store's lists while holding the store's lock.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.discover.DiscoverActivity;
import com.app.choumei.hairstyle.view.discover.collection.HairCollectionActivity;
import com.app.choumei.hairstyle.view.discover.collection.TopicCollectionActivity;
import com.app.choumei.hairstyle.view.discover.findhair.HairScanActivity;
import com.app.choumei.hairstyle.view.discover.findhair.PosterShowActivity;
import com.app.choumei.hairstyle.view.discover.findhair.ScanInfoActivity;
import com.app.choumei.hairstyle.view.discover.findhair.ScanInfoMoreActivity;
import com.app.choumei.hairstyle.view.discover.findhair.SpecialDetailActivity;
import com.app.choumei.hairstyle.view.discover.hairsetting.MyHairStyleActivty;
import com.app.choumei.hairstyle.view.discover.zone.PostInfoActivity;
import com.app.choumei.hairstyle.waterfall.widget.XListView;
import com.app.choumei.hairstyle.widget.PullDownListView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Find hair, a hair group with its comments, my hair style (diagnose) and the collections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindHairTest extends AppTestBase {

	/**
	 * Seed for every id and name suffix the tests make; each use is ++ids, so values only grow.
	 * For example, if nanoTime % 1000000 is 123456, ids starts at 900123456 and the first ++ids
	 * yields 900123457. The nanoTime part makes the start differ from run to run.
	 */
	private static long ids = 900000000L + System.nanoTime() % 1000000L;

	@Before
	public void setUp() {
		// the host's native graphics start on this thread, before the pages' loader threads need them
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).recycle();
	}

	// ------------------------------------------------------------------ one test per job

	@Test
	public void recommendedAndNewListsPageAndOpenAGroupAndSpecialsOpenTheirGroups() throws Exception {
		// The trailing dash keeps the names apart. With id 900123457, the groups are named
		// "推荐900123457-0" to "推荐900123457-20", plus "...-new", and no other test uses these names.
		String tag = "推荐" + (++ids) + "-";
		List<String> gids = new ArrayList<String>();
		// Twenty-one groups with flag 1 is one more than the 20 the recommended list shows at
		// first, so a second page exists. Page one holds tag20 down to tag1, and page two holds
		// tag0.
		for (int i = 0; i < 21; i++) {
			gids.add(server.store().addHairGroup(tag + i, 1, "img/tall_teal.png"));
		}
		// Added last with flag 0, this group is the newest, so it heads the new list but never
		// appears in the recommended one.
		server.store().addHairGroup(tag + "new", 0, "img/tall_pink.png");
		DiscoverActivity discover = discover();
		discover.findViewById(R.id.layout_hair_find).performClick();
		HairScanActivity scan = open(HairScanActivity.class, next(discover));
		List<XListView> lists = new ArrayList<XListView>();
		// The pager holds both lists, but in an order the test does not rely on. The list is
		// cleared on each poll because collect only appends.
		waitFor(() -> {
			lists.clear();
			collect(scan.findViewById(R.id.vp_findhair), XListView.class, lists);
			return lists.size() == 2 && count(lists.get(0)) > 0 && count(lists.get(1)) > 0;
		});
		// The list whose first row is tag20 (the newest flagged group) is taken as the recommended
		// one; the other is the new list.
		XListView rec = name(lists.get(0), 0).equals(tag + "20") ? lists.get(0) : lists.get(1);
		XListView all = rec == lists.get(0) ? lists.get(1) : lists.get(0);
		assertEquals("new: all groups, newest first", tag + "new", name(all, 0));
		assertEquals("recommended: a full first page", 20, count(rec));
		assertEquals(tag + "20", name(rec, 0));
		assertEquals(tag + "19", name(rec, 1));

		// The footer's content view is the load-more control. Clicking it asks for page two, which
		// appends to the 20 rows already shown.
		rec.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(rec) > 20);
		assertEquals("the next page follows the first", tag + "0", name(rec, 20));


		// tapRow sends a real touch, so the list's own item handling picks the row. gids.get(19)
		// is the id of the group named tag19.
		tapRow(rec, tag + "19");
		Intent group = next(scan);
		assertEquals(ScanInfoActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(gids.get(19), group.getStringExtra("groupId"));

		// The specials tab fills its grid from the specials the store already holds. The first one
		// is expected to carry this title and id "1", and to list the two groups checked below.
		scan.findViewById(R.id.btn_special).performClick();
		idle();
		GridView grid = (GridView) scan.findViewById(R.id.zhuanti_gridView);
		waitFor(() -> grid.getChildCount() >= 2);
		assertEquals("夏日短发", ((TextView) grid.getChildAt(0).findViewById(R.id.zhuanti_cateTitleTv)).getText().toString());
		grid.getChildAt(0).performClick();
		Intent special = next(scan);
		assertEquals("1", special.getStringExtra("ZhuanTiID"));
		SpecialDetailActivity detail = open(SpecialDetailActivity.class, special);
		XListView list = (XListView) detail.findViewById(R.id.water_list);
		waitFor(() -> count(list) == 2);
		assertEquals("夏日短发", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
		assertEquals("空气刘海短发", name(list, 0));
		assertEquals("清爽男士短发", name(list, 1));
	}

	@Test
	public void aGroupIsCommentedWithAPictureRepliedVotedPraisedCollectedAndItsPosterShown() throws Exception {
		// The returned user id is what the store's vote, praise and collect sets hold once this
		// user acts.
		String me = loginNew();
		String gid = server.store().addHairGroup("测试组" + (++ids), 0, "img/tall_pink.png");
		ScanInfoActivity page = openGroup(gid);
		ListView lv = comments(page);
		waitFor(() -> lv.getAdapter().getCount() == 2); // header and footer: no comments yet

		page.findViewById(R.id.scan_info_comment_btn).performClick();
		page.findViewById(R.id.post_input_camera).performClick();
		// The camera choice sits in a popup window that the input bar opens; the shadow
		// application hands back the latest popup shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_camera).performClick();
		Intent camera = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The page reads the picture from the file it named in EXTRA_OUTPUT, so a real JPEG is
		// written there and the result is delivered with null data.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) page.findViewById(R.id.post_comment_input)).setText("很适合圆脸");
		page.findViewById(R.id.post_input_send).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 3); // header, the new comment, footer
		// The stored comment's img must be a path under uploads/, which shows the picture went up
		// with the text rather than being left out.
		JSONObject stored = comment(gid, "很适合圆脸");
		assertTrue("the picture was uploaded", stored.optString("img").startsWith("uploads/"));
		assertEquals("很适合圆脸", ((TextView) row(lv, 0).findViewById(R.id.scan_comment_content)).getText().toString());

		row(lv, 0).findViewById(R.id.scan_comment_send).performClick();
		((EditText) page.findViewById(R.id.post_comment_input)).setText("谢谢");
		page.findViewById(R.id.post_input_send).performClick();
		waitFor(() -> ((ViewGroup) row(lv, 0).findViewById(R.id.reply_comment_layout)).getChildCount() == 1);
		assertEquals(1, server.store().groupChildComments.stream().filter(c -> c.optString("group_comment_id")
				.equals(stored.optString("group_comment_id")) && "谢谢".equals(c.optString("content"))).count());

		// The count shown is the size of the store's "fit:<comment id>" set. It starts at 0
		// because no one has voted yet.
		TextView fit = (TextView) row(lv, 0).findViewById(R.id.right_num_tv);
		assertEquals("0", fit.getText().toString());
		fit.performClick();
		waitFor(() -> "1".equals(fit.getText().toString()));
		assertTrue(server.store().set("fit:" + stored.optString("group_comment_id")).contains(me));

		// Praise and collect are kept in store sets keyed by "praise:group:<gid>" and
		// "collect:group:<gid>". Each is checked both in the set and in the page's toast.
		page.findViewById(R.id.scan_info_zan_btn).performClick();
		waitFor(() -> server.store().set("praise:group:" + gid).contains(me));
		waitFor(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.scan_info_collect_btn).performClick();
		waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store().set("collect:group:" + gid).contains(me));

		// The poster viewer gets the collect state as a string. It is "1" here because the group
		// was collected just above.
		ViewPager posters = (ViewPager) page.findViewById(R.id.poster_show_viewpager);
		waitFor(() -> posters.getChildCount() > 0);
		posters.getChildAt(0).performClick();
		Intent show = next(page);
		assertEquals("1", show.getStringExtra("isCollect"));
		PosterShowActivity poster = open(PosterShowActivity.class, show);
		assertEquals("1/1", ((TextView) poster.findViewById(R.id.title_PosterPage)).getText().toString());
		// Collecting again from the viewer toggles the state. The set must lose this user, and the
		// toast says so.
		poster.findViewById(R.id.collectBtn).performClick();
		waitFor(() -> "取消收藏!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("collect toggled off from the poster viewer", server.store().set("collect:group:" + gid).contains(me));
	}

	@Test
	public void aDiagnoseGivesTheStandInsStyleTheBookOutlivesARestartAndLeavingThePageClearsIt() throws Exception {
		loginNew();
		// Keeping the controller lets the test choose which lifecycle steps run. setup() runs
		// create through resume.
		ActivityController<MyHairStyleActivty> first = Robolectric.buildActivity(MyHairStyleActivty.class, hairStyleIntent()).setup();
		MyHairStyleActivty page = first.get();
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.diagnose_book_noBookRl).getVisibility());
		page.findViewById(R.id.btn_to_hair_setting).performClick();
		idle();
		// One choice from each group of the form. Confirming with all four groups answered
		// produces the book shown below.
		for (int id : new int[] { R.id.femaleRl, R.id.yuanRl, R.id.middleRl, R.id.softRl }) {
			page.findViewById(id).performClick();
		}
		page.findViewById(R.id.my_diagnose_confirm).performClick();
		waitFor(() -> "蓬松卷发".equals(((TextView) page.findViewById(R.id.book_style)).getText().toString()));
		assertEquals("蓬松卷发可以拉长圆脸的视觉比例。五官比例均衡，刘海与否都合适。温柔的你适合柔和的弧度。",
				((TextView) page.findViewById(R.id.book_explain)).getText().toString());
		// the process ends without the page's onDestroy, as when the system kills it: the book stays
		first.pause().stop();

		// A new instance with the same intent shows the style. This proves the book was stored
		// outside the first instance, which was only stopped.
		ActivityController<MyHairStyleActivty> second = Robolectric.buildActivity(MyHairStyleActivty.class, hairStyleIntent()).setup();
		MyHairStyleActivty again = second.get();
		idle();
		assertEquals("蓬松卷发", ((TextView) again.findViewById(R.id.book_style)).getText().toString());
		// Both links on the book open other pages. The first opens a group page, and the second
		// opens a special whose list starts with the expected group.
		again.findViewById(R.id.samestyle_oneIv).performClick();
		assertEquals(ScanInfoActivity.class.getName(), next(again).getComponent().getClassName());
		again.findViewById(R.id.diagnose_book_mingxingtongkuan).performClick();
		SpecialDetailActivity more = open(SpecialDetailActivity.class, next(again));
		XListView list = (XListView) more.findViewById(R.id.water_list);
		waitFor(() -> count(list) > 0);
		assertEquals("大波浪卷发", name(list, 0));

		// leaving the page clears the book, as the page means to
		second.pause().stop().destroy();
		// After a full destroy, a fresh page shows the no-book layout again.
		MyHairStyleActivty third = open(MyHairStyleActivty.class, hairStyleIntent());
		idle();
		assertEquals(View.VISIBLE, third.findViewById(R.id.diagnose_book_noBookRl).getVisibility());
	}

	@Test
	public void hairAndTopicCollectionsListWhatTheUserCollected() throws Exception {
		String me = loginNew();
		// The first group and topic the store already held are used, so this test relies on the
		// store being seeded before it runs.
		String gid = server.store().groups.keySet().iterator().next();
		String pid = server.store().topics.keySet().iterator().next();
		// Marking them collected straight in the store sets means the collection pages must read
		// these same sets.
		server.store().set("collect:group:" + gid).add(me);
		server.store().set("collect:topic:" + pid).add(me);
		DiscoverActivity discover = discover();
		discover.findViewById(R.id.layout_collection_hair).performClick();
		HairCollectionActivity hairs = open(HairCollectionActivity.class, next(discover));
		XListView list = (XListView) hairs.findViewById(R.id.water_list);
		waitFor(() -> count(list) == 1);
		tapRow(list, server.store().groups.get(gid).optString("name"));
		assertEquals(gid, next(hairs).getStringExtra("groupId"));

		discover.findViewById(R.id.layout_collection_topic).performClick();
		TopicCollectionActivity topics = open(TopicCollectionActivity.class, next(discover));
		ListView tl = (ListView) topics.findViewById(R.id.list_zone_topic);
		waitFor(() -> tl.getAdapter() != null && tl.getChildCount() > 1);
		// Clicking the child at position 1 must open the post page for the one collected topic.
		tl.performItemClick(tl.getChildAt(1), 1, 0);
		Intent post = next(topics);
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(pid, post.getStringExtra("postId"));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void comments_loadMoreAppendsTheNextPageAndAnEmptyCommentGetsTheCodesOwnMessage() throws Exception {
		loginNew();
		String gid = server.store().addHairGroup("评论多" + (++ids), 0, "img/tall_teal.png");
		String other = newUser().optString("user_id");
		// Twenty-five comments by another user. The first load gives 22 adapter entries (header,
		// 20 comments, footer), and load-more adds the remaining 5 for 27.
		for (int i = 0; i < 25; i++) {
			addComment(gid, other, "评论" + i, "");
		}
		ScanInfoActivity page = openGroup(gid);
		ListView lv = comments(page);
		waitFor(() -> lv.getAdapter().getCount() == 22);
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The footer is the adapter's last entry. Building it with getView and clicking it
		// triggers load-more without scrolling.
		a.getView(a.getCount() - 1, null, lv).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 27);
		// Newest first across both pages: comment 24 is row 0, and comment 0 is row 24, the last
		// of the 25.
		assertEquals("the first page stays", "评论24", ((TextView) row(lv, 0).findViewById(R.id.scan_comment_content)).getText().toString());
		assertEquals("评论0", ((TextView) row(lv, 24).findViewById(R.id.scan_comment_content)).getText().toString());

		page.findViewById(R.id.scan_info_comment_btn).performClick();
		page.findViewById(R.id.post_input_send).performClick();
		assertEquals(page.getString(R.string.topic_noContent), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.post_comment_input)).setText("   ");
		page.findViewById(R.id.post_input_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(25, server.store().groupComments.stream().filter(c -> gid.equals(c.optString("group_id"))).count());
	}

	@Test
	public void comments_aRefreshAfterTheLastPageWasReachedShowsEachCommentOnce() throws Exception {
		String gid = server.store().addHairGroup("评论刷新" + (++ids), 0, "img/tall_teal.png");
		String other = newUser().optString("user_id");
		for (int i = 0; i < 3; i++) {
			// Three comments fill less than a page, so the count is 5 (header, 3, footer) and
			// load-more has nothing to fetch.
			addComment(gid, other, "评论" + i, "");
		}
		ScanInfoActivity page = openGroup(gid);
		ListView lv = comments(page);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick(); // no more pages: nothing is asked
		// A fourth comment is added after the list loaded, so only a refresh can show it.
		addComment(gid, other, "新评论", "");

		PullDownListView pdlv = (PullDownListView) page.findViewById(R.id.scan_pdlv);
		// A pull-down gesture: down at y 100, then moves to 200 and 1000, then up. The 900 px pull
		// starts the refresh.
		long t = SystemClock.uptimeMillis();
		pdlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pdlv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pdlv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		pdlv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 1000, 0));
		waitFor(() -> lv.getAdapter().getCount() != 5);
		// A count of 6 means the refresh replaced the rows rather than appending to the 3 already
		// shown, which would give 9.
		assertEquals("header, 4 comments, footer", 6, lv.getAdapter().getCount());
		assertEquals("新评论", ((TextView) row(lv, 0).findViewById(R.id.scan_comment_content)).getText().toString());
	}

	@Test
	public void moreReplies_aVoteCountsWhenOnlyOthersVotedAndARepliedPageReloads() throws Exception {
		String me = loginNew();
		String gid = server.store().addHairGroup("更多回复" + (++ids), 0, "img/tall_teal.png");
		String other = newUser().optString("user_id");
		// A comment with a picture that one other user has already voted for, so the vote count
		// starts at 1 on the replies page.
		String gcid = addComment(gid, other, "有图评论", "img/tall_brown.png");
		server.store().set("fit:" + gcid).add(other);
		// Four replies are stored, and the row's "more" label shows (1) for them.
		addReplies(gcid, other, 4);
		ScanInfoActivity page = openGroup(gid);
		ListView lv = comments(page);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		TextView more = (TextView) row(lv, 0).findViewById(R.id.reply_more_tv);
		assertEquals("更多评论(1)", more.getText().toString());
		more.performClick();
		ScanInfoMoreActivity replies = open(ScanInfoMoreActivity.class, next(page));
		// The list is reached through the PullDownListView's mListView field. Six entries are the
		// header, 4 replies and the footer.
		ListView ml = ((PullDownListView) replies.findViewById(R.id.more_pdlv)).mListView;
		waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() == 6); // header, 4 replies, footer

		TextView fit = (TextView) replies.findViewById(R.id.fit_btn);
		assertEquals("1", fit.getText().toString());
		// My vote adds to the other user's: 1 becomes 2, and the store set gains me. A second tap
		// is refused with a toast straight away, with no wait.
		fit.performClick();
		waitFor(() -> "2".equals(fit.getText().toString()));
		assertTrue(server.store().set("fit:" + gcid).contains(me));
		fit.performClick();
		assertEquals("亲，你已经选过了!", ShadowToast.getTextOfLatestToast());

		replies.findViewById(R.id.comment_btn).performClick();
		((EditText) replies.findViewById(R.id.post_comment_input)).setText("我也想剪");
		replies.findViewById(R.id.post_input_send).performClick();
		// The new reply adds one list entry (7) and is stored as the fifth child comment of this
		// comment.
		waitFor(() -> ml.getAdapter().getCount() == 7);
		assertEquals(5, server.store().groupChildComments.stream().filter(c -> gcid.equals(c.optString("group_comment_id"))).count());
	}

	@Test
	public void moreReplies_aReplyToTheCommentAfterARowsReplyButtonIsNotFiledUnderThatRow() throws Exception {
		loginNew();
		String gid = server.store().addHairGroup("回复对象" + (++ids), 0, "img/tall_teal.png");
		String other = newUser().optString("user_id");
		String gcid = addComment(gid, other, "主评论", "");
		addReplies(gcid, other, 4);
		ScanInfoActivity page = openGroup(gid);
		ListView lv = comments(page);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		row(lv, 0).findViewById(R.id.reply_more_tv).performClick();
		ScanInfoMoreActivity replies = open(ScanInfoMoreActivity.class, next(page));
		ListView ml = ((PullDownListView) replies.findViewById(R.id.more_pdlv)).mListView;
		waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() == 6);

		// The first reply's own reply button is tapped first. Then the page's comment button must
		// take its place, so the sent reply has no child comment as its target.
		ml.getAdapter().getView(1, null, ml).findViewById(R.id.comment_btn).performClick();
		replies.findViewById(R.id.comment_btn).performClick(); // then the user answers the comment itself
		((EditText) replies.findViewById(R.id.post_comment_input)).setText("回复主评论");
		replies.findViewById(R.id.post_input_send).performClick();
		waitFor(() -> ml.getAdapter().getCount() == 7);
		JSONObject sent = server.store().groupChildComments.stream().filter(c -> "回复主评论".equals(c.optString("content"))).findFirst().get();
		assertEquals("a reply to the comment, not to the row tapped before", "", sent.optString("to_group_childcomment_id"));
	}

	@Test
	public void poster_theSharedPictureIsTheOneFlippedTo() throws Exception {
		String gid = server.store().addHairGroup("两张图" + (++ids), 0, "img/tall_teal.png");
		String second = String.valueOf(++ids);
		// A second photo is added to the group's photos array under the store's lock, so the
		// viewer has two pages.
		synchronized (server.store()) {
			server.store().groups.get(gid).optJSONArray("photos").put(new JSONObject().put("photos_id", second).put("name", "第二张")
					.put("img", "img/tall_pink.png").put("intro", ""));
		}
		ScanInfoActivity page = openGroup(gid);
		ViewPager posters = (ViewPager) page.findViewById(R.id.poster_show_viewpager);
		waitFor(() -> posters.getChildCount() > 0);
		posters.getChildAt(0).performClick();
		PosterShowActivity poster = open(PosterShowActivity.class, next(page));
		List<ViewPager> pagers = new ArrayList<ViewPager>();
		collect(poster.findViewById(R.id.ll_imagehandle), ViewPager.class, pagers);
		// Only one ViewPager sits under the image area, and moving it to page 1 changes the title
		// to "2/2".
		pagers.get(0).setCurrentItem(1);
		assertEquals("2/2", ((TextView) poster.findViewById(R.id.title_PosterPage)).getText().toString());

		View shareBtn = poster.findViewById(R.id.shareBtn);
		long t = SystemClock.uptimeMillis();
		// The share button is pressed with a down and up touch pair at (1,1). The share dialog's
		// Sina row then shares the current picture.
		shareBtn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shareBtn.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.share_sina_blogRl).performClick();
		idle();
		// The service is fetched by the same descriptor the app shares through, so its last shared
		// content is what the page sent. The URL must end in the id of the second photo.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		assertEquals(server.baseUrl() + "web/photo/" + second, share.getLastSharedContent().getTargetUrl());
	}

	@Test
	public void specialWithoutBrief_aTapOpensTheGroupTapped() throws Exception {
		// A special with an empty brief, holding two groups in its category. The test checks that
		// each row opens its own group rather than another one.
		String cid = "s" + (++ids);
		synchronized (server.store()) {
			server.store().hairSpecials.add(new JSONObject().put("category_id", cid).put("name", "无简介专题").put("img", "img/banner_red.png")
					.put("brief", "").put("add_time", 0));
		}
		String older = server.store().addHairGroup("专题甲" + cid, 0, "img/tall_teal.png", cid);
		String newer = server.store().addHairGroup("专题乙" + cid, 0, "img/tall_pink.png", cid);
		discover();
		SpecialDetailActivity detail = open(SpecialDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class).putExtra("ZhuanTiID", cid));
		XListView list = (XListView) detail.findViewById(R.id.water_list);
		waitFor(() -> count(list) == 2);
		// The older group is tapped first and the newer second, and each intent must carry the id
		// of the group tapped.
		tapRow(list, "专题甲" + cid);
		assertEquals(older, next(detail).getStringExtra("groupId"));
		tapRow(list, "专题乙" + cid);
		assertEquals(newer, next(detail).getStringExtra("groupId"));
	}

	@Test
	public void hairCollection_pagingGoesOnAfterAGroupWasOpened() throws Exception {
		String me = loginNew();
		// Twenty-one collected groups: 20 on the first page and 1 on the second. The second page
		// must still load after a group page was opened from the list.
		for (int i = 0; i < 21; i++) {
			server.store().set("collect:group:" + server.store().addHairGroup("收藏" + (++ids), 0, "img/tall_teal.png")).add(me);
		}
		DiscoverActivity discover = discover();
		discover.findViewById(R.id.layout_collection_hair).performClick();
		HairCollectionActivity hairs = open(HairCollectionActivity.class, next(discover));
		XListView list = (XListView) hairs.findViewById(R.id.water_list);
		waitFor(() -> count(list) == 20);
		tapRow(list, name(list, 0));
		// next also clears the recorded intents, so the later footer click is checked only through
		// the list.
		assertNotNull(next(hairs));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 21);
		assertEquals(21, count(list));
	}

	@Test
	public void diagnose_anUnansweredGroupAsksAgainAndSendsNothing() {
		loginNew();
		MyHairStyleActivty page = open(MyHairStyleActivty.class, hairStyleIntent());
		page.findViewById(R.id.btn_to_hair_setting).performClick();
		idle();
		// Three picks leave one group of the form unanswered. Confirming must only warn, and the
		// no-book layout stays.
		for (int id : new int[] { R.id.maleRl, R.id.fangRl, R.id.smartRl }) {
			page.findViewById(id).performClick();
		}
		page.findViewById(R.id.my_diagnose_confirm).performClick();
		assertEquals("您有未选项", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.diagnose_book_noBookRl).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	private String loginNew() {
		// newPhone gives a number not yet registered. The user is created in the store with this
		// password, then logged in through the app, and the new user's id is returned.
		String phone = newPhone();
		server.store().newUser(phone, "123456");
		login(phone, "123456");
		return server.store().userByPhone(phone).optString("user_id");
	}

	private DiscoverActivity discover() {
		// Each call opens a new MainActivity. Idling after the tab click lets the tab's child
		// activity be created, and the manager then hands it back under the id "Module4".
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_tab_discover).performClick();
		idle();
		return (DiscoverActivity) main.getLocalActivityManager().getActivity("Module4");
	}

	/** My hair style as the Discover row opens it. */
	private Intent hairStyleIntent() {
		// The Discover row's intent carries whatever extras the app puts there. The diagnose tests
		// open every instance with it.
		DiscoverActivity discover = discover();
		discover.findViewById(R.id.layout_hair).performClick();
		return next(discover);
	}

	/** A hair group page as the lists open it, once its detail and comments have come. */
	private ScanInfoActivity openGroup(String gid) {
		// The group's name text is compared with the store's name, so the page is returned only
		// once its detail has loaded.
		discover();
		ScanInfoActivity page = open(ScanInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanInfoActivity.class)
				.putExtra("groupId", gid).putExtra("title", server.store().groups.get(gid).optString("name")));
		TextView name = (TextView) page.findViewById(R.id.hair_content_tv);
		waitFor(() -> name.getText().toString().equals(server.store().groups.get(gid).optString("name")));
		return page;
	}

	/**
	 * The comment list is the ListView inside the PullDownListView, reached through its mListView
	 * field.
	 */
	private static ListView comments(ScanInfoActivity page) {
		return ((PullDownListView) page.findViewById(R.id.scan_pdlv)).mListView;
	}

	/** The comment row the list's adapter makes for comment i (after the header). */
	private static View row(ListView lv, int i) {
		// Position i + 1 skips the header. A null convertView makes the adapter build a new view
		// on each call, so the view is not the one on screen, but its buttons use the adapter's
		// listeners.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/** n replies by user to the comment gcid, straight into the stand-in's store. */
	private static void addReplies(String gcid, String user, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			synchronized (server.store()) {
				// Each reply gets a new id from ids. add_time is in seconds, and to_user_id is
				// left empty.
				server.store().groupChildComments.add(new JSONObject().put("group_childcomment_id", String.valueOf(++ids))
						.put("group_comment_id", gcid).put("user_id", user).put("content", "回复" + i).put("to_user_id", "")
						.put("add_time", System.currentTimeMillis() / 1000));
			}
		}
	}

	private static String addComment(String gid, String uid, String content, String img) throws Exception {
		// The comment id comes from ids, and the same id is returned so votes and replies can
		// refer to it.
		String id = String.valueOf(++ids);
		synchronized (server.store()) {
			server.store().groupComments.add(new JSONObject().put("group_comment_id", id).put("group_id", gid).put("user_id", uid)
					.put("content", content).put("img", img).put("add_time", System.currentTimeMillis() / 1000));
		}
		return id;
	}

	private static JSONObject comment(String gid, String content) {
		// Returns the first comment of this group whose content matches exactly. If none matches,
		// the test fails with the content in the message.
		for (JSONObject c : server.store().groupComments) {
			if (gid.equals(c.optString("group_id")) && content.equals(c.optString("content"))) {
				return c;
			}
		}
		throw new AssertionError("no comment " + content);
	}

	private static int count(XListView list) {
		// Returns 0 while the list has no adapter, so waitFor can poll before the page has set
		// one.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String name(XListView list, int i) {
		// Reads the item at adapter position i, which must be a PosterEntity.
		return ((PosterEntity) list.getAdapter().getItem(i)).getName();
	}

	/** A finger's tap on the row that shows the group of this name, once the list has laid it out. */
	private static void tapRow(XListView list, String name) {
		// A one-element array lets the lambda hand back the row it found. Only a row with height
		// above 0 counts, because a row not yet laid out has no point to touch.
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(R.id.poster_nameTv);
				if (t != null && name.equals(t.getText().toString()) && list.getChildAt(i).getHeight() > 0) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		// The row's left and top are in the list's coordinates, so this is the row's centre as the
		// list sees it. For a row at (0, 300) sized 360 by 200, the centre is (180, 400).
		float x = row[0].getLeft() + row[0].getWidth() / 2f, y = row[0].getTop() + row[0].getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static <T> void collect(View v, Class<T> type, List<T> out) {
		// A depth-first walk. A matching view is added and not searched further, so a match nested
		// inside another match is not collected.
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private static void writeJpeg(File f) throws Exception {
		// Makes the folder the camera was told to write into, then writes a 120 by 160 picture of
		// one colour as a JPEG at quality 90.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static Intent next(Activity a) {
		// Takes one recorded intent, then clears the rest, so the next call sees only activities
		// started after this one. It returns null when nothing was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		shadowOf(a).clearNextStartedActivities();
		return i;
	}

	private static void waitFor(BooleanSupplier cond) {
		// Asserting the condition again after idleUntil turns a timeout into a test failure
		// instead of letting the test go on.
		idleUntil(cond);
		assertTrue("waited 10 s", cond.getAsBoolean());
	}
}
