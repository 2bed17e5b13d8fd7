/*
 * Shows one product of one shop. The product and shop models arrive as extras. Product images are
 * downloaded on a background thread and shown in an auto-scrolling pager. The product's
 * specification list is requested again on every resume and shown in a ListView whose adapter
 * calls back into operation() when quantities change. operation() rebuilds the selected
 * specifications and the displayed count and total. Buy and add-to-cart both need stored user
 * info, then turn each selected specification into its own ProductModel copy.
 */
package com.brivatia.beebox.ui.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.brivatia.beebox.adapter.ImagePagerAdapter;
import com.brivatia.beebox.adapter.ProductDetailAdatper;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.ShopModel;
import com.brivatia.beebox.model.SpecificationModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.ui.LoginActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Implements the adapter's BuyCallback, so quantity changes in the specification rows reach
 * operation().
 */
@Fullscreen
@EActivity(resName = "business_activity_product_detail")
public class ProductDetailActivity extends BaseActivity implements ProductDetailAdatper.BuyCallback{
	@ViewById
	AutoScrollViewPager pager;
	@ViewById
	CirclePageIndicator indicator;
	@ViewById
	TextView detailName,detailPrice,detailAddress,detailShopName,detailSellNum,assess,detailPhone,detailNum,detailSum,detailStore;
	@ViewById
	Button detailAddToCar,detailBuy;
	@ViewById
	ImageView detailShopIcon;
	@ViewById
	TextView detailSend,detailCall;
	@ViewById
	RatingBar ratingBar;
	@ViewById
	ListView detailListView;
	@ViewById
	LinearLayout detailDescribe,detailComment;
	@Extra
    ProductModel productInfo;
	@Extra
    ShopModel shopInfo;
    /**
     * Filled by LoadNetImage off the main thread; initAdapter reads it only after the handler
     * message arrives.
     */
    private List<Bitmap> imgList=new ArrayList<Bitmap>();
    ImagePagerAdapter imgAdapter;
    ProductDetailAdatper adapter;
    DecimalFormat format;
    /**
     * Latest specification list from the server; each successful request replaces it wholesale.
     */
    List<SpecificationModel> mList=new ArrayList<SpecificationModel>();
    /**
     * The entries of mList with num above zero, rebuilt by operation(); both purchase actions read
     * only this list.
     */
    List<SpecificationModel> buys=new ArrayList<SpecificationModel>();
    List<SpecificationModel> orders=new ArrayList<SpecificationModel>();
    /**
     * Created in initViews on the main thread, so the message sent at the end of the background
     * image load is handled there.
     */
    Handler handler;
    @Pref
	PreferencesUtils_ mPref;
    UserInfo mUserInfo;
	
