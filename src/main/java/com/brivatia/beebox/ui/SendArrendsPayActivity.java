/*
 * Shows an errand order that is still waiting for payment and offers to pay or cancel it. initView
 * decodes the logged-in user from preferences, fills the views from the `model` extra, then starts
 * the same cached courier lookup as the completed screen. Pay hands the order to the
 * payment-method screen under "mArrends" and closes this one. Cancel opens a text dialog, and its
 * confirm click posts the typed reason. Leaving through the title back button or the system back
 * key broadcasts "refreash_send_arrends" first.
 */
package com.brivatia.beebox.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.ArrendsStateProgressBar;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.http.BaseCacheHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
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
import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogSupportFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 代发订单待支付界面
 */
@EActivity(R.layout.activity_send_arrends_pay)
public class SendArrendsPayActivity extends BaseActivity implements SimpleAlertDialog.OnClickListener {

	/**
	 * Request code attached to the cancel dialog. The negative-button handler acts only when it
	 * sees this code.
	 */
	private static final int REQUEST_CODE_EDIT_TEXT = 1;

	private static final String ERRAND_TYPE_NAME = "办事";

	@Extra
	Arrends model;

	@ViewById
	CircleImageView photo;

	@ViewById
	TextView arrendsType;
	@ViewById
	TextView arrendsInfo;

	@ViewById
	TextView sendTime;
	@ViewById
	TextView sendState;

	@ViewById
	TextView orderPriceView;
	@ViewById
	TextView orderPrice;

	@ViewById
	TextView arrendsPrice;

	@ViewById
	TextView arrendser;

	@ViewById
	TextView arrendserMobile;

	@ViewById
	ImageView call;

	@ViewById
	ArrendsStateProgressBar arrendsStateProgressBar;

	@ViewById
	TableLayout layout;

	@ViewById
	TextView submit;

	/**
	 * Preferences holding the serialized login user, decoded into mUserInfo in initView.
	 */
	@Pref
	PreferencesUtils_ mPref;

	@ViewById
	RelativeLayout arrendserLay;

	Courier mArrendser;

	/**
	 * Decoded login user. Its id is sent as userid by sendRequest, so it must decode to a UserInfo
	 * before a cancel is confirmed.
	 */
	UserInfo mUserInfo;

	@ViewById
	TextView sendCancel;

	@AfterViews
	protected void initView() {
		setTitleLable(R.string.title_activity_send_express_pay);
		// The cast assumes the stored preference string decodes to a UserInfo object.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		// Here the views are filled before the lookup starts; the courier result affects only the
		// courier-row click.
		setView();
		loadNetData();
	}

