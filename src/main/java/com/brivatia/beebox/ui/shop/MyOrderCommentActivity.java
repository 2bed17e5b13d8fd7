package com.brivatia.beebox.ui.shop;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivatia.beebox.http.BaseCacheHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.OrderModel;
import com.brivatia.beebox.model.OrderProductModel;
import com.brivatia.beebox.model.ShopModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "business_activity_myorder_comment")
public class MyOrderCommentActivity extends BaseActivity {

	@Pref
	PreferencesUtils_ mPref;

	@Extra("product")
	OrderProductModel mProduct;
	
	@Extra("order")
	OrderModel mOrder;
	
	@Extra("shop")
	ShopModel mShop;
	
	@ViewById
	TextView  commentShopName, businessCode, commentPhone,commentState,commentProductName,
	commentProductPrice,commentProductNum,commentTime,commentOrder,commentNum,commentSum;

	@ViewById
	ImageView commentProductImg;
	
	@ViewById
	RadioButton commentGood, commentBad;
	
	@ViewById
	EditText commentContent;

	@ViewById
	Button commentSubmit;

	UserInfo mUserInfo;
	
	String[] mState={"","待付款","待发货","待收货","完成","取消"};
	
	String type="1";
	
	DecimalFormat format=new DecimalFormat("0.00");
	

	@AfterViews
	void initViews() {
		setTitleLable("商品详情");

		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo()
				.get());
        if(mOrder.stype.equals("5")){
         commentSubmit.setEnabled(false);
	     commentGood.setEnabled(false);
	     commentBad.setEnabled(false);
	     commentContent.setEnabled(false);
        }
		commentShopName.setText(mShop.name);
		commentPhone.setText(mShop.shopPhone);
		if (!TextUtils.isEmpty(mProduct.getPjinfo())) {
			commentState.setText(mState[Integer.parseInt(mOrder.stype)]);
			commentContent.setText(mProduct.getPjinfo());
			commentBad.setEnabled(false);
			commentGood.setEnabled(false);
			commentContent.setEnabled(false);
			commentSubmit.setVisibility(View.INVISIBLE);
		}
		ImageLoader
		.getInstance()
		.displayImage(
				RequestFactory.getImgUrl(mProduct.getImage().split(",")[0]),
				commentProductImg);
		
		commentProductName.setText(mProduct.getName());
		commentProductNum.setText("x"+mProduct.getNum());
		commentProductPrice.setText("¥"+mProduct.getPrice());
		commentNum.setText(""+mProduct.getNum());
		commentSum.setText("¥"+format.format(mProduct.getNum()*Double.parseDouble(mProduct.getPrice())));
	}
	
	@Click
	void commentCall(View v) {
		Uri uri = Uri.parse("tel:" + mShop.shopPhone);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	@Click
	void commentSend(View v) {
		Uri uri = Uri.parse("smsto:" + mShop.shopPhone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(intent);
	}
	
	@Click
	void commentSubmit(View v) {
		if (TextUtils.isEmpty(commentContent.getText())) {
			ToastUtil.toast("请输入评价信息");
		} else {
			submitComment();
		}
	}

	private void submitComment() {
		showLoading();
		RequestParams param = new RequestParams();

		param.put("userid", mUserInfo.getId());
		param.put("id", mProduct.getId());
		param.put("sid", mProduct.getSid());
		param.put("type", type);
		param.put("txt", commentContent.getText().toString());
		param.put("mobile", mUserInfo.getMobile());

		String keys = RequestFactory.SEND_COMMENT + "?" + param;

		RequestFactory.postWithCache(RequestFactory.SEND_COMMENT, param,
				new BaseCacheHttpResponseHandler(keys,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								ToastUtil.toast("评价成功！");
								finish();
								hideLoading();

							}

							@Override
							public void onFailure(String error) {
								DebugLog.e(error);
								ToastUtil.toastNetError();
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

						}, Object.class));

	}

	@Click
	void commentGood(View v) {
		type="1";
	}
	
	@Click
	void commentBad(View v) {
		type="2";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 273:
			if(resultCode==RESULT_OK){
				ConstVar.isRefresh=true;
			}
			break;

		default:
			break;
		}
	}
}
