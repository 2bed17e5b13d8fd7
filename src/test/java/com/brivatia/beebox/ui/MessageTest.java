package com.brivatia.beebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageCategory;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.utils.ConstVar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import cn.jpush.android.api.JPushInterface;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The messages tab, a category's messages (paging, delete one, clear all) and the unread badge. */
public class MessageTest extends BeeBoxTest {
	static final String ME = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();

	/** The main screen of a signed-in user, with a news push per title and one inbox push already received. */
	private Activity mainWithPushes(String... news) throws Exception {
		// The server's user answer is parsed and saved the way a login stores it, so the main
		// screen opens already signed in.
		UserInfo u = JSON.parseObject(server.addUser(ME, "secret1", "Li", 1).toJSONString(), UserInfo.class);
		UserInfoStoreLogic_.getInstance_(app).save(app, u, ME, "secret1");
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Each push is stored before the next goes out, and each send date is a minute later
		// (1700000000060000 for the second), so the last title is always the newest news.
		for (int i = 0; i < news.length; i++) {
			int id = server.addNews(news[i], news[i] + "摘要", news[i] + "正文", null);
			push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"10\",\"id\":" + id + ",\"senddate\":" + (1700000000000L + i * 60000) + "}", null, null);
			final int n = i + 1;
			until(() -> db().getMessageInfoDao().countOf() == n);
		}
		// Calendar.getInstance() keeps today's date; only the hour and minute are set, so the list
		// should show it as "下午 12:30".
		Calendar noon = Calendar.getInstance(); // received today at 12:30
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"7\",\"senddate\":" + noon.getTimeInMillis() + "}", "快递到了", "您的快递已存入柜中");
		// One extra row: the inbox message joins the news messages.
		until(() -> db().getMessageInfoDao().countOf() == news.length + 1);
		return main;
	}

	/**
	 * The default notification id 700 is well above the news ids the server hands out here (1 to
	 * 4), so an inbox message never shares one.
	 */
	private void push(String action, String extra, String title, String alert) {
		push(action, extra, title, alert, 700);
	}

	private void push(String action, String extra, String title, String alert, int notificationId) {
		// The category and package confine the broadcast to this app's receivers.
		Intent i = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
		i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		i.putExtra(JPushInterface.EXTRA_ALERT, alert);
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
		app.sendBroadcast(i);
		// Running the main looper delivers the broadcast now; storing can still lag, so callers
		// wait on the row count.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DataBaseHelper db() {
		return OpenHelperManager.getHelper(app, DataBaseHelper.class);
	}

	/** The signed-in user's messages of a category in the database. */
	private List<MessageInfo> mine(String code) {
		// The (Object) cast makes Map.of a Map<String, Object>, the type queryForFieldValues
		// takes; the user filter leaves out other accounts' copies.
		return db().getMessageInfoDao().queryForFieldValues(Map.of("msgCode", (Object) code, "userName", ME));
	}

	private MessageCategory category(String code) {
		// Throws if the code has no category row.
		return db().getMessageCategoryDao().queryForEq("code", code).get(0);
	}

	/** Opens the messages tab and taps the category row. */
	private Activity openCategory(Activity main, int row) {
		click(main, R.id.message);
		ListView list = (ListView) main.findViewById(R.id.messageList);
		// The row handles its own click, so a freshly built row is clicked instead of going
		// through the list.
		list.getAdapter().getView(row, null, list).performClick();
		return next(main);
	}

	/** The row of a list, as its adapter draws it now, that shows the text (rows are read so, not from a layout pass). */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, text)) {
				return v;
			}
		}
		return null;
	}

	/** The unread count the badge of a category row shows ("" without one). */
	private static String unread(ListView list, int position) {
		ViewGroup icon = (ViewGroup) list.getAdapter().getView(position, null, list).findViewById(R.id.icon_image).getParent();
		// A badge that is missing or hidden both read as "".
		return icon.getChildCount() > 1 && icon.getChildAt(1).getVisibility() == View.VISIBLE ? ((TextView) icon.getChildAt(1)).getText().toString() : "";
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categoriesWithUnreadCountsOpenTheirMessages() throws Exception {
		final Activity main = mainWithPushes("蜂箱上新", "周末特惠");
		final TextView badge = (TextView) main.findViewById(R.id.badgeView);
		// Two unread news plus one unread inbox message make 3.
		until(() -> "3".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
		click(main, R.id.message);
		ListView list = (ListView) main.findViewById(R.id.messageList);
		// The news row's summary is that of the newest news.
		assertTrue(shows(list.getAdapter().getView(0, null, list), "蜂箱快讯") && shows(row(list, "蜂箱快讯"), "周末特惠摘要"));
		assertTrue(shows(list.getAdapter().getView(1, null, list), "收件箱") && shows(row(list, "收件箱"), "您的快递已存入柜中"));
		assertTrue(shows(row(list, "收件箱"), "下午 12:30"));
		assertEquals("2", unread(list, 0));
		assertEquals("1", unread(list, 1));

		// ConstVar.isNetworkConnected is static: it must be set back, or later steps and tests run
		// offline.
		ConstVar.isNetworkConnected = false;
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("该功能需要联网使用", lastToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		ConstVar.isNetworkConnected = true;

		Activity news = openCategory(main, 0);
		assertTrue(news instanceof MessageInfoActivity_);
		ListView msgs = ((PullToRefreshListView) news.findViewById(R.id.msgPulltoListView)).getRefreshableView();
		assertTrue(shows(news, "蜂箱快讯") && row(msgs, "蜂箱上新") != null && row(msgs, "周末特惠") != null);
		// Opening a category marks all its messages read, which leaves only the inbox message
		// counted.
		until(() -> "1".equals(badge.getText().toString()));
		assertEquals("", unread(list, 0));
		assertEquals("1", unread(list, 1));
		row(msgs, "周末特惠").findViewById(R.id.msg_info_lay).performClick();
		Activity web = next(news);
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The second news the server added has id 2; the detail page uses that server id.
		assertTrue(url, url.endsWith("/message/msgDetail.do?id=2"));

		Activity inbox = openCategory(main, 1);
		msgs = ((PullToRefreshListView) inbox.findViewById(R.id.msgPulltoListView)).getRefreshableView();
		assertTrue(shows(inbox, "收件箱") && shows(row(msgs, "快递到了"), "您的快递已存入柜中") && shows(row(msgs, "快递到了"), "下午 12:30"));
		// With nothing unread the badge becomes INVISIBLE, not GONE.
		until(() -> badge.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void pagingDeleteOneAndClearAll() throws Exception {
		Activity main = mainWithPushes("一号", "二号", "三号", "四号");
		// Same news and category, different user: it must not be listed, deleted or cleared with
		// mine.
		MessageInfo other = new MessageInfo(); // another account's copy of news 四号, received on this device
		other.title = "别人的消息";
		other.msgInfo = "别人的摘要";
		other.msgCode = "1";
		other.qkid = "4";
		other.userName = "13800000009";
		other.date = "2023-11-14 22:13:20";
		db().getMessageInfoDao().create(other);
		Activity news = openCategory(main, 0);
		PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.msgPulltoListView);
		ListView msgs = pull.getRefreshableView();
		// The first page holds the three newest; the oldest, 一号, comes only after pulling from the
		// start.
		assertTrue(row(msgs, "二号") != null && row(msgs, "四号") != null && row(msgs, "一号") == null && row(msgs, "别人的") == null);
		ReceivedTest.release(pull, PullToRefreshBase.Mode.PULL_FROM_START);
		assertTrue(row(msgs, "一号") != null);

		row(msgs, "四号").findViewById(R.id.msg_info_lay).performLongClick();
		confirm();
		assertTrue(row(msgs, "四号") == null && row(msgs, "三号") != null);
		assertEquals(3, mine("1").size());
		// After a delete the category summary falls back to the newest remaining message.
		assertEquals("三号摘要", category("1").shortMsg);

		news.findViewById(R.id.cleanMessages).performClick();
		confirm();
		assertTrue(row(msgs, "三号") == null && row(msgs, "一号") == null);
		assertTrue(mine("1").isEmpty());
		// Clearing removes only this category; the inbox message stays.
		assertEquals(1, db().getMessageInfoDao().queryForEq("msgCode", "2").size());
		assertEquals("", category("1").shortMsg);
		assertEquals(1, db().getMessageInfoDao().queryForEq("userName", "13800000009").size());
		ListView cats = (ListView) main.findViewById(R.id.messageList);
		// The cleared category still has its row, but no summary.
		assertTrue(row(cats, "蜂箱快讯") != null && row(cats, "摘要") == null);
	}

	@Test
	public void aNewsRowBesideAnInboxRowOpensAndALongPressOnlyAsksToDelete() throws Exception {
		Activity main = mainWithPushes("蜂箱上新");
		// Notification id 1 equals the first news id, so an inbox entry and a news entry share a
		// number.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"7\",\"senddate\":1700000000000}", "快递到了", "同号的收件", 1); // the news id
		until(() -> db().getMessageInfoDao().countOf() == 3);
		Activity news = openCategory(main, 0);
		ListView msgs = ((PullToRefreshListView) news.findViewById(R.id.msgPulltoListView)).getRefreshableView();
		assertTrue(row(msgs, "同号的收件") != null);
		row(msgs, "蜂箱上新").findViewById(R.id.msg_info_lay).performClick();
		assertTrue(next(news) instanceof WebAppActivity_);
		// A laid-out child is needed: a long press runs through the view's delayed callbacks,
		// which a detached, adapter-built copy holds back.
		View lay = null;
		for (int i = 0; i < msgs.getChildCount(); i++) {
			lay = shows(msgs.getChildAt(i), "蜂箱上新") ? msgs.getChildAt(i).findViewById(R.id.msg_info_lay) : lay;
		}
		long t = SystemClock.uptimeMillis();
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A second passes, longer than the long-press timeout, so the delete prompt is shown while
		// the finger is still down.
		idleFor(1);
		assertEquals("是否删除这条记录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Lifting after the long press must not also count as a tap and open the page.
		lay.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(news).getNextStartedActivity());
	}
}