	/**
	 * Runs once the views are bound. initHandler must run before LoadNetImage, since the
	 * background load ends by sending to handler. The adapter starts with null data; rows appear
	 * only after getSpecificationList succeeds in onResume.
	 */
	@AfterViews
	void initViews(){
		hideActionBar();
		adapter=new ProductDetailAdatper(this,null, productInfo);
		detailListView.setAdapter(adapter);
		adapter.setCallback(this);
		format=new DecimalFormat("0.00");
		detailName.setText(productInfo.name);
		detailPrice.setText("¥"+productInfo.price);
		detailAddress.setText(shopInfo.address);
		detailShopName.setText(shopInfo.name);
		detailSellNum.setText("累计销售："+productInfo.sellNum);
		assess.setText("累计评论("+productInfo.assess+")");
		initHandler();
		ImageLoader.getInstance().displayImage(RequestFactory.getShopImgUrl(shopInfo.logo), detailShopIcon);
		detailPhone.setText(shopInfo.shopPhone);
		// starLevel is parsed directly, so a non-numeric value throws NumberFormatException here.
		ratingBar.setRating(Float.parseFloat(shopInfo.starLevel));
		// image holds comma-separated names; each one becomes a URL through
		// RequestFactory.getImgUrl.
		LoadNetImage(productInfo.image.split(","));
	
	}
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				initAdapter();
			};	
		};
	}
	@Background
	protected void LoadNetImage(String[] imageName) {
		imgList.clear();
		for(int i=0;i<imageName.length;i++){
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
					RequestFactory.getImgUrl(imageName[i]));
			if(bitmap!=null){
				imgList.add(bitmap);
			}
		}
		// Hands control back to the main thread, where handleMessage calls initAdapter; the
		// message content is ignored.
		handler.sendEmptyMessage(0);
	}
	/**
	 * Shows the loading indicator and posts the product id; every callback branch hides it again.
	 * On success the new list replaces mList, the adapter is refreshed, operation() recomputes the
	 * selections from the fresh quantities, and the ListView is resized to fit all its rows.
	 */
	void getSpecificationList(){
		showLoading();
		RequestParams param = new RequestParams();
		param.put("pid", productInfo.id);
		RequestFactory.post(RequestFactory.GET_PRODUCT_SPECIFICATION_LIST, param, new BaseHttpResponseHandler(
				new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						hideLoading();
						mList=(List<SpecificationModel>) obj;
						adapter.changeData(mList);
						operation();
						setListViewHeightBasedOnChildren(detailListView);
						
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
				}, SpecificationModel.class));
	}
	private void initAdapter(){
		imgAdapter=new ImagePagerAdapter(this, imgList);
		imgAdapter.setInfiniteLoop(false);
		pager.setAdapter(imgAdapter);
		pager.setInterval(5000);
		pager.startAutoScroll();
		// Starts near the middle of the int range, on an index that is a multiple of the image
		// count, so the first image shows with room to scroll both ways. With 4 images: 1073741823
		// - 1073741823 % 4 = 1073741820. An empty list uses 1 as the divisor to avoid division by
		// zero.
		pager.setCurrentItem(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%(imgList.size()==0?1:imgList.size()));
		indicator.setViewPager(pager);
	}
	/**
	 * Measures every row with unspecified constraints and sets the ListView height to the sum of
	 * the row heights plus one divider per row plus one more. The list then shows in full without
	 * scrolling on its own. For example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 4 =
	 * 308.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {

        // 获取listview的适配器

        ListAdapter listAdapter = listView.getAdapter();

        // Without an adapter there is nothing to measure, so the height is left as it is.
        if (listAdapter == null) {

            return;

        }

        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {

            View listItem = listAdapter.getView(i, null, listView);

            listItem.measure(0, 0);

            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() + 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        listView.setLayoutParams(params);

    }

	
	/****************
	 *点击事件
	 ****************/
	@Click
	void detailBack(View v){
		finish();
	}
	@Click
	void detailBuyCar(View v){
		BuyCarActivity_.intent(this).start();
	}
	@Click
	void detailToShop(View v){
		ShopDetailActivity_.intent(this).extra("mShop", shopInfo).start();
	}
	
	@Click
	void detailCall(View v){
		Uri uri = Uri.parse("tel:"+shopInfo.shopPhone);
		Intent intent = new Intent(Intent.ACTION_DIAL,uri);
		startActivity(intent);
	}
	
	@Click
	void detailSend(View v){
		Uri uri = Uri.parse("smsto:"+shopInfo.shopPhone);
		Intent  intent = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(intent);
	}

    @Click
    void detailDescribe(View v){
        WebActivity_.intent(this).extra("mId", ""+productInfo.id).start();
	}
    @Click
    void detailComment(View v){
    	CommentActivity_.intent(this).extra("id", ""+productInfo.id).extra("flag", 1).start();
	}
	@Click
	void detailBuy(View v){
		// An empty stored user-info string counts as logged out and opens login instead.
		if(TextUtils.isEmpty(mPref.userInfo().get())){
    		LoginActivity_.intent(this).start();
    		}else{
    			
    	if(buys.size()==0){
    		ToastUtil.toast("您还未选择要购买的商品!");
		}else{
			// Each selected specification becomes a separate copy of productInfo carrying that
			// specification, the shop and its quantity. The whole product list goes in as the
			// single element of the outer list under "buys", with isBuyCar set to false.
			Intent intent=new Intent(this,ConfirmOrderActivity_.class);
			Bundle b=new Bundle();
			List<ProductModel> products=new ArrayList<ProductModel>();
			ProductModel p;
			for(int i=0;i<buys.size();i++){
				p=new ProductModel(productInfo);
				p.specification=buys.get(i);
				p.shop=shopInfo;
				p.num=p.specification.num;
				products.add(p);
			}
			ArrayList tralist = new ArrayList();
			tralist.add(products);
			b.putParcelableArrayList("buys", tralist);
			b.putBoolean("isBuyCar", false);
			intent.putExtras(b);
			startActivity(intent);
		}
    		}
	}
	@Click
	void detailAddToCar(View v){
		if(TextUtils.isEmpty(mPref.userInfo().get())){
    		LoginActivity_.intent(this).start();
    		}else{
    if(buys.size()==0){
    	ToastUtil.toast("您还未选择要购买的商品!");
	}else{
		ProductModel p;
		for(int i=0;i<buys.size();i++){
			p=new ProductModel(productInfo);
			p.specification=buys.get(i);
			p.shop=shopInfo;
			p.num=p.specification.num;
			// Each copy is added with its own quantity; isChange is set only after all the copies
			// have been added.
			BuyCar.getInstance().addProduct(p, p.num);
		}
		ToastUtil.toast("添加购物车成功");
		BuyCar.isChange=true;
	}
    		}
	}
	@Override
	public void operation() {
		int num=0;
		buys.clear();
		for(SpecificationModel spec : mList) {
			if(spec.num>0){
				num=num+spec.num;
				buys.add(spec);
			}
		}
		detailNum.setText(""+num);
		detailSum.setText("￥"+format.format(num*Double.parseDouble(productInfo.price)));
	}
	@Click
	protected void detailStore(){
		ShopDetailActivity_.intent(this).extra("mShop", shopInfo).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		getSpecificationList();
	}
	
	
}
