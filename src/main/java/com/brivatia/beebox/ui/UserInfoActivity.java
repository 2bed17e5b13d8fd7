/*
 * Edits a personal user profile and uploads it, optionally with a new avatar. The user arrives in
 * the "model" extra and fills the fields once the views are injected. Tapping the avatar opens a
 * source dialog. Gallery or camera results go through onActivityResult into a square crop written
 * to outputUri, and the cropped file is kept in selectImg. Submitting copies the fields into the
 * model and posts them, with selectImg attached when it is set. On success the reply is saved and
 * a flash_user_info broadcast is sent before the screen closes.
 */
package com.brivatia.beebox.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.FileUtils;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
	@Extra
	UserInfo model;

	@ViewById
	TextView mobile;
	@ViewById
	EditText zipcode;
	@ViewById
	EditText address;
	@ViewById
	EditText userName;
	@ViewById
	ImageView avator;
	@ViewById
	EditText userIdentity;
	@ViewById
	EditText bank;
	@ViewById
	EditText bankAccount;

	/**
	 * 0 matches the position of the gallery entry in the dialog's item array; any other index is
	 * treated as the camera.
	 */
	private int SELECT_PICTURE = 0;
	private int SELECT_CAMERA = 1;

	/**
	 * Request codes for startActivityForResult: gallery pick, camera capture, and the crop step
	 * that both of them lead to.
	 */
	public static final int CONSULT_DOC_PICTURE = 1000;
	public static final int CONSULT_DOC_CAMERA = 1001;
	public static final int CORP_CAMERA_IMAGE = 1002;
	/**
	 * The crop destination is created as a fresh temporary file each time a source is chosen;
	 * cameraFileUri is where the camera writes its photo before cropping.
	 */
	private Uri outputUri;
	private Uri cameraFileUri;
	/**
	 * Holds the cropped avatar waiting to be uploaded; while it is null, no avatar part is sent.
	 */
	File selectImg;

	@AfterViews
	protected void initView() {
		hideSetting();
		setTitleLable(R.string.title_activity_user_info);
		userName.setText(model.getName());
		mobile.setText(model.getMobile());
		zipcode.setText(model.getPost());
		address.setText(model.getAddress());
		userIdentity.setText(model.getIdnum());
		bank.setText(model.getBankname());
		bankAccount.setText(model.getBankaccount());
		if (ValidData.isDataNotEmpty(model.getAvator())) {
			ImageLoader.getInstance().displayImage(
					RequestFactory.NetImagePath + model.getAvator(), avator);
		}
	}

	@Click
	protected void avator() { // 处理修改头像事件
		createSelectImageDialog();
	}

	@Click
	protected void submit() { // 处理提交用户信息修改

		String _userName = userName.getText().toString();
		String _zipcode = zipcode.getText().toString();
		String _address = address.getText().toString();
		String identityStr = userIdentity.getText().toString();
		String bankStr = bank.getText().toString();
		String bankAccountStr = bankAccount.getText().toString();

		boolean cancel = false;
		View foucusView = null;

		if (ValidData.isDataEmpty(_userName)) {
			foucusView = userName;
			cancel = true;
		}

		if (cancel) {
			foucusView.requestFocus();
			ToastUtil.toast(R.string.error_user_name_required);

		} else {
			model.setAddress(_address);
			model.setPost(_zipcode);
			model.setName(_userName);
			model.setIdnum(identityStr);
			model.setBankname(bankStr);
			model.setBankaccount(bankAccountStr);
			sendData(model);
		}
	}

	private void sendData(UserInfo model) { // 直接将修改后的数据发送给服务器
		showLoading("正在修改个人信息,请稍后……");
		RequestParams rParam = new RequestParams();
		rParam.put("name", model.getName());
		// Post code, mobile and address are sent only when non-empty. Name, ID number, bank name
		// and bank account are always sent, even as empty strings.
		if (ValidData.isDataNotEmpty(model.getPost())) {
			rParam.put("post", model.getPost());
		}
		if (ValidData.isDataNotEmpty(model.getMobile())) {
			rParam.put("mobile", model.getMobile());
		}
		if (ValidData.isDataNotEmpty(model.getAddress())) {
			rParam.put("address", model.getAddress());
		}
		rParam.put("idnum", model.getIdnum());
		rParam.put("bankname", model.getBankname());
		rParam.put("bankaccount", model.getBankaccount());
		if (selectImg != null) {
			try {
				// The file is added as an upload part. If it cannot be found, the exception is
				// printed and the request goes ahead without an avatar.
				rParam.put("avatorfile", selectImg);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		final UserInfoStoreLogic_ userLogic = UserInfoStoreLogic_
				.getInstance_(this);

		RequestFactory.post(RequestFactory.UPDATE_USER_INFO, rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("code").equals("OK")) {
								// The updated user is the first element of the data array. It is
								// saved together with the mobile and password of the local model.
								UserInfo _userInfo = JSON.parseObject(response
										.getJSONArray("data").getString(0),
										UserInfo.class);
								userLogic.save(UserInfoActivity.this,
										_userInfo, model.getMobile(),
										model.getPassword());
								ToastUtil.toast(R.string.success_update_userinfo);
								// UserCenterActivity listens for this action and then re-reads the
								// user from preferences.
								Intent intent = new Intent("flash_user_info");
								sendBroadcast(intent);
								finish();// 成功提交返回
							} else {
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
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						hideLoading();
						ToastUtil.toastNetError();
						DebugLog.e(throwable.getLocalizedMessage());
					}
				});
	}

	protected void createSelectImageDialog() {// 用户选择图片来源（照相机还是相册），对话框

		final CharSequence[] items = { "相册", "照相机" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// item是所选方式在items数组中的下标，相册以外的选择调用照相机
						try {
							// A new temporary crop target is made on every choice, before either
							// branch runs, so the gallery and camera paths both crop into it.
							outputUri = Uri.fromFile(File.createTempFile(
									"corp", ".jpg"));
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (item == SELECT_PICTURE) {
							Crop.pickImage(UserInfoActivity.this,
									CONSULT_DOC_PICTURE);
						} else {
							// The camera receives a file URI through EXTRA_OUTPUT, so the photo
							// lands in that file and the result intent is not read for this
							// request.
							final File file = FileUtils
									.createImageFile(System
											.currentTimeMillis() + ".jpg");
							cameraFileUri = Uri.fromFile(file);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									cameraFileUri);
							startActivityForResult(intent, CONSULT_DOC_CAMERA);
						}
					}
				}).create();

		dlg.show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) { // 照片，照相机对应的处理结果

		// Example: picking from the gallery returns code 1000, and the chosen URI is cropped
		// square into outputUri under code 1002. When that returns RESULT_OK with data, setImage
		// shows it. A cancelled camera shot (1001 without RESULT_OK) matches no branch and ends at
		// the last toast.
		if (requestCode == CONSULT_DOC_PICTURE) {
			if (result == null) {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			} else {
				Crop.of(result.getData(), outputUri).asSquare()
						.start(this, CORP_CAMERA_IMAGE);
			}
		} else if (requestCode == CONSULT_DOC_CAMERA && resultCode == RESULT_OK) {
			Crop.of(cameraFileUri, outputUri).asSquare()
					.start(this, CORP_CAMERA_IMAGE);
		} else if (requestCode == CORP_CAMERA_IMAGE) {
			if (result != null && resultCode == RESULT_OK) {
				setImage(outputUri);
			} else {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}

	private void setImage(Uri outputUri) {
		// Keeps the cropped file for the next submit and previews it in the avatar view.
		selectImg = new File(outputUri.getPath());
		avator.setImageURI(outputUri);
	}
}
