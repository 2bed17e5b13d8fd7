/*
 * Drives the shop screens end to end under Robolectric, using the server from BeeBoxTest. Helpers
 * seed merchants, products, specifications and orders through post, read rows back from server
 * tables, store a logged-in customer and fill the BuyCar singleton. Each test then opens the mall
 * and follows each screen it starts through next, startedBy or forResult. The waits until and
 * idleFor let the looper run posted work and answers before each assertion.
 */
package com.brivatia.beebox.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.brivatia.beebox.BeeBoxTest;
import com.brivatia.beebox.R;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.ui.MainActivity_;
import com.brivatia.beebox.utils.ConstVar;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The mall, a shop, a product, the cart, placing an order, my orders, paying a shop order. */
public class MallTest extends BeeBoxTest {

	@Before
	public void customer() {
		// Registers the customer 13800000001, whom loggedIn, order and the payment tests look up
		// by mobile.
		server.addUser("13800000001", "pw", "Li", 1);
	}

	/** An empty cart, no GPS fix and no order just placed, before and after (statics outlive a test). */
	@Before
	@After
	public void clean() {
		BuyCar.getInstance().mItems.clear();
		BuyCar.getInstance().sum = BuyCar.getInstance().count = 0;
		BuyCar.isChange = ConstVar.buyComplete = false;
		LocationClient.clearTestLocation();
	}

	/** A request as the merchant's (or customer's) app sends it; the data of its OK answer. */
	private JSONObject find(String table, String key, String value) {
		// Returns the first row of the table whose field, read as a string, equals value.
		// Optional.get throws NoSuchElementException when no row matches, so the test fails at
		// once.
		return server.table(table).stream().filter(o -> value.equals(o.getString(key))).findFirst().get();
	}

	/** A merchant's shop of the given shop categories selling 零食 and 饮料; returns the merchant's user id. */
	private String shop(String mobile, String name, String buscate) throws Exception {
		// Registers the merchant, then posts the store. Its address is the name plus 路1号, which
		// the mall test later looks for on the shop screen.
		String uid = server.addUser(mobile, "pw", "M" + mobile, 2).getString("id");
		post("addBusStore", "userid", uid, "storename", name, "buscate", buscate, "prodcate", "1,2", "address", name + "路1号");
		return uid;
	}

	/** A product on the shelf with its specifications (name, stock, name, stock ...). */
	private void product(String uid, String name, String price, String cate, String... specs) throws Exception {
		// Puts the product on sale with state 1 and the info text name+的介绍. The product page test
		// reads that text back from the description URL.
		String id = ((JSONObject) post("addBusiness", "userid", uid, "name", name, "price", price, "buscate", cate,
				"state", "1", "info", name + "的介绍")).getString("id");
		// Specifications come in name/stock pairs, so an odd number of extra arguments would read
		// past the end of the array.
		for (int i = 0; i < specs.length; i += 2) {
			post("addBusProdSpe", "id", id, "name", specs[i], "storenum", specs[i + 1]);
		}
	}

	/** The merchant 鲜果铺 with 薯片 (one specification) in 零食 and 可乐 (two) in 饮料; returns its user id. */
	private String goods() throws Exception {
		// Because 可乐 has two specifications, its add button opens the product page instead of
		// adding to the cart.
		String uid = shop("13700000001", "鲜果铺", "3");
		product(uid, "薯片", "5.5", "1", "原味", "10");
		product(uid, "可乐", "3", "2", "罐装", "5", "瓶装", "5");
		return uid;
	}

