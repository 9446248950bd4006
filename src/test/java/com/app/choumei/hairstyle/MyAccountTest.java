/*
 * Drives the personal centre and the account pages end to end under Robolectric, with the
 * logged-in user's server record held as the JSONObject that loginNew returns. Tests change that
 * record before a page loads, so the page shows those values. After a commit, the tests read the
 * record back to check what the page sent. A click that starts a page is followed by started,
 * which finds the Intent, and open, which builds the page from it. Server replies arrive
 * asynchronously, so each step waits with idleUntil on the condition it needs rather than idling
 * once. chooseArea, smsAfter and digits repeat the multi-page inputs that several tests share.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.login.LoginActivity;
import com.app.choumei.hairstyle.view.my.UserActivity;
import com.app.choumei.hairstyle.view.my.account.BindingMobliePhoneActivity;
import com.app.choumei.hairstyle.view.my.account.BindingNewMobliePhone;
import com.app.choumei.hairstyle.view.my.account.ChangNicknameActivity;
import com.app.choumei.hairstyle.view.my.account.ChangeLoginPassword;
import com.app.choumei.hairstyle.view.my.account.ChangeMobliePhone;
import com.app.choumei.hairstyle.view.my.account.ChangePayConfirmNewActivity;
import com.app.choumei.hairstyle.view.my.account.ChangePayPwdActivity;
import com.app.choumei.hairstyle.view.my.account.ChangePayPwdSetNewActivity;
import com.app.choumei.hairstyle.view.my.account.CityActivity;
import com.app.choumei.hairstyle.view.my.account.ConfirmSetPayPwdActivity;
import com.app.choumei.hairstyle.view.my.account.MyAccountActivity;
import com.app.choumei.hairstyle.view.my.account.SetLoginPwd;
import com.app.choumei.hairstyle.view.my.account.SetPayPassword;
import com.app.choumei.hairstyle.view.my.account.SetPayPwdAuthcode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Objects;

/** My centre and account, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountTest extends AppTestBase {

	// ------------------------------------------------------------------ one test each

	@Test
	public void personalCentreShowsTheSummaryAndOpensMyAccountWithTheFreshProfile() throws Exception {
		// Extra fields go into the user record after login; the page picks them up only when it
		// fetches the profile, so they must be set before MainActivity is built.
		JSONObject u = loginNew();
		u.put("money", 88.0).put("growth", 120).put("nickname", "小美" + u.optString("user_id"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_tab_user).performClick();
		idle();
		// The tab click starts UserActivity inside MainActivity's LocalActivityManager, and the
		// page is looked up there under the id "Module5".
		UserActivity home = (UserActivity) main.getLocalActivityManager().getActivity("Module5");
		// The growth value shows only once the refreshed profile has arrived, so it serves as the
		// signal that the other fields are filled.
		idleUntil(() -> text(home, R.id.tv_vip_level).equals("120"));
		assertEquals("120", text(home, R.id.tv_vip_level));
		assertTrue(text(home, R.id.tv_my_wallet_money).contains("88"));
		// A new user holds no vouchers, which the page shows as a count with a unit suffix.
		assertEquals("0张", text(home, R.id.tv_choumei_ticket_number));
		// The user number is the user_id with "CM" in front, for example user_id 42 shows as CM42.
		assertEquals("CM" + u.optString("user_id"), text(home, R.id.tv_user_id_num));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_login_state).getVisibility());

		home.findViewById(R.id.layout_my_account).performClick();
		// started waits for the Intent the row click produced, and open builds MyAccountActivity
		// from it.
		MyAccountActivity account = open(MyAccountActivity.class, started(MyAccountActivity.class));
		assertEquals(u.optString("nickname"), text(account, R.id.tv_nickname));
		assertEquals("CM" + u.optString("user_id"), text(account, R.id.tv_choumei_number));
		String phone = u.optString("mobilephone");
		// The bound phone is masked as its first three digits, four stars and the rest from index
		// 7, so 13812345678 shows as 138****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(account, R.id.tv_binding_phone_number));
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout_login_password).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout_pay_password).getVisibility());
	}

	@Test
	public void profileEditsAreSavedOnTheServerAndShownAgainOnReopening() {
		JSONObject u = loginNew();
		MyAccountActivity account = myAccount();

		// The nickname page finishes after its commit goes through, and that is the point where
		// the test waits.
		account.findViewById(R.id.layout_nickname).performClick();
		ChangNicknameActivity nickPage = open(ChangNicknameActivity.class, started(ChangNicknameActivity.class));
		String nick = "发型控" + u.optString("user_id");
		((EditText) nickPage.findViewById(R.id.et_chang_nickname)).setText(nick);
		nickPage.findViewById(R.id.btn_chang_nickname_commit).performClick();
		idleUntil(nickPage::isFinishing);

		account.findViewById(R.id.layout_sex).performClick();
		// Each choice dialog is answered by button id, and the matching numbers appear in the
		// server record: the second sex button is stored as sex 1, and the third hair button as
		// hair_type 3.
		tapInLatestDialog(R.id.btn_second); // 女
		idleUntil(() -> u.optInt("sex") == 1);
		account.findViewById(R.id.layout_hair_style).performClick();
		tapInLatestDialog(R.id.btn_third); // 短发
		idleUntil(() -> u.optInt("hair_type") == 3);

		account.findViewById(R.id.layout_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 here is March; the page stores it unpadded
		// as 1995-3-5.
		picker.updateDate(1995, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "1995-3-5".equals(u.optString("birthday")));

		// The area is stored as province, city and region joined by commas. It is checked in three
		// places: the local preference, the label and the server record.
		chooseArea(account, "广东", "深圳", "南山区");
		idleUntil(() -> "广东,深圳,南山区".equals(UserPreference.getArea(account)));
		assertEquals("广东,深圳,南山区", text(account, R.id.tv_address));
		assertEquals("广东,深圳,南山区", u.optString("area"));

		assertEquals(nick, u.optString("nickname"));
		// Opening the account page again goes through the personal centre, which fetches the
		// profile, so every value checked below comes back from the server.
		MyAccountActivity again = myAccount();
		assertEquals(nick, text(again, R.id.tv_nickname));
		assertEquals("女", text(again, R.id.tv_sex));
		assertEquals("短发", text(again, R.id.tv_hair_style));
		assertEquals("1995-3-5", text(again, R.id.tv_birthday));
		assertEquals("广东,深圳,南山区", text(again, R.id.tv_address));
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndShownAsTheNewAvatar() throws Exception {
		JSONObject u = loginNew();
		MyAccountActivity account = myAccount();
		account.findViewById(R.id.layout_header_icon).performClick();
		// The second button of the avatar dialog picks from the gallery, which Robolectric records
		// as an ACTION_PICK started for a result.
		tapInLatestDialog(R.id.btn_second); // 从相册选择
		ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// A 60x60 solid red PNG is written to the app's files directory, and its file Uri is
		// returned as the picked image.
		File png = new File(account.getFilesDir(), "picked.png");
		Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The image preference is set only after the upload reply, so it being non-empty means the
		// round trip has finished.
		idleUntil(() -> !UserPreference.getImg(account).isEmpty());
		assertTrue(u.optString("img"), u.optString("img").startsWith("uploads/head/"));
		// The server keeps a relative path under uploads/head/, and the app stores it with the
		// server's base URL in front.
		assertEquals(server.baseUrl() + u.optString("img"), UserPreference.getImg(account));

		MyAccountActivity again = myAccount();
		View icon = again.findViewById(R.id.iv_userhead_icon);
		// The reopened page loads the avatar from the saved URL; isRedPicture becomes true once
		// the downloaded bitmap is drawn.
		idleUntil(() -> isRedPicture(icon));
		assertTrue("the uploaded picture is shown", isRedPicture(icon));
	}

	@Test
	public void aPictureFromTheCameraStaysWhenTheOldAvatarArrivesAfterIt() throws Exception {
		JSONObject u = loginNew();
		// Port 0 binds a free local port. Nothing answers on it until the test calls accept, so
		// the old avatar's download stays pending while the camera picture is taken.
		try (ServerSocket slow = new ServerSocket(0)) { // the old avatar's host answers only when told
			u.put("img", "http://127.0.0.1:" + slow.getLocalPort() + "/old.png");
			MyAccountActivity account = myAccount();
			account.findViewById(R.id.layout_header_icon).performClick();
			tapInLatestDialog(R.id.btn_first); // 拍照
			ShadowActivity.IntentForResult shot = shadowOf(account).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
			Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			// The camera result carries its bitmap in the "data" extra, with no file Uri.
			shadowOf(account).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", red));
			// Returning from the camera resumes the account page, as on a device, before the new
			// picture is drawn.
			resumed(account);
			View icon = account.findViewById(R.id.iv_userhead_icon);
			idleUntil(() -> isRedPicture(icon));
			assertTrue(u.optString("img"), u.optString("img").startsWith("uploads/head/"));

			Bitmap blue = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			blue.eraseColor(Color.BLUE);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			blue.compress(Bitmap.CompressFormat.PNG, 100, png);
			// Each accept waits at most 1500 ms, so the loop ends through SocketTimeoutException
			// once no request has come for that long.
			slow.setSoTimeout(1500);
			int answered = 0;
			try {
				while (true) {
					try (Socket c = slow.accept()) {
						// A minimal HTTP/1.0 reply: status line, Content-Length equal to the PNG's
						// size, a blank line, then the body. The socket closes at the end of the
						// try block.
						c.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes());
						png.writeTo(c.getOutputStream());
						answered++;
					}
				}
			} catch (SocketTimeoutException done) {
			}
			// At least one request for the old avatar proves its late reply was actually
			// delivered.
			assertTrue("the old avatar was asked for", answered > 0);
			// The looper runs for one more second so the old blue picture has time to be applied.
			// The red picture must still be showing after that.
			long end = System.currentTimeMillis() + 1000;
			idleUntil(() -> System.currentTimeMillis() > end);
			assertTrue("the new picture stays", isRedPicture(icon));
		}
	}

	@Test
	public void bindAPhoneThenChangeItWithCodesToTheOldAndTheNewNumber() throws Exception {
		JSONObject u = loginNew();
		// An empty phone makes the account page show the unbound row instead of the bound one.
		u.put("mobilephone", ""); // a user who came in without a phone
		MyAccountActivity account = myAccount();
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout_ll_no_binding).getVisibility());
		account.findViewById(R.id.layout_no_binding).performClick();
		BindingMobliePhoneActivity bind = open(BindingMobliePhoneActivity.class, started(BindingMobliePhoneActivity.class));
		String first = newPhone();
		((EditText) bind.findViewById(R.id.et_new_phone_number)).setText(first);
		// smsAfter taps the send button and returns the code the server recorded for that number.
		String code = smsAfter(first, () -> bind.findViewById(R.id.tv_get_checking_code).performClick());
		((EditText) bind.findViewById(R.id.et_sms_checking_code)).setText(code);
		bind.findViewById(R.id.btn_new_binding_commit).performClick();
		idleUntil(bind::isFinishing);
		assertEquals(first, u.optString("mobilephone"));

		account = myAccount();
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout_ll_is_binding).getVisibility());
		account.findViewById(R.id.layout_is_binding).performClick();
		ChangeMobliePhone check = open(ChangeMobliePhone.class, started(ChangeMobliePhone.class));
		String oldCode = smsAfter(first, () -> check.findViewById(R.id.tv_get_sms).performClick());
		((EditText) check.findViewById(R.id.et_sms_checking_code)).setText(oldCode);
		check.findViewById(R.id.btn_check_commit).performClick();
		// The old-number check does not finish itself. It starts the second step and passes on the
		// code it checked as the extra oldauthcode.
		Intent step2 = started(BindingNewMobliePhone.class);
		assertEquals(oldCode, step2.getStringExtra("oldauthcode"));
		BindingNewMobliePhone change = open(BindingNewMobliePhone.class, step2);
		String second = newPhone();
		((EditText) change.findViewById(R.id.et_new_phone_number)).setText(second);
		String newCode = smsAfter(second, () -> change.findViewById(R.id.tv_get_checking_code).performClick());
		((EditText) change.findViewById(R.id.et_sms_checking_code)).setText(newCode);
		change.findViewById(R.id.btn_new_binding_commit).performClick();
		idleUntil(change::isFinishing);
		assertEquals(second, u.optString("mobilephone"));
		// Finishing the new-number step also closes the old-number check behind it.
		assertTrue("step 1 closed too", check.isFinishing());
		assertEquals(second.substring(0, 3) + "****" + second.substring(7), text(myAccount(), R.id.tv_binding_phone_number));
	}

	@Test
	public void setALoginPasswordThenChangeIt() throws Exception {
		JSONObject u = loginNew();
		// An empty password puts the user on the set-password row rather than the change-password
		// row.
		u.put("password", ""); // a user who came in through a platform account
		MyAccountActivity account = myAccount();
		account.findViewById(R.id.layout_set_login_password).performClick();
		SetLoginPwd set = open(SetLoginPwd.class, started(SetLoginPwd.class));
		type(set, R.id.et_new_password, "abc1234");
		type(set, R.id.et_affirm_new_password, "abc1234");
		set.findViewById(R.id.btn_chang_login_password).performClick();
		idleUntil(set::isFinishing);
		// The server record holds the new password as entered.
		assertEquals("abc1234", u.optString("password"));

		account = myAccount();
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout_login_password).getVisibility());
		account.findViewById(R.id.layout_login_password).performClick();
		ChangeLoginPassword change = open(ChangeLoginPassword.class, started(ChangeLoginPassword.class));
		type(change, R.id.et_old_password, "abc1234");
		type(change, R.id.et_new_password, "xyz98765");
		type(change, R.id.et_affirm_new_password, "xyz98765");
		change.findViewById(R.id.btn_chang_login_password).performClick();
		idleUntil(change::isFinishing);
		assertEquals("xyz98765", u.optString("password"));
		assertEquals(change.getString(R.string.commit_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setThePayPasswordThroughThreePagesThenChangeIt() {
		JSONObject u = loginNew();
		MyAccountActivity account = myAccount();
		account.findViewById(R.id.layout_pay_password).performClick();
		// Setting the pay password takes three pages in a row: SMS code, six digits, then the same
		// six digits again. Each page starts the next one itself, so each open follows the input
		// that triggers it.
		SetPayPwdAuthcode codePage = open(SetPayPwdAuthcode.class, started(SetPayPwdAuthcode.class));
		String code = smsAfter(u.optString("mobilephone"), () -> codePage.findViewById(R.id.tv_set_pay_pwd_authcode).performClick());
		type(codePage, R.id.et_set_pay_pwd_authcode, code);
		codePage.findViewById(R.id.btn_set_pay_pwd_commit).performClick();
		SetPayPassword first = open(SetPayPassword.class, started(SetPayPassword.class));
		digits(first, "135790");
		ConfirmSetPayPwdActivity confirm = open(ConfirmSetPayPwdActivity.class, started(ConfirmSetPayPwdActivity.class));
		digits(confirm, "135790");
		confirm.findViewById(R.id.btn_confirm_pay_pwd_commit).performClick();
		idleUntil(confirm::isFinishing);
		assertEquals("135790", u.optString("costpwd"));
		// A successful confirmation closes the code page and the first digits page as well.
		assertTrue(codePage.isFinishing() && first.isFinishing());

		account = myAccount();
		account.findViewById(R.id.layout_chenge_pay_password).performClick();
		ChangePayPwdActivity old = open(ChangePayPwdActivity.class, started(ChangePayPwdActivity.class));
		digits(old, "135790");
		old.findViewById(R.id.btn_confirm_pay_pwd_commit).performClick();
		ChangePayPwdSetNewActivity setNew = open(ChangePayPwdSetNewActivity.class, started(ChangePayPwdSetNewActivity.class));
		digits(setNew, "246802");
		ChangePayConfirmNewActivity confirmNew = open(ChangePayConfirmNewActivity.class, started(ChangePayConfirmNewActivity.class));
		digits(confirmNew, "246802");
		confirmNew.findViewById(R.id.btn_confirm_pay_pwd_commit).performClick();
		idleUntil(confirmNew::isFinishing);
		assertEquals("246802", u.optString("costpwd"));
		assertEquals(confirmNew.getString(R.string.change_pay_pwd_success), ShadowToast.getTextOfLatestToast());
		// The three change pages all close on success, and the account page stays open underneath.
		assertTrue(old.isFinishing() && setNew.isFinishing() && !account.isFinishing());
	}

	@Test
	public void logOutClearsTheUserAndTheMenuAsksForLoginAgain() {
		loginNew();
		MyAccountActivity account = myAccount();
		// Logout first asks in a dialog; only its confirm button clears the stored user and closes
		// the account page.
		account.findViewById(R.id.btn_exit).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		box.findViewById(R.id.tv_logout_confirm).performClick();
		assertFalse(LocalBusiness.getInstance().isLogin(account));
		assertEquals("", UserPreference.getNickname(account) + UserPreference.getMobilephone(account));
		assertTrue(account.isFinishing());

		// A new UserActivity now shows the logged-out layout, and its order row sends the user to
		// the login page.
		UserActivity home = open(UserActivity.class, new Intent());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_no_login_state).getVisibility());
		home.findViewById(R.id.layout_my_order).performClick();
		assertNotNull(started(LoginActivity.class));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void wrongOldPasswordsAndCodesAreRefusedWithTheirMessages() throws Exception {
		JSONObject u = loginNew();
		// A known pay password, 111111, is set so that entering 222222 is sure to be wrong.
		u.put("costpwd", "111111");
		MyAccountActivity account = myAccount();

		account.findViewById(R.id.layout_login_password).performClick();
		ChangeLoginPassword change = open(ChangeLoginPassword.class, started(ChangeLoginPassword.class));
		type(change, R.id.et_old_password, "654321");
		type(change, R.id.et_new_password, "abcdefg");
		type(change, R.id.et_affirm_new_password, "abcdefg");
		change.findViewById(R.id.btn_chang_login_password).performClick();
		idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// The password that loginNew logs in with stays unchanged after a refused change.
		assertEquals("123456", u.optString("password"));
		assertFalse(change.isFinishing());

		account.findViewById(R.id.layout_chenge_pay_password).performClick();
		ChangePayPwdActivity old = open(ChangePayPwdActivity.class, started(ChangePayPwdActivity.class));
		digits(old, "222222");
		old.findViewById(R.id.btn_confirm_pay_pwd_commit).performClick();
		idleUntil(() -> "支付密码输入错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付密码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// After a wrong pay password, the first of the six boxes is cleared so the digits can be
		// entered again.
		assertEquals("", text(old, R.id.tv_set_pay_pwd1));

		account.findViewById(R.id.layout_is_binding).performClick();
		ChangeMobliePhone check = open(ChangeMobliePhone.class, started(ChangeMobliePhone.class));
		String real = smsAfter(u.optString("mobilephone"), () -> check.findViewById(R.id.tv_get_sms).performClick());
		// The code typed is chosen to differ from the real one, so the check always fails.
		type(check, R.id.et_sms_checking_code, real.equals("000000") ? "999999" : "000000");
		check.findViewById(R.id.btn_check_commit).performClick();
		idleUntil(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// After a failed check, the send button offers to send again.
		assertEquals("重新发送", text(check, R.id.tv_get_sms));
		// None of the refusals above starts another page.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void entriesTheCodeRefusesSendNothing() throws Exception {
		JSONObject u = loginNew();
		u.put("password", "");
		MyAccountActivity account = myAccount();

		account.findViewById(R.id.layout_nickname).performClick();
		ChangNicknameActivity nickPage = open(ChangNicknameActivity.class, started(ChangNicknameActivity.class));
		// With an empty nickname the commit button is not clickable and the clear icon is hidden.
		type(nickPage, R.id.et_chang_nickname, "");
		assertFalse("an empty nickname cannot be committed", nickPage.findViewById(R.id.btn_chang_nickname_commit).isClickable());
		assertEquals(View.GONE, nickPage.findViewById(R.id.iv_chang_nickname_delete).getVisibility());

		account.findViewById(R.id.layout_set_login_password).performClick();
		SetLoginPwd set = open(SetLoginPwd.class, started(SetLoginPwd.class));
		// A five-character password is refused locally with the set_new_pw message, before
		// anything is sent.
		type(set, R.id.et_new_password, "12345");
		type(set, R.id.et_affirm_new_password, "12345");
		set.findViewById(R.id.btn_chang_login_password).performClick();
		assertEquals(set.getString(R.string.set_new_pw), ShadowToast.getTextOfLatestToast());
		// Only the first field changes, so the two entries differ, and the mismatch message is
		// shown.
		type(set, R.id.et_new_password, "1234567");
		set.findViewById(R.id.btn_chang_login_password).performClick();
		assertEquals(set.getString(R.string.msg_set_new_password_error), ShadowToast.getTextOfLatestToast());

		// The confirm page is opened directly with the first password and an auth code as extras,
		// so 135791 does not match 135790.
		Intent confirmIntent = new Intent().putExtra("payPwd", "135790").putExtra("authcode", "000000");
		ConfirmSetPayPwdActivity confirm = open(ConfirmSetPayPwdActivity.class, confirmIntent);
		digits(confirm, "135791");
		confirm.findViewById(R.id.btn_confirm_pay_pwd_commit).performClick();
		idle();
		assertEquals(confirm.getString(R.string.msg_set_new_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isFinishing());

		// Without a bound phone, the pay password row shows a toast instead of starting the code
		// page.
		u.put("mobilephone", "");
		account = myAccount();
		account.findViewById(R.id.layout_pay_password).performClick();
		assertEquals(account.getString(R.string.no_binding_marks_words), ShadowToast.getTextOfLatestToast());
		// Concatenating the three fields gives an empty string only if every refused entry above
		// left its field empty.
		assertEquals("", u.optString("nickname") + u.optString("costpwd") + u.optString("password"));
	}

	@Test
	public void aProvinceWithoutCitiesOrAnUnreadablePictureLeavesTheProfileAsItWas() throws Exception {
		JSONObject u = loginNew();
		u.put("area", "四川,成都,武侯区");
		MyAccountActivity account = myAccount();
		// This province has no city list, so only one level is picked. The address keeps the value
		// the server record had before.
		chooseArea(account, "香港");
		idle();
		assertFalse(account.isFinishing());
		assertEquals("四川,成都,武侯区", text(account, R.id.tv_address));

		account.findViewById(R.id.layout_header_icon).performClick();
		tapInLatestDialog(R.id.btn_second);
		ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
		// A content Uri with no image behind it cannot be read, so the page shows try_again and
		// uploads nothing.
		Uri gone = Uri.parse("content://media/external/images/media/987654");
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals(account.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
		assertEquals("四川,成都,武侯区", u.optString("area"));
		assertEquals("", u.optString("img"));
	}

	@Test
	public void aProvinceWithoutCitiesPickedAfterGoingBackFromACityIsNotSavedWithThatCity() throws Exception {
		JSONObject u = loginNew();
		u.put("area", "四川,成都,武侯区");
		MyAccountActivity account = myAccount();
		account.findViewById(R.id.layout_address).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(account).getNextStartedActivityForResult();
		CityActivity city = open(CityActivity.class, forResult.intent);
		pick(city, R.id.list_city, "p", "广东");
		pick(city, R.id.list_city2, "n", "深圳");
		// Two back taps return from the region list to the province list. The province without
		// cities is then picked, and the 广东 and 深圳 picked earlier must not be saved with it.
		city.findViewById(R.id.top_back_btn).performClick();
		city.findViewById(R.id.top_back_btn).performClick();
		pick(city, R.id.list_city, "p", "香港");
		assertTrue(city.isFinishing());
		shadowOf(account).receiveResult(forResult.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		resumed(account);
		assertEquals("四川,成都,武侯区", u.optString("area"));
		assertEquals("四川,成都,武侯区", text(account, R.id.tv_address));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user, logged in. */
	private static JSONObject loginNew() {
		JSONObject u = newUser();
		login(u.optString("mobilephone"), "123456");
		return u;
	}

	/** My account as its user opens it: the personal centre's row, which refreshes the profile first. */
	private static MyAccountActivity myAccount() {
		UserActivity home = open(UserActivity.class, new Intent());
		home.findViewById(R.id.layout_my_account).performClick();
		return open(MyAccountActivity.class, started(MyAccountActivity.class));
	}

	/** The next page started for the class (pages started before it are passed over). */
	private static Intent started(Class<? extends Activity> page) {
		// The one-element array lets the lambda keep the match it found between polls.
		Intent[] got = new Intent[1];
		idleUntil(() -> {
			Intent i;
			// Intents for other pages are taken off the queue and dropped, so an earlier unrelated
			// start cannot be matched by mistake.
			while (got[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && page.getName().equals(i.getComponent().getClassName())) {
					got[0] = i;
				}
			}
			return got[0] != null;
		});
		// If the polling gave up, this fails with the page's name instead of returning null.
		assertNotNull("opened " + page.getSimpleName(), got[0]);
		return got[0];
	}

	/** Taps, then returns the new code the stand-in "sent" to the phone. */
	private static String smsAfter(String phone, Runnable tap) {
		// The code from before the tap is kept, so a resend to the same number is seen only when
		// the stored code changes.
		String before = server.store().lastAuthCode(phone);
		tap.run();
		idleUntil(() -> !Objects.equals(before, server.store().lastAuthCode(phone)));
		String code = server.store().lastAuthCode(phone);
		assertFalse("a code was sent to " + phone, Objects.equals(before, code));
		return code;
	}

	/** Picks province, city, region in CityActivity and hands its result back to the account page. */
	private static void chooseArea(MyAccountActivity account, String... names) {
		account.findViewById(R.id.layout_address).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(account).getNextStartedActivityForResult();
		CityActivity city = open(CityActivity.class, forResult.intent);
		// The three lists and their JSON name keys line up by level: index 0 is the province list
		// under p, 1 the city list under n, and 2 the region list under s.
		int[] lists = { R.id.list_city, R.id.list_city2, R.id.list_region };
		String[] keys = { "p", "n", "s" };
		for (int level = 0; level < names.length; level++) {
			ListView list = (ListView) city.findViewById(lists[level]);
			int pos = 0;
			// The rows are searched in order by the name under that level's key, and the adapter
			// item at the match is what gets clicked.
			while (!names[level].equals(((JSONObject) list.getAdapter().getItem(pos)).optString(keys[level]))) {
				pos++;
			}
			// A fresh row view from the adapter is passed with its position as both position and
			// id, which is enough for the page's item listener.
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		}
		// CityActivity finishes itself once the last level is picked. Its result code and Intent
		// are then passed to the account page by hand.
		assertTrue(city.isFinishing());
		shadowOf(account).receiveResult(forResult.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		resumed(account);
	}

	/** The page comes back to the front after the result of the page it started, as on a device. */
	private static void resumed(Activity page) {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(page);
		// Idling after onResume lets whatever the account page starts on resume run to the end.
		idle();
	}

	private static void pick(CityActivity city, int listId, String key, String name) {
		ListView list = (ListView) city.findViewById(listId);
		int pos = 0;
		// Does the same search as one level of chooseArea, but leaves the city page open so back
		// taps can follow.
		while (!name.equals(((JSONObject) list.getAdapter().getItem(pos)).optString(key))) {
			pos++;
		}
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	private static void tapInLatestDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void type(Activity page, int id, String s) {
		((EditText) page.findViewById(id)).setText(s);
	}

	/** Types digit by digit into the hidden field of the six-box pay password pages. */
	private static void digits(Activity page, String s) {
		// The six digit boxes are drawn from one transparent EditText, and typing goes there.
		EditText field = (EditText) page.findViewById(R.id.et_transparent);
		for (char c : s.toCharArray()) {
			// Appending one character at a time gives each digit its own text change, as real
			// typing does.
			field.append(String.valueOf(c));
		}
		idle();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static boolean isRedPicture(View icon) {
		// Before the picture loads the view may hold a drawable of another kind, and that counts
		// as not red.
		if (!(((android.widget.ImageView) icon).getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) ((android.widget.ImageView) icon).getDrawable()).getBitmap();
		// The centre pixel decides the colour. With the limits of at least 200 red and under 60
		// green and blue, a red picture passes and a blue one fails.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}
}
