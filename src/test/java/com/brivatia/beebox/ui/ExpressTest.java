/*
 * Drives the send tab and the express screens under Robolectric, against the server object
 * inherited from BeeBoxTest. Before each test a user is stored as logged in. Helpers then create
 * server state directly with post: publish creates an express and deal adds a courier bid plus the
 * user's choice. Only the screen under test is driven through the UI. openRow taps a send-list row
 * and returns the screen it starts, rows counts data rows, and loading reads the progress dialog.
 * Later posts name an express by smobile and senddate, so the senddate counter gives each
 * published express a distinct value.
 */
package com.brivatia.beebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.utils.DateFormateUtils;
import com.brivatia.beebox.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The send tab, publishing an express, choosing a courier, paying and rating. */
public class ExpressTest extends BeeBoxTest {
	static final String ME = "13800000001";
	/**
	 * Each publish pre-increments this value, so the first express gets now plus 50001 ms and each
	 * later one 1 ms more. A deadline this far ahead keeps them in bidding, while the late-choice
	 * test resets it to 4 s ahead.
	 */
	long senddate = System.currentTimeMillis() + 50000;

	/** A user logged in earlier, saved as LoginActivity saves the login answer. */
	@Before
	public void loggedIn() throws Exception {
		JSONObject u = server.addUser(ME, "secret1", "Li", 1);
		Context c = RuntimeEnvironment.getApplication();
		// The server row is round-tripped through JSON into a UserInfo so the stored user has the
		// server's id, as after a real login.
		UserInfoStoreLogic_.getInstance_(c).save(c, JSON.parseObject(u.toJSONString(), UserInfo.class), ME, "secret1");
	}

	/** The main screen on the send tab. */
	private static Activity sendTab() {
		// setup runs the activity through create, start and resume before the send tab is clicked.
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		click(main, R.id.sendExpress);
		return main;
	}

	/** An express the user published (the request SendExpressInfoActivity sends); each with its own senddate. */
	private int publish(String type) throws Exception {
		return publish(type, "易碎");
	}

	private int publish(String type, String memo) throws Exception {
		// The fields mirror the form's request; post returns the parsed reply, a JSONObject whose
		// id is the new express's id.
		return ((JSONObject) post("addExpress", "expresstype", "1", "f1", ME, "sname", "Li", "smobile", ME, "saddress", "A路1号", "gname", "Wang",
				"gmobile", "13700000000", "gaddress", "B路2号", "pstype", type, "weight", "1-3公斤", "xtime", "次日达",
				"senddate", "" + ++senddate, "sounds", memo)).getIntValue("id");
	}

	/** A courier bid and the user chose him (the request ExpresserInfoActivity sends). */
	private void deal(int id, String courier) throws Exception {
		server.courierBid(id, courier, "10", "16:00");
		// get() fails the test if no couriers row has that mobile.
		String cid = server.table("couriers").stream().filter(c -> courier.equals(c.getString("mobile"))).findFirst().get().getString("id");
		// The choice names the express by its overTime, sent as senddate, and fixes the chosen
		// courier and pickup time 16:00.
		post("setOrderType", "smobile", ME, "senddate", row("expresses", id).getString("overTime"), "cid", cid, "cdate", "16:00");
	}

	private JSONObject row(String table, int id) {
		for (JSONObject o : server.table(table)) {
			if (o.getIntValue("id") == id) {
				return o;
			}
		}
		// Throwing AssertionError makes a missing row fail the test like any assertion.
		throw new AssertionError("no " + table + " " + id);
	}

