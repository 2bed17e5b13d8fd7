/*
 * Exercises a merchant's flows end to end against the test server: creating and editing the shop
 * profile, adding products with pictures and specifications, searching and deleting products,
 * listing shop orders, and reviewing pushed orders. merchant() must run first, because it sets me
 * and, when a shop is made, buyer; product(), order() and push() all read me's ids. Server state
 * is set up directly with post() and then checked through server.table(), while the screens are
 * reached the way a user reaches them, through main, settings and the entry's button. The helpers
 * forResult() and result() must be used as a pair: the first only peeks at the pending request,
 * and the second pops it and delivers the answer.
 */
package com.brivatia.beebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.ui.shop.CommentActivity_;
import com.brivatia.beebox.ui.shopmanage.AddGoodsActivity_;
import com.brivatia.beebox.ui.shopmanage.GoodsStandardActivity_;
import com.brivatia.beebox.ui.shopmanage.ProductManageActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soundcloud.android.crop.CropImageActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The merchant's shop profile, products, shop orders and order review. */
public class MerchantTest extends BeeBoxTest {
	/**
	 * The merchant's login and the customer's mobile. The customer account exists only after
	 * merchant(true).
	 */
	private static final String ME = "13800000002", PW = "secret2", BUYER = "13800000009";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by merchant() from the server's login answer; holds both the user id and the shop id
	 * that other helpers send.
	 */
	private UserInfo me;
	/**
	 * The server id of the customer. It is null unless merchant(true) ran, so order() needs a
	 * shop.
	 */
	private Object buyer;

	/**
	 * Opens the local table behind the order review list; the review test expects it to be empty
	 * once every pushed order has been handled.
	 */
	private RuntimeExceptionDao<OrderVerifyModel, Long> reviewList() {
		return OpenHelperManager.getHelper(app, DataBaseHelper.class).getRuntimeExceptionDao(OrderVerifyModel.class);
	}

	@After
	public void noFix() {
		// Clears the location injected by setTestLocation in the shop-profile test, so it cannot
		// carry over into a later test.
		LocationClient.clearTestLocation();
	}

	/** A merchant (with a shop and a customer, or no shop yet) saved as LoginActivity saves the login answer. */
	private void merchant(boolean shop) throws Exception {
		// Usertype 2 makes the account a merchant; the customer below is created with type 1.
		JSONObject u = server.addUser(ME, PW, "王老板", 2);
		if (shop) {
			post("addBusStore", "userid", u.get("id"), "storename", "王记小铺", "buscate", "1", "prodcate", "1,2", "address", "中山路1号");
			buyer = server.addUser(BUYER, "secret9", "李四", 1).get("id");
		}
		// The login happens after the shop is added, so the saved answer reflects that shop. The
		// answer is a JSON array whose first element is the user, encoded as a string.
		me = JSON.parseObject(((JSONArray) post("userLogin", "mobile", ME, "password", PW, "type", "Android")).getString(0), UserInfo.class);
		UserInfoStoreLogic_.getInstance_(app).save(app, me, ME, PW);
	}

	/** A merchant screen from the settings, which the main screen's top-bar button opens. */
	private <T extends Activity> T fromSettings(int id) {
		// The top-bar button on main opens settings, and the clicked entry opens the merchant
		// screen, so three activities are started in that order.
		MainActivity_ main = open(new Intent(app, MainActivity_.class));
		main.rightClick(null);
		Activity settings = next(main);
		click(settings, id);
		return next(settings);
	}

	/** A product on the shelf with one specification; returns {product, spec}. */
	private int[] product(String name, String price, int stock) throws Exception {
		// State 1 puts the product on the shelf straight away; the server's answer carries the new
		// product id.
		int p = ((JSONObject) post("addBusiness", "userid", me.getId(), "name", name, "price", price, "buscate", "1", "unit", "袋", "info", "好", "state", 1)).getIntValue("id");
		post("addBusProdSpe", "id", p, "name", "大包", "storenum", stock, "userid", me.getId());
		// The spec id is read from the last row of the specs table, which is the spec just added
		// as long as rows are appended. For example, after two product() calls, the second call
		// returns the id in row 1.
		return new int[] { p, server.table("specs").get(server.table("specs").size() - 1).getIntValue("id") };
	}

