/*
 * Saves the logged-in user and ties JPush to it. save encodes the UserInfo into the userInfo
 * preference, copies its mobile into backUpAccount, then registers that mobile as the JPush alias
 * with one fixed tag. delete removes the stored user and replaces the alias and tags with empty
 * ones. mPref is filled in by the generated UserInfoStoreLogic_, so instances must come from there
 * before any method runs.
 */
package com.brivatia.beebox.logic;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.DebugLog;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;

/**
 * 对用户信息的保存和删除写成方法
 * 
 */
@EBean
public class UserInfoStoreLogic {

	@Pref
	PreferencesUtils_ mPref;

	/**
	 * Writes the phone and password into the caller's UserInfo before encoding, so the passed
	 * object is changed as well as stored.
	 */
	public void save(Context context, UserInfo _userInfo, String _phone, String _password) throws JSONException {
		_userInfo.setMobile(_phone);
		_userInfo.setPassword(_password);
		mPref.userInfo().put(
				SaveObjectUtils.encodeObj(_userInfo));
		mPref.backUpAccount().put(
				_phone);//普通登录后要保存用户手机号

        Set<String> set = new HashSet<String>();
        set.add("fxxt");
        // The callback only logs the response code, and the saved preferences stay in place
        // whatever the result.
        JPushInterface.setAliasAndTags(context, _userInfo.getMobile(), set, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                DebugLog.i("responseCode is --->" + responseCode);
            }
        });
    }

	/**
	 * Same steps as the other save, but the mobile already in _userInfo is used for the backup and
	 * the alias.
	 */
	public void save(Context context,UserInfo _userInfo, String password) {
		_userInfo.setPassword(password);
		mPref.userInfo().put(
				SaveObjectUtils.encodeObj(_userInfo));
		mPref.backUpAccount().put(
				_userInfo.getMobile());//普通登录后要保存用户手机号

        Set<String> set = new HashSet<String>();
        set.add("fxxt");
        JPushInterface.setAliasAndTags(context, _userInfo.getMobile(), set, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                DebugLog.i("responseCode is --->" + responseCode);
            }
        });
    }

	public void delete(Context context) {
		// backUpAccount is left as it is, so the last saved mobile remains.
		mPref.userInfo().remove();

        Set<String> set = new HashSet<String>();
        JPushInterface.setAliasAndTags(context, "", set, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                DebugLog.i("responseCode is --->" + responseCode);
            }
        });
    }
}