	/** A self-pickup order of 13800000001, taken by the merchant up to stype 1 (to pay), 3 (to receive) or 4 (done). */
	private String order(String uid, String product, int num, int state) throws Exception {
		// The order line uses the first specification row stored for the product.
		String pid = find("products", "name", product).getString("id"), user = find("users", "mobile", "13800000001").getString("id");
		String id = ((JSONObject) post("placeOrder", "userid", user, "storeid", find("stores", "userid", uid).getString("id"),
				"name", "Li", "mobile", "13800000001", "address", "自提", "zt", "2", "order", "[{\"productid\":" + pid + ",\"num\":" + num
				+ ",\"specifications\":" + find("specs", "pid", pid).getString("id") + "}]")).getString("id");
		// Runs the steps in order and can stop early. State 1 runs only agree; state 3 runs agree,
		// pay and dispatch; state 4, or any other value, runs all four.
		for (String op : new String[] { "agree", "pay", "dispatch", "done" }) {
			if (state == 1 && op.equals("pay") || state == 3 && op.equals("done")) {
				break;
			} else if (op.equals("pay")) {
				// The customer pays from a balance of 1000, enough for any seeded order, before
				// the merchant dispatches.
				server.setBalance("13800000001", 1000);
				post("page/AccountPay", "userid", user, "id", id, "type", "2");
			} else {
				post(op.equals("done") ? "orderComplete" : "businessOptions", "orderid", id, "options", op);
			}
		}
		return id;
	}