	/** Taps the list row at index (headers left out) and opens the screen it starts. */
	private static <T extends Activity> T openRow(Activity a, int listId, int index) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		// performItemClick counts header views in its position, so with one header, index 0 clicks
		// position 1.
		lv.performItemClick(null, index + lv.getHeaderViewsCount(), 0);
		return next(a);
	}

	private static boolean loading(Activity a) {
		// The dialog is null until the screen first shows it, so both null and hidden count as not
		// loading.
		return ((BaseActivity) a).mProgressDialog != null && ((BaseActivity) a).mProgressDialog.isShowing();
	}

	private static int rows(Activity a, int listId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		// Headers and footers are adapter items too; an adapter count of 4 with one header and one
		// footer gives 2 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void sendTabListsExpressesAndErrandsByStateAndOpensTheirScreens() throws Exception {
		int bidding = publish("文件"), dealt = publish("衣物");
		publish("食品");
		server.courierBid(bidding, "13900000001", "12", "15:00");
		deal(dealt, "13900000002");
		// stype 3 applied to the last published express (the current senddate) cancels it while it
		// is still bidding, giving the 已取消 row.
		post("addExpress", "smobile", ME, "senddate", "" + senddate, "stype", "3");
		final Activity main = sendTab();
		until(() -> shows(main, "抢单数:1") && shows(main, "预计到达时间 16:00") && shows(main, "已取消"));
		assertTrue(shows(main, "剩余时间"));
		// The three rows open different screens by state. A cancel made during bidding opens the
		// bidding screen, unlike a cancel after the deal in the last test.
		assertTrue(openRow(main, R.id.sendList, 0) instanceof ChooseExpresserActivity_);
		assertTrue(openRow(main, R.id.sendList, 1) instanceof SendExpressPayActivity_);
		final Activity cancelled = openRow(main, R.id.sendList, 2);
		assertTrue(cancelled instanceof ChooseExpresserActivity_);
		cancelled.sendBroadcast(new Intent("has_expresser")); // a courier bids on another of my expresses
		// The broadcast makes the screen reload. Waiting until the dialog is gone ensures that
		// reload has ended before the test moves on.
		until(() -> ((BaseActivity) cancelled).mProgressDialog == null || !((BaseActivity) cancelled).mProgressDialog.isShowing());
		// 跑腿：接单后收取中的单显示发布时间
		int errand = ((JSONObject) post("addExpressPt", "f1", ME, "sname", "Li", "smobile", ME, "saddress", "A路1号", "gname", "Wang", "gmobile",
				"13700000000", "gaddress", "B路2号", "pstype", "代买", "xtime", "30分钟", "pmoney", "5", "senddate", "" + senddate)).getIntValue("id");
		server.runnerTake(errand, "13900000011");
		server.runnerPickUp(errand);
		main.sendBroadcast(new Intent("refreash_send_arrends"));
		click(main, R.id.arrendsTab);
		// The expected label is built from the row's createdate with
		// DateFormateUtils.formatHoursMin, so the assertion follows that formatter.
		String created = DateFormateUtils.formatHoursMin(row("errands", errand).getLongValue("createdate"));
		until(() -> shows(main, "等待收取") && shows(main, "发件时间 " + created));
		assertTrue(openRow(main, R.id.sendList, 0) instanceof SendArrendsWaitActivity_);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fillRecipient(Activity form) {
		type(form, R.id.reciverName, "Wang");
		type(form, R.id.reciverMobile, "13700000000");
		type(form, R.id.reciverAddress, "B路2号");
	}

	@Test
	public void publishAnExpressWithPhotoAndTextMemo() throws Exception {
		// The test location fills the sender address and supplies the longitude checked below.
		LocationClient.setTestLocation(31.2, 121.5, "A路1号");
		Activity main = sendTab();
		click(main, R.id.newExpress);
		final Activity form = next(main);
		assertEquals("Li", text(form, R.id.sendName));
		assertEquals(ME, text(form, R.id.sendMobile));
		assertEquals("A路1号", text(form, R.id.sendAddress));
		fillRecipient(form);
		((Spinner) form.findViewById(R.id.packageType)).setSelection(4);
		until(() -> text(form, R.id.packageTypeView).equals("数码产品"));
		type(form, R.id.memo, "易碎");
		click(form, R.id.photoLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		// A camera photo comes back as a Bitmap in the "data" extra; the upload ends up as a .jpg
		// photo name.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		click(form, R.id.submit);
		until(form::isFinishing);
		final Activity bidding = next(form);
		assertTrue(bidding instanceof ChooseExpresserActivity_);
		until(() -> shows(bidding, "剩余时间") && shows(bidding, "数码产品"));
		JSONObject x = server.table("expresses").get(0);
		assertEquals(ME, x.getString("f1"));
		// The joined string checks several columns at once: the default weight 1公斤以内 and
		// expressState 1, the bidding state.
		assertEquals("Wang B路2号 数码产品 1公斤以内 次日达 易碎 1", x.getString("recipientName") + " " + x.getString("recipientAddr") + " "
				+ x.getString("expressName") + " " + x.getString("expressWight") + " " + x.getString("arrivalOverTime") + " "
				+ x.getString("comment") + " " + x.getString("expressState"));
		assertEquals(121.5, x.getDoubleValue("lon"), 0.001);
		assertTrue(x.getString("photo").endsWith(".jpg"));
		long left = x.getLongValue("overTime") - System.currentTimeMillis();
		// The deadline lies between 40 and 60 seconds ahead when checked.
		assertTrue(left > 40000 && left <= 60000);
	}

	@Test
	public void missingFieldsAreRefusedAndAVoiceMemoIsSentAndPlayed() throws Exception {
		// The location is cleared, but the sender address is still set to empty explicitly before
		// the first submit.
		LocationClient.clearTestLocation();
		Activity main = sendTab();
		click(main, R.id.newExpress);
		final Activity form = next(main);
		type(form, R.id.sendAddress, "");
		click(form, R.id.submit);
		// The sender address is checked first; with only the recipient name given, the next error
		// is the missing recipient mobile.
		assertEquals("请输入寄件人地址", lastToast());
		type(form, R.id.sendAddress, "A路1号");
		type(form, R.id.reciverName, "Wang");
		click(form, R.id.submit);
		assertEquals("请输入收件人手机号", lastToast());
		idleFor(1);
		// idleFor gives any request a chance to run, and the empty table shows that a refused form
		// posts nothing.
		assertTrue(server.table("expresses").isEmpty());
		fillRecipient(form);
		ViewGroup memo = (ViewGroup) form.findViewById(R.id.memoLayout);
		((ViewGroup) memo.getChildAt(0)).getChildAt(0).performClick();
		View voice = form.findViewById(R.id.voice);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Pressing and releasing the voice view records a memo; the play control appears and the
		// audio file is written afterwards.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(form.findViewById(R.id.play) != null);
		until(() -> FileUtils.fileExists(((SendExpressInfoActivity) form).audioFile));
		click(form, R.id.submit);
		until(form::isFinishing);
		Activity bidding = next(form);
		// With a voice memo, the comment column holds the uploaded .spx file name instead of text.
		assertTrue(server.table("expresses").get(0).getString("comment").endsWith(".spx"));
		click(bidding, R.id.expressLay);
		final Activity info = next(bidding);
		// 语音下载完才可播放
		until(() -> info.findViewById(R.id.packageSounds).hasOnClickListeners());
		assertTrue(shows(info, "播放") && shows(info, "Wang"));
		info.findViewById(R.id.packageSounds).performClick();
		// Tapping play switches the label to 正在播放, and it returns to 播放 once playback ends.
		assertTrue(shows(info, "正在播放"));
		until(() -> shows(info, "播放") && !shows(info, "正在播放"));
	}

	@Test
	public void chooseOneOfTheCouriersWhoBid() throws Exception {
		int x = publish("文件");
		server.courierBid(x, "13900000001", "12", "15:00");
		server.courierBid(x, "13900000002", "8", "16:30");
		final Activity main = sendTab();
		until(() -> shows(main, "抢单数:2"));
		final Activity choose = openRow(main, R.id.sendList, 0);
		// The bidding screen lists one row per bid and shows the courier name and the time left.
		until(() -> rows(choose, R.id.expresserList) == 2 && shows(choose, "王师傅") && shows(choose, "剩余时间"));
		server.courierBid(x, "13900000003", "9", "17:00");
		// A third bid reaches the open screen only through this broadcast, which makes it reload
		// its list.
		choose.sendBroadcast(new Intent("has_expresser"));
		until(() -> rows(choose, R.id.expresserList) == 3);
		// Row 1 is the second bid, the one at 8 for 16:30, whose details and phone are checked.
		final Activity info = openRow(choose, R.id.expresserList, 1);
		assertTrue(info instanceof ExpresserInfoActivity_);
		assertTrue(shows(info, "圆通速递") && shows(info, "16:30") && shows(info, "13900000002"));
		click(info, R.id.ordered);
		until(info::isFinishing);
		assertEquals("已成交，请等待快递员取件", lastToast());
		JSONObject row = row("expresses", x);
		// Choosing moves the express to state 2 and stores the chosen courier and arrival time;
		// the send list then shows that time.
		assertEquals("2 13900000002 16:30", row.getString("expressState") + " " + row.getString("expresserMobile") + " " + row.getString("arrivalTime"));
		until(() -> shows(main, "预计到达时间 16:30"));
	}

	@Test
	public void cancelOrResendWhileBiddingAndALateChoiceIsRefused() throws Exception {
		int cancel = publish("文件"), resend = publish("衣物");
		final Activity main = sendTab();
		until(() -> rows(main, R.id.sendList) == 2);
		// The next express gets a deadline about 4 s away; the sleep below waits until 100 ms past
		// it.
		senddate = System.currentTimeMillis() + 4000;
		int late = publish("食品");
		server.courierBid(late, "13900000001", "12", "15:00");
		main.sendBroadcast(new Intent("refreash_send_express"));
		until(() -> rows(main, R.id.sendList) == 3);
		// Row 0 is the late express, the only one with a bid, as the one-row list confirms.
		final Activity choose = openRow(main, R.id.sendList, 0);
		until(() -> rows(choose, R.id.expresserList) == 1);
		final Activity info = openRow(choose, R.id.expresserList, 0);
		Thread.sleep(Math.max(0, senddate - System.currentTimeMillis() + 100));
		click(info, R.id.ordered);
		until(() -> "该快递已不在抢单中".equals(lastToast()));
		// Choosing after the deadline is refused, and the express is in state 3.
		assertEquals(3, row("expresses", late).getIntValue("expressState"));

		final Activity cancelling = openRow(main, R.id.sendList, 2);
		click(cancelling, R.id.cancelSend);
		until(cancelling::isFinishing);
		assertEquals(3, row("expresses", cancel).getIntValue("expressState"));

		final Activity resending = openRow(main, R.id.sendList, 1);
		click(resending, R.id.reSend);
		until(resending::isFinishing);
		assertEquals(3, row("expresses", resend).getIntValue("expressState"));
		final Activity form = next(resending);
		// Resend closes the old screen and opens the form prefilled with its recipient, package
		// type and weight.
		assertEquals("Wang 衣物 1-3公斤", text(form, R.id.reciverName) + " " + text(form, R.id.packageTypeView) + " " + text(form, R.id.packageWeightView));
		click(form, R.id.submit);
		until(form::isFinishing);
		assertTrue(next(form) instanceof ChooseExpresserActivity_);
		// The resent express is a new fourth row in bidding (state 1), and the old one stays
		// cancelled.
		JSONObject again = server.table("expresses").get(3);
		assertEquals("1 Wang 衣物", again.getString("expressState") + " " + again.getString("recipientName") + " " + again.getString("expressName"));
		until(() -> rows(main, R.id.sendList) == 4 && shows(main, "抢单数:0"));
	}

	@Test
	public void aChoiceMadeMeanwhileRefusesCancelAndResendAndBrokenAnswersEndTheLoading() throws Exception {
		int x = publish("文件");
		final Activity main = sendTab();
		until(() -> rows(main, R.id.sendList) == 1);
		// The next order list answer is a bare OK with no data, so the bidding screen shows a data
		// error and stops loading.
		server.breakNext("getOrderList", "{\"code\":\"OK\"}");
		final Activity choose = openRow(main, R.id.sendList, 0);
		until(() -> "数据异常！".equals(lastToast()) && !loading(choose));
		deal(x, "13900000001"); // 在另一台手机上选定了快递员
		click(choose, R.id.cancelSend);
		until(() -> "快递当前状态为待取件，不能取消".equals(lastToast()));
		// The toast is cleared so that the check after resend sees a new toast, not the one left
		// by cancel.
		ShadowToast.reset();
		click(choose, R.id.reSend);
		until(() -> "快递当前状态为待取件，不能取消".equals(lastToast()));
		assertFalse(choose.isFinishing());
		// The refused resend starts no form.
		assertNull(shadowOf(choose).getNextStartedActivity());
		assertEquals(2, row("expresses", x).getIntValue("expressState"));
		// stype 5 cancels the dealt express, and the reload shows it as 已取消.
		post("addExpress", "smobile", ME, "senddate", row("expresses", x).getString("overTime"), "stype", "5");
		main.sendBroadcast(new Intent("refreash_send_express"));
		until(() -> shows(main, "已取消"));
		// The cancelled screen's courier lookup gets a reply with no data and must also end its
		// loading.
		server.breakNext("getCompanyOrCourier", "{\"code\":\"OK\"}");
		final Activity cancelled = openRow(main, R.id.sendList, 0);
		until(() -> "数据异常！".equals(lastToast()) && !loading(cancelled));
	}

	@Test
	public void payCashWithAReviewOnceTheCourierPricedThenRateTheCompany() throws Exception {
		int x = publish("衣物");
		deal(x, "13900000001");
		final Activity main = sendTab();
		until(() -> shows(main, "待取件"));
		click(openRow(main, R.id.sendList, 0), R.id.expresserCommentBad); // 差评 on a pay screen left unpaid
		final Activity pay = openRow(main, R.id.sendList, 0);
		assertTrue(shows(pay, "待取件") && shows(pay, "张师傅") && shows(pay, "16:00"));
		click(pay, R.id.submit);
		// Submitting with no review text is refused before the price is checked.
		assertEquals("请写点评价语吧!", lastToast());
		// 常用评价语到达后才有选单
		until(() -> {
			click(pay, R.id.expresserCommentBtn);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && "好评".equals("" + shadowOf(d).getTitle());
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("服务热情，速度很快", text(pay, R.id.expresserCommentInfo));
		click(pay, R.id.submit);
		// The review is present but the courier has not priced the express, so payment cannot
		// start yet.
		assertEquals("请等待快递员输入支付信息……", lastToast());
		server.courierSetPrice(x, "SF1001", "12");
		pay.sendBroadcast(new Intent("express_can_pay").putExtra("expressId", x).putExtra("money", "12"));
		// A broadcast for another express id carries a different price. The payment dialog title
		// shows 12, not 30, so only the matching id is used.
		pay.sendBroadcast(new Intent("express_can_pay").putExtra("expressId", x + 1).putExtra("money", "30"));
		// idleFor(0) runs the queued broadcast handlers before the next submit.
		idleFor(0);
		click(pay, R.id.submit);
		AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次快递应支付:12元", shadowOf(methods).getTitle().toString());
		// Item 0 is cash; the row then records payMethod 1 and state 4.
		shadowOf(methods).clickOnItem(0);
		until(pay::isFinishing);
		assertEquals("支付成功！", lastToast());
		JSONObject row = row("expresses", x);
		assertEquals("4 1 1 服务热情，速度很快", row.getString("expressState") + " " + row.getString("payMethod") + " "
				+ row.getString("expresserCommentType") + " " + row.getString("expresserComment"));

		until(() -> shows(main, "已邮寄"));
		final Activity assess = openRow(main, R.id.sendList, 0);
		until(() -> shows(assess, "已邮寄") && shows(assess, "12元") && shows(assess, "好评") && shows(assess, "张师傅") && shows(assess, "现金支付"));
		((RatingBar) assess.findViewById(R.id.serviceStarLevel)).setRating(4);
		until(() -> "评价成功！".equals(lastToast()));
		assertEquals(4, row("expresses", x).getIntValue("serviceStarLevel"));
		click(assess, R.id.logisticsInformation);
		// The logistics link carries the courier's mobile and the number the courier entered when
		// pricing.
		assertTrue(shadowOf(assess).getNextStartedActivity().getStringExtra("url").endsWith("/page/Express.do?mobile=13900000001&number=SF1001"));
		click(assess, R.id.expressLay);
		Activity info = next(assess);
		assertTrue(shows(info, "SF1001") && shows(info, "易碎") && shows(info, "B路2号") && shows(info, "次日达"));
	}

	@Test
	public void aRefusedCancelOrCourierLookupIsToldAndAFailedVoiceDownloadIsNotKept() throws Exception {
		String voice = System.currentTimeMillis() + ".spx"; // 服务器上没有的语音
		int x = publish("衣物"), y = publish("文件", voice);
		deal(x, "13900000001");
		deal(y, "13900000002");
		server.courierSetPrice(y, "SF1002", "8");
		// The direct post pays express y with a review, moving it to 已邮寄.
		post("getCouriePX", "id", y, "pay", "1", "evaluate", "1", "comment", "很好");
		final Activity main = sendTab();
		until(() -> shows(main, "待取件") && shows(main, "已邮寄"));
		server.breakNext("getCompanyOrCourier", "{\"code\":\"ERROR\",\"msg\":\"未找到该快递员\"}");
		// Row 0 is y, the paid one, and its courier lookup is made to fail with the server's
		// message.
		final Activity assess = openRow(main, R.id.sendList, 0);
		until(() -> "未找到该快递员".equals(lastToast()) && !loading(assess));
		click(assess, R.id.call);
		// Calling still works after the failed lookup, using the phone the express row holds.
		assertEquals("tel:13900000002", shadowOf(assess).getNextStartedActivity().getData().toString());
		click(assess, R.id.expresserLay);
		// With no courier details, tapping the courier area starts nothing.
		assertNull(shadowOf(assess).getNextStartedActivity());
		click(assess, R.id.expressLay);
		final Activity info = next(assess);
		until(() -> "网络连接失败，请检查网络！".equals(lastToast()) && !loading(info));
		// The download fails with a network error, and no partial file is left in the sounds
		// directory.
		assertFalse(FileUtils.fileExists(FileUtils.getSoundsDir() + voice));

		final Activity pay = openRow(main, R.id.sendList, 1);
		// Waiting for the courier details means the cancel below reaches the server instead of
		// getting the please-wait toast.
		until(() -> ((SendExpressPayActivity) pay).mExper != null);
		server.courierSetPrice(x, "SF1001", "12");
		post("getCouriePX", "id", x, "pay", "1", "evaluate", "1", "comment", "很好"); // 在另一台手机上已付款
		click(pay, R.id.sendCancel);
		// The server refuses because the express is already paid (state 4), and the pay screen
		// stays open.
		until(() -> "快递当前状态为已邮寄，不能取消".equals(lastToast()));
		assertFalse(pay.isFinishing());
		assertEquals(4, row("expresses", x).getIntValue("expressState"));
	}

	@Test
	public void cancelAfterTheDealThenResendFromTheCancelledExpress() throws Exception {
		int x = publish("衣物");
		deal(x, "13900000001");
		final Activity main = sendTab();
		until(() -> shows(main, "待取件"));
		Activity pay = openRow(main, R.id.sendList, 0);
		// 快递员信息到达前取消只得到提示，再点
		until(() -> {
			ShadowToast.reset();
			click(pay, R.id.sendCancel);
			return !"请稍后取消发件……".equals(lastToast());
		});
		until(pay::isFinishing);
		assertEquals("取消成功", lastToast());
		// A cancel after the deal gives state 5, which the list shows as 已取消 and opens with the
		// cancel screen.
		assertEquals(5, row("expresses", x).getIntValue("expressState"));
		until(() -> shows(main, "已取消") && !shows(main, "待取件"));
		final Activity cancelled = openRow(main, R.id.sendList, 0);
		assertTrue(cancelled instanceof ChooseExpresserCancelActivity_);
		assertTrue(shows(cancelled, "已取消") && shows(cancelled, "张师傅"));
		click(cancelled, R.id.reSendExpress);
		Activity form = next(cancelled);
		// Resending from the cancelled screen prefills the form with the old recipient.
		assertEquals("Wang B路2号", text(form, R.id.reciverName) + " " + text(form, R.id.reciverAddress));
	}
}
