/*
 * Exercises how the app reacts to push messages, to losing the connection, to the WeChat refresh
 * broadcast and to its share menu, all under Robolectric against the server held by the base
 * class. The push tests go through push(), which fakes the top running task, sends the push SDK's
 * receive broadcast and hands back the intent inside the new notification. The tests then open
 * NotificationActivity with that intent and follow each started activity by hand. The share tests
 * tap a page's share button, let shareVia pick a row of the dialog, and read the last share back
 * from the social service. LocalBusiness counters are static, so tests read them before a push and
 * assert a rise of exactly one rather than an absolute value.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.receiver.NetWorkReceiver;
import com.app.choumei.hairstyle.util.PushPreference;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.NotificationActivity;
import com.app.choumei.hairstyle.view.SplashActivity;
import com.app.choumei.hairstyle.view.discover.changehair.AdjustPhotoShapeActivity;
import com.app.choumei.hairstyle.view.discover.changehair.HairTryFinalActivity;
import com.app.choumei.hairstyle.view.discover.changehair.OneKeyChangeConfirmedActivity;
import com.app.choumei.hairstyle.view.discover.zone.MyMessagesActivity;
import com.app.choumei.hairstyle.view.discover.zone.PostInfoActivity;
import com.app.choumei.hairstyle.view.salon.SalonHomeActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Push, network notice and WeChat registration, share. */
@RunWith(RobolectricTestRunner.class)
public class PushShareTest extends AppTestBase {

	/**
	 * Set again before every test in setUp, so system services and their shadows come from the
	 * current run and not from an earlier test.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** The app's start registers with the push service; its "register" answer sets the logged-in user as alias. */
	@Test
	public void registrationResultSetsUserAlias() {
		JSONObject u = newUser();
		login(u.optString("mobilephone"), "123456");
		// onCreate is called again after the login so that the application's start runs with a
		// user already logged in, and the alias it registers can be that user's id.
		app.onCreate();
		idle();
		// Only membership is asserted, so other aliases present in the push client do not fail the
		// test.
		assertTrue(MiPushClient.getAllAlias(app).contains(u.optString("user_id")));
	}

	/** A post pushed (mtype 2) while the app runs: counted, kept, notified; opening it shows the post. */
	@Test
	public void pushedPostWhileRunningOpensThePost() throws Exception {
		// Any topic in the server's store will do; it only has to exist so that the post page has
		// content to load and show.
		String postId = server.store().topics.keySet().iterator().next();
		String content = server.store().topics.get(postId).optString("content");
		open(MainActivity.class, new Intent());
		// Both counters are static and keep values from earlier tests, so they are captured just
		// before the push and the asserts check a rise of one; index 3 is the slot an mtype 2 push
		// is expected to raise.
		int all = LocalBusiness.CurrentUserAllMsgNum, notices = LocalBusiness.CurrentUserMsgNumArray[3];
		// Naming MainActivity as the top task makes push() build a component under the app's own
		// package, so the app counts as loaded.
		Intent opened = push("{\"mtype\":2,\"appid\":\"" + postId + "\"}", MainActivity.class.getName());
		assertEquals(all + 1, LocalBusiness.CurrentUserAllMsgNum);
		assertEquals(notices + 1, LocalBusiness.CurrentUserMsgNumArray[3]);
		assertTrue(PushPreference.isAppLoad(app));

		Activity note = open(NotificationActivity.class, opened);
		// NotificationActivity shows nothing itself and starts the post page; the intent is taken
		// from its shadow and opened by hand, since Robolectric does not launch started
		// activities.
		Intent post = shadowOf(note).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		// push() asserted that the preferences held the JSON, so an empty value here shows that
		// opening the notification consumed it.
		assertEquals("", PushPreference.getPushContent(app));
		PostInfoActivity page = open(PostInfoActivity.class, post);
		// The post's content only arrives with the server's reply, so the wait looks for any
		// TextView in the page's view tree that contains it.
		idleUntil(() -> hasText(page.getWindow().getDecorView(), content));
		assertTrue(hasText(page.getWindow().getDecorView(), content));
	}

