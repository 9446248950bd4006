/*
 * Robolectric tests that drive the home and salon tabs, salon search, the salon home, item detail
 * and salon detail pages, and their error paths, against the test server reached through `server`.
 * Location is fed in through the `choumei.city`, `choumei.lat` and `choumei.lng` system properties
 * before `MainActivity` is built, and the `@After` method clears them together with
 * `LocalBusiness`'s static state. Each test acts on a view and then waits with `idleUntil` for a
 * condition on the data, since the pages load asynchronously. Private helpers read list rows as
 * `JSONObject`s past any header views, follow the intent a page started into the next page, and
 * reach private fields through reflection.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.DataManage;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.discover.DiscoverActivity;
import com.app.choumei.hairstyle.view.home.ActivityDetailActivity;
import com.app.choumei.hairstyle.view.home.HomeActivity;
import com.app.choumei.hairstyle.view.home.WebViewActivity;
import com.app.choumei.hairstyle.view.salon.AllEvaluation;
import com.app.choumei.hairstyle.view.salon.ItemDetailActivity;
import com.app.choumei.hairstyle.view.salon.MapActivity;
import com.app.choumei.hairstyle.view.salon.PhotoTextDetailActivity;
import com.app.choumei.hairstyle.view.salon.SalonActivity;
import com.app.choumei.hairstyle.view.salon.SalonDetailActivity;
import com.app.choumei.hairstyle.view.salon.SalonHomeActivity;
import com.app.choumei.hairstyle.view.salon.SalonPhotoListActivity;
import com.app.choumei.hairstyle.view.salon.SalonSubListActivity;
import com.app.choumei.hairstyle.view.salon.SaveActivity;
import com.app.choumei.hairstyle.view.salon.SubmitOrderActivity;
import com.app.choumei.hairstyle.view.salon.search.SalonSearchActivity;
import com.app.choumei.hairstyle.view.salon.search.SalonSearchResultActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Home and salons, and location, from the main tabs on. */
@RunWith(RobolectricTestRunner.class)
public class HomeSalonTest extends AppTestBase {

	/**
	 * Runs after every test. It clears the location properties as well as the static city and
	 * singleton coordinates in `LocalBusiness`, so a place set by one test is not still in effect
	 * when a later test builds `MainActivity`.
	 */
	@After
	public void resetLocation() {
		System.clearProperty("choumei.city");
		System.clearProperty("choumei.lat");
		System.clearProperty("choumei.lng");
		LocalBusiness.city = null;
		LocalBusiness.getInstance().latitude = 0;
		LocalBusiness.getInstance().longitude = 0;
	}

	// ------------------------------------------------------------------ helpers

	private static MainActivity main() {
		// `setup()` takes the activity through create, start and resume. The following `idle()`
		// lets the work each tab starts on launch run before a test looks at the tabs.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	private static Activity tab(MainActivity main, String module) {
		// The tabs are child activities of the `LocalActivityManager`, looked up by id. The tests
		// use `Module1` for home, `Module2` for salons and `Module4` for discover.
		return main.getLocalActivityManager().getActivity(module);
	}

	/** The data rows of a list (its adapter without headers and footers). */
	private static int rows(ListView l) {
		// A null adapter counts as 0 rows, so `idleUntil` conditions can poll a list before its
		// data arrives. For example, 1 header, 20 items and 1 footer give an adapter count of 22
		// and a result of 20.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static JSONObject row(ListView l, int i) {
		// Index i is shifted by the header count, so `row(l, 0)` is the first data row. The cast
		// assumes the adapter's items are `JSONObject`s.
		return (JSONObject) l.getAdapter().getItem(l.getHeaderViewsCount() + i);
	}

	private static void tapRow(AdapterView<?> l, int position) {
		// The position is an adapter position, which counts header views, unlike the index `row()`
		// takes. The view is null and the id is 0.
		l.performItemClick(null, position, 0);
		idle();
	}

	/** Taps the list's "more" footer. */
	private static void more(RefreshListView l) throws Exception {
		// `footContent` is a private field of `RefreshListView`. If it is renamed,
		// `getDeclaredField` throws `NoSuchFieldException` and every test that pages fails.
		Field f = RefreshListView.class.getDeclaredField("footContent");
		f.setAccessible(true);
		View foot = (View) f.get(l);
		// This fails the test when the list offers no further page. It does not idle afterwards,
		// so callers wait with `idleUntil` for the new rows.
		assertEquals("more offered", View.VISIBLE, foot.getVisibility());
		foot.performClick();
	}

