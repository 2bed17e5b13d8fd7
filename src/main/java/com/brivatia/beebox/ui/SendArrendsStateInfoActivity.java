/*
 * Shows the state of one errand order received as the "model" extra and lets the user cancel it or
 * open the errand and courier detail screens. initView fills the photo, type and destination
 * views, adds a countdown view when the order's stype is 1, passes the order to the progress bar
 * and starts a one-shot location fix. Cancelling posts the order with stype "6" and, on an OK
 * reply, broadcasts "refreash_send_arrends" and closes the screen. The same action is received
 * here and sets the local model's stype to 6. The LocationReciver stores the first non-null fix in
 * ConstVar and then detaches itself; onDestroy also unregisters it.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brivatia.beebox.BeeBoxApplication;
import com.brivatia.beebox.R;
import com.brivatia.beebox.component.ArrendsStateProgressBar;
import com.brivatia.beebox.component.CastTimeView;
import com.brivatia.beebox.component.CastTimeView_;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.brivatia.json.Arrends;
import com.brivatia.beebox.model.Courier;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_arrends_state_info)
public class SendArrendsStateInfoActivity extends BaseActivity
{
	@Extra
	Arrends model;

	@ViewById
	TextView	arrendsType;

	@ViewById
	TextView	arrendsInfo;

	@ViewById
	LinearLayout    optionLay;

	@ViewById
	CircleImageView photo;

	@ViewById
	LinearLayout arrendsLay;

	@ViewById
	ArrendsStateProgressBar arrendsStateProgressBar;

	@Pref
	PreferencesUtils_ mPref;
	/**
	 * Decoded from preferences in initView; cancelSend reads its id, so cancelling depends on
	 * initView having run first.
	 */
	UserInfo      mUserInfo;

	@ViewById
	RelativeLayout reSend;

	@ViewById
	RelativeLayout cancelSend;

	/**
	 * Created only when the order's stype is 1; for any other stype it stays null and no countdown
	 * is shown.
	 */
	CastTimeView castView;

	/**
	 * Sent as the "model" extra to ArrendserInfoActivity_ when the courier row is tapped.
	 */
	protected Courier mArrendser;

	/**
	 * When the order's pstype equals this constant, the destination line is hidden.
	 */
	private static final String ARRENDS_INFO_VISIBLE_GONE_KEY_CHAR = "办事";
	@AfterViews
	protected void initView(){
		setTitleLable(R.string.send_arrends);

		// The decoded user supplies the userid parameter of the cancel request.
		mUserInfo = (UserInfo)SaveObjectUtils.decodeObj(mPref.userInfo().get());

		if (ValidData.isDataNotEmpty(model.getImage())){
			ImageLoader.getInstance().displayImage(model.getImage(),photo);
		}else{
			photo.setImageResource(R.drawable.photo);
		}


		// equals is called on pstype, so the order must carry a non-null pstype.
		if (model.getPstype().equals(ARRENDS_INFO_VISIBLE_GONE_KEY_CHAR)){
			arrendsInfo.setVisibility(View.GONE);
		}else{
			arrendsInfo.setVisibility(View.VISIBLE);
			arrendsInfo.setText("跑腿信息：送至" + model.getGaddress());
		}

		arrendsType.setText(model.getPstype());


		// Only stype 1 gets a countdown, built from the send date and appended to optionLay,
		// centred, with a 20 px top margin.
		if (model.getStype().intValue() == 1){
			castView = CastTimeView_.build(this,model.getSenddate());
			LinearLayoutCompat.LayoutParams param = new LinearLayoutCompat.LayoutParams
					(LinearLayoutCompat.LayoutParams.MATCH_PARENT,LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
			param.topMargin = 20;
			castView.setTextColor(Color.parseColor("#ffcc01"));
			castView.setGravity(Gravity.CENTER_HORIZONTAL);
			optionLay.addView(castView,param);
		}

		// The progress bar takes the whole order and works out its own stage; the location fix is
		// started after the views are ready.
		arrendsStateProgressBar.setState(model);
		NetLocation();
	}

	@Click
	protected void cancelSend(){

		// The loading dialog stays up until either the success or the failure callback hides it.
		showLoading("正在取消发件，请稍后……");
		RequestParams rParam = new RequestParams();
		rParam.put("id", model.getId() );
		// Value 6 is the same stype that CastDownComplete writes into the local model.
		rParam.put("stype", "6");
		rParam.put("userid", mUserInfo.getId());

		RequestFactory.post(RequestFactory.POST_ARRENDS, rParam,new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,JSONObject response)
			{
				hideLoading();
				// Any code other than "OK" shows the server's msg and keeps the screen open. A
				// missing code also lands here, because optString returns an empty string.
				if (!"OK".equals(response.optString("code"))) {
					ToastUtil.toast(response.optString("msg"));
					return;
				}
				// Listening screens refresh on this action, which is also the action
				// CastDownComplete listens for.
				sendBroadcast(new Intent("refreash_send_arrends"));
				finish();
			}
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse)
			{
				hideLoading();
				ToastUtil.toastNetError();
				DebugLog.e(throwable.getLocalizedMessage());
			}
		});
	}

	@Click
	protected void arrendserLay(){
		ArrendserInfoActivity_.intent(SendArrendsStateInfoActivity.this).extra("model",mArrendser).start();
	}

	@Click
	protected void arrendsLay(){
		ArrendsInfoActivity_.intent(SendArrendsStateInfoActivity.this).extra("model",model).start();
	}

	/**
	 * Closes this screen whenever an "arrends_need_pay" broadcast arrives.
	 */
	@Receiver(actions = "arrends_need_pay")
	protected void needPay(){
		finish();
	}

	/**
	 * The listener is registered before start() so that the first fix reaches locationReciver.
	 */
	private void NetLocation()
	{
		//定位监听
		BeeBoxApplication.getLoactionClient().registerLocationListener(locationReciver);
		//启动定位
		BeeBoxApplication.getLoactionClient().start();
	}

	/**
	 * Initialised with the activity instance, so it already exists when initView calls
	 * NetLocation.
	 */
	LocationReciver locationReciver = new LocationReciver();

	@Override
	protected void onDestroy()
	{
		// Covers the case where the screen is destroyed before any fix arrived, when the listener
		// would otherwise stay attached to the shared client.
		BeeBoxApplication.getLoactionClient().unRegisterLocationListener(locationReciver);
		super.onDestroy();
	}

	@Receiver(actions = "refreash_send_arrends")
	protected void CastDownComplete(){

		// Updates only the local copy, giving it the value that cancelSend posts.
		model.setStype(6);
	}

	/**
	 * 地图定位监听类
	 *
	 */
	public    class LocationReciver implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// The loading indicator is hidden on every callback, including a null location.
			hideLoading();
			if (location != null)
			{
				// Builds a debug dump of the fix: a GPS fix adds speed and satellite count, and a
				// network fix adds the address.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation)
				{
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
				{
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}

				DebugLog.i(sb.toString());
				// The fix goes into shared static fields, so other screens can read the last known
				// position and address.
				ConstVar.locationAddr = location.getAddrStr();
				ConstVar.lontitude = location.getLongitude();
				ConstVar.latitude  = location.getLatitude();
				// Unregistering and stopping after the first non-null fix makes this one-shot;
				// null callbacks leave the listener running.
				BeeBoxApplication.getLoactionClient().unRegisterLocationListener(this);
				BeeBoxApplication.getLoactionClient().stop();

			}

		}
	}

}
