/*
 * Publishes a parcel for couriers: a new form is pre-filled from the stored user and the last
 * location, while a passed Express model fills the form for sending again. A Baidu location
 * listener keeps the shared location in ConstVar and, for a new form, the sender address. The memo
 * area swaps between a text box, a hold-to-record view and a playback view, and isKeyBoard tells
 * the request which to send. The photo comes from a cropped gallery pick or a camera shot that is
 * then cropped. A successful post opens the courier choice screen and broadcasts a refresh for the
 * send list.
 */
package com.brivatia.beebox.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brivatia.beebox.BeeBoxApplication;
import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.FileUtils;
import com.brivatia.beebox.utils.ToastUtil;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寄快递：填写快递信息并发布，发布后进入抢单界面；带model时为编辑重发
 */
@EActivity(R.layout.activity_send_express_info)
public class SendExpressInfoActivity extends BaseActivity {

	public static final int CONSULT_DOC_PICTURE = 1000;
	public static final int CONSULT_DOC_CAMERA = 1001;
	public static final int CORP_CAMERA_IMAGE = 1002;
	/** 抢单等待秒数 */
	public static final int WAITSEC = 60;

	@Pref
	PreferencesUtils_ mPref;
	@StringArrayRes
	String[] packageArriveTimeArray;
	@StringArrayRes
	String[] packageWeightArray;
	@StringArrayRes
	String[] packageTypeArray;
	@SystemService
	LayoutInflater inflater;
	@Extra
	Express model;

	@ViewById
	Spinner packageWeight, packageType, packageArriveTime;
	@ViewById
	TextView packageWeightView, packageTypeView, packageArriveTimeView;
	@ViewById
	EditText sendName, sendMobile, sendAddress, reciverName, reciverMobile, reciverAddress, reciverZipCode;
	@ViewById
	LinearLayout memoLayout;
	@ViewById
	TextView submit;
	@ViewById
	ImageView voiceImg, photo;

	UserInfo mUserInfo;
	EditText memoEditView;
	View play;
	SpeexRecorder recorderInstance;
	/**
	 * Path of the recorded .spx file; null means no recording, and a non-null value makes
	 * voiceViewClick show playback instead of the recorder.
	 */
	String audioFile;
	/**
	 * True while the text memo is shown; when false and a recording exists, the audio file is sent
	 * instead of the text.
	 */
	boolean isKeyBoard = true;
	File selectImg;
	Uri outputFileUri;
	/**
	 * Kept so onDestroy can unregister the same listener object.
	 */
	BDLocationListener locationListener;

	@AfterViews
	void initView() {
		setTitleLable(R.string.send_express);
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		// Must run before the model branch, because it creates memoEditView, which the branch may
		// fill.
		keyboardViewClick(null);
		if (model == null) {
			sendName.setText(mUserInfo.getName());
			sendMobile.setText(mUserInfo.getMobile());
			sendAddress.setText(ConstVar.locationAddr);
			packageTypeView.setText(packageTypeArray[0]);
			packageWeightView.setText(packageWeightArray[0]);
			packageArriveTimeView.setText(packageArriveTimeArray[0]);
		} else {
			sendName.setText(model.getSendName());
			sendMobile.setText(model.getSendMobile());
			sendAddress.setText(model.getExpressAddr());
			reciverName.setText(model.getRecipientName());
			reciverMobile.setText(model.getRecipientMobile());
			reciverAddress.setText(model.getRecipientAddr());
			reciverZipCode.setText(model.getZipCode());
			select(packageType, packageTypeView, packageTypeArray, model.getExpressName());
			select(packageWeight, packageWeightView, packageWeightArray, model.getExpressWight());
			select(packageArriveTime, packageArriveTimeView, packageArriveTimeArray, model.getArrivalOverTime());
			// A comment naming a .spx file is a voice memo, which cannot go in the text box, so it
			// is left out.
			if (model.getComment() != null && !model.getComment().contains(".spx")) {
				memoEditView.setText(model.getComment());
			}
			if (ValidData.isDataNotEmpty(model.getPhoto())) {
				ImageLoader.getInstance().displayImage(model.getPhoto(), photo);
			}
		}
		netLocation();
	}

	private void select(Spinner spinner, TextView view, String[] array, String value) {
		view.setText(value);
		// Looks the saved text up among the choices; a value not in the list still shows in the
		// text view, while the spinner stays on its default.
		int index = Arrays.asList(array).indexOf(value);
		if (index >= 0) {
			spinner.setSelection(index);
		}
	}

