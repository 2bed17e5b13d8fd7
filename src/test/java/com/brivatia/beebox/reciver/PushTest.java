/*
 * Sends the broadcasts JPush would deliver to the app's receiver and checks what each push type
 * leaves behind: stored MessageInfo rows, message-category summaries, the main screen's unread
 * badge, further broadcasts and started activities. signIn registers the user on the test server
 * and stores the session, so it runs before any push. push stamps each intent with the app's
 * package as both category and target package, then idles the main looper so the receiver has run
 * before the assertions. Pushes that fetch from the server are awaited with until.
 */
package com.brivatia.beebox.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.ui.BusinessOptionActivity_;
import com.brivatia.beebox.ui.MainActivity_;
import com.brivatia.beebox.ui.WelcomActivity_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What each push the JPush service delivers to the app does. */
public class PushTest extends BeeBoxTest {
	static final String ME = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();

	private void signIn(int usertype) throws Exception {
		UserInfo u = JSON.parseObject(server.addUser(ME, "secret1", "Li", usertype).toJSONString(), UserInfo.class);
		UserInfoStoreLogic_.getInstance_(app).save(app, u, ME, "secret1");
	}

	/** The broadcast the JPush service sends the app for a push. */
	private void push(String action, String extra, String title, String alert, int notificationId) {
		Intent i = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
		i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		i.putExtra(JPushInterface.EXTRA_ALERT, alert);
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DataBaseHelper db() {
		return OpenHelperManager.getHelper(app, DataBaseHelper.class);
	}

	/**
	 * Rows are grouped by msgCode: in these tests news lands under "1" and inbox notices under
	 * "2".
	 */
	private List<MessageInfo> messages(String code) {
		return db().getMessageInfoDao().queryForEq("msgCode", code);
	}

	/**
	 * Returns the first broadcast with that action the app has sent so far, or null.
	 */
	private Intent sent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void newsAndInboxPushesAreStoredAndCountedAndOpenTheApp() throws Exception {
		// With no stored messages the badge starts hidden.
		signIn(1);
		final Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final TextView badge = (TextView) main.findViewById(R.id.badgeView);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		int id = server.addNews("蜂箱上新", "新品八折", "全场新品八折", null);
		// A type "10" message carries only the news id, yet the stored row holds the title and
		// text given to addNews, so the wait covers a round trip to the test server.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"10\",\"id\":" + id + ",\"senddate\":1700000000000}", null, null, 0);
		until(() -> messages("1").size() == 1);
		MessageInfo news = messages("1").get(0);
		assertEquals("蜂箱上新 新品八折 " + ME + " " + id, news.title + " " + news.msgInfo + " " + news.userName + " " + news.qkid);
		assertEquals("新品八折", db().getMessageCategoryDao().queryForEq("code", "1").get(0).shortMsg);
		until(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

		// A notification push is stored at once under "2", with its notification id 41 as qkid and
		// its alert as the category summary; the badge then counts both rows.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"7\",\"senddate\":1700000060000}", "快递到了", "您的快递已存入A区3号柜", 41);
		MessageInfo inbox = messages("2").get(0);
		assertEquals("快递到了 41", inbox.title + " " + inbox.qkid);
		assertEquals("您的快递已存入A区3号柜", db().getMessageCategoryDao().queryForEq("code", "2").get(0).shortMsg);
		until(() -> "2".equals(badge.getText().toString()));

		// Neither an unknown news id 999 nor a type "3" push adds a row, so the count stays at
		// two.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"10\",\"id\":999,\"senddate\":1700000120000}", null, null, 0);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"3\",\"id\":" + id + ",\"senddate\":1700000120000}", null, null, 0);
		idleFor(1);
		until(() -> db().getMessageInfoDao().countOf() == 2);

		// Opening a notification starts the welcome screen in a new task, as a start from outside
		// an activity requires.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"7\",\"senddate\":1700000060000}", "快递到了", "", 41);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomActivity_.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void expressAndErrandPushesAnnounceTheirChange() throws Exception {
		signIn(1);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"5\",\"senddate\":1700000000000}", "抢单", "快递员已抢单", 51);
		assertTrue(sent("has_expresser") != null && sent("refreash_send_express") != null);
		// The alert "x:12,y:18.5" is split into expressId 12 and money "18.5" on the
		// express_can_pay broadcast, and types "5" and "8" leave no inbox row.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"8\",\"senddate\":1700000000000}", "付款", "x:12,y:18.5", 52);
		Intent pay = sent("express_can_pay");
		assertEquals(12, pay.getIntExtra("expressId", 0));
		assertEquals("18.5", pay.getStringExtra("money"));
		assertTrue(messages("2").isEmpty());

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"pt21\",\"senddate\":1700000000000}", "跑腿", "请支付跑腿费", 53);
		// pt21 asks for payment without a refresh broadcast; pt41 then sends the refresh.
		assertTrue(sent("arrends_need_pay") != null && sent("refreash_send_arrends") == null);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"pt41\",\"senddate\":1700000100000}", "跑腿", "已送达", 54);
		assertTrue(sent("refreash_send_arrends") != null);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"9\",\"senddate\":1700000200000}", "提醒", "包裹即将过期", 55);
		// Only the pt21, pt41 and type "9" pushes are stored, three rows in all, and the latest
		// alert becomes the summary.
		assertEquals(3, messages("2").size());
		assertEquals("包裹即将过期", db().getMessageCategoryDao().queryForEq("code", "2").get(0).shortMsg);
	}

	@Test
	public void shopOrderPushOpensTheOrderScreenForTheMerchant() throws Exception {
		signIn(2);
		// The order JSON is escaped inside the type string after "sj12#", so it reaches the
		// receiver as a second JSON document within the extra.
		String order = "{\\\"pickup\\\":2,\\\"orderInfo\\\":\\\"苹果 x2 合计20.00\\\",\\\"orderId\\\":77,\\\"storeid\\\":5}";
		String extra = "{\"type\":\"sj12#" + order + "\"}";
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra, "新订单", "您有新的订单", 61);
		// A merchant's order push is kept as an OrderVerifyModel row, not as an inbox message.
		List<OrderVerifyModel> stored = db().getRuntimeExceptionDao(OrderVerifyModel.class).queryForAll();
		assertEquals(1, stored.size());
		assertEquals(77, stored.get(0).orderId);
		assertTrue(messages("2").isEmpty());

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra, "新订单", "您有新的订单", 61);
		Activity option = open(shadowOf(app).getNextStartedActivity());
		assertTrue(option instanceof BusinessOptionActivity_);
		assertTrue(shows(option, "苹果 x2 合计20.00") && shows(option, "同意") && !shows(option, "发货") && !shows(option, "该订单已处理"));
		click(option, R.id.publish); // the server has no order 77: refused, the order stays to be handled
		until(() -> "订单不存在".equals(lastToast()));
		// After the refusal the agree button remains and the stored order is not removed.
		assertTrue(shows(option, "同意") && db().getRuntimeExceptionDao(OrderVerifyModel.class).queryForAll().size() == 1);

		// Order 78 with pickup 1: the same screen shows "该订单已处理" and neither action button.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra.replace("77", "78").replace(":2,", ":1,"), "新订单", "", 62);
		option = open(shadowOf(app).getNextStartedActivity());
		assertTrue(shows(option, "该订单已处理") && !shows(option, "同意") && !shows(option, "取消订单"));
	}
}
