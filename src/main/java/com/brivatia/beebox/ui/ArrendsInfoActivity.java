/*
 * Shows one errand record passed in as an Arrends extra: sender and receiver details, type, price,
 * payment method and time limit, then optionally its linked order and a voice note. initView fills
 * the views from the model. It decodes the stored user info for the account shown with one payment
 * method, and either hides the order section or fetches the order's products by id. A comment
 * holding a .spx name is downloaded into the sounds directory if absent and played on tap; any
 * other comment is shown as text.
 */
package com.brivatia.beebox.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ArrendsProductAdapter;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.component.Focusedtrue4TV;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.ArrendsProductVo;
import com.brivatia.beebox.model.OrderProductModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.FileUtils;
import com.brivatia.beebox.utils.ToastUtil;
import com.brivatia.json.Arrends;
import com.gauss.recorder.SpeexPlayer;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

@EActivity(R.layout.activity_arrends_info)
public class ArrendsInfoActivity extends BaseActivity {

	/**
	 * Errands whose type equals this value have no delivery destination, so initView hides the
	 * receiver rows and the summary line.
	 */
	private static final String VISIBLE_GONE_KEY_CHAR = "办事";

	@Extra
	Arrends model;

	@ViewById
	LinearLayout showOrderLayout;

	@ViewById
	TextView arrendsInfo;

	@ViewById
	TextView reciverView;

	@ViewById
	View reciverLine;

	@ViewById
	View orderLine;

	@ViewById
	TableRow reciverLayout;

	@ViewById
	LinearLayout expressLay;

	@ViewById
	TextView arrendsType;

	@ViewById
	TextView arrendsPrice;

	@ViewById
	TextView arrendsOrderPrice;

	@ViewById
	TextView payMethond;

	@ViewById
	TextView reciverAddress;

	@ViewById
	TextView sendAddress;

	@ViewById
	ListView productList;

	@ViewById
	TextView arrendsTimeLimit;

	@ViewById
	TextView reciverMobile;

	@ViewById
	TextView sendMobile;

	@ViewById
	TextView reciverName;

	@ViewById
	TextView sendName;

	@ViewById
	TextView packageOrderCode;

	@ViewById
	Focusedtrue4TV packageSounds;

	@Pref
	PreferencesUtils_ mPref;

	@ViewById
	TextView confirmCount;

	UserInfo mUserInfo;

	@ViewById
	CircleImageView photo;
	
	@ViewById
	TextView reciverZipCode;

	@StringArrayRes
	String[] arrendsPayMethodArray;

	@AfterViews
	protected void initView() {
		setTitleLable(R.string.title_activity_arrends_info);
		// Decoded from the userInfo preference. It is null if that string cannot be deserialized.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo()
				.get());
		if (ValidData.isDataNotEmpty(model.getImage())) {
			ImageLoader.getInstance().displayImage(model.getImage(), photo);
		} else {
			photo.setImageResource(R.drawable.photo);
		}
		if (model.getPstype().equals(VISIBLE_GONE_KEY_CHAR)) {
			arrendsInfo.setVisibility(View.GONE);
			reciverView.setVisibility(View.GONE);
			reciverLayout.setVisibility(View.GONE);
			reciverLine.setVisibility(View.GONE);
		} else {
			arrendsInfo.setText("跑腿信息：送至" + model.getGaddress());
		}

		arrendsType.setText(model.getPstype());
		sendName.setText(model.getSname());
		sendMobile.setText(model.getSmobile());
		sendAddress.setText(model.getSaddress());
		reciverName.setText(model.getGname());
		reciverMobile.setText(model.getGmobile());
		reciverAddress.setText(model.getGaddress());
		reciverZipCode.setText(model.getCode());
		arrendsTimeLimit.setText(model.getXtime());
		arrendsPrice.setText(model.getPmoney() + "元");
		String payStr = "";
		// pay selects the label: 0 is unpaid, 1 formats the first array entry with the user's
		// account, and any n above 1 uses entry n-1. For example, pay 3 shows
		// arrendsPayMethodArray[2].
		if (model.getPay().intValue() == 0) {// 0 表示未支付
			payStr = "未支付";
		} else if (model.getPay().intValue() == 1) {
			payStr = String.format(arrendsPayMethodArray[0],
					mUserInfo.getAccounts());
		} else {
			payStr = arrendsPayMethodArray[model.getPay().intValue() - 1];
		}
		payMethond.setText(payStr);
		arrendsOrderPrice.setText(model.getOrderMoney());
		setSoundView();

