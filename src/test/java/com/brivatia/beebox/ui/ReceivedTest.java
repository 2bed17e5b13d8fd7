/*
 * Checks the received-parcels tab: the parcels listed are those a locker holds for the signed-in
 * phone, and a parcel's detail screen shows its pickup code, a QR picture, a tracking page and a
 * call button. receivedTab() creates and saves the user and opens the tab on a fully set-up main
 * screen. Parcels are stored on the server before that call, so they are present when the tab
 * first loads. Paging is driven through release(), which calls the pull-to-refresh listener as a
 * finished pull would.
 */
package com.brivatia.beebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The received tab lists the parcels that lockers hold for my phone; a parcel shows its code, QR picture and tracking page. */
public class ReceivedTest extends BeeBoxTest {
	/**
	 * The signed-in phone number, also used as the owner of the stored parcels.
	 */
	static final String ME = "13800000001";

	private Activity receivedTab() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		UserInfo u = JSON.parseObject(server.addUser(ME, "secret1", "Li", 1).toJSONString(), UserInfo.class);
		UserInfoStoreLogic_.getInstance_(c).save(c, u, ME, "secret1");
		// setup() takes the main screen through its full start before the tab button is clicked.
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		click(main, R.id.reciverExpress);
		return main;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.reciverList)).getRefreshableView();
	}

	/** The user pulls the list past its top or end (mode) and lets go: what PullToRefresh does then. */
	@SuppressWarnings("unchecked")
	static void release(PullToRefreshBase<?> v, PullToRefreshBase.Mode mode) throws Exception {
		// Reflection sets the pull direction that the listener reads, and then calls the listener
		// directly in place of a drag gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		f.setAccessible(true);
		f.set(v, mode);
		f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<View>) f.get(v)).onRefresh((PullToRefreshBase<View>) v);
		// Runs the work queued on the main looper, so the refresh request starts before the test
		// waits on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myParcelsShowTheirCodeQrPictureAndTrackingPage() throws Exception {
		server.lockerStore(ME, "SF1001", "A区3号柜", "13900000001");
		int second = server.lockerStore(ME, "SF1002", "B区1号柜", "13900000002");
		// This parcel belongs to another phone and must not be listed.
		server.lockerStore("13800000009", "SF1003", "C区2号柜", "13900000001");
		final Activity main = receivedTab();
		final ListView lv = list(main);
		// Header and footer views are subtracted, so only parcel rows are counted.
		until(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		until(() -> shows(main, "订单号:SF1002") && shows(main, "订单号:SF1001") && !shows(main, "SF1003"));
		assertTrue(shows(main, "待取件"));

		// The first row holds the parcel stored second, which is why its row is read at index
		// second - 1 (index 1) below.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		final Activity info = next(main);
		assertTrue(info instanceof ReciverExpressInfoActivity_);
		String password = server.table("parcels").get(second - 1).getString("password");
		assertTrue(shows(info, "密码 " + password) && shows(info, "B区1号柜") && shows(info, "SF1002") && shows(info, "13900000002"));
		// The receive-date line stays hidden while the parcel is still waiting for pickup.
		assertEquals(View.GONE, info.findViewById(R.id.reciverDateView).getVisibility());
		final ImageView qr = (ImageView) info.findViewById(R.id.qrcode);
		until(() -> qr.getDrawable() != null);

		click(info, R.id.logisticsInformation);
		Activity web = next(info);
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/page/Express.do?mobile=13900000002&number=SF1002"));
		// The page is fetched from the server itself. The \A delimiter reads the whole stream as a
		// single token.
		Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("已存入 B区1号柜，待取件"));

		click(info, R.id.call);
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals("tel:13900000002", call.getDataString());
	}

	@Test
	public void pickedUpParcelsAndPaging() throws Exception {
		// Twelve parcels, YT2001 to YT2012, more than the first page holds.
		for (int i = 1; i <= 12; i++) {
			server.lockerStore(ME, "YT" + (2000 + i), "A区" + i + "号柜", "13900000003");
		}
		// Picking up parcel 12 makes the newest parcel, shown first, a collected one.
		server.lockerPickUp(12);
		final Activity main = receivedTab();
		final ListView lv = list(main);
		final int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
		// The first page shows 10 of the 12 parcels.
		until(() -> lv.getAdapter().getCount() - extra == 10);
		assertTrue(shows(main, "已取件"));
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Activity info = next(main);
		assertTrue(shows(info, "已取件") && !shows(info, "待取件"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.reciverDateView).getVisibility());
		// The date shown comes from row 11 of the parcels table, the row for parcel 12.
		assertTrue(shows(info, server.table("parcels").get(11).getString("reciverDate")));

		release((PullToRefreshListView) main.findViewById(R.id.reciverList), PullToRefreshBase.Mode.PULL_FROM_END);
		// Pulling from the end loads the remaining 2, and the oldest parcel, YT2001, ends up last
		// at index 11.
		until(() -> lv.getAdapter().getCount() - extra == 12);
		assertEquals("YT2001", ((com.brivatia.beebox.model.ReciverExpress) lv.getItemAtPosition(lv.getHeaderViewsCount() + 11)).getOrderCode());
		release((PullToRefreshListView) main.findViewById(R.id.reciverList), PullToRefreshBase.Mode.PULL_FROM_END);
		// A further pull finds nothing more; the toast appears and the list keeps its 12 rows.
		until(() -> "没有更多数据了".equals(lastToast()));
		assertEquals(12, lv.getAdapter().getCount() - extra);
		assertFalse(shows(main, "C区"));
	}
}
