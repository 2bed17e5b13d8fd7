/*
 * Shows a finished errand order that arrives as the `model` extra. setView fills every view from
 * that order alone, while loadNetData looks up the courier by the order's mobile number through a
 * cached POST and keeps the result in mArrendser. initView starts the lookup before setView, but
 * the views never wait on it. The courier is used only when the courier row is tapped; until the
 * lookup succeeds it is still null, and null is what gets passed. Tapping the order row opens the
 * order detail screen with the same model, and the call icon dials the courier's mobile.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.ArrendsStateProgressBar;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.component.Focusedtrue4TV;
import com.brivatia.beebox.http.BaseCacheHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.brivatia.json.Arrends;
import com.brivatia.json.Arrendser;
import com.brivatia.beebox.model.Courier;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * 代发订单完成界面
 */
@EActivity(R.layout.activity_send_arrends_complete)
public class SendArrendsCompleteActivity extends BaseActivity {

	/**
	 * Type name for which the destination line is hidden. setView compares it with equals on
	 * getPstype(), so the order's type must be non-null.
	 */
	private static final String ERRAND_TYPE_NAME = "办事";

	/**
	 * Order injected from the launching intent's "model" extra. Every view and the courier request
	 * read from it, so it must be present before initView runs.
	 */
	@Extra
	Arrends model;

	@ViewById
	CircleImageView photo;

	@ViewById
	TextView reciverTime;

	@ViewById
	TextView arrendsType;
	@ViewById
	TextView arrendsInfo;

	@ViewById
	TextView sendTime;
	@ViewById
	TextView sendState;

	@ViewById
	TextView orderPriceView;
	@ViewById
	TextView orderPrice;

	@ViewById
	TextView arrendsPrice;

	@ViewById
	TextView payMethod;

	@StringArrayRes
	String[] payMethodArray;

	@ViewById
	TextView arrendser;

	@ViewById
	TextView arrendserMobile;

	@ViewById
	ImageView call;

	@ViewById
	TextView expresserAssess;

	@ViewById
	Focusedtrue4TV expresserComment;

	@ViewById
	ArrendsStateProgressBar arrendsStateProgressBar;

	@ViewById
	LinearLayout arrendsLay;

	@ViewById
	RelativeLayout arrendserLay;
	
	/**
	 * Courier set only in the lookup's onSuccess. It stays null before that and after any failure
	 * callback.
	 */
	Courier mArrendser;

	@AfterViews
	protected void initView() {
		setTitleLable(R.string.title_activity_send_express_assess);
		// The request is asynchronous, so setView runs at once and the views never depend on the
		// courier.
		loadNetData();
		setView();
	}

	private void loadNetData() {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", model.getCmobile());
		// Cache key is the endpoint plus the encoded params, for example
		// "<endpoint>?mobile=<number>", so each mobile number gets its own cached entry.
		String keys = RequestFactory.GET_EXPRESSER_BY_MOBILE + "?" + rParam;
		// Each of the four callbacks ends with hideLoading, so the spinner from showLoading closes
		// on every outcome.
		RequestFactory.postWithCache(RequestFactory.GET_EXPRESSER_BY_MOBILE,
				rParam, new BaseCacheHttpResponseHandler(
						keys,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object data) {
								// The handler was built with Arrendser.class, so data arrives as
								// that type.
								Arrendser _data = (Arrendser) data;
								mArrendser = _data.getCourier();
								hideLoading();
							}

							@Override
							public void onFailure(String msg) {
								DebugLog.e(msg);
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
						}, Arrendser.class));
	}

	private void setView() {
		// 设置图像
		if (ValidData.isDataNotEmpty(model.getImage())) {
			ImageLoader.getInstance().displayImage(model.getImage(), photo);
		}
		// 类型
		arrendsType.setText(model.getPstype());

		// Errand-type orders show no destination. Any other type shows the prefix plus the
		// delivery address.
		if (model.getPstype().equals(ERRAND_TYPE_NAME)) {
			arrendsInfo.setVisibility(View.GONE);
		} else {
			arrendsInfo.setVisibility(View.VISIBLE);
			arrendsInfo.setText("跑腿信息：送至" + model.getGaddress());
		}
		// 设置下单时间
		sendTime.setText(model.getCreatedate());

		sendState.setText("已完成");

		// 设置订单价格
		arrendsPrice.setText(model.getPmoney() + "元");

		// Pay code 1 shows account payment. Every other value shows online payment.
		if (1 == model.getPay()) {
			payMethod.setText("账户支付");
		} else {
			payMethod.setText("在线支付");
		}

		// 有订单号时显示订单价格，否则隐藏
		if (ValidData.isDataEmpty(model.getOrderCode())) {
			orderPriceView.setVisibility(View.GONE);
			orderPrice.setVisibility(View.GONE);
		} else {
			// Only reached when an order code exists, so both price views keep their layout
			// visibility.
			orderPrice.setText(model.getOrderMoney());
		}

		// 设置快递员信息
		arrendserMobile.setText(model.getCmobile());
		arrendser.setText(model.getCname());

		//设置进度条
		arrendsStateProgressBar.setState(model);

		//设置评价信息
		if (model.getEvaluate() == 1) {
			// Evaluate value 1 shows a good review. Every other value shows a bad review.
			expresserAssess.setText("好评");
		} else {
			expresserAssess.setText("差评");
		}
		reciverTime.setText(model.getTime5());
		expresserComment.setText(model.getComment());
	}

	@Click
	protected void call() {
		// ACTION_CALL places the call directly rather than opening the dialer, which requires the
		// CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + model.getCmobile());
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}
	
	@Click
	protected void arrendserLay(){
		// Passes mArrendser as it stands, which is null until the courier lookup has succeeded.
		ArrendserInfoActivity_.intent(this).extra("model", mArrendser).start();
	}
	
	@Click
	protected void arrendsLay(){
		ArrendsInfoActivity_.intent(this).extra("model", model).start();
	}
}
