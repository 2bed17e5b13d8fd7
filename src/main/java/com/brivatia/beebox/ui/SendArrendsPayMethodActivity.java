/*
 * Lets the user pay for the order in mArrends by Alipay, bank card, or account balance. On open it
 * logs in again with the stored mobile and password, saves the returned user, and re-decodes it so
 * the account option can show the current balance. Radio changes record the choice in
 * selectPayMethod, and paySubmit dispatches on it. The two online methods open a web page
 * addressed by order id and user id. Balance payment asks for confirmation, compares the order
 * amount with the balance, and only then posts the payment.
 */
package com.brivatia.beebox.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.brivatia.json.Arrends;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_arrends_pay_method)
public class SendArrendsPayMethodActivity extends BaseActivity implements
		SimpleAlertDialog.OnClickListener {

	/**
	 * Codes kept in selectPayMethod and compared in paySubmit.
	 */
	private static final int ALIPAY = 0;
	private static final int BANK = 1;
	private static final int ACCOUNT = 2;

	/**
	 * Starts at ALIPAY, so paySubmit has a method even if no radio button has changed.
	 */
	private int selectPayMethod = ALIPAY;

	@ViewById
	RadioButton alipay;

	@ViewById
	RadioButton bank;

	@ViewById
	RadioButton account;

	/**
	 * Order passed by SendArrendsPayActivity.submit under the matching "mArrends" extra key.
	 */
	@Extra
	Arrends mArrends;

	@Pref
	PreferencesUtils_ mPref;

	/**
	 * Decoded from preferences in initView. After a successful login it is replaced by the freshly
	 * saved copy.
	 */
	UserInfo mUserInfo;

	@AfterViews
	protected void initView() {
		setTitleLable("选择支付方式");
		// Must be decoded before sendLoginData, which reads the mobile and password from it.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		sendLoginData();
	}

	private void sendLoginData() {
		showLoading();
		final UserInfoStoreLogic_ userLogic = UserInfoStoreLogic_
				.getInstance_(this);
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", mUserInfo.getMobile());
		rParam.put("password", mUserInfo.getPassword());
		rParam.put("type", "Android");
		RequestFactory.post(RequestFactory.LOGIN, rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						hideLoading();
						try {
							// Only a code of "OK" updates the user and balance; any other code
							// just leaves the spinner hidden. The first element of the data array
							// is parsed as the UserInfo.
							if (response.getString("code").equals("OK")) {
								UserInfo _userInfo = JSON.parseObject(
										response.getJSONArray("data")
												.getString(0), UserInfo.class);
								// Saved with the stored credentials and then read back from
								// preferences rather than reused from _userInfo, so mUserInfo
								// matches what was persisted.
								userLogic.save(SendArrendsPayMethodActivity.this,
										_userInfo, mUserInfo.getMobile(),
										mUserInfo.getPassword());
								mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref
										.userInfo().get());
								account.setText("余额支付（当前余额："+mUserInfo.getAccounts()+"）");
							}
						} catch (JSONException e) {
							// A missing field such as "code" or "data" lands here and shows the
							// data-error toast.
							e.printStackTrace();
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

	@CheckedChange({ R.id.alipay, R.id.bank, R.id.account })
	protected void checkedChange(CompoundButton button, boolean isCheck) {
		// Unchecked events from the button losing its selection are ignored, so the value follows
		// the most recently checked button.
		if (isCheck) {
			switch (button.getId()) {
			case R.id.alipay:
				DebugLog.wtf("ALIPAY");
				selectPayMethod = ALIPAY;
				break;
			case R.id.bank:
				DebugLog.wtf("BANK");
				selectPayMethod = BANK;
				break;
			case R.id.account:
				DebugLog.wtf("ACCOUNT");
				selectPayMethod = ACCOUNT;
				break;
			}
		}
	}

	protected void alipay(){
		// URL shape is ARRENDS_ALIPAY?type=1&id=<order id>&userid=<user id>. The same type value 1
		// is posted for balance payment.
		WebAppActivity_
		.intent(this)
		.extra(
				"url",
				RequestFactory.ARRENDS_ALIPAY
						+ "?type=1&id="
						+ mArrends.getId()
						+ "&userid=" + mUserInfo.getId())
		.extra("hasTitle", false)
		.extra("title", "支付宝")
		.start();
	}
	
	protected void bank(){
		// Same query shape as alipay(), against the bank endpoint.
		WebAppActivity_
		.intent(this)
		.extra(
				"url",
				RequestFactory.RRRENDS_BANK
						+ "?type=1&id="
						+ mArrends.getId()
						+ "&userid=" + mUserInfo.getId())
		.extra("hasTitle", false)
		.extra("title", "银联支付")
		.start();
	}
	
	@SuppressLint("NewApi")
	protected void account(){
		// No request code is set on this dialog, and the negative handler below checks none.
		SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment.Builder()
		.setTitle("支付")
		.setMessage("本次需要支付"+mArrends.getMoney()+"元,是否使用余额支付？")
		.setNegativeButton("确定")
		.setPositiveButton("取消")
		.create();
dialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * This button carries the cancel label and closes the dialog without paying.
	 */
	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
	}
	
	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
		// Both strings are parsed as doubles. For example, money "12.5" and balance "10" gives
		// 12.5 > 10, so the insufficient-balance toast shows and nothing is posted; equal amounts
		// pass. A non-numeric string throws NumberFormatException.
		Double money = Double.parseDouble(mArrends.getMoney());
		// The balance comes from the re-login copy if that login succeeded, and from the stored
		// copy otherwise.
		Double accounts = Double.parseDouble(mUserInfo.getAccounts());
		if(money > accounts){
			ToastUtil.toast("余额不足，请选择其他支付方式或充值");
		}else{
			showLoading("正在支付，请稍后……");
			RequestParams rParam = new RequestParams();
			rParam.put("userid", mUserInfo.getId());
			rParam.put("id", mArrends.getId());
			rParam.put("type", "1");
			RequestFactory.post(RequestFactory.USER_ACCOUNTS_PAY,
					rParam, new BaseHttpResponseHandler(
							new BaseHttpResponseListenerInterface() {

								@Override
								public void onSuccess(Object data) {
									ToastUtil.toast("支付成功！");
									hideLoading();
									// The pending-payment screen was already finished, so closing
									// here returns past it.
									finish();
								}

								@Override
								public void onFailure(String msg) {
									ToastUtil.toastNetError();
									hideLoading();
								}

								@Override
								public void onErrorDataFromat() {
									ToastUtil.toastDataError();
									hideLoading();
								}

								@Override
								public void onError(String msg) {
									ToastUtil.toast(msg);
									hideLoading();
								}
							}, null));
		}
	}

	@Click
	protected void paySubmit(){
		// selectPayMethod only ever holds one of the three constants, so exactly one branch runs.
		if(selectPayMethod == ALIPAY){
			alipay();
		}else if(selectPayMethod == BANK){
			bank();
		}else if(selectPayMethod==ACCOUNT){
			account();
		}
	}
}