	private void netLocation() {
		BeeBoxApplication.getLoactionClient().registerLocationListener(locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored and the listener keeps waiting.
				if (location == null) {
					return;
				}
				ConstVar.locationAddr = location.getAddrStr();
				ConstVar.lontitude = location.getLongitude();
				ConstVar.latitude = location.getLatitude();
				// Listening stops after the first fix that has an address; fixes without one still
				// update the coordinates and keep the client running.
				if (ValidData.isDataNotEmpty(ConstVar.locationAddr)) {
					// An edited parcel keeps its saved sender address.
					if (model == null) {
						sendAddress.setText(ConstVar.locationAddr);
					}
					BeeBoxApplication.getLoactionClient().unRegisterLocationListener(this);
					BeeBoxApplication.getLoactionClient().stop();
				}
			}
		});
		BeeBoxApplication.getLoactionClient().start();
	}

	@Override
	protected void onDestroy() {
		// Location is also stopped here, because the listener stays registered if no address ever
		// arrived.
		BeeBoxApplication.getLoactionClient().unRegisterLocationListener(locationListener);
		BeeBoxApplication.getLoactionClient().stop();
		super.onDestroy();
	}

	@Click
	void packageTypeView() {
		// The spinners sit behind these text views: tapping the text opens the spinner, and the
		// @ItemSelect handlers below write the choice back.
		packageType.performClick();
	}

	@Click
	void packageWeightView() {
		packageWeight.performClick();
	}

	@Click
	void packageArriveTimeView() {
		packageArriveTime.performClick();
	}

	@ItemSelect
	void packageType(boolean isSelect, int position) {
		// Only real selections update the text; a cleared selection leaves the last value.
		if (isSelect) {
			packageTypeView.setText(packageTypeArray[position]);
		}
	}

	@ItemSelect
	void packageWeight(boolean isSelect, int position) {
		if (isSelect) {
			packageWeightView.setText(packageWeightArray[position]);
		}
	}

	@ItemSelect
	void packageArriveTime(boolean isSelect, int position) {
		if (isSelect) {
			packageArriveTimeView.setText(packageArriveTimeArray[position]);
		}
	}

	@Click
	void photoLayout() {
		final CharSequence[] items = { "相册", "照相机" };
		new AlertDialog.Builder(this).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// The gallery pick asks for a 1:1 crop returned as a 300 by 300 bitmap in the
					// result intent, so no second step follows.
					startActivityForResult(cropExtras(intent), CONSULT_DOC_PICTURE);
				} else {
					// The camera writes a full-size photo to a timestamped file on external
					// storage; onActivityResult crops it afterwards.
					outputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "express.jpg"));
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					startActivityForResult(intent, CONSULT_DOC_CAMERA);
				}
			}
		}).show();
	}

	private Intent cropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks for the cropped bitmap itself in the result's "data" extra, which
		// onActivityResult reads.
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result is detected by its file existing rather than by resultCode, so a
		// cancelled shot with no file falls through to the retry toast.
		if (requestCode == CONSULT_DOC_CAMERA && outputFileUri != null && new File(outputFileUri.getPath()).exists()) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(outputFileUri, "image/*");
			startActivityForResult(cropExtras(intent), CORP_CAMERA_IMAGE);
		} else if (data != null && data.hasExtra("data")) {
			Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
			photo.setImageBitmap(bmp);
			selectImg = FileUtils.saveBitmap(bmp);
		} else {
			ToastUtil.toast("请重新选择图片");
		}
	}

	@Click
	void submit() {
		// fields and errors are paired by index; the first empty field gets its message and focus,
		// and nothing is sent.
		EditText[] fields = { sendName, sendMobile, sendAddress, reciverName, reciverMobile, reciverAddress };
		int[] errors = { R.string.error_send_username_required, R.string.error_send_mobile_required,
				R.string.error_send_address_required, R.string.error_reciver_username_required,
				R.string.error_reciver_mobile_required, R.string.error_reciver_address_required };
		for (int i = 0; i < fields.length; i++) {
			if (ValidData.isDataEmpty(fields[i].getText().toString())) {
				ToastUtil.toast(errors[i]);
				fields[i].requestFocus();
				return;
			}
		}
		sendRequest();
	}

	private void sendRequest() {
		showLoading("正在发布快递信息，请稍后……");
		RequestParams rParam = new RequestParams();
		rParam.put("expresstype", "1");
		rParam.put("sname", sendName.getText().toString());
		rParam.put("smobile", sendMobile.getText().toString());
		rParam.put("saddress", sendAddress.getText().toString());
		rParam.put("gname", reciverName.getText().toString());
		rParam.put("gmobile", reciverMobile.getText().toString());
		rParam.put("gaddress", reciverAddress.getText().toString());
		// The zip code is optional and sent only when filled.
		if (ValidData.isDataNotEmpty(reciverZipCode.getText().toString())) {
			rParam.put("code", reciverZipCode.getText().toString());
		}
		rParam.put("pstype", packageTypeView.getText().toString());
		rParam.put("weight", packageWeightView.getText().toString());
		rParam.put("xtime", packageArriveTimeView.getText().toString());
		// 抢单截止时间，也是此快递的标识
		rParam.put("senddate", System.currentTimeMillis() + WAITSEC * 1000);
		// Coordinates come from the last location fix stored in ConstVar.
		rParam.put("lat", "" + ConstVar.latitude);
		rParam.put("lon", "" + ConstVar.lontitude);
		rParam.put("f1", mUserInfo.getMobile());
		try {
			// Voice mode with a recording uploads the file; otherwise the text of the latest text
			// box is sent under the same name.
			if (!isKeyBoard && audioFile != null) {
				rParam.put("sounds", new File(audioFile));
			} else {
				rParam.put("sounds", memoEditView.getText().toString());
			}
			if (selectImg != null) {
				rParam.put("imagefile", selectImg);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hideLoading();
			ToastUtil.toast("语音或图片文件已不存在，请重新录音或选择图片");
			return;
		}
		RequestFactory.post(RequestFactory.POST_EXPRESS, rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				hideLoading();
				try {
					// code "OK" means success and data holds the stored parcel; any other code
					// shows the server's msg.
					if (response.getString("code").equals("OK")) {
						Express result = JSON.parseObject(response.getString("data"), Express.class);
						if (ValidData.isDataNotEmpty(result.photo)) {
							result.photo = RequestFactory.NetImagePath + result.photo;
						}
						// The returned parcel, with its full photo URL, is what the courier choice
						// screen shows; the broadcast makes SendFragment reload its parcel tab.
						ChooseExpresserActivity_.intent(SendExpressInfoActivity.this).model(result).start();
						sendBroadcast(new Intent("refreash_send_express"));
						finish();
					} else {
						ToastUtil.toast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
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

	public void voiceViewClick(View v) {
		// With a recording already made, the playback view is shown instead of starting over.
		if (ValidData.isDataNotEmpty(audioFile)) {
			setRecoderView();
			return;
		}
		memoLayout.removeAllViews();
		View memoView = inflater.inflate(R.layout.component_send_express_memo_voice, null);
		final View voiceView = memoView.findViewById(R.id.voice);
		voiceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 按下录音，松开结束
				if (event.getAction() == MotionEvent.ACTION_DOWN && recorderInstance == null) {
					// Each press records to a new timestamped .spx file; the recorder runs on its
					// own thread and captures only while recording is true.
					audioFile = FileUtils.getSoundsDir() + System.currentTimeMillis() + ".spx";
					recorderInstance = new SpeexRecorder(audioFile);
					new Thread(recorderInstance).start();
					recorderInstance.setRecording(true);
					voiceImg.setVisibility(View.VISIBLE);
					voiceView.setBackgroundResource(R.color.deep_yellow);
				} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && recorderInstance != null) {
					// Stopping on ACTION_CANCEL as well ends a recording when the gesture is taken
					// away, and clearing recorderInstance lets the next press start fresh.
					recorderInstance.setRecording(false);
					recorderInstance = null;
					voiceImg.setVisibility(View.INVISIBLE);
					voiceView.setBackgroundResource(R.drawable.input);
					setRecoderView();
				}
				// Consuming every event keeps this view receiving the rest of the gesture,
				// including the release.
				return true;
			}
		});
		memoLayout.addView(memoView);
		isKeyBoard = false;
	}

	private void setRecoderView() {
		memoLayout.removeAllViews();
		View memoView = inflater.inflate(R.layout.component_send_express_memo_voice_re, null);
		play = memoView.findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SpeexPlayer(audioFile).startPlay();
				// Play stays disabled until the SOUNDS_PLAY_END broadcast re-enables it in
				// soundsPlayEnd.
				play.setClickable(false);
			}
		});
		memoView.findViewById(R.id.recoder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-record deletes the old file and clears audioFile first, so voiceViewClick
				// opens the recorder instead of returning to playback.
				new File(audioFile).delete();
				audioFile = null;
				voiceViewClick(null);
			}
		});
		memoLayout.addView(memoView);
		isKeyBoard = false;
	}

	public void keyboardViewClick(View v) {
		memoLayout.removeAllViews();
		View memoView = inflater.inflate(R.layout.component_send_express_memo_char, null);
		// A new EditText is made on each switch, so text typed before is not carried over;
		// memoEditView always points at the latest one.
		memoEditView = (EditText) memoView.findViewById(R.id.memo);
		memoEditView.setHint("对快递员说点儿什么呢");
		memoLayout.addView(memoView);
		isKeyBoard = true;
	}

	@Receiver(actions = "SOUNDS_PLAY_END")
	void soundsPlayEnd() {
		// play is null until a playback view has been built.
		if (play != null) {
			play.setClickable(true);
		}
	}
}
