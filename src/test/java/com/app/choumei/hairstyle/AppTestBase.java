package com.app.choumei.hairstyle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server once, in-process on a free port, and points the app at it; helpers that
 * drive the app's own pages.
 */
public abstract class AppTestBase {

	protected static StubServer server;
	private static long phones = System.currentTimeMillis() % 100000000L;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("choumei.server", server.baseUrl());
		System.setProperty("choumei.payserver", server.baseUrl());
	}

	/**
	 * Each test is a new process on the host's side: UserPreference would keep the previous test's
	 * preferences in its static field, as a device's process never does across a restart.
	 */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(UserPreference.class, "preference", null);
	}

	/** A phone number no test used before. */
	protected static synchronized String newPhone() {
		return "139" + String.format("%08d", ++phones % 100000000L);
	}

	/** A new user on the stand-in, with the password 123456. */
	protected static JSONObject newUser() {
		return server.store().newUser(newPhone(), "123456");
	}

	/** Logs in through LoginActivity as its user would: phone, password, the login button. */
	protected static void login(String phone, String password) {
		Activity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) page.findViewById(R.id.et_login_password)).setText(password);
		page.findViewById(R.id.btn_login).performClick();
		String userId = server.store().userByPhone(phone).optString("user_id");
		idleUntil(() -> userId.equals(LocalBusiness.getInstance().getUserId(RuntimeEnvironment.getApplication())));
		assertTrue("logged in as " + phone, userId.equals(LocalBusiness.getInstance().getUserId(RuntimeEnvironment.getApplication())));
	}

	/** Starts a page as PageManage or an Intent would, and brings it up. */
	protected static <T extends Activity> T open(Class<T> page, Intent intent) {
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/**
	 * Runs the main looper until cond holds (replies come from background threads), 10 s at most; its
	 * clock moves on as the time passes, so that delayed work runs as on a device.
	 */
	protected static void idleUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
