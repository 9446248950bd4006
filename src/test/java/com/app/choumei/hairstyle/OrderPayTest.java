/*
 * Drives the app's order and payment pages end to end under Robolectric, with the server's store
 * (users, orders, bills, tickets) read and changed directly by the tests. Each test logs in a
 * fresh user through payer, moves between pages by clicking their views, and follows each page
 * change with started or show, which take the next started intent of a given class and build that
 * activity. Pages start one another and get server replies asynchronously, so the helpers wait
 * with idleUntil instead of assuming a reply has arrived. Assertions check both the screen (texts,
 * toasts, visibility) and the store (status, balance, vouchers), so a refused or cancelled payment
 * must leave the store as it was.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.app.choumei.hairstyle.view.discover.pay4last.Pay4LastActivity;
import com.app.choumei.hairstyle.view.discover.pay4last.Pay4LastOrderOkActivity;
import com.app.choumei.hairstyle.view.discover.pay4last.PayPasswordDialogActivity;
import com.app.choumei.hairstyle.view.my.expense.ConsumptionDetailsActivity;
import com.app.choumei.hairstyle.view.salon.ItemDetailActivity;
import com.app.choumei.hairstyle.view.salon.SubmitOrderActivity;
import com.app.choumei.hairstyle.view.shoppingcart.AlipayActivity;
import com.app.choumei.hairstyle.view.shoppingcart.CommonOrderOkActivity;
import com.app.choumei.hairstyle.view.shoppingcart.OrderSuccessActivity;
import com.app.choumei.hairstyle.view.shoppingcart.UPPayActivity;
import com.app.choumei.hairstyle.view.shoppingcart.WechatPayActivity;
import com.app.choumei.hairstyle.wxapi.WXPayEntryActivity;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Orders and payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest extends AppTestBase {

	// ------------------------------------------------------------------ helpers

	/** A fresh logged-in user; balance and pay password are set on the stand-in as test setup. */
	private static JSONObject payer(double money, String costpwd) throws Exception {
		// Balance and pay password go into the user's record before login, so the app sees them
		// from its first request; tests that want the pay-method list pass 0 and an empty
		// password.
		JSONObject u = newUser();
		u.put("money", money);
		u.put("costpwd", costpwd);
		login(u.getString("mobilephone"), "123456");
		return u;
	}

	/** The next page the app starts, of the given class (waits for replies from the server). */
	private static Intent started(Class<?> page) {
		// A one-element array lets the lambda hand the match out, since a lambda cannot assign a
		// local variable.
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			Intent i;
			// Drains the queue: intents for other pages are taken off and dropped here, so a later
			// call cannot find a page that was skipped over on the way.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent().getClassName().equals(page.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// If idleUntil gives up without a match, the test fails here and the message names the
		// page it expected.
		assertNotNull("started " + page.getSimpleName(), found[0]);
		return found[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The order as ItemDetail hands it on: SubmitOrder with its page data, submit, then the confirm page. */
	private static ActivityController<CommonOrderOkActivity> submit(String itemid, String styleId, int num) {
		// The values go into the shared page data under submitOrder, which is why the submit page
		// can be opened with an empty Intent.
		MyBean data = DataManage.LookupPageData(PageDataKey.submitOrder);
		data.put("itemid", itemid);
		data.put("styleId", styleId);
		data.put("num", num);
		return submit(open(SubmitOrderActivity.class, new Intent()));
	}

	/** Submits the order on the submit page and brings up the confirm page. */
	private static ActivityController<CommonOrderOkActivity> submit(SubmitOrderActivity submit) {
		// A filled phone field shows that the page's data has loaded; a click before that would
		// act on a page still waiting for its reply.
		idleUntil(() -> text(submit, R.id.tv_submit_order_phone).length() > 0);
		submit.findViewById(R.id.btn_submit_order).performClick();
		ActivityController<CommonOrderOkActivity> c = show(CommonOrderOkActivity.class);
		// A filled salon name is the sign that the confirm page has received its order from the
		// server.
		idleUntil(() -> text(c.get(), R.id.tv_order_ok_salon).length() > 0);
		return c;
	}

	/**
	 * Keeps the last match in the store's iteration order and returns null when the user has no
	 * order; submitNeedsBoundPhone relies on that null.
	 */
	private static JSONObject order(JSONObject user) {
		JSONObject last = null;
		for (JSONObject o : server.store().orders.values()) {
			if (o.optString("user_id").equals(user.optString("user_id"))) {
				last = o;
			}
		}
		return last;
	}

	/** Opens the page the app started, as the system would. */
	private static <T extends Activity> ActivityController<T> show(Class<T> page) {
		return Robolectric.buildActivity(page, started(page)).setup();
	}

	/** The page has closed itself; the system destroys it. */
	private static void assertClosed(ActivityController<?> c) {
		// Waits until the page calls finish, then asserts, so a timeout fails with the page's
		// name; the controller drives the teardown because Robolectric does not destroy a finished
		// activity by itself.
		idleUntil(c.get()::isFinishing);
		assertTrue(c.get().getClass().getSimpleName() + " closed", c.get().isFinishing());
		c.pause().stop().destroy();
	}

	/** Types the password into the pay password dialog and taps OK. */
	private static ActivityController<PayPasswordDialogActivity> typePassword(String pwd) {
		// Only works after a click that starts the dialog, as the pay button does.
		ActivityController<PayPasswordDialogActivity> dialog = show(PayPasswordDialogActivity.class);
		((EditText) dialog.get().findViewById(R.id.et_pay_password)).setText(pwd);
		dialog.get().findViewById(R.id.btn_pay_password_ok).performClick();
		return dialog;
	}

	/** The page comes back to the front after the page above it closed. */
	private static void backTo(ActivityController<?> c) {
		// Pause and resume give the page the onResume call it gets on coming back, where the tests
		// expect it to act on what the closed page did.
		c.pause().resume();
		idle();
	}

	// ------------------------------------------------------------------ one test per job

	@Test
	public void submitOrderAndChoosePayMethod() throws Exception {
		// With no balance and no pay password, the confirm page must offer the outside pay
		// methods.
		JSONObject u = payer(0, "");
		ItemDetailActivity item = open(ItemDetailActivity.class, new Intent().putExtra("itemid", "102"));
		// an item without styles: its quantity row is on the page itself
		View more = item.findViewById(R.id.btn_style_number_add);
		// The row appears only after the item has loaded.
		idleUntil(more::isShown);
		assertTrue("the quantity row shows", more.isShown());
		// Two taps take the count from 1 to 3.
		more.performClick();
		more.performClick();
		assertEquals("3", text(item, R.id.tv_style_number));
		item.findViewById(R.id.btn_item_detail_buy).performClick();
		// The buy tap starts the submit page; opening it with that intent keeps whatever
		// ItemDetail passed on.
		CommonOrderOkActivity ok = submit(open(SubmitOrderActivity.class, started(SubmitOrderActivity.class))).get();
		JSONObject order = order(u);
		assertEquals("unpaid", order.getString("status"));
		// 3 × 398 = 1194, the figure then checked on the confirm page.
		assertEquals(3 * 398.0, order.getDouble("priceall"), 0.001);
		assertEquals("X3", text(ok, R.id.tv_submit_order_num));
		assertTrue(text(ok, R.id.tv_order_ok_pro_total).contains("1194"));
		assertTrue(text(ok, R.id.tv_order_ok_pay).contains("1194.00"));
		// the balance does not cover it: the pay methods show, Alipay chosen; UnionPay can be chosen
		assertEquals(View.VISIBLE, ok.findViewById(R.id.layout_pay_method).getVisibility());
		// Switches from the default Alipay to UnionPay, so the pay button starts UPPayActivity
		// with the order number.
		ok.findViewById(R.id.iv_order_ok_uppay_icon).performClick();
		ok.findViewById(R.id.btn_order_ok).performClick();
		assertEquals(order.getString("ordersn"), started(UPPayActivity.class).getStringExtra("ordersn"));
		// leaving the confirm page from the submit page says the order is kept
		ok.findViewById(R.id.layout_back).performClick();
		assertEquals(str(R.string.order_build), latestToast());
	}

	@Test
	public void payFromBalanceShowsVoucher() throws Exception {
		// 500 covers 2 × (58 + 20) = 156, so the pay-method section is hidden and the pay button
		// asks for the pay password.
		JSONObject u = payer(500, "123456");
		ActivityController<CommonOrderOkActivity> c = submit("101", "101-3", 2); // medium hair, stylist
		JSONObject order = order(u);
		assertEquals(View.GONE, c.get().findViewById(R.id.layout_pay_method).getVisibility());
		c.get().findViewById(R.id.btn_order_ok).performClick();
		assertClosed(typePassword("123456"));
		// Back on the confirm page after the dialog closed, the app goes on to the success page.
		backTo(c);
		OrderSuccessActivity success = open(OrderSuccessActivity.class, started(OrderSuccessActivity.class));
		assertEquals(str(R.string.msg_order_pay_success), latestToast());
		ListView list = success.findViewById(R.id.list_order_success);
		// Waits for the header plus at least one voucher row.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("paid", order.getString("status"));
		// 500 − 156 = 344 left.
		assertEquals(500 - 2 * (58 + 20), u.getDouble("money"), 0.001);
		// The points shown equal the 156 paid.
		assertTrue(text(success, R.id.tv_order_success_point).equals("156"));
		assertEquals(order.getString("ordersn"), text(success, R.id.tv_order_success_ordernum));
		int tickets = 0;
		// Counts only the tickets tied to this order.
		for (JSONObject t : server.store().tickets.values()) {
			tickets += t.optString("orderid").equals(order.getString("orderid")) ? 1 : 0;
		}
		assertEquals(2, tickets); // one voucher a unit
		assertEquals(1 + 2, list.getAdapter().getCount()); // header + the vouchers
	}

	@Test
	public void externalPaymentsLeaveOrderUnpaid() throws Exception {
		// A balance of 10 does not cover 398, so every attempt goes through an outside pay page.
		JSONObject u = payer(10, "123456");
		ActivityController<CommonOrderOkActivity> c = submit("102", "", 1);
		CommonOrderOkActivity ok = c.get();
		JSONObject order = order(u);
		// Alipay (the default choice)
		ok.findViewById(R.id.btn_order_ok).performClick();
		assertClosed(show(AlipayActivity.class));
		assertEquals(str(R.string.msg_pay_cancel), latestToast());
		// UnionPay: the trade number from the stand-in, then the UnionPay pay page
		ok.findViewById(R.id.iv_order_ok_uppay_icon).performClick();
		ok.findViewById(R.id.btn_order_ok).performClick();
		ActivityController<UPPayActivity> upc = show(UPPayActivity.class);
		UPPayActivity up = upc.get();
		// Holds the request found in the lambda; the loop drains started-for-result intents until
		// the UnionPay page turns up.
		ShadowActivity.IntentForResult[] toPay = new ShadowActivity.IntentForResult[1];
		idleUntil(() -> {
			while ((toPay[0] = shadowOf(up).getNextStartedActivityForResult()) != null) {
				if (PayActivity.class.getName().equals(toPay[0].intent.getComponent().getClassName())) {
					return true;
				}
			}
			return false;
		});
		assertNotNull("UnionPay page started", toPay[0]);
		// The trade number stored on the order must reach the UnionPay page.
		assertEquals(order.getString("tn"), toPay[0].intent.getStringExtra("tn"));
		// Only created: the UnionPay page finishes itself at once here, and its result is handed
		// back to UPPayActivity by hand because Robolectric does not route results between built
		// activities.
		ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, toPay[0].intent).create();
		assertTrue(pay.get().isFinishing());
		pay.destroy();
		shadowOf(up).receiveResult(toPay[0].intent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
		assertClosed(upc);
		assertEquals(str(R.string.msg_pay_cancel), latestToast());
		// WeChat: the request goes to WeChat, whose answer comes back through WXPayEntryActivity
		ShadowToast.reset();
		ok.findViewById(R.id.iv_order_ok_wechat_icon).performClick();
		ok.findViewById(R.id.btn_order_ok).performClick();
		assertClosed(show(WechatPayActivity.class));
		assertClosed(show(WXPayEntryActivity.class));
		assertEquals(str(R.string.msg_pay_cancel), latestToast());
		// After three cancelled attempts the order is still unpaid and the 10 untouched.
		assertEquals("unpaid", order.getString("status"));
		assertEquals(10, u.getDouble("money"), 0.001);
	}

	@Test
	public void payLastBillWithPayPassword() throws Exception {
		JSONObject u = payer(500, "123456");
		// An unpaid bill for this user, which the pay-later page shows as 128.00.
		JSONObject bill = server.store().addBill(u.getString("user_id"), "3", "301", 1);
		Pay4LastActivity last = open(Pay4LastActivity.class, new Intent());
		idleUntil(() -> text(last, R.id.tv_pay4last_salon).length() > 0);
		assertEquals("128.00", text(last, R.id.tv_pay4last_total));
		// Tapping the bill's detail starts its confirm page.
		last.findViewById(R.id.layout_order_detail).performClick();
		ActivityController<Pay4LastOrderOkActivity> c = show(Pay4LastOrderOkActivity.class);
		idleUntil(() -> text(c.get(), R.id.tv_order_ok_salon).length() > 0);
		c.get().findViewById(R.id.btn_order_ok).performClick();
		assertClosed(typePassword("123456"));
		backTo(c);
		// After payment the page opens the consumption details for that same bill.
		Intent details = started(ConsumptionDetailsActivity.class);
		assertEquals(bill.getString("orderid"), details.getStringExtra("orderid"));
		assertEquals(str(R.string.msg_order_pay_success), latestToast());
		assertEquals("paid", bill.getString("status"));
		// 500 − 128 = 372 left.
		assertEquals(500 - 128, u.getDouble("money"), 0.001);
	}

	@Test
	public void alipayIsAskedForTheAmountDueAsShown() throws Exception {
		// Item 103 costs 128, so 128 − 100.70 = 27.30 must be paid outside the balance.
		payer(100.7, "123456");
		CommonOrderOkActivity ok = submit("103", "", 1).get();
		assertTrue(text(ok, R.id.tv_order_ok_pay).contains("27.30")); // 128 - 100.70
		ok.findViewById(R.id.btn_order_ok).performClick();
		// Alipay is handed exactly the amount shown, not the full 128; the check compares the
		// stored string "27.3".
		assertEquals("27.3", DataManage.LookupPageData(PageDataKey.alipay).getString("paynum"));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void submitNeedsBoundPhone() throws Exception {
		// The phone is set only so login can find the user, then cleared so the submit page sees a
		// user without a bound phone.
		JSONObject u = server.store().newUser("", "123456");
		u.put("mobilephone", newPhone());
		login(u.getString("mobilephone"), "123456");
		u.put("mobilephone", "");
		MyBean data = DataManage.LookupPageData(PageDataKey.submitOrder);
		data.put("itemid", "101");
		data.put("styleId", "101-1");
		data.put("num", 1);
		SubmitOrderActivity submit = open(SubmitOrderActivity.class, new Intent());
		// Waits on the total, because the phone field stays empty for this user.
		idleUntil(() -> text(submit, R.id.tv_submit_order_pro_total).length() > 0);
		submit.findViewById(R.id.btn_submit_order).performClick();
		assertEquals(str(R.string.msg_order_ok_bind_phone), latestToast());
		// The refusal happens before any order is made, so the user has none.
		assertEquals(null, order(u));
	}

	@Test
	public void wrongPayPasswordOrShortBalanceLeavesOrderUnpaid() throws Exception {
		JSONObject u = payer(500, "123456");
		ActivityController<CommonOrderOkActivity> c = submit("103", "", 1);
		JSONObject order = order(u);
		// fewer than 6 digits: refused by the dialog itself
		c.get().findViewById(R.id.btn_order_ok).performClick();
		ActivityController<PayPasswordDialogActivity> dialog = typePassword("123");
		// The dialog stays open on a password that is too short.
		assertFalse(dialog.get().isFinishing());
		assertEquals(str(R.string.msg_pay_password_error), latestToast());
		dialog.get().findViewById(R.id.btn_pay_password_cancel).performClick();
		assertClosed(dialog);
		// a wrong password: refused by the server
		c.get().findViewById(R.id.btn_order_ok).performClick();
		assertClosed(typePassword("654321"));
		// Cleared before returning, so the wait below cannot match an older toast.
		ShadowToast.reset();
		backTo(c);
		// The server's message is matched word for word as it sends it.
		idleUntil(() -> "支付密码错误".equals(latestToast()));
		assertEquals("支付密码错误", latestToast());
		// the balance spent elsewhere meanwhile: refused, nothing taken
		u.put("money", 100);
		c.get().findViewById(R.id.btn_order_ok).performClick();
		assertClosed(typePassword("123456"));
		backTo(c);
		idleUntil(() -> "余额不足".equals(latestToast()));
		assertEquals("余额不足", latestToast());
		assertEquals("unpaid", order.getString("status"));
		// Still 100: the refused payment deducted nothing.
		assertEquals(100, u.getDouble("money"), 0.001);
	}

	@Test
	public void pay4LastWrongPasswordAndNoRepayWithoutPassword() throws Exception {
		JSONObject u = payer(500, "123456");
		JSONObject bill = server.store().addBill(u.getString("user_id"), "4", "401", 1);
		// Opened with no intent, as a page reached directly.
		ActivityController<Pay4LastOrderOkActivity> c = Robolectric.buildActivity(Pay4LastOrderOkActivity.class).setup();
		idleUntil(() -> text(c.get(), R.id.tv_order_ok_salon).length() > 0);
		c.get().findViewById(R.id.btn_order_ok).performClick();
		ShadowToast.reset();
		// Unlike the order flow, a wrong password here keeps the dialog open and the server's
		// message appears while it is showing.
		ActivityController<PayPasswordDialogActivity> dialog = typePassword("111111");
		idleUntil(() -> "支付密码错误".equals(latestToast()));
		assertEquals("支付密码错误", latestToast());
		assertFalse(dialog.get().isFinishing());
		dialog.get().findViewById(R.id.btn_pay_password_cancel).performClick();
		assertClosed(dialog);
		backTo(c);
		// the right password pays once; a later bill is not paid on the next visit without one
		c.get().findViewById(R.id.btn_order_ok).performClick();
		assertClosed(typePassword("123456"));
		backTo(c);
		idleUntil(() -> "paid".equals(bill.optString("status")));
		// A second unpaid bill added after the first was paid.
		JSONObject next = server.store().addBill(u.getString("user_id"), "4", "401", 1);
		ActivityController<Pay4LastOrderOkActivity> again = Robolectric.buildActivity(Pay4LastOrderOkActivity.class).setup();
		idleUntil(() -> text(again.get(), R.id.tv_order_ok_salon).length() > 0);
		// The resume that paid the first bill after the dialog closed must not pay this one with
		// no password given.
		backTo(again);
		// Nothing signals that a payment was not sent, so the test idles a fixed 1.5 seconds and
		// then checks the store.
		long end = System.currentTimeMillis() + 1500; // time for a payment the page might send
		idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals("paid", bill.getString("status"));
		assertEquals("unpaid", next.getString("status"));
		// 500 − 475 = 25 was taken once, for the first bill only.
		assertEquals(475, u.getDouble("money"), 0.001);
	}

	@Test
	public void unionPayUnreachableGoesBack() throws Exception {
		JSONObject u = payer(0, "");
		JSONObject order = server.store().newOrder(u, server.store().items.get("101"), null, 1);
		// The current address is saved so it can be put back after the test.
		String payserver = System.getProperty("choumei.payserver");
		// Loopback port 1 makes the pay request fail to connect.
		System.setProperty("choumei.payserver", "http://127.0.0.1:1/");
		try {
			Intent i = new Intent().putExtra("ordersn", order.getString("ordersn"));
			// The UnionPay page must close itself when the trade number cannot be fetched.
			assertClosed(Robolectric.buildActivity(UPPayActivity.class, i).setup());
			assertEquals(str(R.string.connection_error), latestToast());
		} finally {
			System.setProperty("choumei.payserver", payserver);
		}
		// The failed request left the order unpaid.
		assertEquals("unpaid", order.getString("status"));
	}
}
