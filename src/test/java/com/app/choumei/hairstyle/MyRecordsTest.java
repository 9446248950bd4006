/*
 * Tests the record pages reached from the My tab: orders, vouchers, spending and evaluations,
 * wallet, collections, codes and More. Each test seeds data straight into server.store() (orders,
 * payments, vouchers, bills, collection sets), logs in through me, and opens pages by tapping.
 * Pager pages are reached through the activities' views field, because each tab's ListView is held
 * there. Lists load 20 rows a page, plus a "more" footer that more taps. Results are checked both
 * on screen and in the store, whose JSONObjects the pages' requests change in place.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.my.ActivationCodeActivity;
import com.app.choumei.hairstyle.view.my.CodeActivity;
import com.app.choumei.hairstyle.view.my.CollectionActivity;
import com.app.choumei.hairstyle.view.my.UserActivity;
import com.app.choumei.hairstyle.view.my.expense.ConsumptionDetailsActivity;
import com.app.choumei.hairstyle.view.my.expense.EvaluateActivity;
import com.app.choumei.hairstyle.view.my.expense.EvaluateDetailsAvtivity;
import com.app.choumei.hairstyle.view.my.expense.MyExpenseCalendarActivity;
import com.app.choumei.hairstyle.view.my.more.AboutChoumeiActicity;
import com.app.choumei.hairstyle.view.my.more.FeedbackActivity;
import com.app.choumei.hairstyle.view.my.more.MoreActivity;
import com.app.choumei.hairstyle.view.my.more.SoftDealActivity;
import com.app.choumei.hairstyle.view.my.order.HasPayDetailsActivity;
import com.app.choumei.hairstyle.view.my.order.MyOrderActivity;
import com.app.choumei.hairstyle.view.my.order.NoPayDetailsAvtivity;
import com.app.choumei.hairstyle.view.my.ticket.ApplyRefundActivity;
import com.app.choumei.hairstyle.view.my.ticket.BackConsumptionDetalsActivity;
import com.app.choumei.hairstyle.view.my.ticket.ChoumeiTicketActivity;
import com.app.choumei.hairstyle.view.my.ticket.NoConsumptionDetalsActivity;
import com.app.choumei.hairstyle.view.my.wallet.MyWalletActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My orders, vouchers, spending, wallet, collections, codes and More, from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest extends AppTestBase {

	// ------------------------------------------------------------------ jobs

	@Test
	public void myOrdersUnpaidAndPaidWithPagingAndDetails() throws Exception {
		// me(0) creates and logs in a user with a zero balance.
		JSONObject u = me(0);
		// 21 orders plus the two below make 22 unpaid rows. The first page holds 20, and the more
		// tap loads the other 2.
		for (int i = 0; i < 21; i++) {
			server.store().newOrder(u, item("102"), null, 1);
		}
		// The last argument of newOrder is the number of vouchers the order gets; other tests
		// check 21 and 2 vouchers for those counts.
		JSONObject newest = server.store().newOrder(u, item("201"), "201-2", 1);
		JSONObject paid = server.store().newOrder(u, item("101"), "101-1", 2);
		server.store().pay(paid, u, 0, 2);

		MyOrderActivity page = tap(myTab(), R.id.layout_my_order, MyOrderActivity.class);
		ListView unpaid = list(page, R.id.vp_my_order, 0);
		idleUntil(() -> rows(unpaid) == 20);
		assertEquals(20, rows(unpaid));
		more(unpaid);
		idleUntil(() -> rows(unpaid) == 22);
		assertEquals(22, rows(unpaid));

		// Row 0 is the order created last among the unpaid ones, so the list is newest first.
		NoPayDetailsAvtivity unpaidDetail = tapRow(unpaid, 0, NoPayDetailsAvtivity.class);
		idleUntil(() -> text(unpaidDetail, R.id.tv_order_number).length() > 0);
		assertEquals(newest.optString("ordersn"), text(unpaidDetail, R.id.tv_order_number));
		assertEquals("长发", text(unpaidDetail, R.id.tv_hair_size));
		unpaidDetail.findViewById(R.id.btn_my_order).performClick();
		// Paying from the detail page starts the order confirmation page with the order's ordersn.
		Intent pay = started("com.app.choumei.hairstyle.view.shoppingcart.CommonOrderOkActivity");
		assertEquals(newest.optString("ordersn"), pay.getStringExtra("ordersn"));

		page.findViewById(R.id.tv_has_pay).performClick();
		// Pager index 1 is the paid tab, which holds only the one paid order.
		ListView paidList = list(page, R.id.vp_my_order, 1);
		idleUntil(() -> rows(paidList) == 1);
		HasPayDetailsActivity paidDetail = tapRow(paidList, 0, HasPayDetailsActivity.class);
		ListView tickets = (ListView) paidDetail.findViewById(R.id.lv_order_details_choumei_ticket);
		// The paid order was made with 2 vouchers, so its detail lists two voucher rows.
		idleUntil(() -> tickets.getAdapter() != null && tickets.getAdapter().getCount() == 2);
		assertEquals(paid.optString("ordersn"), text(paidDetail, R.id.tv_order_number));
		assertEquals(2, tickets.getAdapter().getCount());
	}

	@Test
	public void vouchersListPagesAndARefundMovesToTheRefundTabWithItsSteps() throws Exception {
		JSONObject u = me(0);
		JSONObject order = server.store().newOrder(u, item("102"), null, 21);
		server.store().pay(order, u, 0, 2);
		// The controller is kept so the voucher page can be paused and resumed later, which
		// reloads its lists.
		ActivityController<ChoumeiTicketActivity> tickets = Robolectric.buildActivity(ChoumeiTicketActivity.class,
				tapIntent(myTab(), R.id.layout_choumei_ticket, ChoumeiTicketActivity.class)).setup();
		ListView unused = list(tickets.get(), R.id.vp_choumei_ticket, 0);
		idleUntil(() -> rows(unused) == 20);
		more(unused);
		idleUntil(() -> rows(unused) == 21);
		assertEquals(21, rows(unused));
		// The unused tab's label ends with the total count in brackets, here (21).
		assertTrue(text(tickets.get(), R.id.tv_no_consumption).endsWith("(21)"));

		NoConsumptionDetalsActivity detail = tapRow(unused, 0, NoConsumptionDetalsActivity.class);
		idleUntil(() -> text(detail, R.id.tv_chouemi_pwd).length() > 0);
		// The voucher number is shown with spaces for reading; without them it matches the store's
		// ticketno.
		JSONObject ticket = ticket(text(detail, R.id.tv_chouemi_pwd).replace(" ", ""));
		assertEquals(u.optString("user_id"), ticket.optString("user_id"));
		ApplyRefundActivity apply = tap(detail, R.id.btn_apply_refund, ApplyRefundActivity.class);
		idleUntil(() -> text(apply, R.id.tv_order).length() > 0);
		assertEquals(order.optString("ordersn"), text(apply, R.id.tv_order));
		// Reason 1 is already selected when the page opens, so tapping reason 3 gives the indices
		// 0 and 2, stored as "0,2". Refunding by the default way stores retype 1.
		apply.findViewById(R.id.layout_case3).performClick();
		apply.findViewById(R.id.btn_refund_commit).performClick();
		idleUntil(() -> ticket.optInt("status") == 6);
		assertEquals("0,2", ticket.optString("rereason"));
		assertEquals(1, ticket.optInt("retype"));

		// the page opens the details a second after the reply reaches it
		List<Intent> opened = new ArrayList<Intent>();
		idleUntil(() -> opened.addAll(allStarted(BackConsumptionDetalsActivity.class.getName())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		opened.addAll(allStarted(BackConsumptionDetalsActivity.class.getName()));
		assertEquals("the refund details open once", 1, opened.size());
		assertEquals(6, opened.get(0).getIntExtra("status", 0));
		BackConsumptionDetalsActivity refund = open(BackConsumptionDetalsActivity.class, opened.get(0));
		ListView steps = (ListView) refund.findViewById(R.id.lv_refund_process);
		idleUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2);
		assertEquals(2, steps.getAdapter().getCount());
		assertTrue(text(refund, R.id.tv_refund_status).contains("原路返回"));

		// Pausing and resuming reloads both tabs. The refunded voucher leaves the unused list,
		// which is back to 20, and the pager moves to the refund tab.
		tickets.pause().resume();
		ListView refunded = list(tickets.get(), R.id.vp_choumei_ticket, 1);
		idleUntil(() -> rows(refunded) == 1 && rows(unused) == 20);
		assertEquals(1, ((ViewPager) tickets.get().findViewById(R.id.vp_choumei_ticket)).getCurrentItem());
		assertEquals(1, rows(refunded));
	}

	@Test
	public void spendingListsEvaluateWithAPhotoAndReadItBack() throws Exception {
		JSONObject u = me(0);
		JSONObject order = server.store().newOrder(u, item("101"), "101-3", 21);
		server.store().pay(order, u, 0, 2);
		// Each voucher is consumed so that all 21 show as not yet evaluated.
		for (JSONObject t : tickets(order)) {
			server.store().consumeTicket(t.optString("ticketno"));
		}
		MyExpenseCalendarActivity page = tap(myTab(), R.id.layout_my_consume, MyExpenseCalendarActivity.class);
		ListView notEvaluated = list(page, R.id.vp_evaluate, 0);
		idleUntil(() -> rows(notEvaluated) == 20);
		more(notEvaluated);
		idleUntil(() -> rows(notEvaluated) == 21);
		assertEquals(21, rows(notEvaluated));
		assertTrue(text(page, R.id.tv_no_evaluate).endsWith("(21)"));

		View row = row(notEvaluated, 0);
		EvaluateActivity evaluate = tap(row, R.id.btn_evaluate_deteails, EvaluateActivity.class);
		String ticketId = evaluate.getIntent().getStringExtra("order_ticket_id");
		View star5 = evaluate.findViewById(R.id.iv_star5);
		// A down touch on the fifth star sets a five-star rating.
		star5.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		((EditText) evaluate.findViewById(R.id.et_consumption_content)).setText("剪得很好");
		GridView photos = (GridView) evaluate.findViewById(R.id.gv_evaluate);
		addPhoto(evaluate, photos);
		// The grid shows the added picture plus the add cell.
		assertEquals(2, photos.getAdapter().getCount());
		evaluate.findViewById(R.id.btn_title_right).performClick();
		// The voucher gets a comment_id when the evaluation is saved, and the page finishes after
		// that.
		idleUntil(() -> server.store().tickets.get(ticketId).has("comment_id"));
		idleUntil(() -> evaluate.isFinishing());
		assertTrue(evaluate.isFinishing());
		JSONObject saved = evaluation(server.store().tickets.get(ticketId).optString("comment_id"));
		assertEquals(5, saved.optInt("stars"));
		assertEquals(1, saved.optJSONArray("imgs").length());
		// After submitting, the page starts the spending page again.
		assertNotNull(started(MyExpenseCalendarActivity.class.getName()));

		MyExpenseCalendarActivity again = open(MyExpenseCalendarActivity.class, new Intent());
		again.findViewById(R.id.tv_has_evaluate).performClick();
		ListView evaluated = list(again, R.id.vp_evaluate, 1);
		idleUntil(() -> rows(evaluated) == 1);
		EvaluateDetailsAvtivity read = tap(row(evaluated, 0), R.id.btn_evaluate_deteails, EvaluateDetailsAvtivity.class);
		// The evaluation detail shows the one uploaded picture as one child of the photo layout.
		idleUntil(() -> ((ViewGroup) read.findViewById(R.id.layout_salon_photo)).getChildCount() == 1);
		assertEquals(1, ((ViewGroup) read.findViewById(R.id.layout_salon_photo)).getChildCount());
		assertTrue(hasText(read.getWindow().getDecorView(), "剪得很好"));
	}

	@Test
	public void consumptionDetailsOfAPaidBill() throws Exception {
		JSONObject u = me(500);
		JSONObject bill = server.store().addBill(u.optString("user_id"), "3", "301", 1, "302", 2);
		server.store().pay(bill, u, 100, 3);
		// The detail page is opened directly with the bill's orderid extra; the bill's two lines
		// become two list rows.
		ConsumptionDetailsActivity page = open(ConsumptionDetailsActivity.class, new Intent().putExtra("orderid", bill.optString("orderid")));
		ListView lines = (ListView) page.findViewById(R.id.lv_consumption_details);
		idleUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals(bill.optString("ordersn"), text(page, R.id.tv_order_number));
	}

	@Test
	public void walletShowsTheBalanceTheServerKeeps() throws Exception {
		me(128);
		MyWalletActivity wallet = tap(myTab(), R.id.layout_my_wallet, MyWalletActivity.class);
		// The balance is shown with two decimals, so 128 appears as 128.00.
		assertTrue(text(wallet, R.id.tv_total_money), text(wallet, R.id.tv_total_money).contains("128.00"));
	}

	@Test
	public void collectionsShowCollectedSalonsAndItemsAndOpenThem() throws Exception {
		JSONObject u = me(0);
		// Adding the user id to a collect set marks that salon or item as collected: salons 1 and
		// 3, items 102 and 301.
		for (String key : new String[] { "collect:salon:1", "collect:salon:3", "collect:item:102", "collect:item:301" }) {
			server.store().set(key).add(u.optString("user_id"));
		}
		CollectionActivity page = tap(myTab(), R.id.layout_my_collect, CollectionActivity.class);
		ListView salons = list(page, R.id.vp_choumei_ticket, 0);
		idleUntil(() -> rows(salons) == 2);
		assertEquals(2, rows(salons));
		// A null class opens no page, and started then reads the Intent the row click produced.
		tapRow(salons, 0, null);
		Intent salon = started(PageDataKey.salonHome);
		assertEquals("1", salon.getStringExtra("salonId"));

		// On the collection page this id switches the pager to the items tab.
		page.findViewById(R.id.tv_back_consumption).performClick();
		ListView items = list(page, R.id.vp_choumei_ticket, 1);
		idleUntil(() -> rows(items) == 2);
		assertEquals(2, rows(items));
		tapRow(items, 1, null);
		Intent item = started(PageDataKey.itemDetail);
		assertEquals("301", item.getStringExtra("itemid"));
	}

	@Test
	public void myPromoCodeIsSharedAndAnActivationCodeIsRedeemedOnce() throws Exception {
		JSONObject u = me(0);
		CodeActivity code = tap(myTab(), R.id.layout_my_coupon_code, CodeActivity.class);
		idleUntil(() -> text(code, R.id.tv_code_value).length() > 0);
		// The promo code is the user id with "CM" in front.
		assertEquals("CM" + u.optString("user_id"), text(code, R.id.tv_code_value));
		code.findViewById(R.id.share_wxchatRl).performClick();
		idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();

		for (int i = 0; i < 2; i++) {
			ActivationCodeActivity redeem = tap(myTab(), R.id.layout_activate_coupon_code, ActivationCodeActivity.class);
			((EditText) redeem.findViewById(R.id.et_code)).setText(" SUMMER50 ");
			redeem.findViewById(R.id.btn_setpwd_register_next).performClick();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			// The first pass adds 50.00 to the wallet, and the second is refused because the code
			// is already used.
			assertEquals(i == 0 ? "兑换成功，50.00元已存入钱包" : "该兑换码已使用过", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		assertEquals(50, u.optDouble("money"), 0.001);
	}

	@Test
	public void moreClearsTheCacheSendsFeedbackChecksUpdatesAndShowsAboutAndTerms() throws Exception {
		JSONObject u = me(0);
		MoreActivity more = tap(myTab(), R.id.layout_my_more, MoreActivity.class);
		// A file under the head portrait directory stands for cached data, and clearing the cache
		// must delete it.
		File cached = new File(UrlConst.HeadPortraitDir, "topic/x.jpg");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		more.findViewById(R.id.layout_clear_cache).performClick();
		idleUntil(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		FeedbackActivity feedback = tap(more, R.id.layout_feedback, FeedbackActivity.class);
		// With no message typed, the submit button is not clickable.
		assertFalse("no message, no submit", feedback.findViewById(R.id.btn_feedback_commit).isClickable());
		((EditText) feedback.findViewById(R.id.et_feedback_message)).setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.et_feedback_contact_way)).setText("qq 12345");
		feedback.findViewById(R.id.btn_feedback_commit).performClick();
		idleUntil(() -> feedback.isFinishing());
		// The newest stored feedback carries the user id and the contact text as entered.
		JSONObject kept = server.store().feedback.get(server.store().feedback.size() - 1);
		assertEquals(u.optString("user_id"), kept.optString("user_id"));
		assertEquals("qq 12345", kept.optString("contact"));

		ShadowToast.reset();
		more.findViewById(R.id.layout_check_update).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("恭喜你，已是最新版本", ShadowToast.getTextOfLatestToast());

		AboutChoumeiActicity about = tap(more, R.id.layout_about_choumei, AboutChoumeiActicity.class);
		SoftDealActivity terms = tap(about, R.id.layout_soft_deal, SoftDealActivity.class);
		// The terms page loads UrlConst.SoftDealURL in its WebView.
		assertEquals(UrlConst.SoftDealURL, shadowOf((android.webkit.WebView) terms.findViewById(R.id.wv_choumei_soft_deal)).getLastLoadedUrl());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void aRefundIsRefusedOnceTheVoucherIsUsedAndNeedsAReasonAndToTheWalletItIsDoneAtOnce() throws Exception {
		JSONObject u = me(0);
		JSONObject order = server.store().newOrder(u, item("102"), null, 2);
		server.store().pay(order, u, 0, 2);
		List<JSONObject> two = tickets(order);
		NoConsumptionDetalsActivity used = open(NoConsumptionDetalsActivity.class,
				new Intent().putExtra("order_ticket_id", two.get(0).optString("order_ticket_id")));
		idleUntil(() -> text(used, R.id.tv_chouemi_pwd).length() > 0);
		// The voucher is consumed after its details have loaded, so the page still offers a refund
		// and the server's refusal is what is tested.
		server.store().consumeTicket(two.get(0).optString("ticketno"));
		// No component has an empty class name, so this call only clears the queue of started
		// Intents.
		allStarted("");
		used.findViewById(R.id.btn_apply_refund).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该臭美券不能退款", ShadowToast.getTextOfLatestToast());
		assertTrue(allStarted(ApplyRefundActivity.class.getName()).isEmpty());

		ApplyRefundActivity apply = open(ApplyRefundActivity.class, new Intent().putExtra("order_ticket_id", two.get(1).optString("order_ticket_id")));
		idleUntil(() -> text(apply, R.id.tv_order).length() > 0);
		// Reason 1 starts selected, so this tap clears it. The commit is then refused locally and
		// the voucher stays at status 2.
		apply.findViewById(R.id.layout_case1).performClick();
		apply.findViewById(R.id.btn_refund_commit).performClick();
		assertEquals("请选择至少一项退款原因", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(2, two.get(1).optInt("status"));

		// Reasons are kept in the order they were tapped: 6 then 2 gives "5,1". Refunding to the
		// wallet finishes at once (status 7) and credits price_dis to the balance.
		apply.findViewById(R.id.layout_case6).performClick();
		apply.findViewById(R.id.layout_case2).performClick();
		apply.findViewById(R.id.layout_refund_way2).performClick();
		apply.findViewById(R.id.btn_refund_commit).performClick();
		idleUntil(() -> two.get(1).optInt("status") == 7);
		assertEquals("5,1", two.get(1).optString("rereason"));
		assertEquals(Double.parseDouble(order.optString("price_dis")), u.optDouble("money"), 0.001);
	}

	@Test
	public void anEvaluationNeedsTextAndAPickedPictureWithoutAPathIsNotAdded() throws Exception {
		JSONObject u = me(0);
		JSONObject order = server.store().newOrder(u, item("301"), null, 1);
		server.store().pay(order, u, 0, 2);
		JSONObject t = tickets(order).get(0);
		server.store().consumeTicket(t.optString("ticketno"));
		EvaluateActivity page = open(EvaluateActivity.class, new Intent().putExtra("itemname", "x")
				.putExtra("order_ticket_id", t.optString("order_ticket_id")).putExtra("use_time", "2014-08-01"));
		GridView photos = (GridView) page.findViewById(R.id.gv_evaluate);
		// A result Intent with no data has no path, so nothing is added and the grid keeps only
		// its add cell.
		pick(page, photos, new Intent());
		assertEquals("无效路径！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, photos.getAdapter().getCount());

		page.findViewById(R.id.btn_title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		StringBuilder tooLong = new StringBuilder();
		// 281 letters, wrapped in spaces, exceed the limit, and nothing reaches the server.
		for (int i = 0; i < 281; i++) {
			tooLong.append('a');
		}
		((EditText) page.findViewById(R.id.et_consumption_content)).setText("  " + tooLong + "  ");
		page.findViewById(R.id.btn_title_right).performClick();
		assertEquals("内容超出字数限制", ShadowToast.getTextOfLatestToast());
		idle();
		assertFalse(t.has("comment_id"));
	}

	@Test
	public void aMoreThatFailsOnTheNetworkIsAskedAgainWithoutSkippingAPage() throws Exception {
		JSONObject u = me(0);
		for (int i = 0; i < 45; i++) {
			server.store().newOrder(u, item("402"), null, 1);
		}
		MyOrderActivity page = tap(myTab(), R.id.layout_my_order, MyOrderActivity.class);
		ListView unpaid = list(page, R.id.vp_my_order, 0);
		idleUntil(() -> rows(unpaid) == 20);
		ShadowToast.reset();
		// While the server is paused, the more request fails and a toast shows. The finally block
		// resumes the server even if the wait fails.
		server.pause();
		try {
			more(unpaid);
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			server.resume();
		}
		// Asking again loads page 2, so the list holds 40 rows: no page is skipped and none
		// repeats.
		more(unpaid);
		idleUntil(() -> rows(unpaid) == 40);
		assertEquals(40, rows(unpaid));
	}

	@Test
	public void aPictureCanBeAddedFromThePhonesPicturesAgainAfterOneOfFiveIsDeleted() throws Exception {
		EvaluateActivity page = open(EvaluateActivity.class, new Intent().putExtra("itemname", "x")
				.putExtra("order_ticket_id", "1").putExtra("use_time", "2014-08-01"));
		GridView photos = (GridView) page.findViewById(R.id.gv_evaluate);
		for (int i = 0; i < 5; i++) {
			addPhoto(page, photos);
		}
		// Tapping a picture cell opens a delete dialog, and its confirm button removes the
		// picture.
		photos.getAdapter().getView(0, null, photos).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("four pictures and the add cell", 5, photos.getAdapter().getCount());
		// Once a picture is deleted the add cell is back, and picking from it starts a pick on the
		// external images content Uri.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, addPhoto(page, photos).getData());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatCanNoLongerBeReadIsDroppedWhenAnotherIsAdded() throws Exception {
		EvaluateActivity page = open(EvaluateActivity.class, new Intent().putExtra("itemname", "x")
				.putExtra("order_ticket_id", "1").putExtra("use_time", "2014-08-01"));
		GridView photos = (GridView) page.findViewById(R.id.gv_evaluate);
		addPhoto(page, photos);
		// Adapter items are file paths, so deleting the file makes the first picture unreadable.
		new File((String) photos.getAdapter().getItem(0)).delete(); // taken off the phone meanwhile
		addPhoto(page, photos);
		// The grid ends with the new picture and the add cell; the unreadable one is gone.
		idleUntil(() -> photos.getAdapter().getCount() == 2 && photos.getChildCount() == 2);
		assertEquals("the new picture and the add cell", 2, photos.getChildCount());
	}

	@Test
	public void listsEndQuietlyAtTheLastPageAndShowTheirEmptyViews() throws Exception {
		JSONObject u = me(0);
		for (int i = 0; i < 20; i++) {
			server.store().newOrder(u, item("402"), null, 1);
		}
		MyOrderActivity page = tap(myTab(), R.id.layout_my_order, MyOrderActivity.class);
		ListView unpaid = list(page, R.id.vp_my_order, 0);
		idleUntil(() -> rows(unpaid) == 20);
		ShadowToast.reset();
		// With exactly 20 orders, the more request finds no further page. The footer text goes
		// back to 查看更多 and no toast shows.
		TextView tips = more(unpaid);
		idleUntil(() -> "查看更多".equals(tips.getText().toString()));
		assertEquals("no toast past the last page", 0, ShadowToast.shownToastCount());
		assertEquals(20, rows(unpaid));
		page.findViewById(R.id.tv_has_pay).performClick();
		// The pager's pages are read from the activity's views field; index 1 is the paid tab,
		// which shows its empty layout.
		View paidPage = org.robolectric.util.ReflectionHelpers.<View[]>getField(page, "views")[1];
		idleUntil(() -> paidPage.findViewById(R.id.layout_ticket_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, paidPage.findViewById(R.id.layout_ticket_empty).getVisibility());

		MyExpenseCalendarActivity spending = tap(myTab(), R.id.layout_my_consume, MyExpenseCalendarActivity.class);
		View[] pages = org.robolectric.util.ReflectionHelpers.getField(spending, "views");
		idleUntil(() -> pages[0].findViewById(R.id.layout_ticket_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pages[0].findViewById(R.id.layout_ticket_empty).getVisibility());
		// With no consumed vouchers, the spending page shows an empty layout and a label count of
		// (0).
		assertEquals("未评价(0)", text(spending, R.id.tv_no_evaluate));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user with that balance, logged in through the login page. */
	private static JSONObject me(double money) throws Exception {
		// The balance is set before login, so pages that fetch the user see it.
		JSONObject u = newUser();
		u.put("money", money);
		login(u.optString("mobilephone"), "123456");
		return u;
	}

	private static JSONObject item(String id) {
		return server.store().items.get(id);
	}

	/**
	 * Collects every voucher in the store whose orderid matches the order, in the store's
	 * iteration order.
	 */
	private static List<JSONObject> tickets(JSONObject order) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : server.store().tickets.values()) {
			if (t.optString("orderid").equals(order.optString("orderid"))) {
				l.add(t);
			}
		}
		return l;
	}

	private static JSONObject ticket(String no) {
		for (JSONObject t : server.store().tickets.values()) {
			if (t.optString("ticketno").equals(no)) {
				return t;
			}
		}
		// A voucher number not in the store fails the test here.
		throw new AssertionError("no voucher " + no);
	}

	private static JSONObject evaluation(String commentId) {
		for (JSONObject e : server.store().evaluations) {
			if (e.optString("comment_id").equals(commentId)) {
				return e;
			}
		}
		throw new AssertionError("no evaluation " + commentId);
	}

	/** The My tab of the main page, as its user opens it. */
	private static Activity myTab() {
		// Each call builds a fresh MainActivity and opens its My tab, so the pages see the current
		// store.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_tab_user).performClick();
		idle();
		return main.getLocalActivityManager().getActivity("Module5");
	}

	private static <T extends Activity> T tap(Activity page, int id, Class<T> next) {
		return open(next, tapIntent(page, id, next));
	}

	private static <T extends Activity> T tap(View row, int id, Class<T> next) {
		// The queue is cleared first, so the Intent found afterwards comes from this tap.
		allStarted("");
		row.findViewById(id).performClick();
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return open(next, started(next.getName()));
	}

	private static Intent tapIntent(Activity page, int id, Class<?> next) {
		allStarted("");
		page.findViewById(id).performClick();
		// peek leaves the Intent in the queue for started to take.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started(next.getName());
	}

	/** Intents started since the last look, in order. */
	private static List<Intent> allStarted(String className) {
		List<Intent> out = new ArrayList<Intent>();
		Intent i;
		// Every queued Intent is removed, and only those whose component class matches are kept.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
				out.add(i);
			}
		}
		return out;
	}

	private static Intent started(String className) {
		List<Intent> l = allStarted(className);
		assertFalse(className + " started", l.isEmpty());
		// If the class was started more than once, the last Intent is used.
		return l.get(l.size() - 1);
	}

	/** The list of a pager's page. */
	private static ListView list(Activity page, int pagerId, int index) {
		// Idling first lets the pager build its pages before the views field is read.
		idle();
		View[] pages = org.robolectric.util.ReflectionHelpers.getField(page, "views");
		return firstList(pages[index]);
	}

	private static ListView firstList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		// Searches the child views depth-first and returns the first ListView found.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = firstList(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	private static int rows(ListView l) {
		// Header and footer views are not counted, so a list with 20 orders and a more footer
		// gives 20.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int i) {
		// Data row i sits after the header views in the adapter.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static <T extends Activity> T tapRow(ListView l, int i, Class<T> next) {
		int pos = i + l.getHeaderViewsCount();
		l.performItemClick(row(l, i), pos, l.getAdapter().getItemId(pos));
		idle();
		// With a null class no page is opened, and the caller reads the started Intent itself.
		return next == null ? null : open(next, started(next.getName()));
	}

	/** Taps the list's "more" footer. */
	private static TextView more(ListView l) {
		ListAdapter a = l.getAdapter();
		// The footer is the adapter's last item. Its first child is the clickable layout, whose
		// second child holds the tip text.
		ViewGroup foot = (ViewGroup) ((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0);
		assertTrue("more is offered", foot.getVisibility() == View.VISIBLE);
		foot.performClick();
		return (TextView) foot.getChildAt(1);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static boolean hasText(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Adds a picture from the album through the add cell and its menu, as the user picks one. */
	private static Intent addPhoto(EvaluateActivity page, GridView grid) throws Exception {
		// A 40x30 PNG in a temp file stands for a picture on the phone, and its file Uri is
		// returned as the pick result.
		File png = File.createTempFile("photo", ".png");
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xffcc3366);
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return pick(page, grid, new Intent().setData(Uri.fromFile(png)));
	}

	private static Intent pick(EvaluateActivity page, GridView grid, Intent result) {
		// The last grid cell is the add cell, and tapping it shows the photo source menu as a
		// PopupWindow.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("the photo menu shows", menu);
		menu.getContentView().findViewById(R.id.menu_localphoto).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The page's pick is answered with the given result; idling then lets the page process it.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, result);
		idle();
		return pick;
	}
}
