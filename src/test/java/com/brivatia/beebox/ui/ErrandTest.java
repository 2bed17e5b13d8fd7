package com.brivatia.beebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.brivatia.beebox.BeeBoxApplication;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Publishing an errand, the errand through its states, its details. */
public class ErrandTest extends BeeBoxTest {
	static final String ME = "13800000001";
	JSONObject me;

	/** A user logged in earlier, saved as LoginActivity saves the login answer. */
	@Before
	public void loggedIn() throws Exception {
		me = server.addUser(ME, "secret1", "Li", 1);
		Context c = RuntimeEnvironment.getApplication();
		UserInfoStoreLogic_.getInstance_(c).save(c, JSON.parseObject(me.toJSONString(), UserInfo.class), ME, "secret1");
	}

	/** The main screen on the send tab, showing my errands (tapping the tab again reloads them). */
	private static Activity errands(Activity main) {
		if (main == null) {
			// With no main screen given, a fresh one is built. Passing one back reloads its list
			// by tapping the tab again.
			main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		}
		click(main, R.id.sendExpress);
		click(main, R.id.arrendsTab);
		return main;
	}

	/** Taps errand row index and opens the screen it starts, once that screen's own request is answered. */
	private static <T extends Activity> T openRow(Activity main, int index) {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.sendList)).getRefreshableView();
		// Positions count the pull-to-refresh header views. With one header, row 0 is position 1.
		lv.performItemClick(null, index + lv.getHeaderViewsCount(), 0);
		T a = next(main);
		// Some screens show no progress dialog at all, so both "never shown" and "dismissed" end
		// the wait.
		until(() -> ((BaseActivity) a).mProgressDialog == null || !((BaseActivity) a).mProgressDialog.isShowing());
		return a;
	}

	/** An errand published earlier (the request SendArrandsInfoActivity sends). */
	private int errand(String type, String memo) throws Exception {
		return ((JSONObject) post("addExpressPt", "expresstype", "2", "f1", ME, "sname", "Li", "smobile", ME, "saddress", "A路1号",
				"gname", "Wang", "gmobile", "13700000000", "gaddress", "B路2号", "pstype", type, "xtime", "1小时内", "pmoney", "8",
				"senddate", System.currentTimeMillis() + 60000, "sounds", memo)).getIntValue("id");
	}

	private JSONObject row(String table, String key, Object value) {
		for (JSONObject o : server.table(table)) {
			if (String.valueOf(value).equals(o.getString(key))) {
				return o;
			}
		}
		// Throwing instead of returning null makes a missing row fail with its table and value
		// named.
		throw new AssertionError("no " + table + " " + value);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		// Dialogs can follow an asynchronous answer, and the latest one may be an older, dismissed
		// dialog. Only a showing one counts.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's "确定" (its negative button in these screens). */
	private static void press(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Work posted by the click runs before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Activity newErrand() {
		Activity main = errands(null);
		click(main, R.id.newArrends);
		final Activity form = next(main);
		// The time-limit spinner gets its adapter only after the form has loaded, so the form is
		// not usable before this point.
		until(() -> ((Spinner) form.findViewById(R.id.arrendsTimeLimit)).getAdapter() != null);
		return form;
	}

	@Test
	public void publishAnErrandWithPhotoAndMemoThenCancelItWhileWaiting() throws Exception {
		// A fixed location fills the sender address and gives the errand its coordinates; 121.5 is
		// checked as lon below.
		LocationClient.setTestLocation(31.2, 121.5, "A路1号");
		final Activity form = newErrand();
		assertEquals("Li " + ME + " A路1号", text(form, R.id.sendName) + " " + text(form, R.id.sendMobile) + " " + text(form, R.id.sendAddress));
		((Spinner) form.findViewById(R.id.arrendsType)).setSelection(1);
		final Spinner time = (Spinner) form.findViewById(R.id.arrendsTimeLimit);
		// Type position 1 is 同城送, which offers two time limits. Choosing the second gives 当天送达 at
		// price 15.
		until(() -> text(form, R.id.arrendsTypeView).equals("同城送") && time.getAdapter().getCount() == 2);
		time.setSelection(1);
		until(() -> text(form, R.id.arrendsPriceView).equals("15") && text(form, R.id.arrendsTimeLimitView).equals("当天送达"));
		type(form, R.id.reciverName, "Wang");
		type(form, R.id.reciverMobile, "13700000000");
		type(form, R.id.reciverAddress, "B路2号");
		type(form, R.id.memo, "请敲门");
		click(form, R.id.photoLayout);
		shadowOf(dialog()).clickOnItem(0);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		// This pick answers with the bitmap inline under "data", so no crop step follows.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.photo)).getDrawable()).getBitmap();
		click(form, R.id.photoLayout); // then another from the document picker: a Uri, no picture inline
		shadowOf(dialog()).clickOnItem(0);
		pick = shadowOf(form).getNextStartedActivityForResult().intent;
		File f = new File(form.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertTrue(!shown.isRecycled()); // still on the view until the new one comes
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
		// The cropper runs for real on its intent, and its result is handed back to the form.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		click(form, R.id.submit);
		until(form::isFinishing);
		final Activity waiting = next(form);
		assertTrue(waiting instanceof SendArrendsStateInfoActivity_);
		until(() -> shows(waiting, "剩余时间") && shows(waiting, "同城送") && shows(waiting, "跑腿信息：送至B路2号"));
		assertTrue(!waiting.findViewById(R.id.arrendserLay).isShown()); // no runner yet
		JSONObject e = server.table("errands").get(0);
		assertEquals(ME + " Li A路1号 Wang 13700000000 B路2号 同城送 当天送达 15 请敲门 1", e.getString("f1") + " " + e.getString("sname") + " "
				+ e.getString("saddress") + " " + e.getString("gname") + " " + e.getString("gmobile") + " " + e.getString("gaddress") + " "
				+ e.getString("pstype") + " " + e.getString("xtime") + " " + e.getString("pmoney") + " " + e.getString("comment") + " "
				+ e.getString("stype"));
		assertEquals(121.5, e.getDoubleValue("lon"), 0.001);
		assertTrue(e.getString("image").endsWith(".jpg"));
		// The 40x30 picture cropped to 30 px shows that the crop result, not the picked file, is
		// displayed.
		assertEquals(30, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth()); // the cropped square
		long left = e.getLongValue("senddate") - System.currentTimeMillis();
		// The deadline must fall within the next minute and at least 50 s ahead, which allows for
		// time spent in the test.
		assertTrue(left > 50000 && left <= 60000);
		click(waiting, R.id.cancelSend);
		until(waiting::isFinishing);
		// stype 6 is the cancelled state, the same one a cancel with a reason leaves below.
		assertEquals(6, server.table("errands").get(0).getIntValue("stype"));
	}

	@Test
	public void theFormChecksItsFieldsAnErrandTaskNeedsNoRecipientAndTheWaitEndsAtTheDeadline() throws Exception {
		// With no location, the sender address stays empty, so its check can be reached.
		LocationClient.clearTestLocation();
		final Activity form = newErrand();
		type(form, R.id.reciverName, "Wang");
		type(form, R.id.reciverMobile, "13700000000");
		type(form, R.id.reciverAddress, "B路2号");
		type(form, R.id.sendAddress, "");
		click(form, R.id.submit);
		assertEquals("请输入寄件人地址", lastToast());
		type(form, R.id.sendAddress, "A路1号");
		type(form, R.id.reciverMobile, "");
		click(form, R.id.submit);
		assertEquals("请输入收件人手机号", lastToast());
		// After the refusals, nothing may have been posted, even once pending work has run.
		idleFor(1);
		assertTrue(server.table("errands").isEmpty());
		((Spinner) form.findViewById(R.id.arrendsType)).setSelection(2);
		until(() -> text(form, R.id.arrendsTypeView).equals("办事"));
		assertTrue(!form.findViewById(R.id.reciverName).isShown());
		ViewGroup memo = (ViewGroup) form.findViewById(R.id.memoLayout);
		((ViewGroup) memo.getChildAt(0)).getChildAt(0).performClick();
		View voice = form.findViewById(R.id.voice);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The recording exists only once the play view appears and the sounds directory holds a
		// non-empty file.
		until(() -> form.findViewById(R.id.play) != null && new File(FileUtils.getSoundsDir()).listFiles()[0].length() > 0);
		click(form, R.id.photoLayout);
		shadowOf(dialog()).clickOnItem(1);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		FileOutputStream shot = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.write(1);
		shot.close();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// The camera path uses the system crop action, which answers with a bitmap in "data", not
		// a file.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		click(form, R.id.submit);
		until(form::isFinishing);
		final Activity waiting = next(form);
		JSONObject e = server.table("errands").get(0);
		assertEquals("办事", e.getString("pstype"));
		assertTrue(e.getString("comment").endsWith(".spx") && e.getString("image").endsWith(".jpg"));
		assertTrue(!shows(waiting, "跑腿信息"));
		// 61 s passes the one-minute deadline, after which the waiting screen shows the errand as
		// cancelled.
		idleFor(61);
		assertTrue(shows(waiting, "已取消"));
		ActivityController<SendArrandsInfoActivity_> left = Robolectric.buildActivity(SendArrandsInfoActivity_.class).setup();
		// If the listener were left behind, it would keep the destroyed screen reachable from the
		// shared location client.
		left.pause().stop().destroy(); // left with no address found: its location listener goes with it
		assertTrue(!((List<?>) ReflectionHelpers.getField(BeeBoxApplication.getLoactionClient(), "mListeners")).contains(left.get().locationReciver));
	}

	@Test
	public void anErrandIsTakenPaidFromTheBalanceReviewedAndCompleted() throws Exception {
		int id = errand("即时送", "请敲门");
		server.runnerTake(id, "13900000011");
		// The balance of 20 covers the fee of 8 and leaves 12.00, checked below.
		server.setBalance(ME, 20);
		final Activity main = errands(null);
		until(() -> shows(main, "等待支付"));
		final Activity pay = openRow(main, 0);
		assertTrue(pay instanceof SendArrendsPayActivity_);
		assertTrue(shows(pay, "李跑跑") && shows(pay, "13900000011") && shows(pay, "8元"));
		click(pay, R.id.arrendserLay);
		Activity runner = next(pay);
		assertTrue(shows(runner, "李跑跑") && shows(runner, "单数： 20") && shows(runner, "8元") && shows(runner, "30分钟"));
		click(pay, R.id.submit);
		final Activity method = next(pay);
		until(() -> shows(method, "当前余额：20.00"));
		click(method, R.id.account);
		click(method, R.id.paySubmit);
		AlertDialog d = dialog();
		assertEquals("本次需要支付8.00元,是否使用余额支付？", shadowOf(d).getMessage().toString());
		press(d);
		until(() -> "支付成功！".equals(lastToast()) && method.isFinishing());
		JSONObject e = row("errands", "id", id);
		// After paying from the balance, pay is 1 and stype is 4.
		assertEquals("1 4", e.getString("pay") + " " + e.getString("stype"));
		assertEquals("12.00", row("users", "mobile", ME).getString("accounts"));
		errands(main);
		until(() -> shows(main, "等待收货"));
		final Activity assess = openRow(main, 0);
		assertTrue(shows(assess, "账户支付"));
		click(assess, R.id.bad);
		until(() -> { // the phrases come with the server's answer: the menu opens once they are in
			click(assess, R.id.expresserCommentBtn);
			return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("送达太慢", text(assess, R.id.expresserCommentInfo));
		click(assess, R.id.submit);
		until(() -> "已确认，交易成功！".equals(lastToast()) && assess.isFinishing());
		e = row("errands", "id", id);
		// A bad review leaves stype 5 and evaluate 2, with the chosen phrase stored as the
		// comment.
		assertEquals("5 2 送达太慢", e.getString("stype") + " " + e.getString("evaluate") + " " + e.getString("comment"));
		// Completing the errand counts one finished order for the runner.
		assertEquals(1, row("runners", "mobile", "13900000011").getIntValue("cnum"));
		errands(main);
		until(() -> shows(main, "已完成"));
		Activity done = openRow(main, 0);
		assertTrue(done instanceof SendArrendsCompleteActivity_);
		assertTrue(shows(done, "差评") && shows(done, "送达太慢") && shows(done, "账户支付"));
	}

	@Test
	public void cancelNeedsAReasonThePaymentNeedsTheBalanceOrAPaymentPage() throws Exception {
		// picked is taken and picked up, taken is only taken. The newest comes first in the list,
		// so taken is row 0 and picked is row 1.
		int picked = errand("即时送", ""), taken = errand("同城送", "");
		server.runnerTake(picked, "13900000012");
		server.runnerPickUp(picked);
		server.runnerTake(taken, "13900000011");
		final Activity main = errands(null);
		until(() -> shows(main, "等待收取") && shows(main, "等待支付"));
		Activity wait = openRow(main, 1);
		assertTrue(wait instanceof SendArrendsWaitActivity_ && shows(wait, "陈快腿"));
		click(wait, R.id.submit);
		final Activity method = next(wait);
		until(() -> shows(method, "当前余额：0.00"));
		click(method, R.id.paySubmit);
		Intent web = shadowOf(method).getNextStartedActivity();
		assertEquals(WebAppActivity_.class.getName(), web.getComponent().getClassName());
		// The payment page's url carries type=1, the errand id and the user id.
		assertEquals(RequestFactory.ARRENDS_ALIPAY + "?type=1&id=" + picked + "&userid=" + me.getString("id"), web.getStringExtra("url"));
		click(method, R.id.bank); // choosing the bank opens nothing yet; submitting does
		assertEquals(null, shadowOf(method).getNextStartedActivity());
		click(method, R.id.paySubmit);
		assertEquals(RequestFactory.RRRENDS_BANK + "?type=1&id=" + picked + "&userid=" + me.getString("id"),
				shadowOf(method).getNextStartedActivity().getStringExtra("url"));
		click(method, R.id.account);
		click(method, R.id.paySubmit);
		press(dialog());
		// With a balance of 0, the balance payment is refused after confirmation.
		assertEquals("余额不足，请选择其他支付方式或充值", lastToast());
		final Activity pay = openRow(main, 0);
		click(pay, R.id.sendCancel);
		AlertDialog d = dialog();
		press(d);
		// Confirming with an empty reason is refused locally.
		assertEquals("请输入取消原因！", lastToast());
		click(pay, R.id.sendCancel);
		d = dialog();
		((TextView) d.findViewById(android.R.id.text1)).setText("不需要了");
		press(d);
		until(() -> "取消成功!".equals(lastToast()) && pay.isFinishing());
		JSONObject e = row("errands", "id", taken);
		assertEquals("6 不需要了", e.getString("stype") + " " + e.getString("message"));
		// The refused payments leave picked unpaid (0) in state 3.
		assertEquals("0 3", row("errands", "id", picked).getString("pay") + " " + row("errands", "id", picked).getString("stype"));
	}

	@Test
	public void errandDetailsShowTheFieldsTheShopOrderAndPlayTheVoiceMemo() throws Exception {
		String shop = server.addUser("13800000002", "secret2", "Zhao", 2).getString("id");
		int store = ((JSONObject) post("addBusStore", "userid", shop, "storename", "果园小店", "address", "C路3号")).getIntValue("id");
		// At 3.5 each, 3 pieces come to 10.50, the order price checked below.
		int prod = ((JSONObject) post("addBusiness", "userid", shop, "name", "苹果", "price", "3.5", "state", "1")).getIntValue("id");
		post("addBusProdSpe", "id", prod, "name", "1斤", "storenum", "10");
		int spec = ((JSONArray) post("getBusProdSpe", "id", prod)).getJSONObject(0).getIntValue("id");
		File voice = File.createTempFile("memo", ".spx");
		FileOutputStream out = new FileOutputStream(voice);
		// Ogg pages start with these four bytes, so the file looks like a Speex-in-Ogg memo.
		out.write(new byte[] { 'O', 'g', 'g', 'S' });
		out.close();
		post("placeOrder", "userid", me.getString("id"), "storeid", store, "order", "[{\"productid\":" + prod + ",\"num\":3,\"specifications\":"
				+ spec + "}]", "name", "Li", "mobile", ME, "address", "D路4号", "pstype", "即时送", "xtime", "1小时内", "packingFee", "5",
				"sounds", voice);
		final Activity main = errands(null);
		// 抢单数:0 means no runner has taken it yet.
		until(() -> shows(main, "等待接单") && shows(main, "抢单数:0"));
		Activity waiting = openRow(main, 0);
		click(waiting, R.id.arrendsLay);
		final Activity info = next(waiting);
		until(() -> "语音数据下载完毕！".equals(lastToast()) && shows(info, "共3件") && shows(info, "苹果"));
		assertTrue(shows(info, "果园小店") && shows(info, "C路3号") && shows(info, "D路4号") && shows(info, "即时送") && shows(info, "5元")
				&& shows(info, "10.50") && shows(info, "未支付") && shows(info, "x3"));
		info.findViewById(R.id.packageSounds).performClick(); // the end of play arrives through the looper
		assertTrue(shows(info, "正在播放"));
		until(() -> shows(info, "播放") && !shows(info, "正在播放"));
		server.runnerTake(server.table("errands").get(0).getIntValue("id"), "13900000011");
		errands(main);
		until(() -> shows(main, "等待支付"));
		Activity pay = openRow(main, 0);
		assertEquals("5元 10.50", text(pay, R.id.arrendsPrice) + " " + text(pay, R.id.orderPrice)); // the runner's fee, the order's price
	}

	@Test
	public void detailsOfAPaidTaskWithATextMemoAndAMissingVoiceFile() throws Exception {
		int task = errand("办事", "顺便取个快递");
		// The memo names a voice file that does not exist, so downloading it must fail.
		int gone = errand("即时送", "gone.spx");
		server.runnerTake(task, "13900000011");
		server.setBalance(ME, 30);
		post("page/AccountPay", "userid", me.getString("id"), "id", task, "type", "1");
		final Activity main = errands(null);
		// gone is newer, so it is row 0 and task is row 1.
		until(() -> shows(main, "等待收货") && shows(main, "等待接单"));
		Activity assess = openRow(main, 1);
		click(assess, R.id.arrendsLay);
		final Activity info = next(assess);
		assertTrue(shows(info, "顺便取个快递") && shows(info, "账户支付（当前余额：") && !shows(info, "Wang") && !shows(info, "跑腿信息"));
		// A plain errand has no shop order, so the product list stays hidden.
		assertTrue(!info.findViewById(R.id.productList).isShown());
		Activity waiting = openRow(main, 0);
		click(waiting, R.id.arrendsLay);
		final Activity info2 = next(waiting);
		until(() -> ShadowToast.showedToast("语音数据下载出错！"));
		// A failed download still leaves the play control, and no success toast is shown.
		assertTrue(shows(info2, "播放") && !ShadowToast.showedToast("语音数据下载完毕！"));
		ShadowToast.reset();
		click(waiting, R.id.arrendsLay); // opened again: no half file taken for the memo, it is fetched again
		next(waiting);
		until(() -> ShadowToast.showedToast("语音数据下载出错！"));
		server.runnerTake(gone, "13900000012"); // meanwhile taken and paid: the server refuses the cancel
		post("page/AccountPay", "userid", me.getString("id"), "id", gone, "type", "1");
		click(waiting, R.id.cancelSend);
		until(() -> "订单已支付或已结束，不能取消".equals(lastToast()));
		assertTrue(!waiting.isFinishing());
	}
}
