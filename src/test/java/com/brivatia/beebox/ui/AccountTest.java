/*
 * Drives the account screens end to end under Robolectric: each test opens activities from the
 * main screen or by intent, types into their fields, clicks buttons, then checks the last toast,
 * the rows held by the server object inherited from BeeBoxTest, and what the app stored in
 * preferences. The helpers chain together. topBar follows the main screen's right button.
 * userCenter first stores a logged-in user, so that the same button leads to the settings. code
 * fills in the SMS code once the app holds it, and avatar walks the pick-then-crop result chain.
 * ConstVar.Vcode is static and outlives a test, so it is cleared before each one.
 */
package com.brivatia.beebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.ConstVar;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, register, forgotten password, change password, profile. */
public class AccountTest extends BeeBoxTest {
	/**
	 * Robolectric's application, used as the context for intents, preferences and the cache
	 * directory.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noCode() {
		// The app keeps the last SMS code it received in this static. A value left by an earlier
		// test could satisfy the wait in code() before the new reply arrives, or make a local code
		// check pass.
		ConstVar.Vcode = null;
	}

	/**
	 * The userInfo preference holds an encoded object, which SaveObjectUtils turns back into a
	 * UserInfo. Tests compare its id and password with the server row to prove the app stored what
	 * the server answered.
	 */
	private UserInfo saved() {
		return (UserInfo) SaveObjectUtils.decodeObj(new PreferencesUtils_(app).userInfo().get());
	}

	/**
	 * Returns null when no row has this mobile, so tests can assert that a refused registration
	 * added nothing.
	 */
	private JSONObject user(String mobile) {
		return server.table("users").stream().filter(u -> mobile.equals(u.getString("mobile"))).findFirst().orElse(null);
	}

	/** What the main screen's top-bar button opens: login when logged out, else the settings. */
	private <T extends Activity> T topBar() {
		MainActivity_ main = open(new Intent(app, MainActivity_.class));
		main.rightClick(null);
		// next is generic, so the started activity is cast to whatever type the caller assigns it
		// to; landing on the wrong screen fails with a ClassCastException at the call site.
		return next(main);
	}

	/** A user saved the way LoginActivity saves the login answer, then the user centre from the settings. */
	private UserCenterActivity_ userCenter(String mobile, String password, int usertype) throws Exception {
		JSONObject u = server.addUser(mobile, password, "Li", usertype);
		// The server row is round-tripped through JSON into a UserInfo so the stored object
		// carries the server's id. Saving it with the mobile and password is what makes topBar
		// open the settings instead of login.
		UserInfoStoreLogic_.getInstance_(app).save(app, JSON.parseObject(u.toJSONString(), UserInfo.class), mobile, password);
		Activity settings = topBar();
		click(settings, R.id.userCenter);
		return next(settings);
	}

	/** Asks for the SMS code and types the one the server sent. */
	private void code(final Activity a, final String mobile) {
		type(a, R.id.phone, mobile);
		click(a, R.id.getVcode);
		// Passes only once the server has issued a code for this mobile and the app's
		// ConstVar.Vcode equals it, so the app's reply handler has run before the code is typed.
		until(() -> server.vcode(mobile) != null && server.vcode(mobile).equals(ConstVar.Vcode));
		type(a, R.id.vcode, server.vcode(mobile));
	}

	/** Chooses the avatar (0 gallery, 1 camera) as the device answers, then lets the crop screen cut it. */
	private void avatar(Activity a, int source) throws Exception {
		click(a, R.id.avator);
		// The item index is the source: 0 picks from the gallery, 1 takes a photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		File f = new File(app.getCacheDir(), "picked.png");
		// For a camera shot the app chooses the file itself in EXTRA_OUTPUT, so the image is
		// written there and the result carries no data; a gallery pick instead returns the test's
		// own cache file as the result's data URI.
		if (source == 1) {
			f = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		}
		FileOutputStream out = new FileOutputStream(f);
		// A small real PNG (40 by 30, full quality) gives the crop screen an image it can decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, source == 1 ? null : new Intent().setData(Uri.fromFile(f)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The app answers the pick by starting the crop screen. Building CropImageActivity from
		// that exact intent runs the crop in the test, and its result intent is fed back as the
		// real crop result would be.
		Activity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
	}