	/** The page the app started last, brought up. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> page) {
		// `getNextStartedActivity` takes the intent off the shadow's queue, so successive calls
		// see successive starts. It gives null when nothing more was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("a page was started", i);
		assertEquals(page.getName(), i.getComponent().getClassName());
		// The page is built from the very intent that was started, so its extras reach the page as
		// the app set them.
		T p = open(page, i);
		idle();
		return p;
	}

	private static <T extends View> T v(Activity a, int id) {
		// This is an unchecked cast whose type comes from the caller's variable. A wrong view type
		// surfaces as a `ClassCastException` at the assignment.
		return (T) a.findViewById(id);
	}

	/** The rows go from the best rated down. */
	private static boolean byStars(ListView list) {
		// Each adjacent pair is compared, so an empty or one-row list counts as ordered. With
		// stars 4.8, 4.5, 4.5 the result is true; with 4.5 then 4.8 it is false. A missing `stars`
		// gives NaN from `optDouble`, and a comparison with NaN is false, so such a row never
		// fails the check.
		for (int i = 1; i < rows(list); i++) {
			if (row(list, i - 1).optDouble("stars") < row(list, i).optDouble("stars")) {
				return false;
			}
		}
		return true;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view under root showing exactly this text. */
	private static View find(View root, String s) {
		// The search is depth-first, visiting a view before its children and children in index
		// order, and the first exact match wins. It returns null when nothing matches. Callers
		// click the result directly, so absent text ends the test with a `NullPointerException`.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View f = find(((ViewGroup) root).getChildAt(i), s);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> salons() throws Exception {
		// This reads the private `salons` map of the server's store, keyed by salon id strings
		// such as "1" and "9". Reflection hands back the store's own map, so a change to one of
		// its `JSONObject`s alters what the server serves until it is put back.
		Field f = server.store().getClass().getDeclaredField("salons");
		f.setAccessible(true);
		return (Map<String, JSONObject>) f.get(server.store());
	}

	// ------------------------------------------------------------------ location

	@Test
	public void locationFillsLocalBusinessAndOutsideHomeCityTheGpsDialogOffersDiscover() {
		// The properties must be set before `main()`, because location is read while the main
		// activity starts up.
		System.setProperty("choumei.city", "北京市");
		System.setProperty("choumei.lat", "39.915");
		System.setProperty("choumei.lng", "116.404");
		MainActivity main = main();
		assertEquals("北京市", LocalBusiness.city);
		assertEquals(39.915, LocalBusiness.getInstance().latitude, 1e-9);
		// The latest dialog is the GPS dialog shown for a city other than the default. Its confirm
		// button switches the main activity to the discover tab.
		AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(gps.isShowing());
		gps.getWindow().findViewById(R.id.confirm).performClick();
		idle();
		assertEquals(DiscoverActivity.class, tab(main, "Module4").getClass());
	}

	// ------------------------------------------------------------------ home

	@Test
	public void homeShowsBannersActivitiesNearestSalonsAndFiltersByRegionAndPages() throws Exception {
		// With no location properties set, the home tab shows 深圳市 and its first page of salons.
		MainActivity main = main();
		HomeActivity home = (HomeActivity) tab(main, "Module1");
		RefreshListView list = v(home, R.id.list_home);
		idleUntil(() -> rows(list) > 0);
		assertEquals("深圳市", text(home, R.id.tv_home_title_city));
		assertEquals(2, ((AdapterView<?>) v(home, R.id.ig_home_ad)).getCount());
		assertEquals(2, ((AdapterView<?>) v(home, R.id.grid_home_activity)).getCount());
		// The first page holds 20 rows. After paging once, the row count equals the store's salon
		// count, so the second page brings all the remaining salons.
		assertEquals(20, rows(list));
		// no fix yet when the home asks: the best rated first
		assertTrue(byStars(list));
		more(list);
		idleUntil(() -> rows(list) > 20);
		assertEquals(salons().size(), rows(list));

		// Tapping the city header opens the region grid. Tapping position 2, 南山区, reloads the
		// list. Waiting for fewer than 20 rows is the sign that the filtered result has replaced
		// the full one.
		home.findViewById(R.id.layout_home_title_city).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_home_region).getVisibility());
		AdapterView<?> regions = v(home, R.id.grid_home_city);
		assertEquals("南山区", ((JSONObject) regions.getAdapter().getItem(2)).optString("tname"));
		tapRow(regions, 2);
		idleUntil(() -> rows(list) < 20);
		assertEquals("南山区", text(home, R.id.tv_home_title_area));
		for (int i = 0; i < rows(list); i++) {
			assertEquals("南山区", row(list, i).optString("areaname"));
		}

