/*
 * Handles one shop order: the order text comes in as an extra, and the three buttons send agree,
 * dispatch or, after a confirm dialog, disagree to the same server call. On success the stored
 * OrderVerifyModel rows for this orderId are deleted and the screen switches to its handled state.
 * That state is also shown at once when isDel is passed.
 */
package com.brivatia.beebox.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.utils.ToastUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

/**
 * 推送来的商城订单：同意、发货（自提订单不发货）或取消
 */
@EActivity(R.layout.activity_business_option)
public class BusinessOptionActivity extends BaseActivity {
	@Extra
	boolean isPickup;
	@Extra
	String orderInfo;
	@Extra
	long orderId;
	@Extra
	boolean isDel;

	@ViewById
	TextView specificationList, optionState;
	@ViewById
	Button publish, shopSend, cancelOrder;

	@OrmLiteDao(helper = DataBaseHelper.class)
	RuntimeExceptionDao<OrderVerifyModel, Long> orderDao;

	@AfterViews
	void initViews() {
		setTitleLable("订单审核");
		specificationList.setText(orderInfo);
		// Pickup orders have no dispatch step, so that button is hidden.
		if (isPickup) {
			shopSend.setVisibility(View.GONE);
		}
		if (isDel) {
			setHandled();
		}
	}

	/**
	 * Hides all three action buttons and shows the status text, so the order cannot be acted on
	 * again from this screen.
	 */
	private void setHandled() {
		optionState.setVisibility(View.VISIBLE);
		publish.setVisibility(View.GONE);
		shopSend.setVisibility(View.GONE);
		cancelOrder.setVisibility(View.GONE);
	}

	@Click
	void publish() {
		sendRequest("agree");
	}

	@Click
	void shopSend() {
		sendRequest("dispatch");
	}

	@Click
	void cancelOrder() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要取消订单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendRequest("disagree");
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void sendRequest(String options) {
		showLoading("正在操作，请稍等……");
		RequestParams rParam = new RequestParams();
		rParam.put("orderid", orderId);
		// senddate is now plus 1 * 60 * 1000 = 60000 ms, one minute ahead.
		rParam.put("senddate", System.currentTimeMillis() + 1 * 60 * 1000);
		rParam.put("options", options);
		// No model class is given, and onSuccess does not read the returned object.
		RequestFactory.post(RequestFactory.BUSINESS_OPTIONS, rParam, new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {

			@Override
			public void onSuccess(Object object) {
				hideLoading();
				ToastUtil.toast("操作成功！");
				// Removes every local row whose orderId column matches; queryForEq returns a list,
				// so duplicate rows go too.
				orderDao.delete(orderDao.queryForEq("orderId", orderId));
				setHandled();
			}

			@Override
			public void onError(String msg) {
				hideLoading();
				ToastUtil.toast(msg);
			}

			@Override
			public void onErrorDataFromat() {
				hideLoading();
				ToastUtil.toastDataError();
			}

			@Override
			public void onFailure(String error) {
				hideLoading();
				ToastUtil.toastNetError();
			}
		}, null));
	}
}
