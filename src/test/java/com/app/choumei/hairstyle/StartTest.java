/*
 * Drives the launch path and the main tab bar. The first test follows SplashActivity to the guide,
 * pages to the guide's last page, whose image records the start state and opens MainActivity, then
 * starts the splash again to show that it now goes straight to MainActivity and passes the notify
 * extra on. The second test taps every tab and uses assertShows to check that the
 * LocalActivityManager holds the page under its Module tag and that the tab body shows only that
 * page's window. Back then has to be pressed twice before MainActivity finishes.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.GuideActivity;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.SplashActivity;
import com.app.choumei.hairstyle.view.discover.DiscoverActivity;
import com.app.choumei.hairstyle.view.home.HomeActivity;
import com.app.choumei.hairstyle.view.my.UserActivity;
import com.app.choumei.hairstyle.view.salon.SalonActivity;
import com.app.choumei.hairstyle.view.shoppingcart.ShoppingcartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start and the main tabs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideAndItsLastPageOpensMainTabsThenLaterRunsGoStraightToMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The guide has four pages, so index 3 is its last page, the one whose image ends the
		// guide.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		idle();
		// The search starts from the pager after idle has let it settle on page 3.
		pager.findViewById(R.id.iv_guide).performClick();
		assertTrue(UserPreference.getStartState(guide));
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// The guide has just set the start state, so this second splash skips the guide; its
		// notify=true must be carried into MainActivity's intent.
		splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("notify", true)).setup().get();
		next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("notify", false));
	}

	@Test
	public void eachTabOpensItsPageAndBackTwiceQuits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertShows(main, "Module1", HomeActivity.class);
		// tabs and pages are paired by index, and home comes last so that the loop also shows
		// going back to the first tab.
		int[] tabs = { R.id.layout_tab_salon, R.id.layout_tab_shoppingcart, R.id.layout_tab_discover, R.id.layout_tab_user, R.id.layout_tab_home };
		Class<?>[] pages = { SalonActivity.class, ShoppingcartActivity.class, DiscoverActivity.class, UserActivity.class, HomeActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			// Tags follow the tab order: salon is Module2, shopping cart Module3, discover
			// Module4, user Module5, and home at i == 4 maps back to Module1.
			assertShows(main, "Module" + (i == 4 ? 1 : i + 2), pages[i]);
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back leaves MainActivity open; only the second press finishes it.
		main.dispatchKeyEvent(back);
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	/** As on a device, a tab page is found through its tag; the tab body shows that page's window. */
	private static void assertShows(MainActivity main, String tag, Class<?> page) {
		// The page is found by its tag in MainActivity's LocalActivityManager.
		Activity shown = main.getLocalActivityManager().getActivity(tag);
		assertEquals(page, shown.getClass());
		ViewGroup body = (ViewGroup) main.findViewById(R.id.containerBody);
		assertEquals(1, body.getChildCount());
		// assertSame requires the very decor view instance of the page, and the child count of 1
		// rules out a stale page left beside it.
		assertSame(shown.getWindow().getDecorView(), body.getChildAt(0));
	}
}
