/*
 * Lists the merchant's goods fetched from the server, split into not-on-shelf ("unUp") and
 * on-shelf ("up") by two radio buttons, filters them locally by name, and opens an editor for an
 * item or deletes it. putawayStatus is shared state: a radio change or a pull-to-refresh calls
 * getGoodsList, which sends it as the options parameter and, on success, replaces list and refills
 * the adapter. The search box and the search button filter list into searchList and swap that into
 * the adapter, so the next fetch drops any filter. Deletion goes through a confirm dialog, then a
 * delete request, then a fresh fetch.
 */
package com.brivatia.beebox.ui.shopmanage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.ui.shop.CommentActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_product_manage)
public class ProductManageActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	@ViewById
	PullToRefreshListView productManageList;
	/**
	 * The inner ListView of productManageList, set in initRefreshView; the item click listeners
	 * are attached to it rather than to the pull-to-refresh wrapper.
	 */
	ListView mListView;
	ProductManageAdapter adapter;
	/**
	 * Full result of the last fetch; searches filter this list, never searchList.
	 */
	List<ProductModel> list = new ArrayList<ProductModel>();
	/**
	 * Holds the search hits; it is cleared before each filter, and the adapter may be holding a
	 * reference to it.
	 */
	List<ProductModel> searchList = new ArrayList<ProductModel>();
	@ViewById
	RadioButton notOnCheck;
	@ViewById
	RadioButton putawayCheck;
	@ViewById
	EditText pmSearch;
	@ViewById
	TextView cleanMessages;
	@ViewById
	TextView productManageSearch;
	/**
	 * Sent as the options parameter; the only values assigned here are "unUp" and "up".
	 */
	String putawayStatus = "unUp";
	@Pref
	PreferencesUtils_ mPref;

	UserInfo mUserInfo;

	@SuppressLint("ResourceAsColor")
	@AfterViews
	void initViews() {
		setTitleLable("商品管理");
		hideSettings();
		showAddGoods();

		// Decoded before any fetch, because each request reads the user's ids from it.
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo()
				.get());


		notOnCheck.setOnCheckedChangeListener(this);
		putawayCheck.setOnCheckedChangeListener(this);
		// Must come before the text watcher is added and before onResume fetches, because both use
		// the adapter created there.
		initRefreshView();
		pmSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty box shows the whole last-fetched list again; otherwise a case-sensitive
				// substring match on name rebuilds searchList from list.
				if (TextUtils.isEmpty(pmSearch.getText().toString())) {
					adapter.addAll(list);
				} else {
					searchList.clear();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).name.contains(pmSearch.getText()
								.toString())) {
							searchList.add(list.get(i));
						}
					}
					adapter.addAll(searchList);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Each return to the screen goes back to the not-on-shelf tab. If notOnCheck was
        // unchecked, setChecked(true) also fires onCheckedChanged, which starts its own fetch in
        // addition to the one below.
        putawayStatus = "unUp";
		notOnCheck.setChecked(true);
		getGoodsList();
	}

	/**
	 * 获取商品列表
	 */
	private void getGoodsList() {
		// Shows the refresh header; each of the callbacks below ends it with onRefreshComplete.
		productManageList.setRefreshing();
		RequestParams param = new RequestParams();
		param.put("options", putawayStatus);
		param.put("userid", mUserInfo.getId());

		RequestFactory.post(RequestFactory.PRODUCT_MANAGE_GOODS_LIST, param,
				new BaseHttpResponseHandler(
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								// The handler parses the response into ProductModel items. clear
								// empties whichever list the adapter currently holds (the old list
								// or searchList) before addAll points it at the new result.
								list = (List<ProductModel>) obj;
                                adapter.clear();
                                adapter.addAll(list);
								productManageList.onRefreshComplete();
							}

							@Override
							public void onFailure(String error) {
								DebugLog.e(error);
								productManageList.onRefreshComplete();
							}

							@Override
							public void onErrorDataFromat() {
								ToastUtil.toast("数据异常！");
								productManageList.onRefreshComplete();
							}

							@Override
							public void onError(String msg) {
								ToastUtil.toast(msg);
								productManageList.onRefreshComplete();
							}

						}, ProductModel.class));

	}

	@Click
	void addGoods() {
		// Starts the goods editor with tag "0" and no product, unlike the item click below, which
		// passes "1" together with the product.
		AddGoodsActivity_.intent(ProductManageActivity.this).extra("tag", "0").start();
	}

	@Click
	void productManageSearch() {
		// Applies the same filter as the text watcher to the current text.
		if (TextUtils.isEmpty(pmSearch.getText().toString())) {
			adapter.addAll(list);
		} else {
			searchList.clear();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).name.contains(pmSearch.getText().toString())) {
					searchList.add(list.get(i));
				}
			}
			adapter.addAll(searchList);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.notOnCheck:
			// Only the newly checked button fetches; the callback for the button being unchecked
			// is ignored, so one switch gives one request.
			if (isChecked) {
				putawayStatus = "unUp";
				getGoodsList();
			}
			break;
		case R.id.putawayCheck:
			if (isChecked) {
				putawayStatus = "up";
				getGoodsList();
			}
			break;
		}
	}

	private void initRefreshView() {

		// Only a pull from the top refreshes; nothing loads more from the bottom.
		productManageList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		productManageList.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		productManageList.getLoadingLayoutProxy(true, false).setPullLabel("");
		productManageList.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		productManageList.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开以刷新");
		productManageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getGoodsList();
			}
		});

		mListView = productManageList.getRefreshableView();
		// The adapter starts on the same list object as the activity; addAll later replaces its
		// reference.
		adapter = new ProductManageAdapter(list, this);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the parent rather than from list, so it matches what
				// the adapter currently shows, which may be searchList.
				ProductModel productModel = (ProductModel) parent.getItemAtPosition(position);

				// 为了传递对象实例
				Intent intent = new Intent(ProductManageActivity.this,
						AddGoodsActivity_.class);
				intent.putExtra("tag", "1");
				intent.putExtra("putawayStatus", putawayStatus);
				intent.putExtra("category", productModel.buscate);
				// The product travels inside the intent, so ProductModel must be Serializable or
				// Parcelable for this putExtra overload.
				intent.putExtra("productModel", productModel);
				startActivity(intent);
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductModel productModel = (ProductModel) parent.getItemAtPosition(position);
				confirmDelete("确认删除？",productModel.id + "");
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}
	/**
	 * Only the neutral button deletes; "取消" has no listener and just closes the dialog.
	 */
	public void confirmDelete(String msg,final String id) {
		new AlertDialog.Builder(this)
				.setTitle("删除商品")
				.setMessage(msg)
				.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteGoods(id);
								dialog.dismiss();
							}

						}).setNegativeButton("取消", null).create().show();
	}

	private void deleteGoods(final String id) {
		showLoading("正在删除");

		RequestParams param = new RequestParams();
		param.put("id", id);
		// This request sends the user's sid as userid, while the list request sends getId.
		param.put("userid", mUserInfo.getSid() + "");

		RequestFactory.post(RequestFactory.GOODS_DELETE, param,
				new BaseHttpResponseHandler(
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								// A successful delete reloads the current tab from the server
								// instead of removing the row locally, which also drops any active
								// filter; the failure paths leave the list as it is.
								getGoodsList();
								ToastUtil.toast("删除成功！");
								hideLoading();
							}

							@Override
							public void onFailure(String error) {
								DebugLog.e(error);
								hideLoading();
							}

							@Override
							public void onErrorDataFromat() {
								ToastUtil.toast("删除失败，请重试……！");
								hideLoading();
							}

							@Override
							public void onError(String msg) {
								ToastUtil.toast(msg);
								hideLoading();
							}

						}, null));
	}

	/**
	 * Adapter over a replaceable list reference; row ids are simply positions.
	 */
	class ProductManageAdapter extends BaseAdapter {

		List<ProductModel> list;
		LayoutInflater inflater;
		Context context;

		public ProductManageAdapter(List<ProductModel> list, Context context) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			// View-holder reuse: the child views are looked up once per inflated row and cached in
			// the tag for recycled rows.
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = inflater.inflate(
						R.layout.product_manage_item_list, null);
				hodler.productName = (TextView) convertView
						.findViewById(R.id.productName);
				hodler.productPrice = (TextView) convertView
						.findViewById(R.id.productPrice);
				hodler.productSaleSum = (TextView) convertView
						.findViewById(R.id.productSaleSum);
				hodler.imgProductManage = (ImageView) convertView
						.findViewById(R.id.imgProductManage);
				hodler.goodsComment = (ImageView) convertView
						.findViewById(R.id.goodsComment);

				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}

			final ProductModel productModel = list.get(position);

			hodler.productName.setText(productModel.name);
			hodler.productPrice.setText("￥" + productModel.price);
			hodler.productSaleSum.setText("销量 " + productModel.sellNum);

			// image may hold several comma-separated names, and only the first is shown:
			// "a.jpg,b.jpg" gives "a.jpg", while a plain "a.jpg" is used as is. The name is then
			// prefixed with NetImagePath.
			String[] images = productModel.image.split(",");
			String firstImage = "";
			if (images.length > 1) {
				firstImage = images[0];
			} else {
				firstImage = productModel.image;
			}

			ImageLoader.getInstance().displayImage(
					RequestFactory.NetImagePath + firstImage,
					hodler.imgProductManage);
			
			//评论查看
			hodler.goodsComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("apd=" + productModel.id);
					CommentActivity_.intent(context).extra("flag", 0).extra("id", productModel.id + "").start();
				}
			});

			return convertView;
		}

		/**
		 * Takes the given list without copying it, so later changes to that list, such as
		 * searchList.clear(), show up in the adapter.
		 */
		public void addAll(List<ProductModel> list) {
			this.list = list;
			notifyDataSetChanged();
		}

        /**
         * Empties the held list in place without notifying the view; the caller follows it with
         * addAll, which does notify.
         */
        public void clear() {
            list.clear();
        }

        class ViewHodler {
			TextView productName;
			TextView productPrice;
			TextView productSaleSum;
			ImageView imgProductManage;
			ImageView goodsComment;
		}
	}
}
