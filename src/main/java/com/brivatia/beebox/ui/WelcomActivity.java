/*
 * Startup screen that decides where the user lands. With no saved user string in preferences, it
 * waits three seconds and opens the main screen. Otherwise it decodes the saved user and logs in
 * again with that user's mobile and password. A successful login saves the returned user, sets
 * isLogin to "1" and opens the main screen. An error reply, bad JSON or a network failure opens
 * the login screen instead. Every path finishes this activity.
 */
package com.brivatia.beebox.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.City;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_welcom)
public class WelcomActivity extends Activity {
	private final int CountTime = 3000;
	private final int StepTime = 1000;

	@Pref
	PreferencesUtils_ mPref;

	@OrmLiteDao(helper = DataBaseHelper.class)
	RuntimeExceptionDao<City, Integer> cityDao;

	String isLogin;
	
	@AfterViews
	protected void initView() {
		
		// Read once here and sent with the login request when non-empty.
		isLogin = mPref.isLogin().get();
		DebugLog.wtf("mPref.isLogin() is---->" + mPref.isLogin().get());
		cityDao.queryForId(0);
		// An empty or null preference string counts as no saved session.
		if (TextUtils.isEmpty(mPref.userInfo().get())) {
			castTime();
		} else {
			UserInfo info = (UserInfo) SaveObjectUtils.decodeObj(mPref
					.userInfo().get());
			sendLoginData(info);
		}

	}

	/**
	 * 延迟跳转主页
	 */
	private void castTime() {
		// Counts 3000 ms in 1000 ms steps. Only onFinish acts, so the ticks do nothing and the
		// delay is the whole effect.
		CountDownTimer timer = new CountDownTimer(CountTime, StepTime) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				MainActivity_.intent(WelcomActivity.this).start();
				finish();
			}
		};

		timer.start();
	}

	private void sendLoginData(final UserInfo info) {
		final UserInfoStoreLogic_ userLogic = UserInfoStoreLogic_
				.getInstance_(this);
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", info.getMobile());
		rParam.put("password", info.getPassword());
		rParam.put("type", "Android");

		// isLogin holds whatever the preference had stored; an empty value is left out of the
		// request.
		if (!isLogin.isEmpty()) {
			rParam.put("isLogin", isLogin);
		}

		RequestFactory.post(RequestFactory.LOGIN, rParam,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("code").equals("OK")) {
								// The first element of data is the user returned by the server. It
								// is stored together with the mobile and password used for this
								// request.
								UserInfo _userInfo = JSON.parseObject(response
										.getJSONArray("data").getString(0),
										UserInfo.class);
								userLogic.save(WelcomActivity.this, _userInfo,
										info.getMobile(), info.getPassword());
								// Set only after a successful login; on the next launch it is sent
								// back as the isLogin field.
								mPref.isLogin().put("1");
								MainActivity_.intent(WelcomActivity.this)
										.start();
								finish();
							} else {
								String msg = response.getString("msg");
								ToastUtil.toast(msg);
								LoginActivity_.intent(WelcomActivity.this)
										.start();
								finish();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							ToastUtil.toastDataError();
							LoginActivity_.intent(WelcomActivity.this).start();
							finish();
						}

					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.toastNetError();
						DebugLog.e(throwable.getLocalizedMessage());
						LoginActivity_.intent(WelcomActivity.this).start();
						finish();
					}
				});

	}
}
