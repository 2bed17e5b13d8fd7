/*
 * Gives typed access to the userInfo, backUpAccount and isLogin strings in the app's default
 * shared preferences, using the same keys declared in PreferencesUtils. Reads go through the field
 * methods on the helper, and each one carries its own fallback value. Writes go through edit(),
 * whose editor returns chainable fields keyed by the same strings. A key spelled differently in
 * either half would split reads from writes.
 */
package com.brivatia.beebox.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class PreferencesUtils_ extends SharedPreferencesHelper {
  
  public PreferencesUtils_(Context context) {
    super(android.preference.PreferenceManager.getDefaultSharedPreferences(context));
  }
  
  public PreferencesUtilsEditor_ edit() {
    return new PreferencesUtilsEditor_(getSharedPreferences());
  }
  
  public StringPrefField userInfo() {
    return stringField("userInfo", "");
  }
  
  public StringPrefField backUpAccount() {
    return stringField("backUpAccount", "");
  }
  
  /**
   * Unset isLogin reads as "0", not as empty like the other two keys.
   */
  public StringPrefField isLogin() {
    return stringField("isLogin", "0");
  }
  
  public static final class PreferencesUtilsEditor_ extends EditorHelper<PreferencesUtilsEditor_> {
    
    PreferencesUtilsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<PreferencesUtilsEditor_> userInfo() {
      return stringField("userInfo");
    }
    
    public StringPrefEditorField<PreferencesUtilsEditor_> backUpAccount() {
      return stringField("backUpAccount");
    }
    
    public StringPrefEditorField<PreferencesUtilsEditor_> isLogin() {
      return stringField("isLogin");
    }
  }
}
