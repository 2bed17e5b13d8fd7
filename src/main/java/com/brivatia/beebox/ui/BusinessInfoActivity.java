/*
 * Edits the merchant's shop profile. On start the form is pre-filled with the user's name and
 * mobile, then the shop is fetched; a returned shop fills every field and is kept in shop, which
 * later decides whether submit adds or updates. Category lists, map position and the two images
 * come back through onActivityResult, keyed by the request codes below, and are held in fields
 * until submit. A successful save stores the shop id on the user, saves the user locally and
 * closes the screen.
 */
package com.brivatia.beebox.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.UserInfoStoreLogic_;
import com.brivatia.beebox.model.ShopInfoModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.ui.shopmanage.MapActivity_;
import com.brivatia.beebox.ui.shopmanage.ShopCateSelectActivity;
import com.brivatia.beebox.ui.shopmanage.ShopCateSelectActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.FileUtils;
import com.brivatia.beebox.utils.ToastUtil;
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

/**
 * 商家店铺资料：没有店铺时新建，否则修改
 */
@EActivity(R.layout.activity_business_info)
public class BusinessInfoActivity extends BaseActivity {
	@Extra
	UserInfo model;

	@ViewById
	EditText storename, linkman, mobile, jyfw, address;
	@ViewById
	TextView buscate, prodcate, area;
	@ViewById
	ImageView storeimg, aptitude;
	@ViewById
	CheckBox isopen;

	/**
	 * Request codes for onActivityResult; the result handler tells the flows apart by these values
	 * alone, so each must stay distinct.
	 */
	public static final int CONSULT_DOC_PICTURE = 1000;
	public static final int CONSULT_DOC_CAMERA = 1001;
	public static final int CORP_CAMERA_IMAGE = 1002;
	public static final int SELECT_SHOP_CATE = 1003;
	public static final int SELECT_PRODUCT_CATE = 1004;
	public static final int SELECT_AREA = 1005;

	ShopInfoModel shop;// 为null时还没有店铺
	/**
	 * Comma-separated id lists and coordinates kept as strings and sent as they are on save;
	 * submit requires the id lists and longitude to be non-empty.
	 */
	String buscateIds, prodcateIds, longitude, latitude;
	File storeimgFile, aptitudeFile;
	/**
	 * Records which image button opened the picker, so the crop result goes to storeimg (true) or
	 * aptitude (false).
	 */
	boolean isStoreimg;
	/**
	 * Where the camera is told to write its photo; the camera result intent is not read for the
	 * image, so this URI is what gets cropped.
	 */
	private Uri cameraFileUri;

	@AfterViews
	protected void initView() {
		hideSetting();
		setTitleLable("店铺资料");
		// Defaults from the user, overwritten by setShopInfo when a shop exists.
		linkman.setText(model.getName());
		mobile.setText(model.getMobile());
		getShopInfo();
	}

