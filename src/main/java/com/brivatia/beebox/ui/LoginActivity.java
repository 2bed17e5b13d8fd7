/*
 * Logs in with phone and password. initView reads the isLogin flag, prefills the phone field from
 * the backed-up account, and routes both the keyboard action and the sign-in button to
 * attemptLogin. attemptLogin validates the input, then shows progress and calls sendLoginData.
 * That method posts mobile, password, type "Android", and the isLogin flag when it is non-empty.
 * On an "OK" code the first element of the "data" array is parsed with fastjson into a UserInfo
 * and saved through UserInfoStoreLogic_. The flag is then set to "1", MainActivity_ is started and
 * this screen finishes. The forget-password and register screens are opened with request code 1,
 * and a result code of 2 clears the password field.
 */
package com.brivatia.beebox.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via phone/password.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {

	// UI references.
	@ViewById(R.id.phone)
	EditText mPhoneView;
	@ViewById(R.id.password)
	EditText mPasswordView;
	@ViewById(R.id.login_progress)
	View mProgressView;
	@ViewById(R.id.login_form)
	View mLoginFormView;
	@ViewById(R.id.phone_sign_in_button)
	TextView mPhoneSignInButton;

	@Pref
	PreferencesUtils_ mPref;

	/**
	 * Read once in initView; sendLoginData calls isEmpty on it, which would throw if the
	 * preference returned null.
	 */
	String isLogin;

	@AfterViews
	protected void initView() {

		isLogin = mPref.isLogin().get();

		// A backed-up account, when present, is prefilled so that only the password needs typing.
		if (!TextUtils.isEmpty(mPref.backUpAccount().get())) {
			mPhoneView.setText(mPref.backUpAccount().get());
		}

		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Accepts either the custom IME action whose id equals R.id.login or
						// IME_NULL, which a hardware Enter key produces; any other action is left
						// to the default handling.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		mPhoneSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If there are form errors (invalid phone, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {

		// Store values at the time of the login attempt.
		String _phone = mPhoneView.getText().toString();
		String _password = mPasswordView.getText().toString();

		View focusView = null;
		boolean cancel = false;

		// As in the password reset screen, the password is checked before the phone, and only the
		// first failure is shown.
		if (ValidData.isDataEmpty(_password)) {
			ToastUtil.toast(R.string.error_password_required);
			focusView = mPasswordView;
			cancel = true;
		} else if (ValidData.isDataEmpty(_phone)) {
			ToastUtil.toast(R.string.error_phone_required);
			focusView = mPhoneView;
			cancel = true;
		} else if (!ValidData.isPhoneValid(_phone)) {
			ToastUtil.toast(R.string.error_invalid_phone);
			focusView = mPhoneView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			showProgress(true);
			sendLoginData(_phone, _password);
		}
	}

	private void sendLoginData(final String _phone, final String _password) {

		final UserInfoStoreLogic_ userLogic = UserInfoStoreLogic_
				.getInstance_(this);

		RequestParams rParam = new RequestParams();
		rParam.put("mobile", _phone);
		rParam.put("password", _password);
		rParam.put("type", "Android");

		// The flag is sent only once it has a value; after a successful login it is "1".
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
								JSONArray array = response
										.getJSONArray("data");
								// Takes the JSON text of the first array element; an empty array
								// throws JSONException and ends in the data-error toast.
								String jsonString = array.getString(0);

								UserInfo _userInfo = JSON.parseObject(
										jsonString, UserInfo.class);

								// Stores the parsed user together with the credentials typed here.
								userLogic.save(LoginActivity.this, _userInfo,
										_phone, _password);

								showProgress(false);

								// Set only after the user is saved, so later login requests carry
								// isLogin=1.
								mPref.isLogin().put("1");
								MainActivity_.intent(LoginActivity.this)
										.start();
								finish();

							} else {

								String msg = response.getString("msg");
								ToastUtil.toast(msg);
								
								showProgress(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showProgress(false);
							ToastUtil.toastDataError();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						showProgress(false);
						ToastUtil.toastNetError();
						DebugLog.e(throwable.getLocalizedMessage());
					}
				});
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Visibility switches at once and the alpha fades over the short animation time; the
			// end listeners apply the final visibility again once each fade completes.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			// On older APIs both views switch instantly, with no fade.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	@Click
	protected void forgetPassword() {
		Intent intent = new Intent(this, ForgetPasswordActivity_.class);
		// Both child screens share request code 1, so onActivityResult tells them apart only by
		// result code.
		startActivityForResult(intent, 1);
	}

	@Click
	protected void register() {
		Intent intent = new Intent(this, RegisterActivity_.class);
		startActivityForResult(intent, 1);
	}

	private void resetEdit(){
		mPasswordView.setText("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result 2 comes from ForgetPasswordActivity after a successful reset; clearing the old
		// password makes the user type the new one.
		if (resultCode == 2) {
			if (requestCode == 1) {
				resetEdit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
