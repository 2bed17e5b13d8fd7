/*
 * Declares the userInfo, backUpAccount and isLogin string keys of the app's default shared
 * preferences; isLogin reads as "0" when unset.
 */
package com.brivatia.beebox.store;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface PreferencesUtils {

	String userInfo();

	String backUpAccount();
	
	@DefaultString("0")
	String isLogin();
}
