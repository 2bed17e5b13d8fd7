/*
 * Registration screen that checks the user's input, picks and crops an avatar, and posts the new
 * account to the register endpoint. initView registers an SMS content observer that is given the
 * code field, and onDestroy unregisters that same instance. The avatar flow goes from the dialog
 * to a gallery pick or a camera capture, then to a square crop, and onActivityResult routes each
 * step by request code. setImage finally fills selectImg, which submit requires. When the server
 * answers OK, the returned user is stored with the typed password, the result is set to 2, and the
 * screen finishes.
 */
package com.brivatia.beebox.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.CastTimer;
import com.brivatia.beebox.logic.SmsContent;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.FileUtils;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewById
    EditText userName;
    @ViewById
    EditText phone;
    @ViewById
    EditText vcode;
    @ViewById
    EditText password;
    @ViewById
    EditText rePassword;
    @ViewById
    TextView getVcode;
    @ViewById
    ImageView avator;
    @ViewById
    Spinner userType;
    @StringArrayRes
    String[] userTypeArray;
    @ViewById
    TextView userTypeView;
    @ViewById
    TextView license;
    @ViewById
    CheckBox licenseCheckBox;

    /**
     * SMS observer built in initView with the vcode field; the reference is kept so onDestroy can
     * unregister exactly this instance.
     */
    SmsContent content;
    /**
     * The countdown runs for 60000 ms in 1000 ms steps, which gives 60 ticks on the getVcode view.
     */
    private final long CountTime = 60 * 1000;
    private final long StepTime = 1 * 1000;
    /**
     * Compared with the dialog's clicked index: index 0 opens the gallery, and any other index
     * takes the camera branch.
     */
    private int SELECT_PICTURE = 0;
    private int SELECT_CAMERA = 1;
    /**
     * Zero-based spinner position. The server receives it plus one, so position 0 sends 1 and
     * position 1 sends 2 and also opens the business info screen after registering.
     */
    int userTypeIndex = 0;
    //Avator`s Max Size 1MB
    private int imageMaxSize = 1024 * 1024;

    /**
     * Follows the checkbox through its listener. It starts true, so the license check passes until
     * the box is actually unchecked.
     */
    boolean licenseCheckBoxState = true;
    /**
     * Set just before the camera is launched and read again when the CONSULT_DOC_CAMERA result
     * arrives, because the camera writes to this file through EXTRA_OUTPUT.
     */
    private Uri cameraFileUri;
    /**
     * Stays null until a crop finishes successfully; submit stops with an avatar error while it is
     * null.
     */
    File selectImg;

    @AfterViews
    protected void initView() {
        setTitleLable("注册");
        hideSetting();

        // Underlines the license text so it reads as a link; its click is handled by license().
        license.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        license.getPaint().setAntiAlias(true);

        licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                licenseCheckBoxState = isChecked;
            }
        });
        content = new SmsContent(this, new Handler(),vcode);
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

    }

    @Click
    protected void avator() {
        createSelectImageDialog();
    }

    /**
     * Checks that the phone is present and then that its format is valid, focusing the phone field
     * on the first failure. Only a valid number sends a code and starts the countdown.
     */
    @Click
    protected void getVcode() {
        String _phone = phone.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (ValidData.isDataEmpty(_phone)) {
            ToastUtil.toast(R.string.error_phone_required);
            focusView = phone;
            cancel = true;

        } else if (!ValidData.isPhoneValid(_phone)) {
            ToastUtil.toast(R.string.error_invalid_phone);
            focusView = phone;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {

            sendVcode(_phone);
            CastTimer.castSec(CountTime, StepTime, getVcode, "获取验证码");

        }
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, an empty password
     * together with an invalid phone shows only the password message. The typed code is compared
     * with ConstVar.Vcode, so an empty ConstVar.Vcode gives error_get_vcode_required before any
     * comparison is made.
     */
    @Click
    protected void submit() {
        String _userName = userName.getText().toString();
        String _password = password.getText().toString();
        String _rePassword = rePassword.getText().toString();
        String _phone = phone.getText().toString();
        String _vcode = vcode.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (ValidData.isDataEmpty(_userName)) {
            ToastUtil.toast(R.string.error_user_name_required);
            focusView = userName;
            cancel = true;
        } else if (ValidData.isDataEmpty(_password)) {
            ToastUtil.toast(R.string.error_password_required);
            focusView = password;
            cancel = true;
        } else if (ValidData.isDataEmpty(_rePassword)) {
            ToastUtil.toast(R.string.error_re_password_required);
            focusView = rePassword;
            cancel = true;
        } else if (ValidData.isDataEmpty(_phone)) {
            ToastUtil.toast(R.string.error_phone_required);
            focusView = phone;
            cancel = true;
        } else if (ValidData.isDataEmpty(_vcode)) {
            ToastUtil.toast(R.string.error_vcode_required);
            focusView = vcode;
            cancel = true;
        } else if (!ValidData.isPhoneValid(_phone)) {
            ToastUtil.toast(R.string.error_invalid_phone);
            focusView = phone;
            cancel = true;
        } else if (ValidData.isDataNotEqual(_password, _rePassword)) {
            ToastUtil.toast(R.string.error_invalid_password_equal);
            focusView = password;
            cancel = true;
        } else if (ValidData.isDataEmpty(ConstVar.Vcode)) {
            ToastUtil.toast(R.string.error_get_vcode_required);
            focusView = getVcode;
            cancel = true;
        } else if (ValidData.isDataNotEqual(ConstVar.Vcode,_vcode)) {
            ToastUtil.toast(R.string.error_invalid_vcode);
            focusView = vcode;
            cancel = true;
        } else if (selectImg == null) {
            ToastUtil.toast(R.string.error_avator_required);
            focusView = avator;
            cancel = true;
        }else if(!licenseCheckBoxState){
            ToastUtil.toast(R.string.error_read_license);
            focusView = licenseCheckBox;
            cancel = true;
        }

        // Every failing branch sets both cancel and focusView, so focusView is non-null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            try {
                sendSubmitRequest(_userName, _password, _phone, _vcode);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * _password is final because the success callback stores it together with the returned user.
     */
    private void sendSubmitRequest(final String _userName, final String _password, String _phone, String _vcode) throws FileNotFoundException {
        showLoading("正在注册，请稍后……");
        RequestParams rParam = new RequestParams();
        rParam.put("name", _userName);
        rParam.put("password", _password);
        rParam.put("mobile", _phone);
        rParam.put("vcode", _vcode);
        // Adds the cropped avatar file to the parameters; this put is what can throw
        // FileNotFoundException.
        rParam.put("avatorfile",selectImg);
        rParam.put("memo", "register");
        // The spinner index is shifted to start at 1.
        rParam.put("usertype", userTypeIndex+1);

        RequestFactory.post(RequestFactory.REGISTER, rParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    DebugLog.wtf("response is ---->"+response.toString());
                    // Only the code "OK" counts as success; data is parsed as a UserInfo array and
                    // its first element is used.
                    if (response.getString("code").equals("OK")) {
                        List<UserInfo> _userInfo = JSON.parseArray(response.getString("data"), UserInfo.class);
                        UserInfoStoreLogic_.getInstance_(RegisterActivity.this).save(RegisterActivity.this, _userInfo.get(0), _password);
                        // Index 1 is the second spinner entry, which additionally opens
                        // BusinessInfoActivity_ with the new user before this screen finishes.
                        if(userTypeIndex == 1){
                            BusinessInfoActivity_.intent(RegisterActivity.this).extra("model",_userInfo.get(0)).start();
                        }
                        // Result code 2 tells the calling screen that registration succeeded.
                        setResult(2);
                        finish();
                    } else {
                        String msg = response.getString("msg");
                        ToastUtil.toast(msg);
                    }

                    // Reached after both the OK and the error-message branches, so the loading
                    // view is closed in either case.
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

    protected void createSelectImageDialog() {
        // The order of these items fixes the meaning of 'which': 0 is the album and 1 is the
        // camera.
        CharSequence[] items = {"相册", "照相机"};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == SELECT_PICTURE) {
                    // The picked image comes back to onActivityResult with CONSULT_DOC_PICTURE.
                    Crop.pickImage(RegisterActivity.this,CONSULT_DOC_PICTURE);
                } else {
                    // The name comes from the current millisecond, so each capture writes to a new
                    // file.
                    File file = FileUtils.createImageFile(System.currentTimeMillis() + ".jpg");
                    cameraFileUri = Uri.fromFile(file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                    startActivityForResult(intent, CONSULT_DOC_CAMERA);
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Request codes that tell onActivityResult which step of the pick, capture and crop flow has
     * returned.
     */
    public static final int CONSULT_DOC_PICTURE = 1000;
    public static final int CONSULT_DOC_CAMERA = 1001;
    public static final int CORP_CAMERA_IMAGE = 1002;

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result with data goes to a crop into a new temp file, and a camera result with
        // RESULT_OK crops cameraFileUri. Both crops return as CORP_CAMERA_IMAGE. Any other
        // combination, such as a cancelled camera, shows the retry toast.
        if (requestCode == CONSULT_DOC_PICTURE) {
            if (data == null) {
                Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Creates a fresh empty file in the default temp directory for the crop to
                    // write into; an IOException here only prints the stack trace.
                    Uri outputUri = Uri.fromFile(File.createTempFile("corp", ".jpg"));
                    Crop.of(data.getData(), outputUri).asSquare().start(this, CORP_CAMERA_IMAGE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CONSULT_DOC_CAMERA && resultCode == RESULT_OK) {
            try {
                Uri outputUri = Uri.fromFile(File.createTempFile("corp", ".jpg"));
                DebugLog.wtf("cameraFileUri is----->"+cameraFileUri);
                Crop.of(cameraFileUri, outputUri).asSquare().start(this, CORP_CAMERA_IMAGE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CORP_CAMERA_IMAGE) {
            // Needs both data and RESULT_OK, because Crop.getOutput reads the output URI from the
            // returned intent.
            if (data != null && resultCode == RESULT_OK) {
                setImage(Crop.getOutput(data));
            } else {
                Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The crop output is a file URI, so its path gives the File that is uploaded, and the same URI
     * drives the preview.
     */
    private void setImage(Uri outputUri) {
        this.selectImg = new File(outputUri.getPath());
        avator.setImageURI(outputUri);
    }


    @Override
    protected void onDestroy() {
        // Balances the registration in initView so the observer does not outlive the activity.
        getContentResolver().unregisterContentObserver(content);
        super.onDestroy();
    }
    @Click
    protected void userTypeView(){
        userType.performClick();
    }

    @Click
    protected void license(){
        // Shows the bundled license HTML from the app's assets in WebAppActivity_, with a title
        // bar.
        WebAppActivity_.intent(this).extra("hasTitle",true).extra("title","蜂箱用户协议").extra("url","file:///android_asset/license.htm").start();
    }
    /**
     * Changes only on an actual selection: the label text and userTypeIndex are updated, and
     * sendSubmitRequest and its callback read that index later.
     */
    @ItemSelect
    protected void userType(boolean isSelect,int position){
        if(isSelect){
            userTypeView.setText(userTypeArray[position]);
            userTypeIndex = position;
        }
    }

}
