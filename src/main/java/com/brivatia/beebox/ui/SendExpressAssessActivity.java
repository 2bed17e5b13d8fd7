/*
 * Shows a sent express parcel with its courier and the user's ratings, and lets the user give the
 * company a star rating when none is stored yet. initView only starts loadNetData, which fetches
 * the courier by the parcel's expresser mobile and caches the raw JSON reply in LruJsonCache. It
 * then builds an Expresser from the reply's "courier" and "company" objects. setView runs only
 * after that, because it reads mExper. When the parcel's service star level is 0, moving the
 * rating bar posts the rating through sendCompanyStar. On OK the bar is locked and
 * "refreash_send_express" is broadcast; otherwise the bar is reset and setView reinstalls the
 * listener.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.model.Expresser;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.LruJsonCache;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_send_express_assess)
public class SendExpressAssessActivity extends BaseActivity
{
	@Extra
	Express model;

	@ViewById
	ImageView photo;

	@ViewById
	TextView  expressName;

	@ViewById
	TextView sendTime;

	@ViewById
	TextView sendState;

	@ViewById
	TextView payMoney;
	
	/**
	 * Indexed by payMethod minus one: payMethod 1 picks the first entry, 2 the second.
	 */
	@StringArrayRes
	String[]   payMethodArray;


	@ViewById
	TextView payMethod;

	@ViewById
	TextView expresser;

	@ViewById
	TextView expresserAssess;

	@ViewById
	RatingBar serviceStarLevel;

	@ViewById
	TextView expresserComment;

	@ViewById
	TextView expressWeight;

	@ViewById
	TextView expresserMobile;

	/**
	 * Built in loadNetData and null until an OK reply; setView, sendCompanyStar and expresserLay
	 * all read it.
	 */
	Expresser mExper;

	@AfterViews
	protected void initView()
	{
		setTitleLable(R.string.title_activity_send_express_assess);
		
		loadNetData();
		
	}
	
	private void loadNetData()
	{
		// Declared final so that the anonymous handler can rebuild the same cache key from it.
		final RequestParams rParam = new RequestParams();
		rParam.put("mobile", model.getExpresserMobile());
		RequestFactory.postWithCache(RequestFactory.GET_EXPRESSER_BY_MOBILE,
				rParam,new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{
					String keys = RequestFactory.GET_EXPRESSER_BY_MOBILE+"?"+rParam;
					// The reply is cached before its code is checked, under a key of the form URL
					// + "?" + params.
					LruJsonCache.getInstance().addJsonToMemoryCache(keys, response.toString());
					if (response.getString("code").equals("OK"))
					{
						JSONObject _data = response.getJSONObject("data");
						JSONObject _com  = _data.getJSONObject("company");
						JSONObject _obj  = _data.getJSONObject("courier");

						mExper = new Expresser();
						// The ids, mobile and arrival time come from the parcel model; the name,
						// review counts, star level and price come from the reply. A missing
						// required key throws a JSONException, which ends in the data-error toast
						// below.
						mExper.setExpId(model.getExpresserId());
						mExper.setExpComId(_obj.getInt("eid"));
						mExper.setName(_obj.getString("name"));
						mExper.setCompName(_com.getString("name"));
						mExper.setGood(_obj.getString("hnum"));
						mExper.setBad(_obj.getString("cnum"));
						mExper.setMobile(model.getExpresserMobile());
						mExper.setStarLevel(_com.getInt("pxnum"));
						mExper.setPrice(_com.getString("price"));

						// Only the avatar is optional, checked with has(), so its absence leaves
						// it unset without failing.
						if (_obj.has("image")){
							mExper.setAvator(_obj.getString("image"));
						}

						mExper.setExpressNum(_obj.getString("f5"));
						mExper.setArrivalTime(model.getArrivalTime());
					}else{
						ToastUtil.toast(response.getString("msg"));
					}

					hideLoading();
					// setView runs only when an Expresser was built, so a non-OK reply leaves the
					// detail views unfilled.
					if (mExper != null){
						setView();
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
					hideLoading();
					ToastUtil.toastDataError();
				}
			}

			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse)
			{
				hideLoading();
				ToastUtil.toastNetError();
				DebugLog.e(throwable.getLocalizedMessage());
			}
		});
	}

	private void setView()
	{
		if (ValidData.isDataNotEmpty(model.getPhoto())){
			ImageLoader.getInstance().displayImage(model.getPhoto(),photo);
		}

		expressName.setText(model.getExpressName());
		expressWeight.setText(model.getExpressWight());
		sendTime.setText(model.getSendTime());
		sendState.setText("已邮寄");

		payMoney.setText(model.getPayMoney()+"元");
		// payMethod must be between 1 and the array length.
		payMethod.setText(payMethodArray[model.getPayMethod()-1]);

		expresser.setText( mExper.getName());
		expresserMobile.setText( mExper.getMobile());
		// A comment type of 1 shows the good-review label; any other value shows the bad-review
		// label.
		if (model.getExpresserCommentType() == 1){
			expresserAssess.setText("好评");
		}else{
			expresserAssess.setText("差评");
		}

		expresserComment.setText(model.getExpresserComment());

		// Level 0 means not yet rated, so the bar stays interactive with a listener. A nonzero
		// level locks the bar as an indicator that shows the stored value.
		if (model.getServiceStarLevel() == 0)
		{
			serviceStarLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
			{
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser)
				{
					// The float rating is truncated by the cast, so 3.5 is sent as 3.
					sendCompanyStar((int) rating);
				}
			});
		}else{
			serviceStarLevel.setIsIndicator(true);
			serviceStarLevel.setRating(model.getServiceStarLevel());
		}
	}


	protected void sendCompanyStar(final int rating)
	{
		showLoading("正在评价，请稍后……");

		RequestParams rParam = new RequestParams();
		rParam.put("id", model.getExpressId());
		rParam.put("companycomment", rating);
		// eid is the company id taken from the courier's "eid" field in loadNetData.
		rParam.put("eid",mExper.getExpComId());

		RequestFactory.post(RequestFactory.POST_EXPRESS_ASSESS, rParam,new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{
					hideLoading();
					if (response.getString("code").equals("OK"))
					{
						ToastUtil.toast("评价成功！");
						// The bar is locked at the submitted value, but the model's own star level
						// is not updated.
						serviceStarLevel.setIsIndicator(true);
						serviceStarLevel.setRating(rating);
						
						Intent broadCastIntent = new Intent("refreash_send_express");
						sendBroadcast(broadCastIntent);
					}else{
						ToastUtil.toast(response.getString("msg"));
						// The listener is removed before setRating so the reset does not post
						// again. setView then reinstalls it, because the model's level is still 0.
						serviceStarLevel.setOnRatingBarChangeListener(null);
						serviceStarLevel.setRating(model.getServiceStarLevel());
						setView();
					}
				} catch (JSONException e)
				{
					// A malformed reply is only printed; hideLoading has already run at the top of
					// the try block.
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse)
			{
				hideLoading();
				ToastUtil.toastNetError();
				DebugLog.e(throwable.getLocalizedMessage());
			}
		});

	}

	/**
	 * 拨打电话
	 */
	@Click
	protected void call(){
		Uri     uri     = Uri.parse("tel:" + model.getExpresserMobile());
		Intent  it      = new Intent(Intent.ACTION_CALL,uri);
		startActivity(it);
	}

	@Click
	protected void expresserLay(){
		// The courier screen opens only after loadNetData has built mExper.
		if (mExper == null){
			return;
		}
		Intent intent = new Intent(this, ExpresserInfoActivity_.class);
		intent.putExtra("model", mExper);
		// isOrder is false for this screen.
		intent.putExtra("isOrder",false);
		startActivity(intent);
	}

	@Click
	protected void logisticsInformation(){
		Intent intent = new Intent(this, WebAppActivity_.class);
		// The logistics page URL passes the expresser mobile and the order code as query
		// parameters; hasTitle false hides the web screen's own title bar.
		intent.putExtra("url", RequestFactory.URL_SERVER + "/page/Express.do?mobile=" + model.getExpresserMobile() + "&number=" + model.getOrderCode());
		intent.putExtra("hasTitle",false);
		intent.putExtra("title","物流信息");
		startActivity(intent);
	}

	@Click
	protected void expressLay(){
		Intent intent = new Intent(this, ExpressInfoActivity_.class);
		// The whole parcel model is passed to the detail screen under "model".
		intent.putExtra("model", model);
		startActivity(intent);
	}
}