	@Test
	public void logInFromTheMainScreen() {
		server.addUser("13800000001", "secret1", "Li", 1);
		final LoginActivity_ login = topBar();
		type(login, R.id.phone, "13800000001");
		type(login, R.id.password, "secret1");
		click(login, R.id.phone_sign_in_button);
		// Login finishes the activity only after a successful server answer, so this wait covers
		// the round trip.
		until(() -> login.isFinishing());
		assertTrue(next(login) instanceof MainActivity_);
		assertEquals(user("13800000001").getIntValue("id"), saved().getId());
		assertEquals("secret1", saved().getPassword());
		// isLogin is stored as the string "1" after a successful login.
		assertEquals("1", new PreferencesUtils_(app).isLogin().get());
	}

	@Test
	public void loginChecksTheFormThenShowsTheServersRefusal() {
		server.addUser("13800000001", "secret1", "Li", 1);
		LoginActivity_ login = topBar();
		// With both fields empty the password error comes first, so the checks run password, then
		// phone presence, then phone format.
		click(login, R.id.phone_sign_in_button);
		assertEquals("请输入密码", lastToast());
		type(login, R.id.password, "secret1");
		click(login, R.id.phone_sign_in_button);
		assertEquals("请输入手机号", lastToast());
		// The prefix 128 fails the local format rule while 138 passes, so only the later attempt
		// reaches the server.
		type(login, R.id.phone, "12800000001");
		click(login, R.id.phone_sign_in_button);
		assertEquals("手机号格式不正确", lastToast());
		type(login, R.id.phone, "13800000001");
		type(login, R.id.password, "wrong1");
		click(login, R.id.phone_sign_in_button);
		until(() -> "密码错误".equals(lastToast()));
		assertTrue(shows(login, "13800000001"));
		// A refused login leaves the typed phone visible and stores no user, so the preference
		// stays an empty string.
		assertEquals("", new PreferencesUtils_(app).userInfo().get());
	}

	@Test
	public void registerWithAPhotoFromTheGallery() throws Exception {
		LoginActivity_ login = topBar();
		// The password typed here should be cleared once registration reports back, as checked at
		// the end.
		type(login, R.id.password, "typed");
		click(login, R.id.register);
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		final RegisterActivity_ reg = open(toRegister.intent);
		type(reg, R.id.userName, "Wang");
		code(reg, "13800000002");
		type(reg, R.id.password, "secret2");
		type(reg, R.id.rePassword, "secret2");
		avatar(reg, 0);
		click(reg, R.id.license);
		// The licence link opens a web screen on the bundled asset page, passed in the "url"
		// extra.
		assertEquals("file:///android_asset/license.htm", shadowOf(reg).getNextStartedActivity().getStringExtra("url"));
		click(reg, R.id.submit);
		until(() -> reg.isFinishing());
		JSONObject u = user("13800000002");
		assertEquals("Wang", u.getString("name"));
		// The user type spinner is left untouched here, and the server row gets usertype 1.
		assertEquals(1, u.getIntValue("usertype"));
		// A non-empty avator column shows the cropped image was uploaded with the registration.
		assertFalse(u.getString("avator").isEmpty());
		assertEquals(u.getIntValue("id"), saved().getId());
		// Feeding register's own result code back to login is what triggers the password field to
		// be cleared.
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(reg).getResultCode(), null);
		assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void aMerchantRegistersWithACameraPhotoAndGoesOnToTheShopProfile() throws Exception {
		LoginActivity_ login = topBar();
		click(login, R.id.register);
		final RegisterActivity_ reg = next(login);
		type(reg, R.id.userName, "Zhao");
		code(reg, "13800000003");
		type(reg, R.id.password, "secret3");
		type(reg, R.id.rePassword, "secret3");
		((Spinner) reg.findViewById(R.id.userType)).setSelection(1);
		until(() -> shows(reg, "商家用户"));
		avatar(reg, 1);
		click(reg, R.id.submit);
		until(() -> reg.isFinishing());
		assertEquals(2, user("13800000003").getIntValue("usertype"));
		assertTrue(next(reg) instanceof BusinessInfoActivity_);
	}

