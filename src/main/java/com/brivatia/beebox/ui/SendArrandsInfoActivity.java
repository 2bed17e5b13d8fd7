/*
 * Collects an errand order (sender, receiver, type, time limit, price, an optional photo, and a
 * memo given as text or as a voice recording), checks it, and posts it as a multipart request.
 * After views are bound, initView decodes the stored user, starts a cached fetch of the price
 * table, fills default values and starts a location fix that later fills the sender address and
 * the shared coordinates in ConstVar. The type spinner swaps the time/price list, and the time
 * spinner copies one entry into the labels that submit reads. submit validates and hands an
 * Arrends to sendRequest; on success it opens the state screen, broadcasts a refresh and finishes.
 * The fields selectImg, audioFile, isKeyBoard and memoEditView together decide which image and
 * memo are uploaded.
 */
package com.brivatia.beebox.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brivatia.beebox.BeeBoxApplication;
import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseCacheHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DateFormateUtils;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.FileUtils;
import com.brivatia.beebox.utils.ToastUtil;
import com.brivatia.json.Arrends;
import com.brivatia.json.ArrendsPrice;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_send_arrends_info)
public class SendArrandsInfoActivity extends BaseActivity {

	/**
	 * Request code for the gallery picker; onActivityResult reads a bitmap extra or a content Uri
	 * from it.
	 */
	public static final int CONSULT_DOC_PICTURE = 1000;

	/**
	 * Request code for camera capture; its result is passed on to a square crop step.
	 */
	public static final int CONSULT_DOC_CAMERA = 1001;

	/**
	 * Request code for cropping, used both by the system crop intent and by the Crop library, so
	 * its result can arrive in either shape.
	 */
	public static final int CORP_CAMERA_IMAGE = 1002;

	/**
	 * Type label that hides the receiver rows in arrendsType and makes submit skip the receiver
	 * checks; it is compared with equals against entries of arrendsTypeArray and the label text.
	 */
	private static final String RECIVER_LAYOUT_VISIBLE_GONE_KEY_CHAR = "办事";

	protected UserInfo mUserInfo;

	/**
	 * Dialog indices: position 0 of the items array opens the gallery, and any other position
	 * opens the camera.
	 */
	private int SELECT_PICTURE = 0;
	private int SELECT_CAMERA = 1;

	/**
	 * Last bitmap shown in photo; it is recycled before a gallery result replaces it.
	 */
	private Bitmap bmp;

	/**
	 * File Uri handed to the camera as its output, then read back in onActivityResult to find and
	 * crop the captured file; it is only set when the camera is chosen.
	 */
	private Uri outputFileUri;

	@Pref
	PreferencesUtils_ mPref;

	@StringArrayRes
	String[] arrendsTypeArray;

	@StringArrayRes
	String[] arrendsTimeLimitArray;

	@ViewById
	ImageView photo;

	@ViewById
	Spinner arrendsType;

	@ViewById
	TextView arrendsTypeView;

	@ViewById
	Spinner arrendsTimeLimit;

	@ViewById
	TextView arrendsTimeLimitView;

	@ViewById
	TextView arrendsPriceView;

	@ViewById
	EditText sendName;

	@ViewById
	EditText sendMobile;

	@ViewById
	EditText sendAddress;

	@ViewById
	EditText reciverName;

	@ViewById
	EditText reciverMobile;

	@ViewById
	EditText reciverAddress;

	@ViewById
	EditText reciverZipCode;

	@ViewById
	TableRow contentReciver;

	@ViewById
	TextView titleReciver;

	@ViewById
	LinearLayout memoLayout;

	/**
	 * Current time/price list behind arrendsTimeLimit; arrendsTimeLimit reads items from it by
	 * position. It stays null until the price table has loaded.
	 */
	ArrayAdapter<ArrendsPrice.TimePrice> timeAdapter;

	/**
	 * Price table from the server, holding three lists (now, city, things) that arrendsType picks
	 * by spinner position.
	 */
	ArrendsPrice _arrendsPrice;

	/**
	 * Memo row currently inside memoLayout; it is replaced whenever the memo switches between
	 * text, press-to-talk and recorded views.
	 */
	View memoView;

	@ViewById
	TextView submit;

	@SystemService
	LayoutInflater infalter;

	/**
	 * Text memo, sent as "sounds" when the memo is in keyboard mode or no recording exists; it is
	 * rebound only when a text layout is inflated.
	 */
	private EditText memoEditView;

