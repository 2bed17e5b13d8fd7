/*
 * Creates a new product or edits an existing one, chosen by the tag extra. When tag is "1", the
 * fields are filled from productModel and the form posts to GOODS_UPDATA; otherwise it posts to
 * GOODS_ADD. Setup loads the user's categories into the spinner, with a placeholder whose id is
 * "0". Gallery and camera images both go through Crop into a square temp file; addImageToLayout
 * then adds a thumbnail and records its view and Uri in imageMap. Tapping a thumbnail makes the
 * next cropped image replace it. Submit validates the form, and addGoods uploads the images and
 * fields, then returns to ProductManageActivity_.
 */
package com.brivatia.beebox.ui.shopmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ComponetSimpleSpinnerAdapter;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.CategoryModel;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.BeeBoxTool;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 添加商品或修改商品信息
 */
@SuppressWarnings({ "unused", "unchecked", "deprecation" })
@EActivity(R.layout.activity_add_goods)
public class AddGoodsActivity extends BaseActivity {

	// In edit mode, "unUp" checks the not-on-shelf radio button and any other value checks the
	// on-shelf one.
	@Extra
	String putawayStatus;

	// Id of the product's current category, compared with each loaded category id to preselect the
	// spinner in edit mode.
	@Extra
	String category;

	// Product being edited; init reads it only when tag is "1", and its id goes to the standard
	// screen and the update request.
	@Extra
	ProductModel productModel;

	// "1" selects edit mode in init and getGoodsCategory, and addGoodsStandard and addGoods test
	// for "0"; init dereferences it, so it must be non-null.
	@Extra
	String tag;

	@ViewById
	RelativeLayout addGoodsStandard;

	@ViewById
	TextView addGoodsSure;

	@ViewById
	Spinner goodsCategory;

	@ViewById
	EditText goodsName;

	@ViewById
	EditText measurementUnit;

	@ViewById
	LinearLayout imageLayout;

	@ViewById
	ImageView addImage;

	@ViewById
	EditText goodsPrice;

	@ViewById
	EditText GoodsIntroduce;

	@ViewById
	RadioButton goodsNotOnCheck, goodsPutawayCheck;

	File file;

	@Pref
	PreferencesUtils_ mPref;

	UserInfo mUserInfo;
	ComponetSimpleSpinnerAdapter categoryAdapter;

	// Replaced by the server list on success; index i matches spinner position i, with the
	// placeholder at 0.
	List<CategoryModel> mCategoryList = new ArrayList<CategoryModel>();
	// Request codes that onActivityResult branches on: gallery pick, camera capture and crop
	// result.
	public static final int CONSULT_DOC_PICTURE = 1000;
	public static final int CONSULT_DOC_CAMERA = 1001;
	public static final int CORP_CAMERA_IMAGE = 1002;
	public static final int CONSULT_ACTIVITY = 1003;
	// Crop destination, created just before each crop starts and read back when the
	// CORP_CAMERA_IMAGE result arrives.
	private Uri outputUri;
	// File the camera app writes into through EXTRA_OUTPUT; it becomes the crop source.
	private Uri cameraFileUri;

	// Keyed by each thumbnail's tag; every value holds the ImageView under "view" and its Uri
	// under "file".
	Map<Integer, Map<String, Object>> imageMap = new WeakHashMap<Integer, Map<String, Object>>();

	// Set by a thumbnail tap so the next addImageToLayout replaces the image at changeImageIndex
	// instead of adding one.
	boolean isChangeImage = false;

	Integer changeImageIndex = 0;

	String categoryId;
	String successToast;
	// Index of the gallery entry in the source dialog; any other index opens the camera.
	private int SELECT_PICTURE = 0;
	// 0 means off shelf and 1 means on shelf; it is sent as "state".
	private int putawayState = 0;
	String submitUrl;

	@AfterViews
	void initViews() {
		setTitleLable("添加商品");
		hideSetting();
		// Must come before getGoodsCategory, which reads the user's sid from mUserInfo.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		getGoodsCategory();
		goodsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 yields the placeholder id "0", which checkInput rejects.
				categoryId = mCategoryList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		init();

	}

