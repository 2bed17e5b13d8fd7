/*
 * Resets a forgotten password through SMS verification. initView registers an SmsContent observer
 * on the SMS provider so that an incoming code can fill the vcode field, and onDestroy unregisters
 * it. getVcode checks the phone number, requests a code and starts a countdown on the button.
 * submit validates the fields in a fixed order and compares the typed code with the shared
 * ConstVar.Vcode before posting mobile, password and code to the reset endpoint. On success it
 * returns result code 2, which LoginActivity uses to clear its password field.
 */
package com.brivatia.beebox.ui;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.CastTimer;
import com.brivatia.beebox.logic.SmsContent;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {

	// 短信内容监听，自动填入验证码
	SmsContent content;

	// 获取验证码按钮
	@ViewById
	TextView getVcode;
	
	@ViewById
	EditText phone;
	@ViewById
	EditText password;
	@ViewById
	EditText rePassword;
	@ViewById
	EditText vcode;

	/**
	 * Total countdown of 60 seconds with 1-second ticks, passed to CastTimer.castSec along with
	 * the button and its label.
	 */
	private final long CountTime = 60000L;
	private final long StepTime = 1000L;

	String vcodeStr;

	@AfterViews
	protected void initView() {
		setTitleLable("忘记密码");
		hideSetting();

		content = new SmsContent(ForgetPasswordActivity.this, new Handler(),
				vcode);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	@Click
	protected void getVcode() {
		String _phone = phone.getText().toString();
		
		View focusView = null;
		boolean cancel = false;
		
		// The emptiness check comes first, so the format check only ever sees non-empty input.
		if (ValidData.isDataEmpty(_phone)) {
			ToastUtil.toast(R.string.error_phone_required);
			focusView = phone;
			cancel = true;
		} else if (!ValidData.isPhoneValid(_phone)) {
			ToastUtil.toast(R.string.error_invalid_phone);
			focusView = phone;
			cancel = true;
		}

		// focusView is assigned in every branch that sets cancel, so requestFocus here cannot hit
		// null.
		if (cancel) {
			focusView.requestFocus();
		} else {
			// 获取验证码
			sendVcode(_phone);

			// 开启计时器
			CastTimer.castSec(CountTime, StepTime, getVcode, "获取验证码");
		}
	}

	@Click
	protected void submit() {
		String _password = password.getText().toString();
		String _rePassword = rePassword.getText().toString();
		String _phone = phone.getText().toString();
		String _vcode = vcode.getText().toString();

		View focusView = null;
		boolean cancel = false;

		// Only the first failing check is reported, one toast per tap, in this order: fields
		// present, phone format, passwords equal, code requested, code matching.
		if (ValidData.isDataEmpty(_password)) {
			ToastUtil.toast(R.string.error_password_required);
			focusView = password;
			cancel = true;
		} else if (ValidData.isDataEmpty(_rePassword)) {
			ToastUtil.toast(R.string.error_re_password_required);
			focusView = rePassword;
			cancel = true;
		} else if (ValidData.isDataEmpty(_phone)) {
			ToastUtil.toast(R.string.error_phone_required);
			focusView = phone;
			cancel = true;
		} else if (!ValidData.isPhoneValid(_phone)) {
			ToastUtil.toast(R.string.error_invalid_phone);
			focusView = phone;
			cancel = true;
		} else if (ValidData.isDataEmpty(_vcode)) {
			ToastUtil.toast(R.string.error_vcode_required);
			focusView = vcode;
			cancel = true;
		} else if (ValidData.isDataNotEqual(_password, _rePassword)) {
			ToastUtil.toast(R.string.error_invalid_password_equal);
			focusView = password;
			cancel = true;
		} else if (ValidData.isDataEmpty(ConstVar.Vcode)) {
			ToastUtil.toast(R.string.error_get_vcode_required);
			focusView = getVcode;
			cancel = true;
		} else if (ValidData.isDataNotEqual(ConstVar.Vcode, _vcode)) {
			ToastUtil.toast(R.string.error_invalid_vcode);
			focusView = vcode;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			sendRequest(_password, _phone, _vcode);
		}
	}

	private void sendRequest(final String _password, final String _phone, String _vcode) {
		showLoading("正在重置密码,请稍后……");

		RequestParams rParam = new RequestParams();
		rParam.put("mobile", _phone);
		rParam.put("password", _password);
		rParam.put("vcode", _vcode);

		RequestFactory.post(RequestFactory.REST_PASSWORD, rParam, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				try {
					// On "OK" the activity finishes, and hideLoading still runs afterwards in the
					// same call.
					if(response.getString("code").equals("OK")){
						ToastUtil.toast(R.string.success_update_password);
						// Result code 2 tells LoginActivity, which launched this with request code
						// 1, to clear its password field.
						setResult(2);
						finish();
					}else{
						String msg = response.getString("msg");
						ToastUtil.toast(msg);
					}
					
					hideLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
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

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView; without it the observer would keep the
		// destroyed activity and its field referenced.
		this.getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}

}
