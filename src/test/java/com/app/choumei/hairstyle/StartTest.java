package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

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

/** S1 start and S2 main tabs, from the launcher. */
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
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		idle();
		pager.findViewById(R.id.iv_guide).performClick();
		assertTrue(UserPreference.getStartState(guide));
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("notify", true)).setup().get();
		next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("notify", false));
	}

	@Test
	public void eachTabOpensItsPageAndBackTwiceQuits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(HomeActivity.class, main.getCurrentActivity().getClass());
		int[] tabs = { R.id.layout_tab_salon, R.id.layout_tab_shoppingcart, R.id.layout_tab_discover, R.id.layout_tab_user, R.id.layout_tab_home };
		Class<?>[] pages = { SalonActivity.class, ShoppingcartActivity.class, DiscoverActivity.class, UserActivity.class, HomeActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(pages[i], main.getCurrentActivity().getClass());
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
