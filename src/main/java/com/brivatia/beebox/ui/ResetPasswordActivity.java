/*
 * Password change screen for an existing user. The model extra supplies the mobile number, and the
 * old, new and repeated passwords are checked locally before being posted to REST_PASSWORD. When
 * the server answers OK, the same model is stored again with the new password and the screen
 * finishes; otherwise the server's message is shown.
 */
package com.brivatia.beebox.ui;

import android.view.View;
import android.widget.EditText;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {

    /**
     * Must be passed in by the caller: submit reads its mobile number and the success callback
     * stores it.
     */
    @Extra
    UserInfo model;
    @ViewById
    EditText password;
    @ViewById
    EditText newPassword;
    @ViewById
    EditText reNewPassword;

    @AfterViews
    protected void initView(){
        hideSetting();
        setTitleLable(R.string.title_activity_reset_password);
    }

    @Click
    protected void submit(){
        String _password = password.getText().toString();
        String _newPassword = newPassword.getText().toString();
        String _reNewPassword = reNewPassword.getText().toString();

        boolean cancel = false;
        View foucusView = null;

        // Checks run in order and the first failure wins. The length limit is 6 to 15 characters
        // inclusive, so 5 fails, 15 passes and 16 fails. The old password is only checked for
        // presence, not length.
        if(ValidData.isDataEmpty(_password)){
            foucusView = password;
            cancel = true;
            ToastUtil.toast(R.string.error_password_required);
        }else if(ValidData.isDataEmpty(_newPassword)){
            foucusView = newPassword;
            cancel = true;
            ToastUtil.toast(R.string.error_new_password_required);
        }else if(ValidData.isDataEmpty(_reNewPassword)){
            foucusView = reNewPassword;
            cancel = true;
            ToastUtil.toast(R.string.error_re_password_required);
        }else if(_newPassword.length()<6 || _newPassword.length()>15){
            foucusView = newPassword;
            cancel = true;
            ToastUtil.toast("密码长度应是6-15位");
        }else if(_reNewPassword.length()<6 || _reNewPassword.length()>15){
            foucusView = reNewPassword;
            cancel = true;
            ToastUtil.toast("密码长度应是6-15位");
        }else if(ValidData.isDataNotEqual(_reNewPassword,_newPassword)){
            // A mismatch focuses the new password field, not the repeat field.
            foucusView = newPassword;
            cancel = true;
            ToastUtil.toast(R.string.error_invalid_password_equal);
        }

        // foucusView is set in every branch that sets cancel.
        if(cancel){
            foucusView.requestFocus();
        }else{
            sendData(_newPassword,model.getMobile(),_password);
        }
    }

    /**
     * _newPassword is final because the callback stores it as the saved credential.
     */
    private void sendData(final String _newPassword,String _phone,String _password) {
        showLoading("正在重置密码，请稍后……");
        RequestParams rParam = new RequestParams();
        rParam.put("mobile",_phone);
        rParam.put("password",_newPassword);
        rParam.put("oldpassword",_password);

        RequestFactory.post(RequestFactory.REST_PASSWORD, rParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // On OK the model is saved with the new password so the stored login matches
                    // the server; any other code shows the server's msg and the screen stays open.
                    if(response.getString("code").equals("OK")){
                        ToastUtil.toast(R.string.success_update_password);
                        UserInfoStoreLogic_.getInstance_(ResetPasswordActivity.this).save(ResetPasswordActivity.this, model, _newPassword);
                        finish();
                    }else{
                        String msg = response.getString("msg");
                        ToastUtil.toast(msg);
                    }

                    hideLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil.toastDataError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hideLoading();
                ToastUtil.toastNetError();
                DebugLog.e(throwable.getLocalizedMessage());
            }

        });
    }

}
