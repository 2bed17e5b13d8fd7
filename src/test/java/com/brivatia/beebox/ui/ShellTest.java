/*
 * Covers the app shell: the settings entries for customers and merchants, logging out, the update
 * offer with its download and install, exiting with back twice, and how the app behaves without a
 * network. signIn saves a user and also sets the login flag, so the main screen treats it as
 * logged in. Several tests change static state shared across tests, namely ConstVar.hasNewVersion
 * and MainActivity.isExit, and reset it either in noVersionSeen or at the end of the test.
 */
package com.brivatia.beebox.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.ui.shop.MyOrderListActivity_;
import com.brivatia.beebox.ui.shopmanage.OrderManageActivity_;
import com.brivatia.beebox.ui.shopmanage.OrderVerifyActivity_;
import com.brivatia.beebox.ui.shopmanage.ProductManageActivity_;
import com.brivatia.beebox.utils.ConstVar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings, update check, exit, network state. */
public class ShellTest extends BeeBoxTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PreferencesUtils_ pref = new PreferencesUtils_(app);

	@Before
	public void noVersionSeen() {
		// The flag is static, so a value left by one test would otherwise leak into the next one.
		ConstVar.hasNewVersion = false;
	}

	/** A user saved the way LoginActivity saves the login answer. */
	private JSONObject signIn(String mobile, int usertype) throws Exception {
		JSONObject u = server.addUser(mobile, "secret1", "Li", usertype);
		UserInfoStoreLogic_.getInstance_(app).save(app, JSON.parseObject(u.toJSONString(), UserInfo.class), mobile, "secret1");
		// Unlike saving alone, setting the flag to "1" makes the main screen act as logged in.
		pref.isLogin().put("1");
		return u;
	}

	private MainActivity_ main() {
		return open(new Intent(app, MainActivity_.class));
	}

	private SettingsActivity_ settings() {
		MainActivity_ main = main();
		main.rightClick(null);
		return next(main);
	}

	/** The intent an entry starts, checking its screen. */
	private static Intent opens(Activity a, int id, Class<?> screen) {
		click(a, id);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Compares class names only; any extras are left for the caller to check.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The shown update offer, or null. */
	private static AlertDialog offer() {
		// Only a showing dialog whose title matches exactly counts, so a dismissed earlier offer
		// is skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && "检测到新版本".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void settingsReachTheUserScreensAndLogOut() throws Exception {
		int id = signIn("13800000001", 1).getIntValue("id");
		SettingsActivity_ s = settings();
		// The order-management entry is offered only to a merchant account, which is usertype 2.
		assertFalse(shows(s, "订单管理"));
		Intent center = opens(s, R.id.userCenter, UserCenterActivity_.class);
		assertEquals("13800000001", ((UserInfo) center.getSerializableExtra("mUserInfo")).getMobile());
		opens(s, R.id.myOrder, MyOrderListActivity_.class);
		String advice = opens(s, R.id.advice, WebAppActivity_.class).getStringExtra("url");
		// The advice page URL combines the server address, a fixed path and the user's id.
		assertEquals(server.url() + "/WLGServerVer2/page/OpList.do?userid=" + id, advice);
		assertTrue(opens(s, R.id.recharge, WebAppActivity_.class).getStringExtra("url").endsWith("/page/HyPay.do?userid=" + id));
		opens(s, R.id.aboutUs, AboutUsActivity_.class);
		Intent main = opens(s, R.id.logout, MainActivity_.class);
		assertTrue(s.isFinishing());
		// Logging out empties the stored user and sets the login flag to "0".
		assertEquals("", pref.userInfo().get());
		assertEquals("0", pref.isLogin().get());
		MainActivity_ m = open(main);
		m.rightClick(null);
		// After logout the top-bar button leads to the login screen instead of settings.
		assertTrue(next(m) instanceof LoginActivity_);
	}

	@Test
	public void aMerchantsSettingsReachTheShopScreens() throws Exception {
		signIn("13800000002", 2);
		SettingsActivity_ s = settings();
		assertTrue(shows(s, "订单管理"));
		opens(s, R.id.shopOrder, OrderManageActivity_.class);
		opens(s, R.id.productManage, ProductManageActivity_.class);
		opens(s, R.id.orderVerify, OrderVerifyActivity_.class);
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndInstalledFromAboutUs() throws Exception {
		byte[] apk = "PK new BeeBox".getBytes("UTF-8");
		server.setLatestVersion(2, "修复若干问题", "beebox-2.apk", apk);
		signIn("13800000001", 1);
		MainActivity_ main = main();
		until(() -> offer() != null);
		AlertDialog offer = offer();
		assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
		// The negative button dismisses the offer, and the About screen still reports the newer
		// version afterwards.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		main.rightClick(null);
		Activity s = next(main);
		click(s, R.id.aboutUs);
		final AboutUsActivity_ about = next(s);
		assertTrue(shows(about, "有新版本"));
		click(about, R.id.update);
		until(() -> offer() != null);
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the test waits until the install intent has been
		// started.
		until(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must hold exactly the bytes the server offered.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
		server.setLatestVersion(2, "修复若干问题", "beebox-2.apk", "PK new BeeBox".getBytes("UTF-8"));
		new File(app.getFilesDir(), "beebox-2.apk").mkdirs(); // the download can't be written: a folder holds its name
		signIn("13800000001", 1);
		final MainActivity_ main = main();
		until(() -> offer() != null);
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "网络连接失败，请检查网络！".equals(lastToast()));
		// The progress dialog is closed on failure, and no install is started.
		assertFalse(main.pBar.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noNewerVersionOffersNothing() {
		// Set to true so the test can observe that the check at start clears it.
		ConstVar.hasNewVersion = true;
		main();
		until(() -> !ConstVar.hasNewVersion);
		assertNull(offer());
		AboutUsActivity_ about = open(new Intent(app, AboutUsActivity_.class));
		assertTrue(shows(about, "最新版本"));
		click(about, R.id.update);
		// With no newer version, the update button only shows a toast.
		assertEquals("当前版本已是最新版本", lastToast());
	}

	@Test
	public void backTwiceExitsAndClearsTheLoginFlag() throws Exception {
		signIn("13800000001", 1);
		final MainActivity_ main = main();
		main.onBackPressed();
		// The first back press only warns and leaves the screen open.
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		until(() -> main.isFinishing());
		// Exiting sets the login flag back to "0".
		assertEquals("0", pref.isLogin().get());
		ReflectionHelpers.setStaticField(MainActivity.class, "isExit", false); // the 2 s window outlives the test
	}

	@Test
	public void backTwiceExitsWhenTheLogOutIsRefusedOrFails() throws Exception {
		signIn("13800000001", 1);
		// Pairs of the broken exit answer and the toast it should produce: a refusal shows the
		// server's message, and an unreadable answer shows the network-failure toast.
		String[][] answers = { { "{\"code\":\"ERROR\",\"msg\":\"请先登录\"}", "请先登录" }, { "{", "网络连接失败，请检查网络！" } };
		for (String[] answer : answers) {
			final MainActivity_ main = main();
			server.breakNext("exit", answer[0]);
			main.onBackPressed();
			main.onBackPressed();
			until(() -> main.isFinishing());
			assertEquals(answer[1], lastToast());
			// Reset before the next round, otherwise its first back press would exit at once.
			ReflectionHelpers.setStaticField(MainActivity.class, "isExit", false);
		}
	}

	@Test
	public void offlineNoRequestGoesOutUntilTheNetworkIsBack() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the broadcast should switch ConstVar.isNetworkConnected off.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> !ConstVar.isNetworkConnected);
		LoginActivity_ login = open(new Intent(app, LoginActivity_.class));
		click(login, R.id.forgetPassword);
		ForgetPasswordActivity_ forget = next(login);
		type(forget, R.id.phone, "13800000001");
		click(forget, R.id.getVcode);
		assertEquals("网络连接失败，请检查网络！", lastToast());
		// Sixty-one seconds pass and the server still holds no code, so the refused request was
		// never sent or retried.
		idleFor(61);
		assertNull(server.vcode("13800000001"));
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once the same broadcast reports the network back, the next request for a code reaches
		// the server.
		until(() -> ConstVar.isNetworkConnected);
		click(forget, R.id.getVcode);
		until(() -> server.vcode("13800000001") != null);
	}
}