	@Test
	public void registerRefusesAWrongCodeAMissingAvatarAnUnreadLicenceAndATakenPhone() throws Exception {
		server.addUser("13800000001", "secret1", "Li", 1);
		LoginActivity_ login = topBar();
		click(login, R.id.register);
		final RegisterActivity_ reg = next(login);
		type(reg, R.id.userName, "Wang");
		type(reg, R.id.phone, "13800000002");
		type(reg, R.id.vcode, "123456");
		type(reg, R.id.password, "secret2");
		type(reg, R.id.rePassword, "secret2");
		// A typed code with no code requested is refused first, before the code value is compared.
		click(reg, R.id.submit);
		assertEquals("请先获取验证码", lastToast());
		code(reg, "13800000002");
		// Prefixing "x" guarantees a mismatch with the code the app holds.
		type(reg, R.id.vcode, "x" + ConstVar.Vcode);
		click(reg, R.id.submit);
		assertEquals("验证码不正确", lastToast());
		type(reg, R.id.vcode, ConstVar.Vcode);
		click(reg, R.id.submit);
		assertEquals("请选择头像", lastToast());
		// All three refusals so far are local checks; the server still has no row for this phone.
		assertNull(user("13800000002"));
		code(reg, "13800000001");
		avatar(reg, 0);
		// The licence box starts checked, so this click unchecks it and the submit is refused; the
		// second click re-checks it.
		click(reg, R.id.licenseCheckBox);
		click(reg, R.id.submit);
		assertEquals("请阅读并同意用户协议", lastToast());
		click(reg, R.id.licenseCheckBox);
		click(reg, R.id.submit);
		// Every local check passes now, and only the server refuses, because the phone already has
		// an account; the screen stays open.
		until(() -> "该手机号已注册".equals(lastToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetAndTheNewOneLogsIn() {
		server.addUser("13800000001", "secret1", "Li", 1);
		final LoginActivity_ login = topBar();
		click(login, R.id.forgetPassword);
		IntentForResult toForget = shadowOf(login).getNextStartedActivityForResult();
		final ForgetPasswordActivity_ forget = open(toForget.intent);
		code(forget, "13800000001");
		type(forget, R.id.password, "newpass1");
		type(forget, R.id.rePassword, "newpass1");
		click(forget, R.id.submit);
		until(() -> forget.isFinishing());
		assertEquals("密码修改成功", lastToast());
		assertEquals("newpass1", user("13800000001").getString("password"));
		// Passing forget's result code back to login simulates the return, after which the new
		// password is used to log in.
		shadowOf(login).receiveResult(toForget.intent, shadowOf(forget).getResultCode(), null);
		type(login, R.id.phone, "13800000001");
		type(login, R.id.password, "newpass1");
		click(login, R.id.phone_sign_in_button);
		until(() -> login.isFinishing());
		assertTrue(next(login) instanceof MainActivity_);
	}

	@Test
	public void changeThePasswordFromTheUserCentre() throws Exception {
		UserCenterActivity_ center = userCenter("13800000001", "secret1", 1);
		assertTrue(shows(center, "13800000001"));
		click(center, R.id.changePassword);
		final ResetPasswordActivity_ reset = next(center);
		type(reset, R.id.password, "secret1");
		type(reset, R.id.newPassword, "new1");
		type(reset, R.id.reNewPassword, "new1");
		click(reset, R.id.submit);
		// "new1" has 4 characters and the rule is 6 to 15, so the request is refused before any
		// server call.
		assertEquals("密码长度应是6-15位", lastToast());
		type(reset, R.id.newPassword, "newpass1");
		type(reset, R.id.reNewPassword, "newpass1");
		click(reset, R.id.submit);
		until(() -> reset.isFinishing());
		assertEquals("密码修改成功", lastToast());
		assertEquals("newpass1", user("13800000001").getString("password"));
		// The stored copy is updated too, so a later automatic login uses the new password.
		assertEquals("newpass1", saved().getPassword());
	}

	@Test
	public void theServerRefusesACodeSentToAnotherPhoneAndAWrongCurrentPassword() throws Exception {
		UserCenterActivity_ center = userCenter("13800000001", "secret1", 1);
		final ForgetPasswordActivity_ forget = open(new Intent(app, ForgetPasswordActivity_.class));
		// The code is requested for one phone and the phone field is then changed to another. The
		// app's local check still passes because the code matches, and the server refuses because
		// the code was not sent to that phone.
		code(forget, "13800000009");
		type(forget, R.id.phone, "13800000001");
		type(forget, R.id.password, "newpass1");
		type(forget, R.id.rePassword, "newpass1");
		click(forget, R.id.submit);
		until(() -> "验证码错误".equals(lastToast()));
		assertFalse(forget.isFinishing());
		final RegisterActivity_ reg = open(new Intent(app, RegisterActivity_.class));
		type(reg, R.id.userName, "Wang");
		code(reg, "13800000008"); // a phone asked for no code yet: the wait sees this answer, not the last one
		type(reg, R.id.phone, "13800000002");
		type(reg, R.id.password, "secret2");
		type(reg, R.id.rePassword, "secret2");
		avatar(reg, 0);
		click(reg, R.id.submit);
		until(() -> "验证码错误".equals(lastToast()));
		assertNull(user("13800000002"));
		click(center, R.id.changePassword);
		final ResetPasswordActivity_ reset = next(center);
		// A wrong current password is refused by the server, and neither the server row nor the
		// stored copy changes.
		type(reset, R.id.password, "guessed1");
		type(reset, R.id.newPassword, "newpass1");
		type(reset, R.id.reNewPassword, "newpass1");
		click(reset, R.id.submit);
		until(() -> "原密码错误".equals(lastToast()));
		assertFalse(reset.isFinishing());
		assertEquals("secret1", user("13800000001").getString("password"));
		assertEquals("secret1", saved().getPassword());
	}

	@Test
	public void aCropErrorAsksForAnotherPhotoAndABrokenProfileAnswerEndsTheWait() throws Exception {
		RegisterActivity_ reg = open(new Intent(app, RegisterActivity_.class));
		click(reg, R.id.avator);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		// No file is written here; the crop step is answered directly with an error below.
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "picked.png"))));
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		shadowOf(reg).receiveResult(crop.intent, 404, new Intent()); // android-crop's RESULT_ERROR, the error in an extra
		assertEquals("请重新选择图片", lastToast());
		UserCenterActivity_ center = userCenter("13800000001", "secret1", 1);
		click(center, R.id.userInfo);
		final UserInfoActivity_ info = next(center);
		// breakNext is given a request name and the body to answer it with next time, here a bare
		// OK with no data. The profile screen reports a data error, hides its progress dialog and
		// stays open.
		server.breakNext("addUserOrder", "{\"code\":\"OK\"}");
		click(info, R.id.submit);
		until(() -> "数据异常！".equals(lastToast()));
		assertFalse(info.mProgressDialog.isShowing());
		assertFalse(info.isFinishing());
	}

	@Test
	public void editTheProfileWithANewAvatar() throws Exception {
		final UserCenterActivity_ center = userCenter("13800000001", "secret1", 1);
		click(center, R.id.userInfo);
		final UserInfoActivity_ info = next(center);
		assertTrue(shows(info, "13800000001"));
		// An empty name is refused locally before anything is uploaded.
		type(info, R.id.userName, "");
		click(info, R.id.submit);
		assertEquals("请输入用户名", lastToast());
		type(info, R.id.userName, "Li Lei");
		type(info, R.id.address, "1 Garden Road");
		avatar(info, 0);
		click(info, R.id.submit);
		until(() -> info.isFinishing());
		assertEquals("资料修改成功", lastToast());
		JSONObject u = user("13800000001");
		assertEquals("Li Lei", u.getString("name"));
		assertEquals("1 Garden Road", u.getString("address"));
		assertFalse(u.getString("avator").isEmpty());
		assertEquals("Li Lei", saved().getName());
		// Saving the profile rewrites the stored user, and the password saved at login must
		// survive that.
		assertEquals("secret1", saved().getPassword());
		// The user centre refreshes its phone label after the profile screen finishes; reopening
		// the profile then shows the new name.
		until(() -> shows(center, "手机号：13800000001"));
		click(center, R.id.userInfo);
		assertTrue(shows(next(center), "Li Lei"));
	}
}
