/*
 * Shows a courier's profile passed in as an intent extra and, in order mode, lets the user phone
 * that courier or confirm a deal with them. initView loads the stored user from preferences, fills
 * every view from the Expresser model, and shows or hides the contact, arrival and option rows
 * according to isOrder. call dials the courier's mobile number. ordered posts the user's mobile,
 * the parcel's over time and the courier's fields to the deal endpoint. When the server answers
 * "OK" it broadcasts a refresh and closes the screen. ordered depends on mUserInfo having been set
 * in initView and on the mExpress extra being supplied.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.model.Expresser;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_expresser_info)
public class ExpresserInfoActivity extends BaseActivity{
	@ViewById
	TextView name;
	@ViewById
	TextView good;
	@ViewById
	TextView bad;
	
	@ViewById
	LinearLayout mobileLay;
	@ViewById
	TextView mobile;
	
	@ViewById
	TextView price;
	@ViewById
	TextView compName;
	@ViewById
	TextView expressNum;
	@ViewById
	RatingBar starLevel;
	@ViewById
	TextView arrivalTime;
	
	@ViewById
	ImageView avator;
	
	@ViewById
	ImageView mobileIcon;
	@ViewById
	TextView mobileDisc;
	@ViewById
	ImageView arrivalIcon;
	@ViewById
	TextView arrivalDisc;
	@ViewById
	LinearLayout optionLay;
	
	/**
	 * Courier shown on this screen; initView dereferences it without a null check, so the
	 * launching intent must carry it.
	 */
	@Extra
	Expresser model;
	
	/**
	 * True shows the phone, arrival and option rows, false hides them.
	 */
	@Extra
	boolean isOrder;
	/**
	 * Parcel being dealt on; only ordered reads it, for the send date.
	 */
	@Extra
	Express mExpress;
	
	/**
	 * Decoded once in initView; ordered takes the sender mobile from it.
	 */
	private UserInfo mUserInfo;
	
	@Pref
	PreferencesUtils_ mPref;
	
	@AfterViews
	protected void initView(){
		
		// Turns the serialized user saved in preferences back into an object, which ordered later
		// depends on.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		
		setTitleLable(R.string.title_activity_expresser_info);
		
		String uri = "drawable://" + R.drawable.noavator;
		if(ValidData.isAvatorValid(model.getAvator())){
			uri = RequestFactory.NetImagePath + model.getAvator();
		}
		ImageLoader.getInstance().displayImage(uri, avator);
		
		name.setText(model.getName());
		good.setText(" " + model.getGood());
		bad.setText(" " + model.getBad());
		
		mobile.setText(model.getMobile());
		
		price.setText(model.getPrice());
		compName.setText(model.getCompName());
		expressNum.setText("已抢单 " + model.getExpressNum());
		
		starLevel.setRating(model.getStarLevel());
		
		arrivalTime.setText(model.getArrivalTime());
		
		// Both branches set the same seven views, so their visibility depends only on isOrder and
		// never on the layout's defaults.
		if(isOrder){
			mobileIcon.setVisibility(View.VISIBLE);
			mobileLay.setVisibility(View.VISIBLE);
			optionLay.setVisibility(View.VISIBLE);
			mobileDisc.setVisibility(View.VISIBLE);
			arrivalIcon.setVisibility(View.VISIBLE);
			arrivalDisc.setVisibility(View.VISIBLE);
			arrivalTime.setVisibility(View.VISIBLE);
		}else{
			mobileIcon.setVisibility(View.GONE);
			mobileLay.setVisibility(View.GONE);
			optionLay.setVisibility(View.GONE);
			mobileDisc.setVisibility(View.GONE);
			arrivalIcon.setVisibility(View.GONE);
			arrivalDisc.setVisibility(View.GONE);
			arrivalTime.setVisibility(View.GONE);
		}
		
	}
	
    @Click
    protected void call(){
    	// ACTION_CALL places the call directly instead of opening the dialer, which on Android
    	// requires the CALL_PHONE permission.
    	Uri uri = Uri.parse("tel:" + model.getMobile());
    	Intent intent = new Intent(Intent.ACTION_CALL, uri); 
    	startActivity(intent);  
    }
    
    @Click
    protected void ordered(){
    	// Both response callbacks hide this loading view, so it is never left on screen.
    	showLoading("正在与快递员达成成交，请稍后……");
    	
    	RequestParams rParam = new RequestParams();
    	rParam.put("smobile", mUserInfo.getMobile());
    	rParam.put("senddate", mExpress.getOverTime());
    	
    	// Prefixing with "" turns the numeric ids into strings for RequestParams; eid carries the
    	// courier company id and cid the courier id.
    	rParam.put("eid", "" + model.getExpComId());
    	rParam.put("cid", "" + model.getExpId());
    	rParam.put("cname", model.getName());
    	rParam.put("cmobile", model.getMobile());
    	rParam.put("cdate", model.getArrivalTime());
    	
    	RequestFactory.post(RequestFactory.POST_DEAL, rParam, new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				JSONObject response) {
    			hideLoading();
    			try {
    				if(response.getString("code").equals("OK")){
    					
    					// Other screens must register for this exact action string, spelling
    					// included, to reload their send list.
    					Intent intent = new Intent("refreash_send_express");
    					sendBroadcast(intent);
    					
    					ToastUtil.toast("已成交，请等待快递员取件");
    					finish();
    				}else{
    					// On a non-OK code the server's message is shown and the screen stays
    					// open, so the user can retry.
    					String msg = response.getString("msg");
    					ToastUtil.toast(msg);
    				}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the response lacks a "code" or "msg" key.
					ToastUtil.toastDataError();
				}
    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    				Throwable throwable, JSONObject errorResponse) {
    			hideLoading();
    			ToastUtil.toastNetError();
    			DebugLog.e(throwable.getLocalizedMessage());
    		}
    	});
    }
    
}