	private void getShopInfo() {
		showLoading();
		RequestParams param = new RequestParams();
		param.put("userid", "" + model.getId());
		RequestFactory.post(RequestFactory.GET_SHOP_INFO, param,
				new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						// A null payload means no shop yet, so the form keeps the user defaults
						// and a save will add a new shop.
						if (obj != null) {
							setShopInfo((ShopInfoModel) obj);
						}
						hideLoading();
					}

					@Override
					public void onFailure(String error) {
						DebugLog.e(error);
						hideLoading();
					}

					@Override
					public void onErrorDataFromat() {
						ToastUtil.toast("数据异常！");
						hideLoading();
					}

					@Override
					public void onError(String msg) {
						ToastUtil.toast(msg);
						hideLoading();
					}
				}, ShopInfoModel.class));
	}

	private void setShopInfo(ShopInfoModel shop) {
		this.shop = shop;
		storename.setText(shop.storename);
		linkman.setText(shop.linkman);
		mobile.setText(shop.mobile);
		jyfw.setText(shop.jyfw);
		address.setText(shop.address);
		isopen.setChecked(shop.isopen == 1);
		// The assignment inside the call both stores the ids for submit and shows their count.
		setCate(buscate, buscateIds = shop.buscate);
		setCate(prodcate, prodcateIds = shop.prodcate);
		setArea(shop.longitude, shop.latitude);
		if (!TextUtils.isEmpty(shop.storeimg)) {
			ImageLoader.getInstance().displayImage(RequestFactory.NetImagePath + shop.storeimg, storeimg);
		}
		if (!TextUtils.isEmpty(shop.aptitude)) {
			ImageLoader.getInstance().displayImage(RequestFactory.NetImagePath + shop.aptitude, aptitude);
		}
	}

	private void setCate(TextView view, String ids) {
		// Shows a count, not names: "3,7,12" splits into three parts and gives "已选择3项"; null or
		// empty gives "请选择".
		view.setText(TextUtils.isEmpty(ids) ? "请选择" : "已选择" + ids.split(",").length + "项");
	}

	private void setArea(String lon, String lat) {
		longitude = lon;
		latitude = lat;
		// Coordinates are stored even when empty, but the label changes only when both are
		// present, so an empty pair leaves the earlier label text.
		if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
			area.setText(lon + "," + lat);
		}
	}

	@Click
	protected void buscate() {
		// Passes the current ids, or null when there are none, to the picker; the chosen ids come
		// back in the "result" extra.
		ShopCateSelectActivity_.intent(this).extra("type", ShopCateSelectActivity.TYPE_GET_SHOP)
				.extra("cate", TextUtils.isEmpty(buscateIds) ? null : buscateIds).startForResult(SELECT_SHOP_CATE);
	}

	@Click
	protected void prodcate() {
		ShopCateSelectActivity_.intent(this).extra("type", ShopCateSelectActivity.TYPE_GET_PRODUCT)
				.extra("cate", TextUtils.isEmpty(prodcateIds) ? null : prodcateIds).startForResult(SELECT_PRODUCT_CATE);
	}

	@Click
	protected void area() {
		MapActivity_.intent(this).startForResult(SELECT_AREA);
	}

	@Click
	protected void storeimg() {
		isStoreimg = true;
		createSelectImageDialog();
	}

	@Click
	protected void aptitude() {
		isStoreimg = false;
		createSelectImageDialog();
	}

	@Click
	protected void submit() {
		if (TextUtils.isEmpty(storename.getText().toString())) {
			ToastUtil.toast("请填写店铺名称！");
		} else if (TextUtils.isEmpty(linkman.getText().toString())) {
			ToastUtil.toast("请填写联系人！");
		} else if (TextUtils.isEmpty(mobile.getText().toString())) {
			ToastUtil.toast("请填写联系电话！");
		} else if (TextUtils.isEmpty(buscateIds)) {
			ToastUtil.toast("请选择商家类型！");
		} else if (TextUtils.isEmpty(prodcateIds)) {
			ToastUtil.toast("请选择商品类型！");
		} else if (TextUtils.isEmpty(longitude)) {
			ToastUtil.toast("请在地图上选择店铺位置！");
		} else if (TextUtils.isEmpty(address.getText().toString())) {
			ToastUtil.toast("请填写店铺地址！");
		} else {
			saveShop();
		}
	}

	private void saveShop() {
		showLoading("正在保存，请稍后……");
		RequestParams param = new RequestParams();
		param.put("userid", "" + model.getId());
		param.put("storename", storename.getText().toString());
		param.put("linkman", linkman.getText().toString());
		param.put("mobile", mobile.getText().toString());
		param.put("jyfw", jyfw.getText().toString());
		param.put("buscate", buscateIds);
		param.put("prodcate", prodcateIds);
		param.put("longitude", longitude);
		param.put("latitude", latitude);
		param.put("address", address.getText().toString());
		// The checkbox is sent as 1 or 0, the same encoding setShopInfo reads from isopen.
		param.put("isopen", isopen.isChecked() ? 1 : 0);
		try {
			// Only images cropped during this visit are attached; otherwise no file part is sent.
			if (storeimgFile != null) {
				param.put("storeimgfile", storeimgFile);
			}
			if (aptitudeFile != null) {
				param.put("aptitudefile", aptitudeFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// shop is set only by a successful fetch, so this picks add for a merchant without a shop
		// and update otherwise.
		RequestFactory.post(shop == null ? RequestFactory.ADD_SHOP : RequestFactory.UPDATE_SHOP, param,
				new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						hideLoading();
						// The returned shop id is put on the user, and the user is written back to
						// local storage with the same password before the screen closes.
						model.setSid(((ShopInfoModel) obj).id);
						UserInfoStoreLogic_.getInstance_(BusinessInfoActivity.this).save(BusinessInfoActivity.this, model, model.getPassword());
						ToastUtil.toast("保存成功！");
						finish();
					}

					@Override
					public void onFailure(String error) {
						DebugLog.e(error);
						hideLoading();
						ToastUtil.toastNetError();
					}

					@Override
					public void onErrorDataFromat() {
						ToastUtil.toast("数据异常！");
						hideLoading();
					}

					@Override
					public void onError(String msg) {
						ToastUtil.toast(msg);
						hideLoading();
					}
				}, ShopInfoModel.class));
	}

	protected void createSelectImageDialog() {
		CharSequence[] items = { "相册", "照相机" };
		new AlertDialog.Builder(this).setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Crop.pickImage(BusinessInfoActivity.this, CONSULT_DOC_PICTURE);
						} else {
							// Each camera shot gets a new file named by the current millisecond
							// time.
							File file = FileUtils.createImageFile(System.currentTimeMillis() + ".jpg");
							cameraFileUri = Uri.fromFile(file);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
							startActivityForResult(intent, CONSULT_DOC_CAMERA);
						}
					}
				}).create().show();
	}

	private void crop(Uri source) {
		try {
			// Cropped output goes to a new temp file; asSquare fixes a 1:1 crop, and both image
			// sources return under CORP_CAMERA_IMAGE.
			Uri outputUri = Uri.fromFile(File.createTempFile("corp", ".jpg"));
			Crop.of(source, outputUri).asSquare().start(this, CORP_CAMERA_IMAGE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CONSULT_DOC_PICTURE) {
			// No intent comes back when no image was picked, so the user is asked to pick again.
			if (data == null) {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			} else {
				crop(data.getData());
			}
		} else if (requestCode == CONSULT_DOC_CAMERA) {
			if (resultCode == RESULT_OK) {
				// Only a confirmed shot is cropped, read from the file at cameraFileUri.
				crop(cameraFileUri);
			}
		} else if (requestCode == CORP_CAMERA_IMAGE) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = Crop.getOutput(data);
				// isStoreimg, set by the button that opened the dialog, chooses which file and
				// preview this crop fills.
				if (isStoreimg) {
					storeimgFile = new File(uri.getPath());
					storeimg.setImageURI(uri);
				} else {
					aptitudeFile = new File(uri.getPath());
					aptitude.setImageURI(uri);
				}
			} else {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			}
		} else if (resultCode == RESULT_OK && data != null) {
			if (requestCode == SELECT_SHOP_CATE) {
				setCate(buscate, buscateIds = data.getStringExtra("result"));
			} else if (requestCode == SELECT_PRODUCT_CATE) {
				setCate(prodcate, prodcateIds = data.getStringExtra("result"));
			} else if (requestCode == SELECT_AREA) {
				// Missing coordinates default to 0 and are stored as text, e.g. 113.5 becomes
				// "113.5" and a missing one "0.0".
				setArea("" + data.getDoubleExtra("longitude", 0), "" + data.getDoubleExtra("latitude", 0));
				String _area = data.getStringExtra("area");
				if (!TextUtils.isEmpty(_area)) {
					// Drops the "当前位置：" label text so only the address goes into the field.
					address.setText(_area.replace("当前位置：", ""));
				}
			}
		}
	}
}