	/** The customer's order as ConfirmOrderActivity sends it (zt "1" delivery, "2" self-pickup); returns it. */
	private JSONObject order(int[] product, int num, String zt) throws Exception {
		// The order lines are built as a JSON string. For product {5, 7} and num 2 this gives
		// [{"productid":5,"num":2,"specifications":7}].
		return (JSONObject) post("placeOrder", "userid", buyer, "storeid", me.getSid(), "name", "李四", "mobile", BUYER,
				"address", "解放路8号", "zt", zt, "order", "[{\"productid\":" + product[0] + ",\"num\":" + num + ",\"specifications\":" + product[1] + "}]");
	}

	/** The push of a new shop order as the push service delivers it to JpushRecviver (pickup 1: delivered, 0: self-pickup). */
	private void push(String action, JSONObject order, int pickup) {
		// The pushed payload nests this object after a "sj12#" prefix inside the type field. The
		// shop id has to match me's shop.
		JSONObject o = new JSONObject().fluentPut("pickup", pickup).fluentPut("orderInfo", "订单" + order.getString("bh"))
				.fluentPut("orderId", order.get("id")).fluentPut("storeid", me.getSid());
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().fluentPut("type", "sj12#" + o).toJSONString()));
		// Gives the broadcast receiver a second to run before the test continues.
		idleFor(1);
	}

	/**
	 * Lists the values of the keys in order, in List.toString form; for example, keys storename
	 * and isopen give "[shopname, 1]". A missing key appears as null.
	 */
	private static String fields(JSONObject o, String... keys) {
		List<Object> v = new ArrayList<Object>();
		for (String k : keys) {
			v.add(o.get(k));
		}
		return v.toString();
	}

	private String stype(JSONObject order) {
		// Takes the order's row at index id minus 1, so order id 1 is row 0. This relies on order
		// ids starting at 1 with no gaps.
		return server.table("orders").get(order.getIntValue("id") - 1).getString("stype");
	}

	/**
	 * Scans only the rows currently attached to the list, so a row that is scrolled off or not yet
	 * laid out counts as absent. In that case an AssertionError is thrown rather than null
	 * returned.
	 */
	private static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (shows(lv.getChildAt(i), text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** shows(), once the next frames have laid out the lists. */
	private static boolean drawn(View v, String text) {
		// Advances the main looper 50 ms first, so pending layout passes attach the rows before
		// the text search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return shows(v, text);
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// PullToRefreshListView wraps the real ListView; any other view is expected to be a
		// ListView already.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The screen a started activity-for-result opens; its result handed back. */
	private <T extends Activity> T forResult(Activity from) {
		// Only peeks, so the request stays queued for result() to take and answer.
		return open(shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	private static void result(Activity from, Activity done) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		// The screen must have finished itself before its result is delivered; otherwise the
		// handover being tested did not happen.
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(r.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** A picture chosen from the gallery as the device answers, then cut by the crop screen. */
	private void picture(Activity a, int id) throws Exception {
		click(a, id);
		// Item 0 of the picture dialog is the gallery; the camera is item 1, as used in the
		// shop-profile test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		File f = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(f);
		// A real 40x30 PNG is written, so the crop screen has an image it can decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop screen is only created, and the result intent it has set by then is what gets
		// handed back.
		Activity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
	}

	/** Checks the named categories on the category screen the button opens; hands the choice back. */
	private void categories(Activity shop, int button, String... names) {
		click(shop, button);
		Activity sel = forResult(shop);
		final ListView lv = list(sel, R.id.shopCateListView);
		// The list loads asynchronously; once the first name is drawn, the later names are
		// expected to be on screen as well.
		until(() -> drawn(lv, names[0]));
		for (String n : names) {
			((ViewGroup) row(lv, n)).getChildAt(1).performClick();
		}
		click(sel, R.id.selectSubmit);
		result(shop, sel);
	}

	@Test
	public void shopProfileIsCreatedFromTheUserCentreThenEdited() throws Exception {
		merchant(false);
		UserCenterActivity_ uc = fromSettings(R.id.userCenter);
		click(uc, R.id.userInfo);
		final BusinessInfoActivity_ shop = next(uc);
		idleFor(1);
		click(shop, R.id.aptitude);
		// The camera is picked, its shot comes back with no data, and then the crop reports an
		// error.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the camera, then a crop that fails
		shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, 404, new Intent()); // Crop.RESULT_ERROR: no output
		assertEquals("请重新选择图片", lastToast());
		picture(shop, R.id.storeimg);
		assertTrue(shows(shop, "王老板"));
		click(shop, R.id.submit);
		// Submit checks the fields in order: shop name, then business type, then map location.
		// Each toast names the first field still missing.
		assertEquals("请填写店铺名称！", lastToast());
		type(shop, R.id.storename, "王记小铺");
		click(shop, R.id.submit);
		assertEquals("请选择商家类型！", lastToast());
		server.breakNext("getBusCate", "{\"code\":\"ERROR\",\"msg\":\"服务器忙\"}");
		click(shop, R.id.buscate);
		// The category screen is opened directly from its pending request, because the broken
		// answer leaves it with no list to choose from.
		Activity failed = open(shadowOf(shop).getNextStartedActivityForResult().intent);
		until(() -> "服务器忙".equals(lastToast()));
		click(failed, R.id.selectSubmit); // no list: nothing chosen to hand back
		assertFalse(failed.isFinishing());
		categories(shop, R.id.buscate, "超市便利", "水果生鲜");
		categories(shop, R.id.prodcate, "零食");
		assertTrue(shows(shop, "已选择2项") && shows(shop, "已选择1项"));
		click(shop, R.id.submit);
		assertEquals("请在地图上选择店铺位置！", lastToast());
		// A fixed location for the map screen, cleared again by noFix().
		LocationClient.setTestLocation(30.59, 114.3, "武汉市中山路1号");
		click(shop, R.id.area);
		Activity map = forResult(shop);
		until(() -> shows(map, "当前位置：30.590000,114.300000"));
		click(map, R.id.submitArea);
		result(shop, map);
		// Destroying the map screen by hand lets the test check that its location client was
		// stopped.
		ReflectionHelpers.<Instrumentation>getField(map, "mInstrumentation").callActivityOnDestroy(map);
		assertFalse((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mLocClient"), "mStarted")); // no more locating
		assertTrue(shows(shop, "30.590000,114.300000"));
		// Nothing reaches the server until the final submit.
		assertTrue(server.table("stores").isEmpty());
		click(shop, R.id.submit);
		until(() -> shop.isFinishing());
		assertEquals("保存成功！", lastToast());
		JSONObject s = server.table("stores").get(0);
		assertEquals(me.getId(), s.getIntValue("userid"));
		// Business categories arrive as a comma-joined id list. Longitude and latitude come from
		// the test location, and the address holds the same coordinates as they were shown.
		assertEquals("[王记小铺, 1,3, 1, 114.3, 30.59, 30.590000,114.300000, 1]", fields(s, "storename", "buscate", "prodcate", "longitude", "latitude", "address", "isopen"));
		assertFalse(s.getString("storeimg").isEmpty());
		ProductManageActivity_ pm = fromSettings(R.id.productManage); // the new shop is known at once
		click(pm, R.id.addGoods);
		final Spinner cate = (Spinner) next(pm).findViewById(R.id.goodsCategory);
		// The category spinner holds one entry more than the shop has product categories: 2
		// entries for this shop's single category, and 3 for the two in the next test.
		until(() -> cate.getAdapter() != null && cate.getAdapter().getCount() == 2);

		// The user centre is still open underneath, so the profile is opened again from it for
		// editing.
		click(uc, R.id.userInfo);
		final BusinessInfoActivity_ edit = next(uc);
		until(() -> shows(edit, "已选择2项"));
		// The screen opens with both earlier categories checked, so clicking one unchecks it; the
		// saved business categories drop from "1,3" to "1".
		categories(edit, R.id.buscate, "水果生鲜");
		type(edit, R.id.storename, "王记超市");
		// Clicking isopen switches the shop from open (1) to closed (0).
		click(edit, R.id.isopen);
		click(edit, R.id.submit);
		until(() -> edit.isFinishing());
		s = server.table("stores").get(0);
		// Editing updates the existing store row instead of adding a second one.
		assertEquals(1, server.table("stores").size());
		assertEquals("[王记超市, 1, 0]", fields(s, "storename", "buscate", "isopen"));
	}

	@Test
	public void productIsAddedWithAPictureGetsASpecificationAndGoesOnTheShelf() throws Exception {
		merchant(true);
		ProductManageActivity_ pm = fromSettings(R.id.productManage);
		click(pm, R.id.addGoods);
		final AddGoodsActivity_ add = next(pm);
		final Spinner cate = (Spinner) add.findViewById(R.id.goodsCategory);
		until(() -> cate.getAdapter() != null);
		// The spinner holds the shop's two product categories plus the entry at position 0;
		// leaving that entry selected is refused with the category toast.
		assertEquals(3, cate.getAdapter().getCount());
		click(add, R.id.addGoodsSure);
		assertEquals("请选择分类！", lastToast());
		cate.setSelection(1);
		type(add, R.id.goodsName, "薯片");
		// A price that does not parse is refused after the category check, while the other fields
		// are already filled in.
		type(add, R.id.goodsPrice, "3.x");
		type(add, R.id.measurementUnit, "袋");
		type(add, R.id.GoodsIntroduce, "原味");
		click(add, R.id.addGoodsSure);
		assertEquals("请正确填写商品价格！", lastToast());
		type(add, R.id.goodsPrice, "3.5");
		click(add, R.id.addGoodsStandard);
		// A specification can only be added once the product exists on the server.
		assertEquals("请先添加商品！", lastToast());
		picture(add, R.id.addImage);
		ViewGroup images = (ViewGroup) add.findViewById(R.id.imageLayout);
		// Clicking an existing picture offers to replace it; a cancelled camera must leave the
		// screen usable for the next picture.
		images.getChildAt(images.getChildCount() - 1).performClick(); // to replace it, but the camera is cancelled
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		picture(add, R.id.addImage);
		click(add, R.id.goodsPutawayCheck);
		click(add, R.id.addGoodsSure);
		// A product cannot go on the shelf without a specification, so it is first saved off the
		// shelf, with state 0.
		assertEquals("添加规格后才能上架！", lastToast());
		click(add, R.id.goodsNotOnCheck);
		click(add, R.id.addGoodsSure);
		until(() -> "添加成功！".equals(lastToast()));
		JSONObject p = server.table("products").get(0);
		assertEquals("[薯片, 3.5, 1, 袋, 原味, 0]", fields(p, "name", "price", "buscate", "unit", "info", "state"));
		assertFalse(p.getString("image").isEmpty());

		// Saving returns to a fresh product list screen, which the test then follows.
		final ProductManageActivity_ back = next(add);
		final ListView lv = list(back, R.id.productManageList);
		until(() -> drawn(lv, "薯片") && shows(lv, "￥3.5"));
		// The first product row sits after the list's header views.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		final AddGoodsActivity_ edit = next(back);
		assertTrue(shows(edit, "薯片"));
		click(edit, R.id.addGoodsStandard);
		// The spec screen is built through a controller so the test can pause and resume it later.
		ActivityController<GoodsStandardActivity_> specs = Robolectric.buildActivity(GoodsStandardActivity_.class,
				shadowOf(edit).getNextStartedActivity()).setup();
		click(specs.get(), R.id.addGoods);
		final Activity spec = next(specs.get());
		click(spec, R.id.standardOk);
		assertEquals("请填写规格名称！", lastToast());
		type(spec, R.id.standardName, "大包");
		// Stock must be a number; non-digit text is refused with the stock toast.
		type(spec, R.id.goodsRepertory, "二十");
		click(spec, R.id.standardOk);
		assertEquals("请正确填写商品库存！", lastToast());
		type(spec, R.id.goodsRepertory, "20");
		click(spec, R.id.standardOk);
		until(() -> spec.isFinishing());
		// Pausing and resuming makes the spec screen show the newly saved spec.
		specs.pause().resume();
		final ListView sl = list(specs.get(), R.id.goodsStandardList);
		until(() -> drawn(sl, "大包") && shows(sl, "20"));
		// The new spec is tied to the product through its pid.
		assertEquals(p.getString("id"), server.table("specs").get(0).getString("pid"));
		click(edit, R.id.goodsPutawayCheck);
		click(edit, R.id.addGoodsSure);
		until(() -> "修改成功！".equals(lastToast()));
		assertEquals(1, server.table("products").get(0).getIntValue("state"));
		final ProductManageActivity_ after = next(edit);
		until(() -> !((PullToRefreshListView) after.findViewById(R.id.productManageList)).isRefreshing()); // its first list
		// The on-shelf tab is opened only after the first refresh has ended, so that load cannot
		// replace the tab's list.
		click(after, R.id.putawayCheck);
		until(() -> drawn(list(after, R.id.productManageList), "薯片"));
	}

	@Test
	public void productsAreSearchedDeletedAndTheirReviewsRead() throws Exception {
		merchant(true);
		int[] chips = product("薯片", "3.5", 10);
		product("可乐", "2.5", 10);
		// Self-pickup order for one bag. The posts below agree to it, pay for it from a topped-up
		// balance, dispatch and complete it, and then leave a review, so the product shows one
		// sale and one review.
		JSONObject o = order(chips, 1, "2");
		post("businessOptions", "orderid", o.get("id"), "options", "agree");
		server.setBalance(BUYER, 10);
		post("page/AccountPay", "userid", buyer, "id", o.get("id"), "type", 2);
		post("businessOptions", "orderid", o.get("id"), "options", "dispatch");
		post("orderComplete", "orderid", o.get("id"));
		post("SetEvaluate", "userid", buyer, "id", chips[0], "sid", me.getSid(), "type", 1, "txt", "很脆", "mobile", BUYER);

		final ProductManageActivity_ pm = fromSettings(R.id.productManage);
		until(() -> !((PullToRefreshListView) pm.findViewById(R.id.productManageList)).isRefreshing()); // its first list
		click(pm, R.id.putawayCheck);
		final ListView lv = list(pm, R.id.productManageList);
		until(() -> drawn(lv, "可乐") && shows(lv, "销量 1"));
		// Typing filters the loaded list after a one-second pause, without opening any screen.
		type(pm, R.id.pmSearch, "薯");
		idleFor(1);
		assertTrue(shows(lv, "薯片") && !shows(lv, "可乐"));
		row(lv, "薯片").findViewById(R.id.goodsComment).performClick();
		final Activity reviews = next(pm);
		assertTrue(reviews instanceof CommentActivity_);
		until(() -> drawn(reviews.getWindow().getDecorView(), "很脆"));

		type(pm, R.id.pmSearch, "");
		idleFor(1);
		View r = row(lv, "可乐");
		// A touch held for a second and then released acts as a long press, which opens a dialog
		// rather than the product screen.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, r.getTop() + 5, 0));
		idleFor(1);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, r.getTop() + 5, 0));
		idleFor(1);
		assertEquals(null, shadowOf(pm).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		until(() -> "删除成功！".equals(lastToast()));
		assertEquals(1, server.table("products").size());
		// The deleted product's spec goes with it, leaving only the first product and its spec.
		assertEquals(1, server.table("specs").size());
		until(() -> !drawn(lv, "可乐") && shows(lv, "薯片"));
	}

	@Test
	public void withoutAShopTheProductAndOrderScreensShowTheServersRefusal() throws Exception {
		merchant(false);
		// With no shop, both merchant screens open but show the server's refusal as a toast.
		fromSettings(R.id.productManage);
		until(() -> "请先创建店铺".equals(lastToast()));
		ShadowToast.reset();
		Activity om = fromSettings(R.id.shopOrder);
		until(() -> "请先创建店铺".equals(lastToast()));
		type(om, R.id.orderSearch, "1"); // no list to search
	}

	@Test
	public void shopOrdersAreListedByTabSearchedAndOpened() throws Exception {
		merchant(true);
		int[] chips = product("薯片", "3.5", 10), cola = product("可乐", "2.5", 10);
		// Two open orders and a third that the merchant declines straight away, which keeps it off
		// the default tab.
		JSONObject first = order(chips, 2, "1"), second = order(cola, 1, "2"), gone = order(chips, 1, "2");
		post("businessOptions", "orderid", gone.get("id"), "options", "disagree");
		final Activity om = fromSettings(R.id.shopOrder);
		final ExpandableListView lv = (ExpandableListView) om.findViewById(R.id.orderListView);
		until(() -> drawn(lv, second.getString("bh")) && shows(lv, first.getString("bh")));
		assertFalse(shows(lv, gone.getString("bh")));
		type(om, R.id.orderSearch, first.getString("bh"));
		until(() -> !drawn(lv, second.getString("bh")));
		// Two bags at 3.5 each make the 7.0 shown on the matching order's row.
		assertTrue(shows(row(lv, "共2件商品"), "¥7.0"));
		// A child click goes through the flat position of group 0, child 0.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity detail = next(om);
		for (String t : new String[] { first.getString("bh"), "7.00", "跑腿配送", "李四", BUYER, "解放路8号", "薯片" }) {
			assertTrue(t, shows(detail, t));
		}
		type(om, R.id.orderSearch, "");
		// This tab lists the declined order but not the open self-pickup one.
		click(om, R.id.cancel);
		until(() -> drawn(lv, gone.getString("bh")) && !shows(lv, second.getString("bh")));
	}

	@Test
	public void pushedOrdersAreAgreedOrCancelledInTheReviewList() throws Exception {
		merchant(true);
		int[] chips = product("薯片", "3.5", 10);
		// Three self-pickup orders from a stock of 10: one bag, two bags and one bag.
		JSONObject a = order(chips, 1, "2"), b = order(chips, 2, "2"), c = order(chips, 1, "2");
		// Each push stores an entry in the review list before the review screen is opened.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, a, 0);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, b, 0);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, c, 0);
		Activity ov = fromSettings(R.id.orderVerify);
		final ListView lv = list(ov, R.id.orderVerifyListView);
		until(() -> drawn(lv, "订单" + a.getString("bh")) && shows(lv, "订单" + b.getString("bh")) && shows(lv, "订单" + c.getString("bh")));
		row(lv, "订单" + a.getString("bh")).findViewById(R.id.publish).performClick();
		// The second agreement is sent before the first answer arrives; both must still succeed.
		row(lv, "订单" + c.getString("bh")).findViewById(R.id.publish).performClick(); // before the first answer
		// Stype "1" is the agreed state that the server records.
		until(() -> "1".equals(stype(a)) && "1".equals(stype(c)));
		until(() -> "操作成功！".equals(lastToast()) && !drawn(lv, "订单" + a.getString("bh")) && !shows(lv, "订单" + c.getString("bh")));
		assertTrue(shows(lv, "订单" + b.getString("bh")));
		// Dispatch before agreement is refused, and the order stays in the list.
		row(lv, "订单" + b.getString("bh")).findViewById(R.id.shopSend).performClick(); // not agreed yet: the server refuses
		until(() -> lastToast().startsWith("订单当前状态为待审核"));
		assertTrue(drawn(lv, "订单" + b.getString("bh")));
		row(lv, "订单" + b.getString("bh")).findViewById(R.id.cancelOrder).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "5".equals(stype(b)));
		// Stock 8 is 10 less the single bags of the two agreed orders, so the two bags of the
		// cancelled order are back.
		assertEquals("8", server.table("specs").get(0).getString("storenum"));
		until(() -> !drawn(lv, "订单" + b.getString("bh")) && lv.getAdapter().getCount() == 0);
		// Handled orders leave the local review list as well as the screen.
		assertEquals(0, reviewList().countOf());
	}

	@Test
	public void anOpenedPushOffersDispatchOnceAndNoneForSelfPickup() throws Exception {
		merchant(true);
		int[] chips = product("薯片", "3.5", 10);
		JSONObject d = order(chips, 1, "1");
		// Pickup 1 marks a delivered order. The opened push starts the order screen from the
		// application, not from an activity.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, d, 1);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, d, 1);
		final Activity first = open(shadowOf(app).getNextStartedActivity());
		assertTrue(shows(first, "订单" + d.getString("bh")) && shows(first, "发货"));
		click(first, R.id.shopSend);
		// Stype "3" follows the dispatch.
		until(() -> "3".equals(stype(d)));
		until(() -> shows(first, "该订单已处理") && !shows(first, "发货"));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, d, 1);
		Activity bo = open(shadowOf(app).getNextStartedActivity());
		// Opening the same push again finds the order already handled and offers no actions.
		assertTrue(shows(bo, "该订单已处理") && !shows(bo, "同意"));
		JSONObject p = order(chips, 1, "2");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, p, 0);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, p, 0);
		bo = open(shadowOf(app).getNextStartedActivity());
		// A self-pickup order offers agreement only, never dispatch.
		assertTrue(shows(bo, "同意") && !shows(bo, "发货") && !shows(bo, "该订单已处理"));
	}
}
