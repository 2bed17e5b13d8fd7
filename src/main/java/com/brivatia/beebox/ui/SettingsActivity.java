/*
 * Settings screen. It loads the stored user and sends a signed-out visitor to login, and hides
 * merchant entries for ordinary users. Each tap opens its screen, and the feedback and recharge
 * pages get the user id appended to their base URL. Logout deletes the stored user, sets the login
 * flag to "0" and returns to the main screen.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.view.View;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.shop.MyOrderListActivity_;
import com.brivatia.beebox.ui.shopmanage.OrderManageActivity_;
import com.brivatia.beebox.ui.shopmanage.OrderVerifyActivity_;
import com.brivatia.beebox.ui.shopmanage.ProductManageActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 设置
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

	@Pref
	PreferencesUtils_ mPref;

	@ViewById
	View businessLayout;

	UserInfo mUserInfo;

	@AfterViews
	protected void initView() {
		setTitleLable("设置");
		hideSetting();
		// The user is kept in preferences as an encoded string; a null result here means nobody is
		// signed in.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		if (mUserInfo == null) {
			LoginActivity_.intent(this).start();
			// return stops initView before the usertype check would run on a null user.
			finish();
			return;
		}
		// Only usertype 1 hides the merchant block; any other value keeps it visible.
		if (mUserInfo.getUsertype() == 1) {
			businessLayout.setVisibility(View.GONE);
		}
	}

	@Click
	protected void userCenter() {
		UserCenterActivity_.intent(this).extra("mUserInfo", mUserInfo).start();
	}

	@Click
	protected void myOrder() {
		jumpToActivity(MyOrderListActivity_.class);
	}

	@Click
	protected void shopOrder() {
		jumpToActivity(OrderManageActivity_.class);
	}

	@Click
	protected void productManage() {
		jumpToActivity(ProductManageActivity_.class);
	}

	@Click
	protected void orderVerify() {
		jumpToActivity(OrderVerifyActivity_.class);
	}

	@Click
	protected void advice() {
		WebAppActivity_.intent(this).extra("hasTitle", true).extra("title", "意见反馈")
				.extra("url", RequestFactory.AdviceURL + mUserInfo.getId()).start();
	}

	@Click
	protected void recharge() {
		WebAppActivity_.intent(this).extra("hasTitle", true).extra("title", "充值")
				.extra("url", RequestFactory.RechargeURL + mUserInfo.getId()).start();
	}

	@Click
	protected void aboutUs() {
		jumpToActivity(AboutUsActivity_.class);
	}

	@Click
	protected void logout() {
		UserInfoStoreLogic_.getInstance_(this).delete(this);
		mPref.isLogin().put("0");
		// CLEAR_TOP brings an existing main screen forward and removes the screens above it, so
		// Back does not lead to signed-in pages.
		MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
		finish();
	}
}
