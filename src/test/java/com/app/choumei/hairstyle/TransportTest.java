/*
 * Checks that requests made through the app's network helpers reach the test server and that the
 * replies land in the pages: an unread count feeding the Discover badge, another user's profile,
 * paged order lists, and a server that does not answer. Data is put straight into the server's
 * store under its lock, a user logs in, the page is opened, and conditions that depend on a reply
 * are awaited with idleUntil. The order-list helpers read the list adapter and private fields by
 * reflection to see how a later page is merged into the first one.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.view.home.HomeActivity;
import com.app.choumei.hairstyle.view.my.order.MyOrderActivity;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The app's request paths reach the stand-in server and hand its replies back to the pages. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest extends AppTestBase {

	/** messagenum (PortBusiness, GET) for the logged-in user drives the Discover tab badge. */
	@Test
	public void unreadCountFromStandInShowsDiscoverBadge() throws Exception {
		JSONObject u = newUser();
		// Writes to the store are made under its lock, as every seeding helper here does.
		synchronized (server.store()) {
			server.store().messages.add(new JSONObject().put("message_id", "t" + u.optString("user_id")).put("to", u.optString("user_id"))
					.put("kind", "comment").put("from", "10001").put("mtype", "2").put("appid", "1").put("childappid", "")
					.put("content", new JSONObject().put("content", "hi")).put("isread", 0).put("add_time", 1));
		}
		// The static counter may hold a value from an earlier test, so it is zeroed before the
		// count is fetched; the single comment message should bring it to exactly 1.
		LocalBusiness.CurrentUserMsgNumArray[0] = 0;
		login(u.optString("mobilephone"), "123456");
		MainActivity main = open(MainActivity.class, new Intent());
		idleUntil(() -> LocalBusiness.CurrentUserMsgNumArray[0] == 1);
		assertEquals(1, LocalBusiness.CurrentUserMsgNumArray[0]);
		// The total is only required to be at least 1, since it is not limited to this one
		// message.
		assertTrue(LocalBusiness.CurrentUserAllMsgNum >= 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab_discover_icon).getVisibility());
	}

	/** NetUtils.setDataLoad: another user's page asks Mcmuser/indexpage and shows the user it gets. */
	@Test
	public void netUtilsRequestComesBackToThePage() {
		OtherUserActivity page = open(OtherUserActivity.class,
				new Intent().putExtra(OtherUserActivity.ACTIVITY_DATA_TO_USER_ID, "10001"));
		TextView name = (TextView) page.findViewById(R.id.tv_user_name);
		idleUntil(() -> name.getText().length() > 0);
		// User 10001 is expected to come back from the server under this nickname.
		assertEquals("臭美小编", name.getText().toString());
	}

	/** ListRequestParams: page 2 of the paid orders is appended into page 1's list, which the adapter holds. */
	@Test
	public void laterPageIsMergedIntoTheFirst() throws Exception {
		// 25 paid orders give a full first page of 20 and a second page of 5.
		JSONObject u = userWithPaidOrders(25);
		RefreshListView list = paidOrders(u);
		JSONArray first = adapterData(list);
		assertEquals(20, first.length());
		clickMore(list);
		idleUntil(() -> rows(list) == 25);
		assertEquals(25, rows(list));
		// assertSame shows that the second page was appended into the very JSONArray the adapter
		// already held, not into a replacement.
		assertSame(first, adapterData(list));
	}

	/** A page past the end answers 没有更多数据: no message, and the page number goes back so a later "more" asks page 2 again. */
	@Test
	public void pagePastTheEndGivesNoMoreData() throws Exception {
		// Exactly 20 orders fill page 1, so asking for more gets the server's no-more-data answer.
		JSONObject u = userWithPaidOrders(20);
		RefreshListView list = paidOrders(u);
		ShadowToast.reset();
		clickMore(list);
		// The row count does not change here, so the wait is on the list's private loading flag
		// instead.
		idleUntil(() -> !loading(list));
		assertEquals(20, rows(list));
		assertNull(ShadowToast.getTextOfLatestToast());
		// With three more orders in the store, the next "more" has to bring in page 2 and take the
		// list from 20 rows to 23.
		addPaidOrders(u, 3);
		clickMore(list);
		idleUntil(() -> rows(list) == 23);
		assertEquals(23, rows(list));
	}

	/** A server that is down: the home page gets "无法连接服务器！" as code and text and shows its error view. */
	@Test
	public void stoppedServerGivesFailedConnectionText() throws Exception {
		// pause keeps the server from answering until resume; the finally resumes it so that the
		// tests after this one find a working server.
		server.pause();
		try {
			MainActivity main = open(MainActivity.class, new Intent());
			// Module1 is the home tab that MainActivity shows first.
			HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("Module1");
			View error = home.findViewById(R.id.layout_salon_net_error);
			idleUntil(() -> error.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, error.getVisibility());
			assertEquals("无法连接服务器！", ShadowToast.getTextOfLatestToast());
		} finally {
			server.resume();
		}
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject userWithPaidOrders(int n) throws Exception {
		JSONObject u = newUser();
		addPaidOrders(u, n);
		login(u.optString("mobilephone"), "123456");
		return u;
	}

	/**
	 * Each order's id comes from System.nanoTime and its ordersn is that id prefixed with S; the
	 * fixed fields mark it as a paid item order of the given user.
	 */
	private static void addPaidOrders(JSONObject u, int n) throws Exception {
		synchronized (server.store()) {
			for (int i = 0; i < n; i++) {
				String id = "T" + System.nanoTime();
				server.store().orders.put(id, new JSONObject().put("orderid", id).put("ordersn", "S" + id).put("kind", "item")
						.put("user_id", u.optString("user_id")).put("salonid", "1").put("itemid", "101").put("num", 1)
						.put("price", 88).put("price_dis", 58).put("priceall", 58).put("status", "paid").put("add_time", 1));
			}
		}
	}

	/** My orders, paid tab, with its first page loaded. */
	private static RefreshListView paidOrders(JSONObject u) throws Exception {
		MyOrderActivity page = open(MyOrderActivity.class, new Intent());
		page.findViewById(R.id.tv_has_pay).performClick();
		idle();
		// views is a private array indexed by tab, and HAS_PAY picks the paid tab's view.
		Field f = MyOrderActivity.class.getDeclaredField("views");
		f.setAccessible(true);
		View paid = ((View[]) f.get(page))[MyOrderActivity.HAS_PAY];
		RefreshListView list = (RefreshListView) paid.findViewById(R.id.list_zone_topic);
		// Returns only once the first page has rows.
		idleUntil(() -> rows(list) > 0);
		return list;
	}

	/**
	 * Counts data rows only: the adapter count minus header and footer views, or 0 before an
	 * adapter is set; e.g. 21 items with no header and one footer give 20.
	 */
	private static int rows(RefreshListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The list wraps the page's adapter in a HeaderViewListAdapter, so the wrapped adapter's
	 * private data array is read by reflection.
	 */
	private static JSONArray adapterData(RefreshListView list) throws Exception {
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Field f = a.getClass().getDeclaredField("data");
		f.setAccessible(true);
		return (JSONArray) f.get(a);
	}

	/** Taps the list's "查看更多" footer. */
	private static void clickMore(RefreshListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last item and its first child is the "more" view, which must
		// be visible when it is tapped.
		ViewGroup foot = (ViewGroup) a.getView(a.getCount() - 1, null, list);
		View more = foot.getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
	}

	/**
	 * Reads RefreshListView's private isLoading flag; any reflection failure fails the test.
	 */
	private static boolean loading(RefreshListView list) {
		try {
			Field f = RefreshListView.class.getDeclaredField("isLoading");
			f.setAccessible(true);
			return f.getBoolean(list);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
