/*
 * Shows one shop, passed in as the mShop extra: its header fields, its own product categories, the
 * products of the chosen category, and the shared cart's count and total. initViews fills the
 * header, installs the goods adapter and requests the categories. When the categories arrive they
 * fill the category list and the first is selected by calling shopCateList(0), which requests that
 * category's products and hands them to the adapter. Each request shows the loading indicator and
 * each of its callbacks hides it. The adapter calls back through onSelect, startAnim and
 * notifyDataChange, and onResume re-reads the BuyCar totals so the bar is current after returning
 * from another screen.
 */
package com.brivatia.beebox.ui.shop;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ShopDetailGoodsAdapter;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.ShopCateModel;
import com.brivatia.beebox.model.ShopModel;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.ui.LoginActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 商铺详情：商铺自定义分类及其商品，加入购物车
 */
@EActivity(resName = "business_activity_shop_detail")
public class ShopDetailActivity extends BaseActivity implements ShopDetailGoodsAdapter.SelectItemListener {
	@ViewById
	ImageView shopLogo, shopBuyCar;
	@ViewById
	TextView shopName, shopAddress, shopPhone, shopBuyCarCount, shopBuyCarSum;
	@ViewById
	RatingBar ratingBar;
	@ViewById
	ListView shopCateList, shopGoodsList;
	/**
	 * Required: initViews and both requests read its fields without a null check.
	 */
	@Extra
	ShopModel mShop;
	@Pref
	PreferencesUtils_ mPref;

	/**
	 * Indexed by position in shopCateList, whose labels are built from it in the same order; it
	 * stays empty until categories arrive.
	 */
	List<ShopCateModel> mCateList = new ArrayList<ShopCateModel>();
	ShopDetailGoodsAdapter adapter;
	/**
	 * Two fixed decimals, e.g. a sum of 12.5 shows as ¥12.50.
	 */
	DecimalFormat format = new DecimalFormat("0.00");

	@AfterViews
	void initViews() {
		setTitleLable(mShop.name);
		shopName.setText(mShop.name);
		shopAddress.setText(mShop.address);
		shopPhone.setText(mShop.shopPhone);
		if (!TextUtils.isEmpty(mShop.starLevel))
			ratingBar.setRating(Float.parseFloat(mShop.starLevel));
		// The logo field may hold several comma-separated names and only the first is shown, e.g.
		// "a.jpg,b.jpg" loads a.jpg.
		if (!TextUtils.isEmpty(mShop.logo))
			ImageLoader.getInstance().displayImage(RequestFactory.getShopImgUrl(mShop.logo.split(",")[0]), shopLogo);
		// Starts with no data, so the goods list stays empty until the first product request
		// succeeds.
		adapter = new ShopDetailGoodsAdapter(this, null);
		adapter.setSelectItemListener(this);
		shopGoodsList.setAdapter(adapter);
		getCateList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showBuyCar();
	}

	/** 获取商铺自定义分类 */
	void getCateList() {
		showLoading();
		RequestParams param = new RequestParams();
		param.put("storeid", "" + mShop.id);
		RequestFactory.post(RequestFactory.GET_SHOP_CATEGORY_LIST, param,
				new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						hideLoading();
						// A null answer keeps the previous list, so the loop and isEmpty below
						// never see null.
						if (obj != null)
							mCateList = (List<ShopCateModel>) obj;
						List<String> names = new ArrayList<String>();
						for (ShopCateModel c : mCateList)
							names.add(c.name);
						shopCateList.setAdapter(new ArrayAdapter<String>(ShopDetailActivity.this,
								android.R.layout.simple_list_item_activated_1, names));
						// Calls the item-click method directly so the first category is checked
						// and its products load; with no categories the goods list stays empty.
						if (!mCateList.isEmpty())
							shopCateList(0);
					}

					@Override
					public void onFailure(String error) {
						DebugLog.e(error);
						hideLoading();
					}

					@Override
					public void onErrorDataFromat() {
						ToastUtil.toast("数据异常！");
						hideLoading();
					}

					@Override
					public void onError(String msg) {
						ToastUtil.toast(msg);
						hideLoading();
					}
				}, ShopCateModel.class));
	}

	/** 根据自定义分类获取商品 */
	@ItemClick
	void shopCateList(int position) {
		shopCateList.setItemChecked(position, true);
		showLoading();
		RequestParams param = new RequestParams();
		param.put("storeid", "" + mShop.id);
		param.put("cateid", "" + mCateList.get(position).id);
		RequestFactory.post(RequestFactory.GET_SHOP_PRODUCT_LIST, param,
				new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						hideLoading();
						List<ProductModel> list = (List<ProductModel>) obj;
						if (list != null) {
							// 加入购物车前商品需带上所属商铺
							for (ProductModel p : list) {
								p.shop = mShop;
								p.sid = mShop.id;
							}
						}
						adapter.changeData(list);
					}

					@Override
					public void onFailure(String error) {
						DebugLog.e(error);
						hideLoading();
					}

					@Override
					public void onErrorDataFromat() {
						ToastUtil.toast("数据异常！");
						hideLoading();
					}

					@Override
					public void onError(String msg) {
						ToastUtil.toast(msg);
						hideLoading();
					}
				}, ProductModel.class));
	}

	@Click
	void shopBuyCar(View v) {
		// No stored user info means the user is not signed in, so the login screen opens instead
		// of the cart.
		if (TextUtils.isEmpty(mPref.userInfo().get())) {
			LoginActivity_.intent(this).start();
		} else {
			BuyCarActivity_.intent(this).start();
		}
	}

	void showBuyCar() {
		shopBuyCarCount.setText("" + BuyCar.getInstance().count);
		shopBuyCarSum.setText("¥" + format.format(BuyCar.getInstance().sum));
	}

	@Override
	public void onSelect(int position) {
		ProductDetailActivity_.intent(this).extra("productInfo", adapter.getItem(position))
				.extra("shopInfo", mShop).start();
	}

	/** 加入购物车动画：小球从“+”飞到购物车 */
	@Override
	public void startAnim(View v) {
		int[] start = new int[2], end = new int[2];
		v.getLocationInWindow(start);
		shopBuyCar.getLocationInWindow(end);
		final ViewGroup root = (ViewGroup) getWindow().getDecorView();
		final ImageView ball = new ImageView(this);
		ball.setImageResource(R.drawable.shop_cart_ball);
		// Added to the decor view so the 30×30 ball can fly over all content; it sits at the
		// window's top-left, so the deltas below equal window coordinates.
		root.addView(ball, new FrameLayout.LayoutParams(30, 30));
		TranslateAnimation anim = new TranslateAnimation(start[0], end[0], start[1], end[1]);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted so it runs after the animation callback returns, not while the
				// view tree is still drawing.
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(ball);
					}
				});
			}
		});
		ball.startAnimation(anim);
	}

	@Override
	public void notifyDataChange() {
		showBuyCar();
		// Besides refreshing the bar, sets the shared BuyCar.isChange flag.
		BuyCar.isChange = true;
	}
}
