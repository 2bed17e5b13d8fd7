/*
 * Creates or edits one product specification, made of a name and a stock count. Without a
 * specification extra, it posts productId to GOODS_ADD_STANDARD. With one, it fills the fields,
 * switches the title, button and toast texts, and posts to GOODS_EDIT_STANDARD. In both modes,
 * submit checks that the name is present and the stock is numeric, and a successful request closes
 * the screen.
 */
package com.brivatia.beebox.ui.shopmanage;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.SpecificationModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.BeeBoxTool;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 添加商品规格或者修改规格
 */
@SuppressWarnings({ "unused", "unchecked" })
@EActivity(R.layout.activity_add_goods_santard)
public class AddGoodsStandard extends BaseActivity {
	@ViewById
	EditText standardName, goodsRepertory;

	@ViewById
	TextView standardOk;

	// In add mode this is the owning product; in edit mode initViews overwrites it with the
	// specification's own id, so the "id" parameter carries either one.
	@Extra
	String productId;
	
	@Extra
	SpecificationModel specification;

	// Both start with add-mode values and are changed only when a specification is supplied.
	String url, title = "添加规格";
	UserInfo mUserInfo;
	@Pref
	PreferencesUtils_ mPref;

	// These texts are used by the success and data-format callbacks, and edit mode swaps them.
	String successToast = "添加成功！";
	String failToast = "添加失败，请重试……！";

	@AfterViews
	void initViews() {
		hideSetting();
		// addGoodsStandard later sends this user's id as "userid".
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		url = RequestFactory.GOODS_ADD_STANDARD;
		 System.out.println("productId"+productId);
		if (specification!= null) {
			title = "修改规格";
			successToast = "修改成功！";
			failToast = "修改失败，请重试……！";
			standardOk.setText("修改");
			productId = ""+specification.id;
			standardName.setText(specification.name);
			goodsRepertory.setText(specification.storenum);
			url = RequestFactory.GOODS_EDIT_STANDARD;
		}

		setTitleLable(title);
	}

	@Click
	void standardOk(View v) {
		checkInput();
	}

	void checkInput() {
		if (TextUtils.isEmpty(standardName.getText().toString())) {
			ToastUtil.toast("请填写规格名称！");
		} else if (TextUtils.isEmpty(goodsRepertory.getText().toString())) {
			ToastUtil.toast("请填写商品库存！");
		} else if (!BeeBoxTool.isNumeric(goodsRepertory.getText().toString())) {
			ToastUtil.toast("请正确填写商品库存！");
		} else {
			addGoodsStandard();
		}
	};

	private void addGoodsStandard() {
		 System.out.println("url="+productId);
		showLoading();
		RequestParams param = new RequestParams();
		param.put("id", productId);
		param.put("name", standardName.getText().toString());
		param.put("storenum", goodsRepertory.getText().toString());
		param.put("userid", "" + mUserInfo.getId());
		RequestFactory.post(url, param,
				new BaseHttpResponseHandler(
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								ToastUtil.toast(successToast);
								hideLoading();
								// Closes this screen and returns to whichever activity started it.
								finish();
							}

							@Override
							public void onFailure(String error) {
								// Network failure only logs the error and hides the loading
								// indicator; no toast is shown.
								DebugLog.e(error);
								hideLoading();
							}

							@Override
							public void onErrorDataFromat() {
								ToastUtil.toast(failToast);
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