	private void loadNetData() {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", model.getCmobile());
		// Same per-mobile cache key as the completed screen: the endpoint, "?", and the encoded
		// mobile parameter.
		String keys = RequestFactory.GET_EXPRESSER_BY_MOBILE + "?" + rParam;
		RequestFactory.postWithCache(RequestFactory.GET_EXPRESSER_BY_MOBILE,
				rParam, new BaseCacheHttpResponseHandler(
						keys,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object data) {
								Arrendser _data = (Arrendser) data;
								// Stored for arrendserLay. It stays null if any of the other three
								// callbacks fires instead.
								mArrendser = _data.getCourier();
								hideLoading();
							}

							@Override
							public void onFailure(String msg) {
								DebugLog.e(msg);
								hideLoading();
							}

							@Override
							public void onErrorDataFromat() {
								ToastUtil.toast("数据异常！");
								hideLoading();
							}

							@Override
							public void onError(String msg) {
								ToastUtil.toast(msg);
								hideLoading();
							}
						}, Arrendser.class));
	}

	private void setView() {
		// 设置图像
		if (ValidData.isDataNotEmpty(model.getImage())) {
			ImageLoader.getInstance().displayImage(model.getImage(), photo);
		}
		// 类型
		arrendsType.setText(model.getPstype());

		if (model.getPstype().equals(ERRAND_TYPE_NAME)) {
			arrendsInfo.setVisibility(View.GONE);
		} else {
			arrendsInfo.setVisibility(View.VISIBLE);
			arrendsInfo.setText("跑腿信息：送至" + model.getGaddress());
		}
		// 设置下单时间
		sendTime.setText(model.getCreatedate());

		// Status text is fixed for this screen, not read from the order.
		sendState.setText("等待支付");

		// 设置订单价格
		arrendsPrice.setText(model.getPmoney() + "元");

		// 有订单号时显示订单价格，否则隐藏
		if (ValidData.isDataEmpty(model.getOrderCode())) {
			orderPriceView.setVisibility(View.GONE);
			orderPrice.setVisibility(View.GONE);
		} else {
			// Only set when an order code exists; otherwise both price views were hidden above.
			orderPrice.setText(model.getOrderMoney());
		}

		// 设置快递员信息
		arrendserMobile.setText(model.getCmobile());
		arrendser.setText(model.getCname());

		//设置进度条
		arrendsStateProgressBar.setState(model);
	}

	@Click
	protected void submit() {
		// The extra key "mArrends" matches the field injected in SendArrendsPayMethodActivity.
		// finish() removes this screen from the back stack, so back from payment does not return
		// here.
		SendArrendsPayMethodActivity_.intent(this).extra("mArrends", model).start();
		finish();
	}

	@Click
	protected void arrendserLay() {
		// mArrendser is null until the courier lookup succeeds.
		ArrendserInfoActivity_.intent(this).extra("model", mArrendser).start();
	}

	@Click
	protected void arrendsLay() {
		ArrendsInfoActivity_.intent(this).extra("model", model).start();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Click
	protected void sendCancel() {
		// 创建取消弹窗
		SimpleAlertDialogSupportFragment dialog = new SimpleAlertDialogSupportFragment.Builder()
				.setTitle("取消原因")
				.setEditText("", InputType.TYPE_CLASS_TEXT)
				.setNegativeButton("确定")
				.setPositiveButton("取消")
				.setRequestCode(REQUEST_CODE_EDIT_TEXT)
				.create();
		// The builder labels the negative button with the confirm text and the positive button
		// with the cancel text. The confirm click therefore arrives in
		// onDialogNegativeButtonClicked, which this activity implements through
		// SimpleAlertDialog.OnClickListener.
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * 发送取消请求
	 */
	private void sendRequest(String contentStr) {
		// Called only with a non-empty reason, after onDialogNegativeButtonClicked has checked it.
		showLoading("正在取消发布，请稍后……");
		RequestParams rParam = new RequestParams();
		rParam.put("id", model.getId());
		// stype is always the fixed value "6" for this request, alongside the order id and the
		// reason text.
		rParam.put("stype", "6");
		rParam.put("message", contentStr);
		// Reads the user decoded in initView; a null mUserInfo would throw here.
		rParam.put("userid", mUserInfo.getId());
		// Uses the plain, non-caching handler bound to this activity, and passes null where the
		// lookup passed a result class.
		RequestFactory.post(RequestFactory.POST_ARRENDS, rParam,
				new BaseHttpResponseHandler(this,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object data) {
								hideLoading();
								ToastUtil.toast("取消成功!");
								// On success the screen closes directly.
								finish();
							}

							@Override
							public void onFailure(String msg) {
								hideLoading();
								// onFailure and onError both show the generic network-error toast
								// and ignore the message they receive.
								ToastUtil.toastNetError();
							}

							@Override
							public void onErrorDataFromat() {
								hideLoading();
								ToastUtil.toastDataError();
							}

							@Override
							public void onError(String msg) {
								hideLoading();
								ToastUtil.toastNetError();
							}

						}, null));
	}

	@Click
	protected void call() {
		Uri uri = Uri.parse("tel:" + model.getCmobile());
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}

	@Override
	public void backClick(View v) {
		// The refresh broadcast goes out first, and then the base class handles the back click.
		sendBroadcast(new Intent("refreash_send_arrends"));
		super.backClick(v);
	}

	/**
	 * 退出时，发送刷新订单的广播
	 */
	@Override
	public void onBackPressed() {
		// 发送广播
		sendBroadcast(new Intent("refreash_send_arrends"));
		// Same broadcast as backClick, so both exit routes ask listeners to reload the order list.
		super.onBackPressed();
	}

	/**
	 * This button carries the cancel label, so dismissing needs no further action.
	 */
	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
	}

	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
		if (requestCode == REQUEST_CODE_EDIT_TEXT) {
			// The input is looked up by android.R.id.text1 inside the dialog's view.
			final EditText contentEdit = (EditText) view
					.findViewById(android.R.id.text1);
			String contentStr = contentEdit.getText().toString();
			// An empty reason only shows a prompt, and no request is sent.
			if (ValidData.isDataEmpty(contentStr)) {
				ToastUtil.toast("请输入取消原因！");
			} else {
				sendRequest(contentStr);
			}
		}
	}

}
