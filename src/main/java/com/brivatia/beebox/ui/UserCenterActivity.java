/*
 * Shows the signed-in user's mobile number and opens the profile or password screens, passing
 * along the UserInfo it received as an intent extra under the key "model". A broadcast with action
 * flash_user_info makes it reload the user from the serialized string in preferences and show the
 * number again.
 */
package com.brivatia.beebox.ui;

import android.content.Intent;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity {

	@ViewById
	TextView mobile;// 用户手机号码

	@Extra
	UserInfo mUserInfo;

	@Pref
	PreferencesUtils_ mPref;// Preference 组件

	@AfterViews
	protected void initView() {
		hideSetting();
		setTitleLable(R.string.title_activity_user_center);
		mobile.setText(mUserInfo.getMobile());

	}

	@Click
	protected void userInfo() { // 处理用户点击"基本资料"事件
		// Usertype 1 opens the personal profile editor, and every other value opens the business
		// profile screen; both receive the user under the "model" extra.
		if (mUserInfo.getUsertype() == 1) {
			UserInfoActivity_.intent(this).extra("model", mUserInfo).start();
		} else {
			BusinessInfoActivity_.intent(this).extra("model", mUserInfo)
					.start();
		}
	}

	@Click
	protected void changePassword() { // 处理用户点击"修改密码"事件
		Intent intent = new Intent(UserCenterActivity.this,
				ResetPasswordActivity_.class);
		intent.putExtra("model", mUserInfo);
		startActivity(intent);
	}

	@Receiver(actions = "flash_user_info")
	protected void flashUserInfo() { // 广播方式修改用户信息
		// Replaces the in-memory user so later clicks pass on the refreshed data; the preference
		// string is decoded by SaveObjectUtils and cast to UserInfo.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo()
				.get());
		mobile.setText("手机号：" + mUserInfo.getMobile());
	}

}