	/** A message pushed (mtype 3) while the app is not running: opening it starts the app through SplashActivity, then my messages. */
	@Test
	public void pushedMessageWhileNotRunningStartsAppThenMyMessages() throws Exception {
		// Marks the first run as done, so SplashActivity later goes to MainActivity and not to the
		// guide, as StartTest shows for a first start.
		UserPreference.setStartState(app, true);
		int comments = LocalBusiness.CurrentUserMsgNumArray[0];
		// A launcher class as the top task makes push() use the com.android.launcher package, so
		// the app counts as not running.
		Intent opened = push("{\"mtype\":3,\"appid\":\"1\"}", "com.android.launcher.Launcher");
		// An mtype 3 push raises slot 0 of the static counters, which was read just before
		// delivery.
		assertEquals(comments + 1, LocalBusiness.CurrentUserMsgNumArray[0]);
		assertTrue(!PushPreference.isAppLoad(app));
		JSONObject u = newUser();
		// The login happens after delivery but before the notification is opened, so the chain
		// through SplashActivity and MainActivity runs for a logged-in user.
		login(u.optString("mobilephone"), "123456");

		Activity note = open(NotificationActivity.class, opened);
		Intent splash = shadowOf(note).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		Activity s = open(SplashActivity.class, splash);
		Intent main = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Splash, Main and then MyMessages are each taken from the previous page's shadow and
		// opened by hand; MainActivity is the page that starts the messages page.
		MainActivity m = open(MainActivity.class, main);
		Intent messages = shadowOf(m).getNextStartedActivity();
		assertEquals(MyMessagesActivity.class.getName(), messages.getComponent().getClassName());
		// Once MainActivity has started the messages page, the kept push content has been emptied.
		assertEquals("", PushPreference.getPushContent(app));
		assertTrue(!open(MyMessagesActivity.class, messages).isFinishing());
	}