		// Without an order id, the whole order block and its divider are hidden and no request is
		// made.
		if (model.getOrderid() == null) {
			showOrderLayout.setVisibility(View.GONE);
			productList.setVisibility(View.GONE);
			orderLine.setVisibility(View.GONE);
		} else {
			loadOrderInfo();
		}
	}

	/**
	 * Posts the order id and fills the product list from the first entry of the parsed
	 * ArrendsProductVo list. Every outcome hides the loading indicator, and each failure path
	 * shows a toast.
	 */
	private void loadOrderInfo() {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("orderid", model.getOrderid());
		RequestFactory.post(RequestFactory.GET_ORDER_INFO_BY_ID, rParam,
				new BaseHttpResponseHandler(
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								hideLoading();
								ArrendsProductVo data = ((List<ArrendsProductVo>) obj)
										.get(0);
								if (data != null && !data.product.isEmpty()) {
									// Sums the quantity of each product, so nums 2 and 3 give a
									// total of 5. The total label is left unchanged when the
									// product list is empty.
									int count = 0;
									for (OrderProductModel product : data.product) {
										count += product.getNum();
									}
									confirmCount.setText("共" + count + "件");
								}
								adapter = new ArrendsProductAdapter(
										ArrendsInfoActivity.this, data);
								productList.setAdapter(adapter);
								// Called after the adapter is set, because the height is measured
								// from the adapter's item views.
								setListViewHeightBasedOnChildren(productList);
							}

							@Override
							public void onFailure(String msg) {
								ToastUtil.toastNetError();
								hideLoading();
							}

							@Override
							public void onErrorDataFromat() {
								ToastUtil.toastDataError();
								hideLoading();
							}

							@Override
							public void onError(String msg) {
								ToastUtil.toast(msg);
								hideLoading();
							}
						}, ArrendsProductVo.class));
	}

	ArrendsProductAdapter adapter;

	private void setSoundView() {
		// The file name comes from the comment field. The path must therefore resolve inside the
		// sounds directory before anything is read, written or downloaded.
		final String path = FileUtils.getSoundsDir() + model.getComment();
		if (model.getComment().contains(".spx")
				&& isInsideDir(FileUtils.getSoundsDir(), path)) {
			packageSounds.setText("播放");
			if (FileUtils.fileExists(path)) {
				setSoundsOnclick(path);
			} else {
				// The target file is made before the request because the download writes into it.
				// Success binds playback to it. Failure deletes it, so the fileExists check does
				// not later accept a partial file.
				ToastUtil.toast("正在下载语音数据，请稍后……");
				File file = FileUtils.createFile(path);
				RequestFactory.get(RequestFactory.NetImagePath
						+ model.getComment(),
						new FileAsyncHttpResponseHandler(file) {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, File response) {
								setSoundsOnclick(path);
								ToastUtil.toast("语音数据下载完毕！");
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									File file) {
								file.delete();
								ToastUtil.toast("语音数据下载出错！");
								ToastUtil.toastNetError();
							}
						});
			}
		} else {
			// Comments that are not voice files are shown as text, and the button background is
			// cleared.
			packageSounds.setText(model.getComment());
			packageSounds.setBackgroundDrawable(null);
		}
	}

	/**
	 * Compares canonical paths, which resolve . and .. segments. A trailing separator is required
	 * on the base, so /x/sounds2/a.spx is not accepted for /x/sounds. Any IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Each tap builds a new player for the file and disables the button until soundsPlayEnd
	 * re-enables it, so plays do not overlap.
	 */
	private void setSoundsOnclick(final String path) {
		packageSounds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SpeexPlayer player = new SpeexPlayer(path);
				player.startPlay();
				packageSounds.setClickable(false);
				packageSounds.setText("正在播放");
			}
		});
	}

	/**
	 * Runs on the SOUNDS_PLAY_END broadcast and restores the play label and clickability.
	 */
	@Receiver(actions = "SOUNDS_PLAY_END")
	protected void soundsPlayEnd() {
		packageSounds.setClickable(true);
		packageSounds.setText("播放");
	}

	/**
	 * Sets a ListView's height to the sum of its items' measured heights plus one divider between
	 * each pair. For example, three 100px rows with a 2px divider give 304px. Returns without
	 * change if the view or its adapter is null.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;// 如果没找到相应的ListView 则跳过此步骤

		ListAdapter listAdapter = listView.getAdapter(); // 得到Adapter, 如果Adapter的内容格式不一样，则代码需要改变
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;// 总高度
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()
															// 返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means unspecified mode, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams(); // listView.getDividerHeight()
																	// 获取子项间分隔符占用的高度 params.height
																	// 最后得到整个ListView完整显示需要的高度

		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