		tapRow(list, 3);
		Activity salonHome = next(home, SalonHomeActivity.class);
		idleUntil(() -> text(salonHome, R.id.tv_title).length() > 0);
		assertEquals(row(list, 0).optString("salonname"), text(salonHome, R.id.tv_title));
	}

	/**
	 * The server is paused so that the load-more request fails and shows a toast. It is resumed in
	 * `finally`, so it is not left paused for other tests even if the wait fails. The second
	 * `more()` asserts that the footer is visible again, that is, the failed page is offered
	 * again.
	 */
	@Test
	public void aLoadMoreThatFailedIsOfferedAgainAndBringsTheRowsOfThatPage() throws Exception {
		MainActivity main = main();
		HomeActivity home = (HomeActivity) tab(main, "Module1");
		RefreshListView list = v(home, R.id.list_home);
		idleUntil(() -> rows(list) > 0);
		int toasts = ShadowToast.shownToastCount();
		server.pause();
		try {
			more(list);
			idleUntil(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			server.resume();
		}
		more(list);
		idleUntil(() -> rows(list) > 20);
		assertEquals(salons().size(), rows(list));
	}

	// ------------------------------------------------------------------ banner / activity

	@Test
	public void bannerOfTypeTwoOpensActivityDetailOthersTheWebPageWithTheUser() {
		// The first banner has type two and opens the activity detail page. That page reads its
		// logo from the `activityDetail` page data, not from intent extras.
		MainActivity main = main();
		HomeActivity home = (HomeActivity) tab(main, "Module1");
		AdapterView<?> ads = v(home, R.id.ig_home_ad);
		idleUntil(() -> ads.getCount() > 0);
		tapRow(ads, 0);
		ActivityDetailActivity detail = next(home, ActivityDetailActivity.class);
		assertEquals("新用户首单立减", text(detail, R.id.tv_title));
		assertTrue(shadowOf((WebView) v(detail, R.id.web_activity)).getLastLoadedUrl().endsWith("web/banner/1"));
		assertTrue(DataManage.LookupPageData(PageDataKey.activityDetail).getString("logo").endsWith(".png"));

		tapRow(ads, 1);
		// The intent for the second banner is taken but not opened yet, because the user must log
		// in first for the user id to be available.
		Intent toWeb = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), toWeb.getComponent().getClassName());
		JSONObject u = newUser();
		login(u.optString("mobilephone"), "123456");
		// the user id goes on the link once, however often the page comes back
		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, toWeb).setup();
		web.pause().resume();
		String url = shadowOf((WebView) web.get().findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("web/banner/2?userId=" + u.optString("user_id")));
	}

	// ------------------------------------------------------------------ salon list tab

	@Test
	public void salonTabPagesFiltersByRegionSortsByRatingAndShowsTheCurrentPlace() throws Exception {
		// Clicking the salon tab button brings up the `Module2` activity, which pages 20 rows at a
		// time like the home list. Its `dist` values end in "m".
		MainActivity main = main();
		main.findViewById(R.id.layout_tab_salon).performClick();
		idle();
		SalonActivity salon = (SalonActivity) tab(main, "Module2");
		RefreshListView list = v(salon, R.id.list_salon);
		idleUntil(() -> rows(list) > 0);
		assertTrue(text(salon, R.id.tv_salon_current).contains("南山区"));
		assertTrue(row(list, 0).optString("dist").endsWith("m"));
		assertEquals(20, rows(list));
		more(list);
		idleUntil(() -> rows(list) > 20);
		assertEquals(salons().size(), rows(list));

		salon.findViewById(R.id.layout_salon_region).performClick();
		ListView regions = v(salon, R.id.list_salon_region);
		// The region list is waited on until it has more than one entry. The entry at position 1
		// is 福田区, and tapping it reloads the list with rows from that area.
		idleUntil(() -> regions.getAdapter() != null && regions.getAdapter().getCount() > 1);
		assertEquals("福田区", ((JSONObject) regions.getAdapter().getItem(1)).optString("tname"));
		tapRow(regions, 1);
		idleUntil(() -> rows(list) > 0 && "福田区".equals(row(list, 0).optString("areaname")));
		// The 福田区 row count is kept so that, after the sort changes to 评价最高 (position 2), the wait
		// can check that the region filter still applies and the rows are ordered by rating.
		int futian = rows(list);

		salon.findViewById(R.id.layout_salon_distance).performClick();
		ListView sorts = v(salon, R.id.list_salon_distance);
		tapRow(sorts, 2);
		assertEquals("评价最高", text(salon, R.id.tv_salon_distance));
		idleUntil(() -> rows(list) == futian && byStars(list));
		assertTrue(byStars(list));
		tapRow(list, 1);
		next(salon, SalonHomeActivity.class);
	}

	// ------------------------------------------------------------------ search

	@Test
	public void searchFindsSalonsByKeywordAndAnEmptyKeyOnlyGoesBack() {
		// A key of only spaces makes the title button read "cancel", and clicking it finishes the
		// search page without starting a result page.
		SalonSearchActivity search = open(SalonSearchActivity.class, new Intent());
		TextView go = v(search, R.id.btn_title_right);
		((EditText) v(search, R.id.et_title_search)).setText("  ");
		assertEquals(search.getString(R.string.cancel), go.getText().toString());
		go.performClick();
		assertTrue(search.isFinishing());

		// A fresh search page is opened because the first one has finished.
		search = open(SalonSearchActivity.class, new Intent());
		((EditText) v(search, R.id.et_title_search)).setText("丝域");
		search.findViewById(R.id.btn_title_right).performClick();
		SalonSearchResultActivity result = next(search, SalonSearchResultActivity.class);
		RefreshListView list = v(result, R.id.list_salon);
		idleUntil(() -> rows(list) > 0);
		// Every result's `salonname` must contain the keyword, and at least two salons must match.
		assertTrue(rows(list) >= 2);
		for (int i = 0; i < rows(list); i++) {
			assertTrue(row(list, i).optString("salonname").contains("丝域"));
		}
	}

	// ------------------------------------------------------------------ salon home

	@Test
	public void salonHomeListsItemsByTypeCollectsTheSalonAndOpensItsSafetyPage() {
		// A logged-in user is needed for collecting. Success is read from the server store's
		// `collect:salon:1` set containing the user id.
		JSONObject u = newUser();
		login(u.optString("mobilephone"), "123456");
		SalonHomeActivity home = open(SalonHomeActivity.class, new Intent().putExtra("salonId", "1"));
		RefreshListView items = v(home, R.id.list_salon_item);
		idleUntil(() -> rows(items) > 0);
		// The count of all items is kept. Picking the type at position 2 must shrink the list,
		// with 日式数码烫 as its first row.
		int all = rows(items);
		assertTrue(all >= 2);
		home.findViewById(R.id.layout_salon_all_type).performClick();
		ListView types = v(home, R.id.list_salon_type);
		idleUntil(() -> types.getCount() > 2);
		tapRow(types, 2); // 烫发
		idleUntil(() -> rows(items) < all);
		assertEquals("日式数码烫", row(items, 0).optString("itemname"));

		home.findViewById(R.id.layout_salon_collection).performClick();
		idleUntil(() -> server.store().set("collect:salon:1").contains(u.optString("user_id")));
		assertTrue(server.store().set("collect:salon:1").contains(u.optString("user_id")));

		home.findViewById(R.id.layout_salon_save).performClick();
		SaveActivity save = next(home, SaveActivity.class);
		assertTrue(shadowOf((WebView) v(save, R.id.wv_choumei_soft_deal)).getLastLoadedUrl().endsWith("web/safe/1"));
	}

	@Test
	public void salonHomeDrawsARatingGivenWithManyDecimals() throws Exception {
		// The salon's `JSONObject` in the store is edited in place to a rating with many decimals,
		// and its `stars` value is restored in `finally` so that other tests see the store
		// unchanged. The assertion expects the fifth star to be drawn half.
		JSONObject salon = salons().get("9");
		String stars = salon.getString("stars");
		salon.put("stars", "4.3333333333333"); // the mean of 4, 4 and 5
		try {
			SalonHomeActivity home = open(SalonHomeActivity.class, new Intent().putExtra("salonId", "9"));
			idleUntil(() -> "型格造型".equals(text(home, R.id.tv_title)));
			assertEquals(R.drawable.tongyong_halfstar, shadowOf(home.findViewById(R.id.iv_salon_home_star5).getBackground()).getCreatedFromResId());
		} finally {
			salon.put("stars", stars);
		}
	}

	// ------------------------------------------------------------------ item detail

	@Test
	public void itemDetailPricesTheChosenStyleTimesQuantityCollectsAndBuysIt() {
		// Collecting is checked on the server as for salons, through `collect:item:101`. Picking
		// 长发 and 总监 and then pressing add takes the quantity to 2, which the doubled price shows.
		JSONObject u = newUser();
		login(u.optString("mobilephone"), "123456");
		ItemDetailActivity item = open(ItemDetailActivity.class, new Intent().putExtra("itemid", "101"));
		idleUntil(() -> text(item, R.id.tv_item_detail_name).length() > 0);
		assertEquals("精致洗剪吹", text(item, R.id.tv_item_detail_name));
		item.findViewById(R.id.iv_item_detail_collection).performClick();
		idleUntil(() -> server.store().set("collect:item:101").contains(u.optString("user_id")));
		assertTrue(server.store().set("collect:item:101").contains(u.optString("user_id")));
		item.findViewById(R.id.layout_item_detail_choose_style).performClick();
		idle();
		View panel = v(item, R.id.layout_item_detail_style);
		find(panel, "长发").performClick();
		find(panel, "总监").performClick();
		item.findViewById(R.id.btn_number_add).performClick();
		assertEquals(item.getString(R.string.money) + "256.00", text(item, R.id.tv_item_style_price)); // (58 + 40 + 30) * 2
		item.findViewById(R.id.btn_item_style_ok).performClick();
		// The order page gets the quantity and item id through the `submitOrder` page data, not
		// through intent extras.
		next(item, SubmitOrderActivity.class);
		assertEquals(2, DataManage.LookupPageData(PageDataKey.submitOrder).getInt("num"));
		assertEquals("101", DataManage.LookupPageData(PageDataKey.submitOrder).getString("itemid"));
	}

	@Test
	public void itemDetailKeepsEveryStyleThatGoesWithTheChosenOne() {
		// Choosing 发型师 after 总监 must not drop 长发, which is compatible with both, so the price
		// stays the sum of the hair length and one designer option.
		ItemDetailActivity item = open(ItemDetailActivity.class, new Intent().putExtra("itemid", "101"));
		idleUntil(() -> text(item, R.id.tv_item_detail_name).length() > 0);
		item.findViewById(R.id.layout_item_detail_choose_style).performClick();
		idle();
		View panel = v(item, R.id.layout_item_detail_style);
		find(panel, "长发").performClick();
		find(panel, "总监").performClick();
		find(panel, "发型师").performClick(); // long hair goes with both designers
		assertEquals(item.getString(R.string.money) + "98.00", text(item, R.id.tv_item_style_price)); // 58 + 40
	}

	@Test
	public void itemDetailCallsNavigatesAndOpensItsTextPageAndAllEvaluations() {
		ItemDetailActivity item = open(ItemDetailActivity.class, new Intent().putExtra("itemid", "101"));
		idleUntil(() -> text(item, R.id.tv_item_detail_salon_addr).length() > 0);
		item.findViewById(R.id.layout_item_detail_call).performClick();
		// The shadow's queue gives back the started intents in order: first the dial intent, then
		// the navigation intent, whose data carries the salon address.
		assertEquals("tel:0755-83000001", shadowOf(item).getNextStartedActivity().getData().toString());
		item.findViewById(R.id.layout_item_detail_salon).performClick();
		assertTrue(shadowOf(item).getNextStartedActivity().getData().toString().contains("address=深圳市福田区福华三路88号"));

		item.findViewById(R.id.layout_item_detail_to_web).performClick();
		PhotoTextDetailActivity web = next(item, PhotoTextDetailActivity.class);
		assertTrue(shadowOf((WebView) v(web, R.id.web_photo_text_detail)).getLastLoadedUrl().endsWith("web/item/101"));

		// The link to all comments may appear only after the item's data has loaded. The
		// evaluation page's title must end with the number of evaluations the store holds for item
		// 101.
		idleUntil(() -> item.findViewById(R.id.tv_to_all_comment) != null);
		item.findViewById(R.id.tv_to_all_comment).performClick();
		AllEvaluation all = next(item, AllEvaluation.class);
		idleUntil(() -> text(all, R.id.tv_title).contains("("));
		assertTrue(text(all, R.id.tv_title).endsWith("(" + server.store().evaluations.stream()
				.filter(e -> "101".equals(e.optString("itemid"))).count() + ")"));
	}

	// ------------------------------------------------------------------ salon detail

	@Test
	public void salonDetailLeadsToMapPhotoWallAndChainStores() {
		// Salon 1 has chain stores, so its sub-store row is visible. The later clicks on `detail`
		// each start a new page, and each `next()` takes only its own intent.
		SalonHomeActivity home = open(SalonHomeActivity.class, new Intent().putExtra("salonId", "1"));
		home.findViewById(R.id.layout_salon_detail).performClick();
		SalonDetailActivity detail = next(home, SalonDetailActivity.class);
		idleUntil(() -> text(detail, R.id.tv_salon_name).length() > 0);
		assertEquals("丝域造型(福田店)", text(detail, R.id.tv_salon_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_salon_sub).getVisibility());

		detail.findViewById(R.id.layout_salon_sub).performClick();
		SalonSubListActivity subs = next(detail, SalonSubListActivity.class);
		ListView subList = v(subs, R.id.list_salon_price);
		idleUntil(() -> rows(subList) > 0);
		assertEquals("丝域造型(南山店)", row(subList, 0).optString("salonname"));

		detail.findViewById(R.id.layout_salon_photo_list).performClick();
		SalonPhotoListActivity photos = next(detail, SalonPhotoListActivity.class);
		AdapterView<?> grid = v(photos, R.id.grid_salon_photo);
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertEquals(2, grid.getAdapter().getCount());

		detail.findViewById(R.id.layout_salon_addr).performClick();
		MapActivity map = next(detail, MapActivity.class);
		// After idling, the first overlay is the salon's marker at latitude 22.541, and the map's
		// location data carries the user's latitude. Clicking the marker must show an info window.
		BaiduMap bmap = ((MapView) v(map, R.id.bmapView)).getMap();
		idle();
		assertEquals(22.541, ((Marker) bmap.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(22.540503, bmap.getLocationData().latitude, 1e-9);
		bmap.performMarkerClick((Marker) bmap.getOverlays().get(0));
		assertNotNull(bmap.getInfoWindow());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void unknownItemNoSearchHitLoggedOutCollectAndSalonEvaluationsAfterAnItemPage() {
		// An unknown item id brings up the error layout with its message instead of the item.
		ItemDetailActivity gone = open(ItemDetailActivity.class, new Intent().putExtra("itemid", "nope"));
		idleUntil(() -> gone.findViewById(R.id.layout_data_error).getVisibility() == View.VISIBLE);
		assertEquals("该项目不存在或已下架", text(gone, R.id.tv_data_error));

		// The search key is put straight into the `salonSearchResult` page data, so the result
		// page can be opened with an empty intent.
		DataManage.LookupPageData(PageDataKey.salonSearchResult).put("searchKey", "没有这家店");
		SalonSearchResultActivity none = open(SalonSearchResultActivity.class, new Intent());
		idleUntil(() -> none.findViewById(R.id.layout_no_search).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_no_search).getVisibility());

		// No user is logged in here, so collecting salon 3 shows a dialog instead of writing to
		// the store.
		SalonHomeActivity home = open(SalonHomeActivity.class, new Intent().putExtra("salonId", "3"));
		home.findViewById(R.id.layout_salon_collection).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// an item page left its itemid for the evaluation page; the salon's row asks for the salon's
		DataManage.LookupPageData(PageDataKey.allEvaluation).put("itemid", "101");
		home.findViewById(R.id.layout_salon_detail).performClick();
		SalonDetailActivity detail = next(home, SalonDetailActivity.class);
		detail.findViewById(R.id.layout_salon_detail_comment).performClick();
		AllEvaluation all = next(detail, AllEvaluation.class);
		RefreshListView list = v(all, R.id.list_zone_topic);
		idleUntil(() -> rows(list) > 0);
		for (int i = 0; i < rows(list); i++) {
			// Every evaluation row must belong to salon 3, even though an item id was left in the
			// `allEvaluation` page data.
			assertEquals("3", row(list, i).optString("salonid"));
		}
	}
}