	private void init() {
		// Edit mode fills every field from productModel and loads its existing images as
		// thumbnails.
		if (tag.equals("1")) {
			setTitleLable("修改商品");
			goodsName.setText(productModel.name);
			goodsPrice.setText(productModel.price);
			measurementUnit.setText(productModel.unit);
			GoodsIntroduce.setText(productModel.info);
			if(putawayStatus.equals("unUp")){
				goodsNotOnCheck.setChecked(true);
			}else{
				goodsPutawayCheck.setChecked(true);
			}
			submitUrl = RequestFactory.GOODS_UPDATA;
			// Specification count; checkInput refuses on-shelf while it is 0. A non-numeric spenum
			// throws NumberFormatException.
			GOODS_SPE_NUM = Integer.parseInt(productModel.spenum);
			// Comma-separated relative paths, each prefixed with NetImagePath; for example,
			// "a.jpg,b.jpg" starts two loads.
			String[] images = productModel.image.split(",");
			for (int i = 0; i < images.length; i++)
				ImageLoader.getInstance().loadImage(
						RequestFactory.NetImagePath + images[i],
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Uses the disc-cached copy so the thumbnail and any later upload
								// work from a local file Uri; thumbnails are appended in
								// completion order, not string order.
								File file = ImageLoader.getInstance()
										.getDiscCache().get(imageUri);
								addImageToLayout(Uri.fromFile(file));

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
		} else {
			submitUrl = RequestFactory.GOODS_ADD;
			// A new product has no specifications, so it cannot be put on shelf yet.
			GOODS_SPE_NUM = 0;
		}
	}

	@Click
	void addGoodsStandard() {
		// Specifications need an existing product id, so add mode only shows a toast.
		if (tag.equals("0"))
			ToastUtil.toast("请先添加商品！");
		else {
			GoodsStandardActivity_.intent(this).extra("productId", "" + productModel.id)
			.start();
		}
	}

	@Click
	void addGoodsSure() {
		checkInput();
	}

	void checkInput() {
		// categoryId is null until a spinner selection fires, and "0" is the placeholder.
		if (categoryId == null || TextUtils.equals(categoryId, "0")) {
			ToastUtil.toast("请选择分类！");
		} else if (TextUtils.isEmpty(goodsName.getText().toString())) {
			ToastUtil.toast("请填写商品名称！");
		} else if (TextUtils.isEmpty(goodsPrice.getText().toString())) {
			ToastUtil.toast("请填写商品价格！");
		} else if (!BeeBoxTool.isPrice(goodsPrice.getText().toString())) {
			ToastUtil.toast("请正确填写商品价格！");
		} else if (TextUtils.isEmpty(measurementUnit.getText().toString())) {
			ToastUtil.toast("请填写计量单位！");
		} else if (TextUtils.isEmpty(GoodsIntroduce.getText().toString())) {
			ToastUtil.toast("请填写商品说明！");
		} else {
			// If neither radio button is checked, putawayState keeps its previous value, which
			// starts at 0.
			if(goodsNotOnCheck.isChecked()){
				putawayState=0;
			}else if(goodsPutawayCheck.isChecked()){
				putawayState=1;
				// Putting the product on shelf requires at least one specification.
				if(GOODS_SPE_NUM==0){
					ToastUtil.toast("添加规格后才能上架！");
					return;
				}
			}
			addGoods();
		}
	};

	@Click
	protected void addImage() {
		// The limit counts imageLayout's child views and blocks only at exactly four.
		if (imageLayout.getChildCount() == 4) {
			ToastUtil.toast("最多添加四张图片");
			return;
		}
		createSelectImageDialog();
	}

	protected void createSelectImageDialog() {
		CharSequence[] items = { "相册", "照相机" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == SELECT_PICTURE) {
							Crop.pickImage(AddGoodsActivity.this,
									CONSULT_DOC_PICTURE);
						} else {
							// File named with the current millisecond timestamp in the external
							// storage root.
							File file = new File(
									Environment.getExternalStorageDirectory(),
									System.currentTimeMillis() + ".jpg");
							cameraFileUri = Uri.fromFile(file);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									cameraFileUri);
							startActivityForResult(intent, CONSULT_DOC_CAMERA);
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// A null result intent is treated as a cancelled pick; the result code is not checked on
		// this path.
		if (requestCode == CONSULT_DOC_PICTURE) {
			if (result == null) {
				Toast.makeText(AddGoodsActivity.this, "请重新选择图片",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					outputUri = android.net.Uri.fromFile(File.createTempFile(
							"corp", ".jpg"));
					Crop.of(result.getData(), outputUri).asSquare()
							.start(this, CORP_CAMERA_IMAGE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == CONSULT_DOC_CAMERA && resultCode == Activity.RESULT_OK) {
			if (cameraFileUri != null) {
				try {
					outputUri = android.net.Uri.fromFile(File
							.createTempFile("corp", ".jpg"));
					Crop.of(cameraFileUri, outputUri).asSquare()
							.start(this, CORP_CAMERA_IMAGE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil
						.toast("您的手机不支持从照相机选择，请您使用相册选择功能，T_T");
			}
		} else if (requestCode == CORP_CAMERA_IMAGE) {
			if (result != null) {
				addImageToLayout(outputUri);
			} else {
				Toast.makeText(AddGoodsActivity.this, "请重新选择图片",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any other request code leaves replace mode.
			isChangeImage = false;
		}

	}

	// Order follows the map's iteration, not the layout order; entries whose "file" was removed by
	// a pending replace are skipped.
	private List<File> getImageFile() {
		List<File> selectFile = new ArrayList<File>();
		for (Map<String, Object> map : imageMap.values()) {
			Uri uri = (Uri) map.get("file");
			if (uri != null) {
				selectFile.add(new File(uri.getPath()));
			}
		}
		return selectFile;
	}

	private void addImageToLayout(Uri uri) {
		// Replace path: it swaps the image and Uri at changeImageIndex without adding a view.
		if (isChangeImage) {
			((ImageView) imageMap.get(changeImageIndex).get("view"))
					.setImageURI(uri);
			imageMap.get(changeImageIndex).put("file", uri);
			isChangeImage = false;
			return;
		}
		ImageView _imageView = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.selectImageSize),
				getResources().getDimensionPixelSize(R.dimen.selectImageSize));
		lp.setMargins(5, 10, 5, 10);
		_imageView.setImageURI(uri);
		// The tag is the child count before adding, minus one; for example, with two children the
		// new view gets tag 1 and is added at index 2.
		_imageView.setTag(imageLayout.getChildCount() - 1);
		imageLayout.addView(_imageView, imageLayout.getChildCount(), lp);

		Map<String, Object> imageEntry = new HashMap<String, Object>();
		imageEntry.put("view", _imageView);
		imageEntry.put("file", uri);
		imageMap.put((Integer) _imageView.getTag(), imageEntry);
		_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChangeImage = true;
				// Removing "file" drops this image from the upload until a new crop refills the
				// entry.
				imageMap.get(v.getTag()).remove("file");
				changeImageIndex = (Integer) v.getTag();
				createSelectImageDialog();
			}
		});
	}

	private void getGoodsCategory() {
		RequestParams param = new RequestParams();
		// Categories are requested by the user's sid, while addGoods sends the user's id.
		param.put("userid", "" + mUserInfo.getSid());
		RequestFactory
				.post(RequestFactory.GOODS_CATEGORY,
						param,
						new BaseHttpResponseHandler(
								new BaseHttpResponseListenerInterface() {

									@Override
									public void onSuccess(Object obj) {
										mCategoryList = (List<CategoryModel>) obj;
										CategoryModel cm = new CategoryModel();
										cm.setId("0");
										cm.setName("请选择分类");
										// The placeholder at index 0 keeps spinner positions
										// aligned with list indexes and makes the spinner start on
										// "select a category".
										mCategoryList.add(0, cm);
										categoryAdapter = new ComponetSimpleSpinnerAdapter(
												AddGoodsActivity.this,
												mCategoryList);
										goodsCategory
												.setAdapter(categoryAdapter);
										// Preselects the product's category; if no id matches, j
										// stays 0 and the placeholder remains selected.
										if (!TextUtils.isEmpty(tag)&&tag.equals("1")) {
											int j = 0;
											for (int i = 0; i < mCategoryList
													.size(); i++)
												if (category
														.equals(mCategoryList
																.get(i).getId())) {
													j = i;
													break;
												}
											goodsCategory.setSelection(j, true);
										}
										// Only the success path hides the loading indicator here.
										hideLoading();
									}

									@Override
									public void onFailure(String error) {
										DebugLog.e(error);
										ToastUtil.toastNetError();
									}

									@Override
									public void onErrorDataFromat() {
										ToastUtil.toast("数据异常！");
									}

									@Override
									public void onError(String msg) {
										ToastUtil.toast(msg);
									}
								}, CategoryModel.class));
	}

	private void addGoods() {
		List<File> selectFile = getImageFile();
		showLoading();
		RequestParams param = new RequestParams();
		int i = 0;
		// Files become image1, image2 and so on, in getImageFile order.
		String[] names = { "1", "2", "3", "4" };
		for (File file : selectFile) {
			try {
				param.put("image" + names[i++], file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				hideLoading();
				ToastUtil.toastDataError();
				return;
			}
		}

		param.put("name", goodsName.getText().toString());
		param.put("price", goodsPrice.getText().toString());
		param.put("buscate", categoryId);
		param.put("unit", measurementUnit.getText().toString());
		param.put("info", GoodsIntroduce.getText().toString());
		param.put("state", putawayState);
		// Add mode sends the owner's user id, and edit mode sends the product id.
		if (tag.equals("0")) {
			param.put("userid", "" + mUserInfo.getId());
			successToast = "添加成功！";
		} else {
			param.put("id", "" + productModel.id);
			successToast = "修改成功！";
		}
		RequestFactory.post(submitUrl, param,
				new BaseHttpResponseHandler(
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								ToastUtil.toast(successToast);
								hideLoading();
								Intent intent = new Intent(
										AddGoodsActivity.this,
										ProductManageActivity_.class);
								// CLEAR_TOP returns to an existing product list instance and
								// removes the activities above it, including this one.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

							@Override
							public void onFailure(String error) {
								// Network failure only logs the error; no toast is shown.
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
						}, ProductModel.class));
	}
}
