/*
 * Drives the phone login, third-party login, registration and forgotten-password pages through
 * Robolectric, from the My tab of the main screen. Each test clicks and types into the real views
 * and waits on the looper. It then checks the user fields kept by UserPreference, the records in
 * server.store() and the toasts or dialogs shown. The helpers share one MainActivity per test:
 * openLoginFromMyTab builds it on first use, and next() pops the intent a page started and brings
 * that page up. Tests begin logged out, and after each test the stored user and the third-party
 * uid property are removed.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.SplashActivity;
import com.app.choumei.hairstyle.view.login.ForgetPasswordActivity;
import com.app.choumei.hairstyle.view.login.InputInfoActivity;
import com.app.choumei.hairstyle.view.login.LoginActivity;
import com.app.choumei.hairstyle.view.login.RegisterActivity;
import com.app.choumei.hairstyle.view.login.SetNewPasswordActivity;
import com.app.choumei.hairstyle.view.login.SetPasswordActivity;
import com.app.choumei.hairstyle.view.my.UserActivity;
import com.app.choumei.hairstyle.view.my.account.MyAccountActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** L1-L4: login with phone and password, third-party login, registration, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends AppTestBase {

	/**
	 * Null at the start of every test because JUnit makes a new instance per test method. It is
	 * kept so a test can pause and resume the same main screen it logged in from.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void loggedOut() {
		// the app keeps its preferences for the whole process: start each test as a logged-out user
		UserPreference.clearUser(app());
		// Set before any page of the test is built; asAFreshInstall puts it back to false.
		UserPreference.setStartState(app(), true);
	}

	@After
	public void asAFreshInstall() {
		// The third-party tests put the uid here before clicking a login button. Clearing it keeps
		// a later test from logging in with a uid left over from an earlier one.
		System.clearProperty("choumei.oauth.uid");
		UserPreference.clearUser(app());
		UserPreference.setStartState(app(), false);
	}

	@Test
	public void phoneLoginStoresUserAndTokenThenLogoutLoginAgainAndTheStoredUserIsUsedAfterARestart() {
		JSONObject user = newUser();
		String phone = user.optString("mobilephone");
		LoginActivity login = openLoginFromMyTab();
		type(login, R.id.et_login_username, phone);
		type(login, R.id.et_login_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// The page finishes only after the login response is handled, so the stored-user checks
		// below must wait for it.
		idleUntil(() -> login.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals(user.optString("user_id"), UserPreference.getUserId(app()));
		// The stored agent must be the uatoken the server store holds for this exact user.
		assertEquals(server.store().user(user.optString("user_id")).optString("uatoken"), UserPreference.getAgent(app()));
		assertEquals(phone, UserPreference.getMobilephone(app()));
		// Cycling the main screen lets the tabs run their resume step before the My tab's login
		// layout is checked.
		mainController.pause().resume();
		assertEquals(View.VISIBLE, myTab().findViewById(R.id.layout_login_state).getVisibility());

		// log out on the account page, then in again from the My tab
		MyAccountActivity account = open(MyAccountActivity.class, new Intent());
		account.findViewById(R.id.btn_exit).performClick();
		// The confirm button lives in a dialog, so shown() finds the dialog by that view's id
		// before clicking.
		shown(R.id.tv_logout_confirm).findViewById(R.id.tv_logout_confirm).performClick();
		assertFalse(LocalBusiness.getInstance().isLogin(app()));
		mainController.pause().resume();
		assertEquals(View.VISIBLE, myTab().findViewById(R.id.layout_no_login_state).getVisibility());
		LoginActivity second = openLoginFromMyTab();
		type(second, R.id.et_login_username, phone);
		type(second, R.id.et_login_password, "123456");
		second.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> second.isFinishing());
		assertEquals(user.optString("user_id"), UserPreference.getUserId(app()));

		// restart: the launcher goes straight to the tabs, and My shows the stored user
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// open() receives the intent the splash page started; the checks below use this new main
		// screen, not the one in the field.
		MainActivity again = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
		again.findViewById(R.id.layout_tab_user).performClick();
		idle();
		// Same lookup as myTab(), but against the new main screen built from the splash intent.
		Activity my = again.getLocalActivityManager().getActivity("Module5");
		assertEquals(View.VISIBLE, my.findViewById(R.id.layout_login_state).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.layout_no_login_state).getVisibility());
	}

	@Test
	public void thirdPartyLoginGoesThroughLoginByOtherAndANewUserFillsInTheProfile() {
		// Prefixing a fresh phone number makes the uid unknown to the server store, so the
		// new-user path is taken.
		String uid = "qq" + newPhone();
		System.setProperty("choumei.oauth.uid", uid);
		LoginActivity login = openLoginFromMyTab();
		login.findViewById(R.id.layout_login_other_switch).performClick();
		login.findViewById(R.id.layout_login_other_qq).performClick();
		// The wait is on the stored login and not on the page finishing, because a new user is
		// sent to the profile page first.
		idleUntil(() -> LocalBusiness.getInstance().isLogin(app()));
		JSONObject u = server.store().user(UserPreference.getUserId(app()));
		// The server store records the account as the provider prefix, a colon and the uid.
		assertEquals("qq:" + uid, u.optString("third"));
		assertEquals(u.optString("uatoken"), UserPreference.getAgent(app()));

		InputInfoActivity info = next(login, InputInfoActivity.class);
		// Uses the last six characters of the uid. For example, the uid "qq13800001234" gives the
		// nickname "q001234".
		String nick = "q" + uid.substring(uid.length() - 6);
		fillProfile(info, nick, "");
		idleUntil(() -> info.isFinishing());
		assertTrue(login.isFinishing());
		assertFalse(main.isFinishing());
		// u was fetched before the profile was sent, so these checks read that same store object
		// after the update. The second gender button counts as sex 2.
		assertEquals(nick, u.optString("nickname"));
		assertEquals(2, u.optInt("sex"));
		assertEquals(nick, UserPreference.getNickname(app()));

		// the same QQ account again: a known uid is not asked for a profile
		UserPreference.clearUser(app());
		LoginActivity again = openLoginFromMyTab();
		again.findViewById(R.id.layout_login_other_qq).performClick();
		idleUntil(() -> again.isFinishing());
		assertEquals(u.optString("user_id"), UserPreference.getUserId(app()));
		// A known uid finishes the login page without starting any page, the profile page
		// included.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aNewPhoneRegistersWithTheIssuedCodeAndEndsLoggedIn() {
		String phone = newPhone();
		LoginActivity login = openLoginFromMyTab();
		login.findViewById(R.id.btn_login_register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		SetPasswordActivity setPwd = passCode(reg, phone);
		type(setPwd, R.id.et_set_password, "abc12345");
		setPwd.findViewById(R.id.btn_setpwd_register_next).performClick();
		InputInfoActivity info = next(setPwd, InputInfoActivity.class);
		// For example, the phone "13800001234" gives "r001234", since substring(5) keeps
		// everything from index 5 on.
		String nick = "r" + phone.substring(5);
		JSONObject inviter = newUser();
		// The invite code is "CM" followed by the inviter's user_id. The checks below expect 10 in
		// money for both the new user and the inviter.
		fillProfile(info, nick, "CM" + inviter.optString("user_id"));
		idleUntil(() -> info.isFinishing());

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = server.store().userByPhone(phone);
		assertNotNull(u);
		assertEquals(nick, u.optString("nickname"));
		assertEquals(u.optString("user_id"), UserPreference.getUserId(app()));
		assertEquals(u.optString("uatoken"), UserPreference.getAgent(app()));
		assertEquals(10, UserPreference.getMoney(app()));
		assertEquals(10, inviter.optInt("money"));
		// The whole chain of pages closes, leaving the main screen open.
		assertTrue(setPwd.isFinishing() && reg.isFinishing() && login.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetAndTheNewOneLogsIn() {
		String phone = newUser().optString("mobilephone");
		LoginActivity login = openLoginFromMyTab();
		login.findViewById(R.id.btn_login_get_pw).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.et_forgetpw_input_phone_num, phone);
		// Reset so that the wait below sees only the toast caused by this click.
		ShadowToast.reset();
		forget.findViewById(R.id.btn_forgetpw_get_valid).performClick();
		// Both the stored code and a toast are required, so the code is read only after the page
		// has handled the response.
		idleUntil(() -> server.store().lastAuthCode(phone) != null && ShadowToast.getLatestToast() != null);
		type(forget, R.id.et_forgetpw_input_valid, server.store().lastAuthCode(phone));
		forget.findViewById(R.id.btn_forgetpw_valid).performClick();
		idleUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
		SetNewPasswordActivity set = next(forget, SetNewPasswordActivity.class);
		type(set, R.id.et_new_pw, "654321");
		type(set, R.id.et_new_pw_confirm, "654321");
		set.findViewById(R.id.btn_new_pw_finish).performClick();
		idleUntil(() -> set.isFinishing());

		assertEquals(app().getString(R.string.msg_set_new_password_success), ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing() && login.isFinishing());
		assertFalse(main.isFinishing());
		assertEquals(phone, UserPreference.getMobilephone(app()));
		// Clearing the user first makes login() really use the new password instead of finding a
		// user already stored.
		UserPreference.clearUser(app());
		login(phone, "654321");
	}

	@Test
	public void wrongPasswordUnknownPhoneWrongCodeAndEmptyPhoneAreRefusedWithTheirMessages() {
		String phone = newUser().optString("mobilephone");
		LoginActivity login = openLoginFromMyTab();
		type(login, R.id.et_login_username, phone);
		type(login, R.id.et_login_password, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		// Waits for the first toast, then checks its text and that the page stays open and logged
		// out.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(LocalBusiness.getInstance().isLogin(app()));
		assertFalse(login.isFinishing());

		// an unknown phone is offered registration; the dialog's right button opens it
		String fresh = newPhone();
		type(login, R.id.et_login_username, fresh);
		login.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> shown(R.id.tv_msg_dialog) != null);
		Dialog dlg = shown(R.id.tv_msg_dialog);
		assertTrue(((TextView) dlg.findViewById(R.id.tv_msg_dialog)).getText().toString().contains("注册"));
		// The right button of the message dialog starts RegisterActivity from the login page.
		dlg.findViewById(R.id.btn_right_dialog).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);

		// empty phone: the get-code button sends nothing
		ShadowToast.reset();
		reg.findViewById(R.id.btn_register_get_valid).performClick();
		type(reg, R.id.et_register_phone, "");
		reg.findViewById(R.id.btn_register_get_valid).performClick();
		idle();
		// Neither click, before or after the field is emptied, may produce a toast.
		assertNull(ShadowToast.getLatestToast());

		// a registered phone cannot ask for a registration code; a wrong code is refused
		type(reg, R.id.et_register_phone, phone);
		reg.findViewById(R.id.btn_register_get_valid).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
		// No code may be stored for a phone that is already registered.
		assertNull(server.store().lastAuthCode(phone));
		type(reg, R.id.et_register_phone, fresh);
		reg.findViewById(R.id.btn_register_get_valid).performClick();
		idleUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.store().lastAuthCode(fresh);
		ShadowToast.reset();
		// Picks a code that cannot match the issued one: "111111" if the issued code is "000000",
		// otherwise "000000".
		type(reg, R.id.et_register_input_valid, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btn_register_next).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());

		// forgotten password: an unknown phone gets no code, a wrong code is refused
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
		type(forget, R.id.et_forgetpw_input_phone_num, newPhone());
		ShadowToast.reset();
		forget.findViewById(R.id.btn_forgetpw_get_valid).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_forgetpw_input_phone_num, phone);
		ShadowToast.reset();
		forget.findViewById(R.id.btn_forgetpw_get_valid).performClick();
		idleUntil(() -> server.store().lastAuthCode(phone) != null && ShadowToast.getLatestToast() != null);
		// "abc" cannot match any stored code.
		type(forget, R.id.et_forgetpw_input_valid, "abc");
		ShadowToast.reset();
		forget.findViewById(R.id.btn_forgetpw_valid).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.msg_phone_valid_faild), ShadowToast.getTextOfLatestToast());
		// A refused code must start no page.
		assertNull(shadowOf(forget).getNextStartedActivity());
	}

	@Test
	public void aRegisterOfferDismissedOnAClosedLoginPageIsOfferedAgainOnTheNewOne() {
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		type(first.get(), R.id.et_login_username, newPhone());
		type(first.get(), R.id.et_login_password, "123456");
		first.get().findViewById(R.id.btn_login).performClick();
		idleUntil(() -> shown(R.id.tv_msg_dialog) != null);
		// cancel() acts as the back key. The first page is then destroyed with its offer
		// dismissed.
		shown(R.id.tv_msg_dialog).cancel(); // back key
		first.pause().stop().destroy();

		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.et_login_username, newPhone());
		type(login, R.id.et_login_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> shown(R.id.tv_msg_dialog) != null);
		// The dialog's context wraps the new login page, so the second offer is shown on the live
		// page and not on the destroyed one.
		assertSame(login, ((ContextWrapper) shown(R.id.tv_msg_dialog).getContext()).getBaseContext());
	}

	@Test
	public void shortOrMismatchedPasswordsAndABadInviteCodeStayOnTheirPage() {
		String phone = newPhone();
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		SetPasswordActivity setPwd = passCode(reg, phone);
		type(setPwd, R.id.et_set_password, "12345");
		setPwd.findViewById(R.id.btn_setpwd_register_next).performClick();
		// Five characters are under the six-character minimum. The toast is checked without
		// idling, so the check happens in the click itself.
		assertEquals(app().getString(R.string.password_length_under_6), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setPwd).getNextStartedActivity());
		type(setPwd, R.id.et_set_password, "123456");
		setPwd.findViewById(R.id.btn_setpwd_register_next).performClick();
		InputInfoActivity info = next(setPwd, InputInfoActivity.class);
		ShadowToast.reset();
		fillProfile(info, "i" + phone.substring(5), "NOSUCHCODE");
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		// A refused invite code keeps the profile page open and creates no user for the phone.
		assertNull(server.store().userByPhone(phone));

		SetNewPasswordActivity set = open(SetNewPasswordActivity.class, new Intent());
		type(set, R.id.et_new_pw, "654321");
		type(set, R.id.et_new_pw_confirm, "654322");
		set.findViewById(R.id.btn_new_pw_finish).performClick();
		// A mismatched confirmation is refused in the click itself, with the page left open.
		assertEquals(app().getString(R.string.msg_set_new_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
	}

	@Test
	public void aPhoneRegistrationAfterAnAbandonedThirdPartyProfileStillRegistersThePhone() {
		// A "wb" prefix on a fresh phone gives a third-party uid the server store has not seen.
		System.setProperty("choumei.oauth.uid", "wb" + newPhone());
		LoginActivity login = openLoginFromMyTab();
		login.findViewById(R.id.layout_login_other_weibo).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		InputInfoActivity abandoned = next(login, InputInfoActivity.class);
		// Backing out of the profile page leaves the third-party login behind. The stored user is
		// cleared next so the phone registration starts logged out.
		abandoned.findViewById(R.id.layout_back).performClick();
		assertTrue(abandoned.isFinishing());
		UserPreference.clearUser(app());

		String phone = newPhone();
		login.findViewById(R.id.btn_login_register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		SetPasswordActivity setPwd = passCode(reg, phone);
		type(setPwd, R.id.et_set_password, "abc12345");
		setPwd.findViewById(R.id.btn_setpwd_register_next).performClick();
		InputInfoActivity info = next(setPwd, InputInfoActivity.class);
		fillProfile(info, "p" + phone.substring(5), "");
		idleUntil(() -> info.isFinishing());
		// The phone account must exist even though a third-party account was made earlier in the
		// same test.
		assertNotNull(server.store().userByPhone(phone));
		assertEquals(phone, UserPreference.getMobilephone(app()));
		assertTrue(setPwd.isFinishing() && reg.isFinishing() && login.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main tabs, the My tab, its login button, the login page. */
	private LoginActivity openLoginFromMyTab() {
		// Builds the main screen only on the first call in a test. Later calls reuse it, so
		// myTab() and pause/resume keep referring to one instance.
		if (main == null) {
			mainController = Robolectric.buildActivity(MainActivity.class).setup();
			main = mainController.get();
			// Clicking the user tab loads the "Module5" page that myTab() looks up.
			main.findViewById(R.id.layout_tab_user).performClick();
			idle();
		}
		Activity my = myTab();
		// Fails early if the My tab holds any page other than UserActivity.
		assertEquals(UserActivity.class, my.getClass());
		my.findViewById(R.id.btn_login).performClick();
		return next(my, LoginActivity.class);
	}

	/** The showing dialog that has the view, or null. */
	private static Dialog shown(int id) {
		// getShownDialogs can still list dialogs that have since closed, so isShowing() filters
		// them. The first showing dialog with the view wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	private Activity myTab() {
		// Null until the user tab has been clicked on this main screen.
		return main.getLocalActivityManager().getActivity("Module5");
	}

	/** The page the given page started, brought up. */
	private static <T extends Activity> T next(Activity from, Class<T> page) {
		// peek leaves the intent in place, while getNextStartedActivity removes it, so a later
		// next() on the same page sees the following start.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no page started, expected " + page.getSimpleName(), intent);
		// Compares the started component's class name, so starting the wrong page fails here
		// instead of in open().
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return open(page, intent);
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Register page: the phone, get the code, the code the stand-in issued, next. */
	private static SetPasswordActivity passCode(RegisterActivity reg, String phone) {
		// Reset so the wait below cannot be satisfied by a toast from an earlier step.
		ShadowToast.reset();
		type(reg, R.id.et_register_phone, phone);
		reg.findViewById(R.id.btn_register_get_valid).performClick();
		// Waits for both the stored code and the toast, then requires the toast to be the
		// code-sent message.
		idleUntil(() -> server.store().lastAuthCode(phone) != null && ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.msg_athout_code_send), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_input_valid, server.store().lastAuthCode(phone));
		reg.findViewById(R.id.btn_register_next).performClick();
		return next(reg, SetPasswordActivity.class);
	}

	/** Profile page: nickname, gender male from the dialog, invite code, submit. */
	private static void fillProfile(InputInfoActivity info, String nick, String invite) {
		type(info, R.id.et_info_nickname, nick);
		// Before a gender is picked the submit button must not be clickable.
		assertFalse("submit waits for a gender", info.findViewById(R.id.btn_set_password).isClickable());
		info.findViewById(R.id.layout_info_gender).performClick();
		// btn_second is the second choice in the gender dialog, found through the showing dialog
		// that has it.
		shown(R.id.btn_second).findViewById(R.id.btn_second).performClick();
		// An empty string sends the profile without an invite code.
		type(info, R.id.et_register_code, invite);
		info.findViewById(R.id.btn_set_password).performClick();
	}
}