	@ViewById
	ImageView voiceImg;

	/**
	 * Recorder that runs on its own thread; it is created on press and dropped on release.
	 */
	SpeexRecorder recorderInstance = null;

	/**
	 * True between press and release, so recordVoice does not start a second file while a press is
	 * in progress.
	 */
	private boolean isRecoder = false;

	/**
	 * Path of the last recording; when non-null, voiceViewClick shows the recorded view and
	 * sendRequest can upload the file.
	 */
	String audioFile;

	/**
	 * True for the text memo and false for voice; together with audioFile it decides what
	 * sendRequest puts under "sounds".
	 */
	private boolean isKeyBoard = true;

	String memoStr;

	/**
	 * Set once the price table has loaded; before that, arrendsType only updates labels because
	 * _arrendsPrice is still null.
	 */
	private boolean isInit = false;

	/**
	 * Seconds added to the current time for senddate: 60 becomes 60000 ms.
	 */
	public static final int WAITSEC = 60;

	@AfterViews
	protected void initView() {
		setTitleLable(R.string.send_arrends);
		// setView reads the decoded user's name and mobile, and sendRequest later sends the mobile
		// as "f1".
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo()
				.get());
		// The fetch is asynchronous, so setView runs before the price list arrives and the time
		// spinner stays empty until then.
		loadTimePrice();
		setView();
	}

	private void loadTimePrice() {
		// The cache key is built by string concatenation, and concatenating null yields the text
		// "null", so the key is GET_ARRENDS_PRICE followed by "?null".
		String keys = RequestFactory.GET_ARRENDS_PRICE + "?" + null;
		RequestFactory.postWithCache(RequestFactory.GET_ARRENDS_PRICE, null,
				new BaseCacheHttpResponseHandler(keys,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								// The cast holds because ArrendsPrice.class is passed to the
								// handler as the target type.
								_arrendsPrice = (ArrendsPrice) obj;
								setTimeAndPrice(_arrendsPrice);
								// The flag is set only after the adapter exists, so a later type
								// change never reads a missing table.
								isInit = true;
							}

							@Override
							public void onFailure(String msg) {
								ToastUtil.toastNetError();
							}

							@Override
							public void onErrorDataFromat() {
								ToastUtil.toastDataError();
							}

							@Override
							public void onError(String msg) {
								ToastUtil.toast(msg);
							}

						}, ArrendsPrice.class));
	}

	protected void setTimeAndPrice(ArrendsPrice _arrendsPrice) {
		// The default list is getNow, which matches position 0 of the type spinner and the "case
		// 0" branch in arrendsType.
		timeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, _arrendsPrice.getNow());
		timeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Once the spinner reports a selection, arrendsTimeLimit copies that entry's time and
		// price into the labels.
		arrendsTimeLimit.setAdapter(timeAdapter);
	}

	private void setView() {
		// Location starts first, so a resolved address can later overwrite the value placed in
		// sendAddress below.
		NetLocation();
		sendName.setText(mUserInfo.getName());
		sendMobile.setText(mUserInfo.getMobile());
		// Shows whatever address ConstVar holds at this point, which the listener replaces once a
		// fix with an address arrives.
		sendAddress.setText(ConstVar.locationAddr);
		arrendsTypeView.setText(arrendsTypeArray[0]);
		arrendsTimeLimitView.setText(arrendsTimeLimitArray[0]);
		// The default price equals the minimum that submit accepts, since submit rejects values
		// below 5.
		arrendsPriceView.setText("5");
		// Inflated without a parent and then added to memoLayout; memoEditView is bound to this
		// view so sendRequest can read the typed memo.
		memoView = infalter.inflate(
				R.layout.component_send_express_memo_char, null);
		memoEditView = (EditText) memoView.findViewById(R.id.memo);
		memoEditView.setHint("对跑腿说点儿什么呢");
		memoLayout.addView(memoView);
	}

	private void NetLocation() {
		// The loading dialog is hidden by the first listener callback, whatever that callback
		// carries.
		showLoading("正在获取位置信息，请稍后……");
		BeeBoxApplication.getLoactionClient().registerLocationListener(
				locationReciver);
		BeeBoxApplication.getLoactionClient().start();

	}

	/**
	 * A single instance, so the same object can be unregistered both in onDestroy and from inside
	 * the listener.
	 */
	LocationReciver locationReciver = new LocationReciver();

	@Override
	protected void onDestroy() {
		// Unregisters from the application-wide location client so it stops calling into this
		// finished screen.
		BeeBoxApplication.getLoactionClient().unRegisterLocationListener(
				locationReciver);
		super.onDestroy();
	}

	/**
	 * Receives location fixes, logs them, and publishes the address and coordinates to ConstVar
	 * and the sender field.
	 */
	public class LocationReciver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			hideLoading();
			if (location != null) {
				// The text built here goes only to the debug log; nothing else reads it.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				DebugLog.i(sb.toString());

				// Coordinates are stored even without an address; submit and sendRequest read lat
				// and lon from ConstVar.
				ConstVar.locationAddr = location.getAddrStr();
				ConstVar.lontitude = location.getLongitude();
				ConstVar.latitude = location.getLatitude();

				// stop listening once an address has been resolved
				if (ValidData.isDataNotEmpty(ConstVar.locationAddr)) {
					// If the address stays empty, the listener stays registered and the client
					// keeps running, so a later fix can still fill the field.
					sendAddress.setText(location.getAddrStr());
					BeeBoxApplication.getLoactionClient()
							.unRegisterLocationListener(this);
					BeeBoxApplication.getLoactionClient().stop();
				}
			}
		}

	}

	protected void createSelectImageDialog() {
		// The order of these items fixes the indices compared with SELECT_PICTURE in the listener
		// below.
		final CharSequence[] items = { "相册", "照相机" };

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == SELECT_PICTURE) {
							Intent intent = new Intent();
							// Below KitKat the picker uses GET_CONTENT; from KitKat on it uses
							// OPEN_DOCUMENT. Both are limited to openable images.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								intent.setAction(Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
							} else {
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
							}
							intent.setType("image/*");
							// These extras ask for a square 300x300 crop returned as a bitmap in
							// the "data" extra; pickers may ignore them, which is why
							// onActivityResult also handles a plain Uri.
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("outputX", 300);
							intent.putExtra("outputY", 300);
							intent.putExtra("return-data", true);
							startActivityForResult(
									Intent.createChooser(intent, "选择图片"),
									CONSULT_DOC_PICTURE);

						} else {
							// The capture file goes in the external storage root, named with the
							// current millis so each capture gets a new name.
							final File file = new File(
									Environment.getExternalStorageDirectory(),
									System.currentTimeMillis() + "avator.jpg");
							outputFileUri = Uri.fromFile(file);
							Intent takePictureFromCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The size limit is 1024*1024/2 = 524288 bytes.
							takePictureFromCameraIntent.putExtra(
									MediaStore.EXTRA_SIZE_LIMIT,
									1024 * 1024 / 2);
							takePictureFromCameraIntent.putExtra(
									MediaStore.EXTRA_OUTPUT, outputFileUri);
							startActivityForResult(takePictureFromCameraIntent,
									CONSULT_DOC_CAMERA);
						}
					}
				}).create();
		dialog.show();
	}

	@SuppressLint({ "NewApi" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch ends by setting selectImg, which sendRequest uploads, or by showing a toast
		// asking the user to pick again.
		if (requestCode == CONSULT_DOC_PICTURE) {
			if (data != null) {
				// The old bitmap is recycled only when a bitmap extra is present, so it is not
				// recycled on the paths that keep it.
				if (bmp != null && data.hasExtra("data")) {
					bmp.recycle();
				}
				// On KitKat and later, a result that carries only a Uri is sent through the Crop
				// library into a new file, and the cropped image returns under CORP_CAMERA_IMAGE.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (data.hasExtra("data")) {
						bmp = (Bitmap) data.getParcelableExtra("data");
						photo.setImageBitmap(bmp);
						selectImg = FileUtils.saveBitmap(bmp);
					} else if (data.getData() != null) {
						// the document picker returns a content Uri: crop it as the other screens do
						Crop.of(data.getData(), Uri.fromFile(FileUtils.createImageFile(System.currentTimeMillis() + ".jpg")))
								.asSquare().start(this, CORP_CAMERA_IMAGE);
					} else {
						Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (data.hasExtra("data")) {
					bmp = (Bitmap) data.getParcelableExtra("data");
					photo.setImageBitmap(bmp);
					selectImg = FileUtils.saveBitmap(bmp);
				} else {
					Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == CONSULT_DOC_CAMERA) {
			// Success is judged by the output file existing; the file is then sent to the system
			// crop action with the same square 300x300 extras.
			File cameraImg = new File(outputFileUri.getPath());
			if (cameraImg.exists()) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(outputFileUri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CORP_CAMERA_IMAGE);
			} else {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == CORP_CAMERA_IMAGE) {
			// A system crop returns a bitmap, which is saved to a file; the Crop library returns
			// an output Uri, whose path is used directly as the upload file.
			if (data != null && data.hasExtra("data")) {
				bmp = (Bitmap) data.getParcelableExtra("data");
				photo.setImageBitmap(bmp);
				selectImg = FileUtils.saveBitmap(bmp);
			} else if (data != null && Crop.getOutput(data) != null) {
				selectImg = new File(Crop.getOutput(data).getPath());
				photo.setImageURI(Crop.getOutput(data));
			} else {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}

	@Click
	protected void photoLayout() {
		createSelectImageDialog();
	}

	/**
	 * Validation uses two groups: an else-if chain for sender fields and price, then receiver
	 * fields unless the errand type is the one that hides them.
	 */
	@Click
	protected void submit() {
		String _sendName = sendName.getText().toString();
		String _sendMobile = sendMobile.getText().toString();
		String _sendAddress = sendAddress.getText().toString();
		String _reciverName = reciverName.getText().toString();
		String _reciverMobile = reciverMobile.getText().toString();
		String _reciverAddress = reciverAddress.getText().toString();
		String _reciverZipCode = reciverZipCode.getText().toString();
		String _arrendsTypeView = arrendsTypeView.getText().toString();
		String _arrendsTimeLimitView = arrendsTimeLimitView.getText().toString();
		String _arrendsPriceView = arrendsPriceView.getText().toString();

		boolean cancel = false;
		View forcusView = null;
		// Only the first failing check in this chain shows a toast and sets focus.
		if (ValidData.isDataEmpty(_sendName)) {
			ToastUtil.toast(R.string.error_send_username_required);
			forcusView = sendName;
			cancel = true;
		} else if (ValidData.isDataEmpty(_sendMobile)) {
			ToastUtil.toast(R.string.error_send_mobile_required);
			forcusView = sendMobile;
			cancel = true;
		} else if (ValidData.isDataEmpty(_sendAddress)) {
			ToastUtil.toast(R.string.error_send_address_required);
			forcusView = sendAddress;
			cancel = true;
		} else if (ValidData.isDataEmpty(_arrendsPriceView)) {
			ToastUtil.toast(R.string.error_send_address_price);
			forcusView = arrendsPriceView;
			cancel = true;
		} else if (Double.parseDouble(_arrendsPriceView) < 5) {
			ToastUtil.toast(R.string.error_send_address_price_num_lg_zero);
			forcusView = arrendsPriceView;
			cancel = true;
		}
		// This block runs even after a sender failure, so when both groups fail two toasts are
		// shown and focus ends on the receiver field.
		if (!_arrendsTypeView.equals(RECIVER_LAYOUT_VISIBLE_GONE_KEY_CHAR)) {
			if (ValidData.isDataEmpty(_reciverName)) {
				ToastUtil.toast(R.string.error_reciver_username_required);
				forcusView = reciverName;
				cancel = true;
			} else if (ValidData.isDataEmpty(_reciverMobile)) {
				ToastUtil.toast(R.string.error_reciver_mobile_required);
				forcusView = reciverMobile;
				cancel = true;
			} else if (ValidData.isDataEmpty(_reciverAddress)) {
				ToastUtil.toast(R.string.error_reciver_address_required);
				forcusView = reciverAddress;
				cancel = true;
			}
		}

		// forcusView is set on every branch that sets cancel, so it is non-null here.
		if (cancel) {
			forcusView.requestFocus();
		} else {
			// stype is always 1 here; sendRequest also sends several of these values again from
			// ConstVar and the Arrends fields.
			Arrends _arrends = new Arrends();
			_arrends.setSname(_sendName);
			_arrends.setSmobile(_sendMobile);
			_arrends.setPstype(_arrendsTypeView);
			_arrends.setLon(ConstVar.lontitude);
			_arrends.setLat(ConstVar.latitude);
			_arrends.setSaddress(_sendAddress);
			_arrends.setStype(1);
			_arrends.setCode(_reciverZipCode);
			_arrends.setXtime(_arrendsTimeLimitView);
			_arrends.setPmoney(_arrendsPriceView);
			_arrends.setGname(_reciverName);
			_arrends.setGaddress(_reciverAddress);
			_arrends.setGmobile(_reciverMobile);
			try {
				sendRequest(_arrends);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				hideLoading();
				ToastUtil.toastDataError();
			}
		}
	}

	File selectImg;

	private void sendRequest(Arrends _arrends) throws FileNotFoundException {
		showLoading("正在发布跑腿信息，请稍后……");
		RequestParams rParam = new RequestParams();
		rParam.put("expresstype", "2");
		rParam.put("sname", _arrends.getSname());
		rParam.put("smobile", _arrends.getSmobile());
		rParam.put("saddress", _arrends.getSaddress());
		rParam.put("gname", _arrends.getGname());
		rParam.put("gmobile", _arrends.getGmobile());
		rParam.put("gaddress", _arrends.getGaddress());
		// The zip code is sent only when it is non-empty.
		if (ValidData.isDataNotEmpty(_arrends.getCode())) {
			rParam.put("code", _arrends.getCode());
		}
		rParam.put("pstype", _arrends.getPstype());
		rParam.put("xtime", _arrends.getXtime());
		rParam.put("pmoney", _arrends.getPmoney());
		// send date is WAITSEC seconds from now
		_arrends.setSenddate(System.currentTimeMillis()+WAITSEC*1000);
		rParam.put("senddate", _arrends.getSenddate());
		rParam.put("lat", "" + ConstVar.latitude);
		rParam.put("lon", "" + ConstVar.lontitude);
		rParam.put("f1", "" + mUserInfo.getMobile());
		// "sounds" carries the recording file in voice mode when a recording exists; otherwise it
		// carries the text memo.
		if (!isKeyBoard && audioFile != null) {
			rParam.put("sounds", new File(audioFile));
		} else {
			rParam.put("sounds", memoEditView.getText().toString());
		}
		// The image is sent only after one was chosen; the local file Uri is also stored on
		// _arrends.
		if (selectImg != null) {
			rParam.put("imagefile", selectImg);
			_arrends.setImage(Uri.fromFile(selectImg).toString());
		}
		RequestFactory.post(RequestFactory.POST_ARRENDS, rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// On "OK", the data is parsed into an Arrends, its millisecond
							// createdate is turned into an hours:minutes string, and its image
							// name is prefixed with the server image path before it is shown.
							if (response.getString("code").equals("OK")) {
								Arrends result = JSON.parseObject(
										response.getString("data"),
										Arrends.class);
								result.setCreatedate(DateFormateUtils
										.formatHoursMin(Long.parseLong(result
												.getCreatedate())));
								result.setImage(RequestFactory.NetImagePath + result.getImage());
								SendArrendsStateInfoActivity_.intent(
										SendArrandsInfoActivity.this)
										.extra("model", result).start();
								// This broadcast lets listening screens reload their errand lists
								// before this screen closes.
								Intent broadCastIntent = new Intent(
										"refreash_send_arrends");
								sendBroadcast(broadCastIntent);
								finish();
							} else {
								String msg = response.getString("msg");
								ToastUtil.toast(msg);
							}
						} catch (JSONException e) {
							// JSON errors are only printed; the loading dialog is still hidden
							// after the try block.
							e.printStackTrace();
						}
						hideLoading();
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

	@Click
	protected void arrendsTypeView() {
		// Tapping the label opens the hidden spinner's dropdown, and the choice comes back through
		// arrendsType.
		arrendsType.performClick();

	}

	@Click
	protected void arrendsTimeLimitView() {
		arrendsTimeLimit.performClick();

	}

	@ItemSelect
	protected void arrendsType(boolean isSelect, int position) {
		if (isSelect) {
			arrendsTypeView.setText(arrendsTypeArray[position]);
			if (arrendsTypeArray[position]
					.equals(RECIVER_LAYOUT_VISIBLE_GONE_KEY_CHAR)) {
				titleReciver.setVisibility(View.GONE);
				contentReciver.setVisibility(View.GONE);
			} else {
				titleReciver.setVisibility(View.VISIBLE);
				contentReciver.setVisibility(View.VISIBLE);
			}
			if (isInit) {
				switch (position) {
				case 0:
					timeAdapter = new ArrayAdapter(this,
							android.R.layout.simple_spinner_item,
							_arrendsPrice.getNow());
					timeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					arrendsTimeLimit.setAdapter(timeAdapter);
					break;
				case 1:
					timeAdapter = new ArrayAdapter(this,
							android.R.layout.simple_spinner_item,
							_arrendsPrice.getCity());
					timeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					arrendsTimeLimit.setAdapter(timeAdapter);
					break;
				case 2:
					timeAdapter = new ArrayAdapter(this,
							android.R.layout.simple_spinner_item,
							_arrendsPrice.getThings());
					timeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					arrendsTimeLimit.setAdapter(timeAdapter);
					break;

				default:
					break;
				}

				arrendsTimeLimit.setAdapter(timeAdapter);
			}

		}
	}

	@ItemSelect
	protected void arrendsTimeLimit(boolean isSelect, int position) {
		if (isSelect) {
			// Copies the chosen entry's time and price into the labels that submit validates and
			// sends.
			arrendsTimeLimitView.setText(timeAdapter.getItem(position).getTime());
			arrendsPriceView.setText(timeAdapter.getItem(position).getPrice());
		}
	}

	/**
	 * If a recording already exists, this shows its play and re-record view; otherwise it shows
	 * press-to-talk. In both cases it switches to voice mode.
	 */
	public void voiceViewClick(View v) {
		if (audioFile != null && ValidData.isDataNotEmpty(audioFile)) {
			setRecoderView();
		} else {
			memoLayout.removeAllViews();
			memoView = infalter.inflate(
					R.layout.component_send_express_memo_voice, null);
			View voiceView = memoView.findViewById(R.id.voice);
			voiceView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// press starts recording, release stops it
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// recordVoice runs before isRecoder becomes true, because recordVoice
						// returns early when the flag is already set.
						recordVoice();
						voiceImg.setVisibility(View.VISIBLE);
						isRecoder = true;
						voiceView.setBackgroundResource(R.color.deep_yellow);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						voiceImg.setVisibility(View.INVISIBLE);
						// Stops the recorder, then shows the recorded view so the clip can be
						// played or recorded again.
						stopRecordVoice();
						setRecoderView();
						isRecoder = false;
						voiceView.setBackgroundResource(R.drawable.input);
					}
					// Returning true consumes the press, so the matching ACTION_UP reaches this
					// listener.
					return true;
				}
			});
			memoLayout.addView(memoView);
		}
		isKeyBoard = false;
	}

	/**
	 * Replaces the memo with play and re-record controls for audioFile and keeps voice mode.
	 */
	protected void setRecoderView() {

		memoLayout.removeAllViews();
		memoView = infalter.inflate(
				R.layout.component_send_express_memo_voice_re, null);
		play = memoView.findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap creates a new player; play stays unclickable until soundsPlayEnd
				// re-enables it.
				SpeexPlayer splayer = new SpeexPlayer(audioFile);
				splayer.startPlay();
				play.setClickable(false);
			}
		});

		memoView.findViewById(R.id.recoder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deleting the file and clearing audioFile makes voiceViewClick show
						// press-to-talk again.
						File file = new File(audioFile);
						file.delete();
						audioFile = null;
						voiceViewClick(null);
					}
				});
		memoLayout.addView(memoView);
		isKeyBoard = false;
	}

	View play;

	protected void stopRecordVoice() {
		// Clears the recording flag on the recorder, then drops the reference so the next press
		// creates a new recorder with a new file.
		recorderInstance.setRecording(false);
		recorderInstance = null;
	}

	protected void recordVoice() {
		if (!isRecoder) {
			// Each press gets a new .spx path in the sounds directory, named with the current
			// millis.
			audioFile = FileUtils.getSoundsDir() + System.currentTimeMillis()
					+ ".spx";
			if (recorderInstance == null) {
				recorderInstance = new SpeexRecorder(audioFile);
				// The recorder runs on its own thread; setRecording(true) below starts it
				// capturing.
				Thread th = new Thread(recorderInstance);
				th.start();
			}
			recorderInstance.setRecording(true);
		}

	}

	public void keyboardViewClick(View v) {
		// Inflates a new text memo and rebinds memoEditView to it; audioFile is kept, so switching
		// back to voice shows the recorded view.
		memoLayout.removeAllViews();
		memoView = infalter.inflate(R.layout.component_send_express_memo_char,
				null);
		memoLayout.addView(memoView);
		memoEditView = (EditText) memoView.findViewById(R.id.memo);
		isKeyBoard = true;
	}

	@Receiver(actions = { "SOUNDS_PLAY_END" })
	protected void soundsPlayEnd() {
		if (play != null) {
			play.setClickable(true);
		}
	}
}
