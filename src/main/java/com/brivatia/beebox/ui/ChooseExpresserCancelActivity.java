/*
 * Shows a cancelled package together with the courier chosen for it, with the status text fixed to
 * "已取消". initView decodes the stored user, shows a loading dialog, fills the views from the
 * Express extra and then calls loadNetData. loadNetData looks up the courier by mobile and builds
 * mExper from the server reply plus fields already on the package. expressLay opens the package
 * details, and reSendExpress opens the send editor and closes this screen.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.widget.ImageView;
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

/**
 * 选着的快递员 在取消、重发状态下的信息显示界面
 */
@EActivity(R.layout.activity_choose_expresser_cancel)
public class ChooseExpresserCancelActivity extends BaseActivity {

	@Extra
	Express model;
	@ViewById
	ImageView photo;
	@ViewById
	TextView expressName, expressWeight, sendTime, sendState, arrivalTime, expresser, expresserMobile;
	@Pref
	PreferencesUtils_ mPref;
	UserInfo mUserInfo;

	/**
	 * null until an "OK" reply arrives, and replaced on each successful load.
	 */
	Expresser mExper;

	@AfterViews
	protected void initView() {
		setTitleLable(R.string.title_activity_choose_expresser_cancel);
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		// The dialog is hidden only in the response handlers, so it stays up until the courier
		// request finishes.
		showLoading("正在获取信息，请稍后……");
		setView();
		loadNetData();
	}

	private void setView() {
		// There is no else here, so with no photo the ImageView keeps what the layout gives it.
		if (ValidData.isDataNotEmpty(model.getPhoto())) {
			ImageLoader.getInstance().displayImage(model.getPhoto(), photo);
		}
		expressName.setText(model.getExpressName());
		expressWeight.setText(model.getExpressWight());
		sendTime.setText(model.getSendTime());
		sendState.setText("已取消");
		arrivalTime.setText(model.getArrivalTime());
		expresser.setText(model.getExpresserName());
		expresserMobile.setText(model.getExpresserMobile());
	}

	private void loadNetData() {
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", model.getExpresserMobile());
		RequestFactory.post(RequestFactory.GET_EXPRESSER_BY_MOBILE, rParam, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A code other than "OK" hides the dialog without a toast and leaves mExper
					// unchanged.
					if (response.getString("code").equals("OK")) {
						JSONObject _data = response.getJSONObject("data");
						// The reply must contain data.company and data.courier. The company
						// supplies name, pxnum and price and the courier supplies the rest, while
						// the id, mobile and arrival time come from the package itself.
						JSONObject _com = _data.getJSONObject("company");
						JSONObject _obj = _data.getJSONObject("courier");
						mExper = new Expresser();
						mExper.setExpId(model.getExpresserId());
						mExper.setExpComId(_obj.getInt("eid"));
						mExper.setName(_obj.getString("name"));
						mExper.setCompName(_com.getString("name"));
						mExper.setGood(_obj.getString("hnum"));
						mExper.setBad(_obj.getString("cnum"));
						mExper.setMobile(model.getExpresserMobile());
						mExper.setStarLevel(_com.getInt("pxnum"));
						mExper.setPrice(_com.getString("price"));
						if (_obj.has("image")) {
							mExper.setAvator(_obj.getString("image"));
						}
						// The courier's package count is read from the "f5" key.
						mExper.setExpressNum(_obj.getString("f5"));
						mExper.setArrivalTime(model.getArrivalTime());
					}
					hideLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
					ToastUtil.toastDataError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hideLoading();
				ToastUtil.toastNetError();
				DebugLog.e(throwable.getLocalizedMessage());
			}

		});
	}

	@Click
	protected void expressLay() {
		Intent intent = new Intent(this, ExpressInfoActivity_.class);
		intent.putExtra("model", model);
		startActivity(intent);
	}

	@Click
	protected void reSendExpress() {
		Intent intent = new Intent(this, SendExpressInfoActivity_.class);
		intent.putExtra("model", model);
		startActivity(intent);
		finish();
	}
}