	/** The customer saved the way LoginActivity saves a login answer. */
	private void loggedIn() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		JSONObject row = find("users", "mobile", "13800000001");
		// Round-trips the server row through JSON text into a UserInfo and stores it with the
		// mobile and password. The login flag is set only after that.
		UserInfoStoreLogic_.getInstance_(c).save(c, JSON.parseObject(row.toJSONString(), UserInfo.class), "13800000001", "pw");
		new PreferencesUtils_(c).isLogin().put("1");
	}

	/** Puts n of a shop's product (one specification) in the cart, as the shop screen does. */
	private void inCart(String uid, String name, int n) throws Exception {
		String sid = find("stores", "userid", uid).getString("id");
		// Reads the store's product list from the server and adds each product whose name matches.
		for (ProductModel p : JSON.parseArray(post("getShopProduct", "storeid", sid).toString(), ProductModel.class)) {
			if (p.name.equals(name)) {
				// sid is filled from the nested shop before the product goes into the cart.
				p.sid = p.shop.id;
				BuyCar.getInstance().addProduct(p, n);
			}
		}
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// Clicks with the laid-out row view, then lets the looper run, so any started screen or
		// reload is queued before the caller checks.
		list.performItemClick(row(list, position), position, 0);
		idleFor(0);
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// Converts group and child into the list's flat position. With both cart groups expanded
		// and two lines in the first group, child 0 of group 1 is flat position 4.
		clickItem(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
	}

	/** The shown row of a list (laid out by the looper). */
	private static View row(AdapterView<?> list, int position) {
		// Scrolls the row into view first, because a list has child views only for visible rows.
		list.setSelection(position);
		until(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		// Child indices count from the first visible row, so position 10 with row 3 at the top is
		// child 7.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickIn(View row, int id) {
		row.findViewById(id).performClick();
		idleFor(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The finger drags the view up past its end and lets go. */
	private static void pullUp(View v) {
		int h = v.getHeight();
		// Sends twelve events, one millisecond apart: DOWN at step 0, MOVE for steps 1 to 10 and
		// UP at 11. The y value climbs from h-1 to 1 in tenths of h-2. For h = 202 it goes 201,
		// 181, … 1, and the UP stays at 1 because the step is capped at 10.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 10, h - 1 - Math.min(i, 10) * (h - 2) / 10, 0));
		}
		idleFor(0);
	}

	/** What the action starts, opened with the intent parcelled at the start as on a device (the cart then clears its list). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T startedBy(Activity from, Runnable action) {
		final Intent[] sent = new Intent[1];
		// The monitor goes on the activity's own Instrumentation, read by reflection, because
		// startActivity on that activity passes through it.
		Instrumentation in = ReflectionHelpers.getField(from, "mInstrumentation");
		Instrumentation.ActivityMonitor m = new Instrumentation.ActivityMonitor() {
			// Copies the intent through a Parcel, so extras that would not survive parcelling fail
			// here as well. Returning null lets the start go on as usual.
			public Instrumentation.ActivityResult onStartActivity(Intent i) {
				Parcel p = Parcel.obtain();
				i.writeToParcel(p, 0);
				p.setDataPosition(0);
				sent[0] = Intent.CREATOR.createFromParcel(p);
				// Extras are unparcelled when first read; the test class loader lets the app's
				// Parcelable types be found then.
				sent[0].setExtrasClassLoader(MallTest.class.getClassLoader());
				return null;
			}
		};
		in.addMonitor(m);
		action.run();
		in.removeMonitor(m);
		// Pops the original intent from the shadow's queue, so a later next or
		// getNextStartedActivity does not see it again.
		shadowOf(from).getNextStartedActivity();
		return (T) open(sent[0]);
	}

	/** Opens what from started for a result, lets fill do the user's part there, and hands the result back. */
	private static void forResult(Activity from, Consumer<Activity> fill) {
		Intent req = shadowOf(from).getNextStartedActivity();
		// The screen must not be opened again elsewhere: its start intent has already been taken
		// from the queue.
		Activity a = open(req);
		fill.accept(a);
		// The user's part must end the screen; a screen still open has no result to hand back.
		assertTrue(a.isFinishing());
		// Delivers the code and data the opened screen set back to from, as onActivityResult
		// receives them, then runs posted work.
		shadowOf(from).receiveResult(req, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idleFor(0);
	}

	private Activity mall() {
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
	}

	/** The shop 鲜果铺 opened from the mall. */
	private Activity shopFromMall() {
		Activity main = mall();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.mRightView)).getRefreshableView();
		// Waits until the grid lists exactly one shop, so callers must have registered a single
		// merchant.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		clickItem(grid, 0);
		return next(main);
	}

	/** The cart opened from the mall's cart button. */
	private Activity cart() {
		Activity main = mall();
		click(main, R.id.buycart);
		return next(main);
	}

	/** My orders, opened from the mall's "我的" (settings). */
	private Activity myOrders() {
		Activity main = mall();
		ArrayList<View> mine = new ArrayList<View>();
		// The settings entry is found by its visible text, and the first view showing that text is
		// clicked.
		main.getWindow().getDecorView().findViewsWithText(mine, "我的", View.FIND_VIEWS_WITH_TEXT);
		mine.get(0).performClick();
		Activity settings = next(main);
		click(settings, R.id.myOrder);
		return next(settings);
	}

	@Test
	public void mallShowsShopsOfACategoryPageByPageAndFindsByName() throws Exception {
		// Registers one shop of category 3 and eleven of categories 1 and 4 (mobiles 13700000111
		// to 13700000121), twelve in all. The unfiltered, category and 便利 lists show ten at first
		// and need a pull for the rest.
		shop("13700000001", "鲜果铺", "3");
		for (int i = 11; i <= 21; i++) {
			shop("137000001" + i, "便利店" + i, "1,4");
		}
		Activity main = mall();
		ExpandableListView cates = (ExpandableListView) main.findViewById(R.id.business_main_left_expand_list);
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.mRightView)).getRefreshableView();
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		cates.expandGroup(0);
		// Child 2 of the first group lists only 鲜果铺. Child 0 lists the eleven convenience stores,
		// ten at first.
		clickChild(cates, 0, 2);
		until(() -> grid.getAdapter().getCount() == 1 && shows(main, "鲜果铺"));
		clickChild(cates, 0, 0);
		until(() -> grid.getAdapter().getCount() == 10);
		// Brings the last loaded row into view, so the pull happens at the end of the grid.
		row(grid, 9);
		pullUp(main.findViewById(R.id.mRightView));
		until(() -> grid.getAdapter().getCount() == 11);
		type(main, R.id.tvSearch, "便利");
		click(main, R.id.btnSearch);
		until(() -> grid.getAdapter().getCount() == 10);
		row(grid, 9);
		pullUp(main.findViewById(R.id.mRightView)); // the next page of the search, not of all shops
		// Waits for at least 11 and then idles, so that the exact check catches a late extra page.
		// The second page of all twelve shops would make the count 12.
		until(() -> grid.getAdapter().getCount() >= 11);
		idleFor(1);
		assertEquals(11, grid.getAdapter().getCount());
		type(main, R.id.tvSearch, "鲜果");
		click(main, R.id.btnSearch);
		until(() -> grid.getAdapter().getCount() == 1);
		clickItem(grid, 0);
		Activity shop = next(main);
		assertTrue(shop instanceof ShopDetailActivity_ && shows(shop, "鲜果铺路1号"));
	}

	@Test
	public void shopListsItsCategoriesAndAddsSingleSpecificationGoodsToTheCart() throws Exception {
		String uid = goods();
		// Ten more 零食 products make that category list 11 rows long, so its last row is laid out
		// only after scrolling.
		for (int i = 1; i <= 10; i++) {
			product(uid, "饼干" + i, "1", "1", "盒装", "1");
		}
		Activity shop = shopFromMall();
		ListView goodsList = (ListView) shop.findViewById(R.id.shopGoodsList);
		until(() -> shows(shop, "零食") && shows(shop, "饮料") && goodsList.getCount() == 11);
		assertTrue(shows(row(goodsList, 10), "饼干10"));
		View chips = row(goodsList, 0);
		// Two taps on 薯片 make 2 pieces at 5.5, so the bar shows 2 and ¥11.00. One tap down then
		// leaves ¥5.50.
		clickIn(chips, R.id.goodsAdd);
		clickIn(chips, R.id.goodsAdd);
		assertTrue(shows(chips, "2"));
		assertEquals("2", text(shop, R.id.shopBuyCarCount));
		assertEquals("¥11.00", text(shop, R.id.shopBuyCarSum));
		clickIn(chips, R.id.goodsSub);
		assertEquals("¥5.50", text(shop, R.id.shopBuyCarSum));
		row(goodsList, 5);
		row(goodsList, 10); // the rows scrolled in reuse the views scrolled out, not their counts
		// Every row laid out after scrolling to the end holds no cart pieces, so each count badge
		// must be hidden.
		for (int i = 0; i < goodsList.getChildCount(); i++) {
			assertEquals(View.GONE, goodsList.getChildAt(i).findViewById(R.id.goodsNum).getVisibility());
		}
		assertEquals("1", ((TextView) row(goodsList, 0).findViewById(R.id.goodsNum)).getText().toString());
		// Changing the cart from the shop screen raises the static isChange flag.
		assertTrue(BuyCar.isChange);
		clickItem((ListView) shop.findViewById(R.id.shopCateList), 1);
		until(() -> shows(shop, "可乐") && !shows(shop, "薯片"));
		clickIn(row(goodsList, 0), R.id.goodsAdd); // two specifications: chosen on the product page
		assertTrue(next(shop) instanceof ProductDetailActivity_);
		// The cart still holds only the single 薯片, under the shop 鲜果铺.
		assertEquals(1, BuyCar.getInstance().count);
		assertEquals("鲜果铺", BuyCar.getInstance().mItems.get(0).shop.name);
	}

	@Test
	public void productPageBuysBySpecificationAndShowsItsDescriptionAndReviews() throws Exception {
		String uid = goods(), user = find("users", "mobile", "13800000001").getString("id");
		String cola = find("products", "name", "可乐").getString("id");
		// The customer completes two purchases of 可乐 before posting one type 1 review and one type
		// 2 review, which the page counts as 累计评论(2).
		order(uid, "可乐", 1, 4);
		order(uid, "可乐", 1, 4);
		post("SetEvaluate", "userid", user, "id", cola, "type", "1", "txt", "很好喝", "mobile", "13800000001");
		post("SetEvaluate", "userid", user, "id", cola, "type", "2", "txt", "不够冰", "mobile", "13800000001");
		loggedIn();
		Activity shop = shopFromMall();
		until(() -> shows(shop, "薯片"));
		clickItem((ListView) shop.findViewById(R.id.shopCateList), 1);
		until(() -> shows(shop, "可乐"));
		row((ListView) shop.findViewById(R.id.shopGoodsList), 0).performClick();
		Activity detail = next(shop);
		ListView specs = (ListView) detail.findViewById(R.id.detailListView);
		until(() -> shows(detail, "瓶装") && shows(detail, "累计评论(2)"));
		click(detail, R.id.detailAddToCar);
		assertEquals("您还未选择要购买的商品!", lastToast());
		// One 罐装 and two 瓶装 at 3 each make 3 pieces and ￥9.00.
		clickIn(row(specs, 0), R.id.specificationAdd);
		clickIn(row(specs, 1), R.id.specificationAdd);
		clickIn(row(specs, 1), R.id.specificationAdd);
		assertEquals("3", text(detail, R.id.detailNum));
		assertEquals("￥9.00", text(detail, R.id.detailSum));
		click(detail, R.id.detailAddToCar);
		assertEquals("添加购物车成功", lastToast());
		assertEquals(3, BuyCar.getInstance().count);
		Instrumentation in = ReflectionHelpers.getField(detail, "mInstrumentation");
		in.callActivityOnPause(detail); // another screen and back: the specifications reload with no quantities
		in.callActivityOnResume(detail);
		until(() -> "0".equals(text(detail, R.id.detailNum)));
		click(detail, R.id.detailBuy);
		assertEquals("您还未选择要购买的商品!", lastToast());
		click(detail, R.id.detailDescribe);
		String url = shadowOf((android.webkit.WebView) next(detail).findViewById(R.id.webView)).getLastLoadedUrl();
		// The description page is requested by product id, and its body carries the info text that
		// product posted.
		assertEquals(server.url() + "/WLGServerVer2/page/ProductInfo.do?id=" + cola, url);
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("可乐的介绍"));
		click(detail, R.id.detailComment);
		Activity reviews = next(detail);
		until(() -> shows(reviews, "很好喝") && shows(reviews, "不够冰"));
		// badCheck keeps only the type 2 review; goodCheck keeps only the type 1 review.
		click(reviews, R.id.badCheck);
		until(() -> !shows(reviews, "很好喝") && shows(reviews, "不够冰"));
		click(reviews, R.id.goodCheck);
		until(() -> shows(reviews, "很好喝") && !shows(reviews, "不够冰"));
	}

	@Test
	public void cartChecksOutTheTickedGoodsOfOneShop() throws Exception {
		String a = goods(), b = shop("13700000002", "便利店", "1");
		product(a, "口香糖", "2", "1", "薄荷", "10");
		product(b, "牛奶", "4", "2", "盒装", "9");
		loggedIn();
		// Cart contents: 薯片 ×2 at 5.5 and 口香糖 ×1 at 2 under 鲜果铺, and 牛奶 ×1 at 4 under 便利店. That is
		// 4 pieces and 17 in all.
		inCart(a, "薯片", 2);
		inCart(a, "口香糖", 1);
		inCart(b, "牛奶", 1);
		Activity cart = cart();
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.buyCarList);
		click(cart, R.id.buyCarBtn);
		assertEquals("请选择要购买的商品", lastToast());
		// Flat rows are 0 鲜果铺, 1 薯片, 2 口香糖, 3 便利店 and 4 牛奶. Ticking row 0 selects its 3 pieces, 11
		// + 2 = 13.
		clickIn(row(list, 0), R.id.buyCarShopCheck);
		assertEquals("结算（3）", text(cart, R.id.buyCarBtn));
		assertEquals("¥13.00", text(cart, R.id.buyCarSum));
		clickChild(list, 0, 0); // the line's product page, and back
		assertTrue(next(cart) instanceof ProductDetailActivity_);
		Instrumentation in = ReflectionHelpers.getField(cart, "mInstrumentation");
		// Stopping and resuming the cart clears every tick, as the next assertion shows.
		in.callActivityOnStop(cart);
		in.callActivityOnResume(cart);
		assertEquals("结算（0） ¥0.00", text(cart, R.id.buyCarBtn) + " " + text(cart, R.id.buyCarSum));
		clickIn(row(list, 4), R.id.buyCarProductCheck); // another shop: the first one's ticks go
		assertEquals("结算（1）", text(cart, R.id.buyCarBtn));
		row(list, 2).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 删除
		until(() -> !shows(cart, "口香糖"));
		// Deleting 口香糖 takes one piece and 2 off the cart: 3 pieces and 17 - 2 = 15.
		assertEquals(3, BuyCar.getInstance().count);
		assertEquals(15.0, BuyCar.getInstance().sum, 0.001);
		row(list, 1).performLongClick(); // 薯片, now the only line of the first shop
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		until(() -> !shows(cart, "薯片"));
		// Only 牛奶 is ticked now, so the shown total stays at its 4.00 after 薯片 and its shop are
		// removed.
		assertEquals("¥4.00", text(cart, R.id.buyCarSum));
		// Checking out finishes the cart, and the confirm screen receives only the ticked 牛奶 line.
		Activity confirm = startedBy(cart, () -> click(cart, R.id.buyCarBtn));
		assertTrue(cart.isFinishing());
		assertEquals("共1件", text(confirm, R.id.ConfirmCount));
		assertEquals("￥4.00", text(confirm, R.id.confirmSum));
		assertTrue(shows(confirm, "牛奶") && !shows(confirm, "薯片"));
	}

	/** The goods of 鲜果铺 ticked in the cart and checked out. */
	private ConfirmOrderActivity checkout(int chips) throws Exception {
		String a = goods();
		loggedIn();
		inCart(a, "薯片", chips);
		Activity cart = cart();
		// Ticks 鲜果铺, the only shop in the cart, so the confirm screen receives every piece of
		// chips.
		clickIn(row((ExpandableListView) cart.findViewById(R.id.buyCarList), 0), R.id.buyCarShopCheck);
		return startedBy(cart, () -> click(cart, R.id.buyCarBtn));
	}

	@Test
	public void orderWithAddressInvoiceAndVoiceMemoIsPlacedForDelivery() throws Exception {
		// The GPS fix set here is later saved with the errand row as lat 30.5.
		LocationClient.setTestLocation(30.5, 114.25, "武汉市洪山区");
		ConfirmOrderActivity confirm = checkout(2);
		click(confirm, R.id.btnSubmitOrder);
		assertEquals("请填写收货相关信息", lastToast());
		click(confirm, R.id.orderAddress);
		forResult(confirm, r -> {
			type(r, R.id.receiverName, "王五");
			type(r, R.id.receiverPhone, "13811112222");
			type(r, R.id.receiverDetailAddress, "光谷1号");
			click(r, R.id.receiverSubmit);
		});
		assertTrue(shows(confirm, "收货地址：光谷1号"));
		click(confirm, R.id.orderReceipt);
		forResult(confirm, r -> {
			type(r, R.id.receiptAddName, "某公司");
			type(r, R.id.receiptAddDescribe, "办公用品");
			click(r, R.id.receiptAddSubmit);
		});
		((android.widget.Spinner) confirm.findViewById(R.id.selectTime)).setSelection(2);
		// Lets the spinner's selection run. The third time option makes the fee 5, later stored as
		// packingFee.
		idleFor(1);
		assertEquals("5", text(confirm, R.id.sendFee));
		((ViewGroup) ((ViewGroup) confirm.findViewById(R.id.memoLayout)).getChildAt(0)).getChildAt(0).performClick(); // 语音
		// Holding the voice button for 900 ms records a memo; the wait ends once the audio file
		// has content.
		View voice = confirm.findViewById(R.id.voice);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 1, 1, 0));
		until(() -> new java.io.File(confirm.audioFile).length() > 0);
		click(confirm, R.id.btnSubmitOrder);
		until(() -> "下单成功".equals(lastToast()));
		JSONObject o = server.table("orders").get(0);
		// The price 11.00 is 2 × 5.5; the fee of 5 from the time choice is stored separately from
		// it.
		assertEquals("王五 某公司 5 11.00", o.getString("cname") + " " + o.getString("invoicename") + " " + o.getString("packingFee") + " " + o.getString("price"));
		assertTrue(o.getString("comment").endsWith(".spx"));
		assertEquals(30.5, server.table("errands").get(0).getDoubleValue("lat"), 0.001);
		// A placed order empties the cart, finishes the confirm screen and raises buyComplete.
		assertEquals(0, BuyCar.getInstance().count);
		assertTrue(confirm.isFinishing() && ConstVar.buyComplete);
	}

	@Test
	public void orderFormChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		// Eleven pieces against a stock of 10 for 原味 make the server refuse the order.
		ConfirmOrderActivity confirm = checkout(11);
		click(confirm, R.id.orderAddress);
		forResult(confirm, r -> {
			click(r, R.id.receiverSubmit);
			assertEquals("请输入收货人的姓名", lastToast());
			type(r, R.id.receiverName, "王五");
			// The form rejects a seven-digit phone number before returning anything.
			type(r, R.id.receiverPhone, "1381111");
			type(r, R.id.receiverDetailAddress, "光谷1号");
			click(r, R.id.receiverSubmit);
			assertEquals("联系方式的格式不正确", lastToast());
			type(r, R.id.receiverPhone, "13811112222");
			click(r, R.id.receiverSubmit);
		});
		click(confirm, R.id.orderReceipt);
		Activity receipt = next(confirm);
		// An empty invoice form is refused and the screen stays open, so the order gets no
		// invoice.
		click(receipt, R.id.receiptAddSubmit);
		assertEquals("数据不能为空", lastToast());
		assertTrue(!receipt.isFinishing());
		((ViewGroup) ((ViewGroup) confirm.findViewById(R.id.memoLayout)).getChildAt(0)).getChildAt(0).performClick(); // 语音, nothing recorded
		click(confirm, R.id.btnSubmitOrder);
		until(() -> "薯片 库存不足".equals(lastToast()));
		assertTrue(server.table("orders").isEmpty() && !confirm.isFinishing());
		// The refused order leaves all 11 pieces in the cart.
		assertEquals(11, BuyCar.getInstance().count);
	}

	@Test
	public void myOrdersFinishAReceivedOrderAndReviewItsGoods() throws Exception {
		String uid = goods();
		// The order reaches state 3, paid and dispatched, so my orders shows it as 待收货 at 2 × 5.5
		// = 11.00.
		String id = order(uid, "薯片", 2, 3);
		loggedIn();
		Activity orders = myOrders();
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.myOrderListView);
		until(() -> shows(orders, "状态：待收货") && shows(orders, "共2件商品") && shows(orders, "￥11.00"));
		// Flat row 2 is child 1 of group 0, the order's total row. Its button here completes the
		// order, moving it to stype 4.
		clickIn(row(list, 2), R.id.btnPay);
		until(() -> "订单已完成".equals(lastToast()));
		assertEquals("4", find("orders", "id", id).getString("stype"));
		until(() -> shows(orders, "状态：完成") && shows(orders, "未评价"));
		clickChild(list, 0, 1); // the total row: no product to review
		assertEquals(null, shadowOf(orders).getNextStartedActivity());
		clickChild(list, 0, 0);
		Activity review = next(orders);
		click(review, R.id.commentSubmit);
		assertEquals("请输入评价信息", lastToast());
		type(review, R.id.commentContent, "有点碎");
		click(review, R.id.commentBad);
		click(review, R.id.commentSubmit);
		until(() -> "评价成功！".equals(lastToast()));
		// The bad review is stored as type 2 with its text.
		JSONObject v = server.table("reviews").get(0);
		assertEquals("2 有点碎", v.getString("type") + " " + v.getString("info"));
		assertTrue(review.isFinishing());
		// Reopening my orders reloads the review state from the server.
		Activity again = myOrders();
		until(() -> shows(again, "已评价"));
		clickChild((ExpandableListView) again.findViewById(R.id.myOrderListView), 0, 0);
		Activity reviewed = next(again);
		assertEquals("完成 有点碎", text(reviewed, R.id.commentState) + " " + text(reviewed, R.id.commentContent));
	}

	/** The payment screen of an order to pay (11.00) of a customer with this balance, opened from my orders. */
	private Activity payment(double balance) throws Exception {
		String uid = goods();
		order(uid, "薯片", 2, 1);
		server.setBalance("13800000001", balance);
		loggedIn();
		Activity orders = myOrders();
		until(() -> shows(orders, "状态：待付款"));
		// Row 2 is the unpaid order's total row; its button opens the payment screen.
		clickIn(row((ExpandableListView) orders.findViewById(R.id.myOrderListView), 2), R.id.btnPay);
		return next(orders);
	}

	private static void payFromBalance(Activity pay) {
		click(pay, R.id.account);
		click(pay, R.id.paySubmit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定
	}

	@Test
	public void shopOrderIsPaidFromTheBalance() throws Exception {
		Activity pay = payment(20);
		assertTrue(shows(pay, "当前余额：20.00"));
		payFromBalance(pay);
		until(() -> "支付成功！".equals(lastToast()));
		assertEquals("2", server.table("orders").get(0).getString("stype"));
		// 20.00 - 11.00 = 9.00 is left. The order moves to stype 2, shown as 待发货 with no pay
		// button.
		assertEquals("9.00", find("users", "mobile", "13800000001").getString("accounts"));
		assertTrue(pay.isFinishing());
		Activity orders = myOrders();
		until(() -> shows(orders, "状态：待发货") && !shows(orders, "付款"));
	}

	@Test
	public void paymentsThatDoNotPayLeaveTheOrderUnpaid() throws Exception {
		Activity pay = payment(5);
		String id = server.table("orders").get(0).getString("id");
		// Alipay is selected by default, so submitting starts a page whose url carries type=2 and
		// the order id.
		click(pay, R.id.paySubmit); // 支付宝, the default
		String url = shadowOf(pay).getNextStartedActivity().getStringExtra("url");
		assertTrue(url.startsWith(server.url() + "/WLGServerVer2/page/AlipayPay.do?type=2&id=" + id + "&"));
		payFromBalance(pay);
		// The balance of 5 is below the 11.00 due, so the balance payment is refused.
		until(() -> "余额不足，请选择其他支付方式或充值".equals(lastToast()));
		post("businessOptions", "orderid", id, "options", "disagree"); // the merchant cancels meanwhile
		server.setBalance("13800000001", 50);
		// Saving the login again stores the new balance of 50 before a fresh payment screen opens
		// from the same intent.
		loggedIn();
		payFromBalance(open(new Intent(pay.getIntent())));
		until(() -> "该订单当前不能支付".equals(lastToast()));
		// After the merchant's disagree the order is at stype 5. The payment is refused and the
		// balance stays at 50.00.
		assertEquals("5", find("orders", "id", id).getString("stype"));
		assertEquals("50.00", find("users", "mobile", "13800000001").getString("accounts"));
	}

	@Test
	public void anOrderToPayOpensItsDetailsAndAnOnlinePaymentPageThatPaysNothing() throws Exception {
		String uid = goods();
		String id = order(uid, "薯片", 2, 1);
		loggedIn();
		Activity orders = myOrders();
		until(() -> shows(orders, "状态：待付款"));
		clickChild((ExpandableListView) orders.findViewById(R.id.myOrderListView), 0, 0);
		Activity detail = next(orders);
		// The unpaid order's detail shows 2 pieces at a price of 11.0.
		assertEquals("待付款 2 ¥11.0", text(detail, R.id.orderState) + " " + text(detail, R.id.orderNum) + " " + text(detail, R.id.orderPrice));
		click(detail, R.id.orderPay);
		Activity select = next(detail);
		click(select, R.id.unionpay);
		click(select, R.id.paySubmit);
		Activity page = next(select);
		String url = shadowOf((WebView) page.findViewById(R.id.payWebView)).getLastLoadedUrl();
		// The UnionPay page's URL is keyed by the customer id; after it loads, the order stays at
		// stype 1.
		assertTrue(url, url.startsWith(server.url() + "/AgricultureApp/page/Unionpay.do?userid=" + find("users", "mobile", "13800000001").getString("id")));
		assertEquals("1", find("orders", "id", id).getString("stype"));
	}
}
