/*
 * Shows a sent package's photo, name and weight and, while its state is 1, adds a countdown view
 * and a pull-to-refresh list of bidding couriers loaded from the server. initView decodes the
 * stored user from preferences and then builds the countdown and the list. loadNetData fills
 * dataCollect and hands it to the adapter, and it runs again on each pull-down and on each
 * "has_expresser" broadcast. Tapping a courier opens ExpresserInfoActivity_ and closes this
 * screen. cancelSend, and reSend in state 1, post to POST_EXPRESS with stype "3" and broadcast
 * "refreash_send_express" after an "OK" reply so the send list reloads.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ExpresserAdapter;
import com.brivatia.beebox.component.CastTimeView;
import com.brivatia.beebox.component.CastTimeView_;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.model.Expresser;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_choose_expresser)
public class ChooseExpresserActivity extends BaseActivity {

	/**
	 * Package passed in by the launching Intent; every method here reads it and none reassigns it.
	 */
	@Extra
	Express model;

	@Pref
	PreferencesUtils_ mPref;
	/**
	 * Decoded in initView; its mobile is sent as "smobile" in every request, so initView must run
	 * before any network call.
	 */
	UserInfo mUserInfo;

	@ViewById
	ImageView photo;

	@ViewById
	TextView expressName, expressWeight;

	@ViewById
	LinearLayout optionLay;
	/**
	 * Created only when the package state is 1, otherwise it stays null.
	 */
	CastTimeView castView;

	// 选着快递员数据列表
	@ViewById
	PullToRefreshListView expresserList;
	/**
	 * Reused across loads: it is cleared and refilled on each "OK" reply, then handed to the
	 * adapter.
	 */
	List<Expresser> dataCollect = new ArrayList<Expresser>();
	ListView listView;
	/**
	 * Created only in initRefreshView, so it exists only in state 1; loadNetData uses it, which is
	 * why hasExpresser checks the same state before reloading.
	 */
	ExpresserAdapter adapter;

	@AfterViews
	protected void initView() {
		setTitleLable(R.string.title_activity_choose_expresser);
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		if (ValidData.isDataNotEmpty(model.getPhoto())) {
			ImageLoader.getInstance().displayImage(model.getPhoto(), photo);
		} else {
			photo.setImageResource(R.drawable.photo);
		}
		expressName.setText(model.getExpressName());
		expressWeight.setText(model.getExpressWight());

		if (model.getExpressState() == 1) {
			// 添加计时控件并加载竞标快递员列表
			castView = CastTimeView_.build(this, model.getOverTime());
			LinearLayoutCompat.LayoutParams param = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
			param.topMargin = 20;
			castView.setTextColor(Color.parseColor("#ffcc01"));
			castView.setGravity(Gravity.CENTER_HORIZONTAL);
			optionLay.addView(castView, param);
			// initRefreshView must come before loadNetData, because the reply handler calls
			// adapter.setData and expresserList.onRefreshComplete.
			initRefreshView();
			loadNetData();
		}
	}

	/**
	 * 通过获取订单列表接口获取竞标快递员列表
	 */
	private void loadNetData() {
		showLoading("正在获取竞标快递员数据，请稍后……");
		RequestParams rParam = new RequestParams();
		// The user's mobile and the package's overTime (sent as "senddate") are the same pair used
		// by reSend and cancelSend.
		rParam.put("smobile", mUserInfo.getMobile());
		rParam.put("senddate", model.getOverTime());
		RequestFactory.post(RequestFactory.GET_EXPRESSER_ORDER, rParam, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				DebugLog.wtf("get order list = >" + response.toString());
				try {
					// If "code" is missing, getString throws and the catch shows the data-error
					// toast; any code other than "OK" shows the server's "msg" and leaves the list
					// as it was.
					if (response.getString("code").equals("OK")) {
						JSONArray _data = response.getJSONArray("data");
						dataCollect.clear();
						for (int i = 0; i < _data.length(); i++) {
							JSONObject _obj = _data.getJSONObject(i);
							Expresser _exper = new Expresser();
							// id, eid, name, kdname, hnum, cnum, mobile, pxnum, istj, qdnum and
							// kdate are required, so one missing key throws and the adapter gets
							// no update; price and image are optional.
							_exper.setExpId(_obj.getInt("id"));
							_exper.setExpComId(_obj.getInt("eid"));
							_exper.setName(_obj.getString("name"));
							_exper.setCompName(_obj.getString("kdname"));
							_exper.setGood(_obj.getString("hnum"));
							_exper.setBad(_obj.getString("cnum"));
							_exper.setMobile(_obj.getString("mobile"));
							_exper.setStarLevel(_obj.getInt("pxnum"));
							if(_obj.has("price")){
								_exper.setPrice(_obj.getString("price"));
							}
							if (_obj.has("image")) {
								_exper.setAvator(_obj.getString("image"));
							}
							// 是否为推荐快递员
							if (_obj.getInt("istj") == 0) {
								// istj 0 means not recommended; any other value, for example 2,
								// marks the courier as recommended.
								_exper.setRecommend(false);
							} else {
								_exper.setRecommend(true);
							}
							_exper.setExpressNum(_obj.getString("qdnum"));
							_exper.setArrivalTime(_obj.getString("kdate"));

							dataCollect.add(_exper);
						}
						// 更新UI
						adapter.setData(dataCollect);
					}else{
						String msg = response.getString("msg");
						ToastUtil.toast(msg);
					}
					// Both the spinner and the pull indicator are stopped on either reply code;
					// the catch repeats this so neither stays on after a parse error.
					hideLoading();
					expresserList.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
					expresserList.onRefreshComplete();
					ToastUtil.toastDataError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hideLoading();
				expresserList.onRefreshComplete();
				ToastUtil.toastNetError();
				// A network failure only ends the indicators and shows a toast; the list keeps its
				// previous items.
				DebugLog.e(throwable.getLocalizedMessage());
			}

		});
	}

	private void initRefreshView() {
		// Set properties for the PullToRefreshListView
		// PULL_FROM_START 下拉刷新，PULL_FROM_END 上拉加载，BOTH 单下拉刷新和上拉加载
		expresserList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 刷新页面属性
		expresserList.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		expresserList.getLoadingLayoutProxy(true, false).setPullLabel("");
		expresserList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		expresserList.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		expresserList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 当执行刷新动作的时候掉用
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					loadNetData();
				}
			}
		});
		listView = expresserList.getRefreshableView();
		// 给列表设置适配器
		adapter = new ExpresserAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Expresser _exper = (Expresser) parent.getItemAtPosition(position);
				Intent intent = new Intent(ChooseExpresserActivity.this, ExpresserInfoActivity_.class);
				// The courier goes as "model", the package as "mExpress", and isOrder is true;
				// finish() means Back does not return to this list.
				intent.putExtra("model", _exper);
				intent.putExtra("mExpress", model);
				intent.putExtra("isOrder", true);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * In state 1 the server is asked first with stype "3", and the edit screen opens only after an
	 * "OK" reply. In any other state the edit screen opens at once and no request is sent.
	 */
	@Click
	protected void reSend() {
		// 提交快递状态后进入编辑重发
		if (model.getExpressState() == 1) {
			showLoading("准备重新发件，请稍后……");
			RequestParams rParam = new RequestParams();
			rParam.put("senddate", model.getOverTime());
			rParam.put("smobile", mUserInfo.getMobile());
			rParam.put("stype", "3");
			RequestFactory.post(RequestFactory.POST_EXPRESS, rParam, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					hideLoading();
					if (!"OK".equals(response.optString("code"))) {
						ToastUtil.toast(response.optString("msg"));
						return;
					}
					Intent intent = new Intent(ChooseExpresserActivity.this, SendExpressInfoActivity_.class);
					intent.putExtra("model", model);
					startActivity(intent);
					finish();

					// Sent after finish() is called; finish() only schedules the close, so the
					// broadcast still goes out.
					Intent broadCastIntent = new Intent("refreash_send_express");
					sendBroadcast(broadCastIntent);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					hideLoading();
					ToastUtil.toastNetError();
					DebugLog.e(throwable.getLocalizedMessage());
				}
			});
		} else {
			// 直接编辑重发
			Intent intent = new Intent(ChooseExpresserActivity.this, SendExpressInfoActivity_.class);
			intent.putExtra("model", model);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Posts the same three parameters as reSend's state-1 request. On "OK" it broadcasts the
	 * refresh and closes; on any other code it shows "msg" and the screen stays open.
	 */
	@Click
	protected void cancelSend() {
		showLoading("正在取消发件，请稍后……");
		RequestParams rParam = new RequestParams();
		rParam.put("senddate", model.getOverTime());
		rParam.put("smobile", mUserInfo.getMobile());
		rParam.put("stype", "3");
		RequestFactory.post(RequestFactory.POST_EXPRESS, rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				hideLoading();
				if (!"OK".equals(response.optString("code"))) {
					ToastUtil.toast(response.optString("msg"));
					return;
				}
				// 通知发件列表刷新
				Intent broadCastIntent = new Intent("refreash_send_express");
				sendBroadcast(broadCastIntent);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hideLoading();
				ToastUtil.toastNetError();
				DebugLog.e(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * Does not call finish(), so Back returns to this screen.
	 */
	@Click
	protected void expressLay() {
		Intent intent = new Intent(this, ExpressInfoActivity_.class);
		intent.putExtra("model", model);
		startActivity(intent);
	}

	/**
	 * Reloads only in state 1, because the list and adapter exist only in that state.
	 */
	@Receiver(actions = "has_expresser")
	public void hasExpresser() {
		if (model.getExpressState() == 1)
			loadNetData();
	}
}
