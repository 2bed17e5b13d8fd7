/*
 * Shows an errand order that is waiting to be picked up, and lets the user pay, call the courier,
 * or open the errand and courier detail screens. initView decodes the stored user and fills every
 * view synchronously from the model extra through setView. loadNetData then fetches the courier by
 * the order's cmobile through the cached request path and keeps it in mArrendser for arrendserLay.
 * Leaving by either the title back button or the system back key broadcasts
 * "refreash_send_arrends" before the screen closes.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.ArrendsStateProgressBar;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.http.BaseCacheHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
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
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_send_arrends_wait)
public class SendArrendsWaitActivity extends BaseActivity
{
	@ViewById
	TableLayout layout;

	@ViewById
	TextView	arrendsType;

	@ViewById
	TextView	arrendsInfo;

	@ViewById
	TextView	sendTime;

	@ViewById
	TextView	sendState;

	@ViewById
	TextView	reciveTime;

	@ViewById
	TextView	payMethod;

	@ViewById
	TextView	orderPrice;

	@ViewById
	TextView    orderPriceView;

	@ViewById
	TextView	arrendsPrice;

	@ViewById
	TextView	arrendser;

	@ViewById
	TextView	arrendserMobile;

	@ViewById
	ImageView  call;

	@ViewById
	RelativeLayout arrendserLay;

	@Extra
	Arrends model;

	@Pref
	PreferencesUtils_ mPref;
	UserInfo      mUserInfo;

	@ViewById
	CircleImageView photo;

	@ViewById
	ArrendsStateProgressBar arrendsStateProgressBar;

	/**
	 * Stays null until loadNetData succeeds; arrendserLay passes whatever it holds at tap time, so
	 * a tap before the reply sends null.
	 */
	Courier mArrendser;
	/**
	 * When the order's pstype equals this constant, the destination line is hidden.
	 */
	private static final String VISIBLE_GONE_KEY_CHAR = "办事";

	@AfterViews
	protected void initView()
	{
		setTitleLable(R.string.title_activity_send_express_pay);
		mUserInfo = (UserInfo)SaveObjectUtils.decodeObj(mPref.userInfo().get());

		setView();
		loadNetData();
	}

	private void loadNetData()
	{

		showLoading();
		//获取配送员数据
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", model.getCmobile());
		// The cache key is the URL, "?", then the encoded params, for example
		// GET_EXPRESSER_BY_MOBILE + "?mobile=<cmobile>".
		String keys = RequestFactory.GET_EXPRESSER_BY_MOBILE + "?" + rParam;
		RequestFactory.postWithCache(RequestFactory.GET_EXPRESSER_BY_MOBILE,
				rParam,new BaseCacheHttpResponseHandler(keys, new BaseHttpResponseListenerInterface()
		{
			@Override
			public void onSuccess(Object obj)
			{
				// The handler was told to parse into Arrendser.class, so obj is cast back and only
				// its courier is kept.
				Arrendser _data = (Arrendser) obj;
				mArrendser = _data.getCourier();
				hideLoading();
			}

			@Override
			public void onFailure(String msg)
			{
				// A network failure is only logged, while bad data and server errors show a toast.
				// Every path hides the loading indicator.
				DebugLog.e(msg);
				hideLoading();
			}

			@Override
			public void onErrorDataFromat()
			{
				ToastUtil.toast("数据异常！");
				hideLoading();
			}

			@Override
			public void onError(String msg)
			{
				ToastUtil.toast(msg);
				hideLoading();
			}
		}, Arrendser.class));
	}

	private void setView()
	{
		// With an empty image the photo keeps whatever the layout set.
		if (ValidData.isDataNotEmpty(model.getImage())){
			ImageLoader.getInstance().displayImage(model.getImage(),photo);
		}

		arrendsType.setText(model.getPstype());
		if (model.getPstype().equals(VISIBLE_GONE_KEY_CHAR)){
			arrendsInfo.setVisibility(View.GONE);
		}else{
			arrendsInfo.setVisibility(View.VISIBLE);
			arrendsInfo.setText("跑腿信息：送至" + model.getGaddress());
		}

		sendTime.setText(model.getCreatedate());
		sendState.setText("等待收取");
		// The price shows as pmoney plus the yuan suffix, for example 12 becomes "12元".
		arrendsPrice.setText(model.getPmoney() + "元");
		// A pay value of 1 selects the account-payment label; any other value shows online
		// payment.
		if (1 == model.getPay())
			payMethod.setText("账户支付");
		else
			payMethod.setText("在线支付");

		// Without an order code, both the order-price label and its value are hidden; otherwise
		// only the value text is set.
		if (ValidData.isDataEmpty(model.getOrderCode()))
		{
			orderPriceView.setVisibility(View.GONE);
			orderPrice.setVisibility(View.GONE);
		}else {
			orderPrice.setText(model.getOrderMoney());
		}
		arrendserMobile.setText(model.getCmobile());
		arrendser.setText(model.getCname());

		arrendsStateProgressBar.setState(model);

	}

	@Click
	protected void submit(){
		// The payment screen receives the order under the key "mArrends", not "model".
		SendArrendsPayMethodActivity_.intent(this).extra("mArrends",model).start();
	}

	@Click
	protected void arrendserLay(){
		ArrendserInfoActivity_.intent(SendArrendsWaitActivity.this).extra("model",mArrendser).start();
	}

	@Click
	protected void arrendsLay(){
		ArrendsInfoActivity_.intent(SendArrendsWaitActivity.this).extra("model",model).start();
	}

	@Click
	protected void call(){
		// ACTION_CALL dials straight away, without a dialer confirmation, and needs the CALL_PHONE
		// permission.
		Uri     uri     = Uri.parse("tel:" + model.getCmobile());
		Intent  it      = new Intent(Intent.ACTION_CALL,uri);
		startActivity(it);
	}

	@Override
	public void backClick(View v){
		// The broadcast goes out before super so that listening screens refresh when this one
		// closes.
		sendBroadcast(new Intent("refreash_send_arrends"));
		super.backClick(v);
	}

	@Override
	public void onBackPressed(){
		sendBroadcast(new Intent("refreash_send_arrends"));
		super.onBackPressed();
	}
}