	/** Losing the connection shows the code's notice on the page that listens for it. */
	@Test
	public void losingConnectionShowsNotice() {
		// Both static bitmaps are set before the page opens, because the page finds them already
		// in place when it opens.
		AdjustPhotoShapeActivity.bim1 = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		AdjustPhotoShapeActivity.bim2 = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		HairTryFinalActivity page = open(HairTryFinalActivity.class, new Intent());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One disconnected Wi-Fi info is set as the active network and also for both the Wi-Fi and
		// the mobile type, so any lookup the receiver makes finds no connection.
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
		// The page registered its receiver; a device hands it the page as context (Robolectric would pass its ContextImpl).
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Only NetWorkReceiver instances whose filter has the connectivity action get the
			// call; the page is passed as context so that the notice can appear in its window.
			if (w.broadcastReceiver instanceof NetWorkReceiver && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
				w.broadcastReceiver.onReceive(page, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
		idle();
		// The notice is matched against the app's internetfail string anywhere in the page's view
		// tree.
		assertTrue(hasText(page.getWindow().getDecorView(), app.getString(R.string.internetfail)));
	}

	/** WeChat's refresh broadcast makes AppRegister register the app with WeChat. */
	@Test
	public void wechatRefreshRegistersTheApp() {
		// The count of registered apps is read before the broadcast, so the assert holds whatever
		// earlier registrations left in the list.
		int before = WXAPIFactory.registeredApps().size();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		assertEquals(before + 1, WXAPIFactory.registeredApps().size());
	}

	/** Sharing a salon (Sina) and a post (WeChat) hands title, text, link and picture over and reports success. */
	@Test
	public void sharingSalonAndPostReportsSuccess() {
		// The app shares through this same service, so the last platform and content recorded on
		// it reflect the taps below.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		open(MainActivity.class, new Intent());
		SalonHomeActivity salon = open(SalonHomeActivity.class, new Intent().putExtra("salonId", "1"));
		// The share button is tapped only once the title has text, so the salon's data has arrived
		// from the server before the menu opens.
		idleUntil(() -> salon.findViewById(R.id.tv_title) != null && ((TextView) salon.findViewById(R.id.tv_title)).length() > 0);
		salon.findViewById(R.id.btn_title_right).performClick();
		shareVia(R.id.share_sina_blogRl);
		assertEquals(SHARE_MEDIA.SINA, share.getLastSharedPlatform());
		// The link is UrlConst's salon share prefix followed by the salonId extra, e.g. prefix
		// plus "1" for the salon opened here.
		assertEquals(UrlConst.getSalonShare() + "1", share.getLastSharedContent().getTargetUrl());
		// The picture comes from the server, so its URL begins with the server's base URL.
		assertTrue(share.getLastSharedContent().getShareImage().getUrl().startsWith(server.baseUrl()));
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		String postId = server.store().topics.keySet().iterator().next();
		PostInfoActivity post = open(PostInfoActivity.class, new Intent().putExtra("postId", postId));
		idleUntil(() -> post.findViewById(R.id.post_info_share_btn) != null);
		// The earlier success toast is cleared so that the assert below can only see a toast from
		// the WeChat share.
		ShadowToast.reset();
		post.findViewById(R.id.post_info_share_btn).performClick();
		shareVia(R.id.share_wxchatRl);
		assertEquals(SHARE_MEDIA.WEIXIN, share.getLastSharedPlatform());
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	/** The one-key result is uploaded for sharing, and "save to album" of its share menu stores the picture. */
	@Test
	public void saveToAlbumStoresThePicture() throws Exception {
		// A real 60x80 JPEG, written at quality 90 into the cache directory, gives the page an
		// actual file behind its Path extra.
		File pic = new File(app.getCacheDir(), "onekey.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		OneKeyChangeConfirmedActivity page = open(OneKeyChangeConfirmedActivity.class, new Intent().putExtra("Path", pic.getPath()));
		// shareImageUrl stays empty until the page's upload returns; after that the file must
		// exist under the server's uploads in choumeitry.
		idleUntil(() -> shareImageUrl(page).length() > 0);
		assertTrue(new File(server.store().uploads, "choumeitry/" + shareImageUrl(page)).isFile());
		page.findViewById(R.id.onekey_change_shareIv).performClick();
		shareVia(R.id.share_albumRl);
		// Saving to the album is seen as exactly one insert on the shadowed content resolver.
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	// ------------------------------------------------------------------ helpers

	/** Delivers a push through the stand-in's broadcast with the given task on top; returns the notification's intent. */
	private Intent push(String content, String topActivity) {
		// A single fake running task is built whose top activity is the given class, e.g.
		// "com.android.launcher.Launcher" becomes
		// com.android.launcher/com.android.launcher.Launcher, while a com.app. name is put under
		// the app's package.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = ComponentName.unflattenFromString(
				topActivity.startsWith("com.app.") ? app.getPackageName() + "/" + topActivity : "com.android.launcher/" + topActivity);
		shadowOf(am).setTasks(Collections.singletonList(task));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications that were already posted are counted, so exactly one more is expected
		// after the broadcast.
		int shown = shadowOf(nm).getAllNotifications().size();
		// The broadcast uses the push SDK's receive action and is limited to the app's package, so
		// only the app's own receiver takes it; the title and the description are fixed.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_CONTENT, content).putExtra(PushMessageReceiver.EXTRA_TITLE, "臭美")
				.putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "新消息"));
		idle();
		// The receiver must have kept the raw JSON in the push preferences; the tests later check
		// that opening the notification empties it.
		assertEquals(content, PushPreference.getPushContent(app));
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(shown + 1, all.size());
		// The newest notification is the last one in the list.
		Notification n = all.get(all.size() - 1);
		assertNotNull(n.contentIntent);
		// The PendingIntent is unwrapped through its shadow; it must target NotificationActivity
		// with notify=true, and this intent is what the tests open.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("notify", false));
		return intent;
	}

	/** Taps a row of the open share menu and lets the share stand-in answer. */
	private static void shareVia(int row) {
		// Idling first lets the dialog opened by the share button come up; the toasts are then
		// reset so that only the share's own result can be read afterwards.
		idle();
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		ShadowToast.reset();
		// The row is looked up in the dialog's window and not in the page, because the menu lives
		// in the dialog.
		menu.getWindow().findViewById(row).performClick();
		idle();
	}

	/**
	 * Reads the page's private shareImageUrl field by reflection; null becomes "" so that callers
	 * can test its length, and any reflection failure fails the test as an AssertionError.
	 */
	private static String shareImageUrl(OneKeyChangeConfirmedActivity page) {
		try {
			Field f = OneKeyChangeConfirmedActivity.class.getDeclaredField("shareImageUrl");
			f.setAccessible(true);
			Object v = f.get(page);
			return v == null ? "" : (String) v;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first search that returns true as soon as any TextView's text contains the string and
	 * false when none does; views that are neither TextView nor ViewGroup are passed over.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
