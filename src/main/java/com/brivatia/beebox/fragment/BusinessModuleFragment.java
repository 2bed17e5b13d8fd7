/*
 * Shows the shop screen: an expandable category list on the left and a paged, pull-to-refresh
 * product grid on the right. Startup loads the categories through a cached request, and its
 * success callback builds the left adapter and then requests the first product page. Category
 * clicks, searches and pulls all go through getStoreListData, which tracks the page, category id
 * and search mode in fields. Results accumulate in mShopList, which the grid adapter displays and
 * item clicks index into, while category picks are counted in mFrequentList, whose top six fill
 * the second left group.
 */
package com.brivatia.beebox.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.adapter.LeftListAdapter;
import com.brivatia.beebox.adapter.MainRightGridViewAdapter;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.http.BaseCacheHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.BusinessCategory;
import com.brivatia.beebox.model.ShopModel;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.ui.LoginActivity_;
import com.brivatia.beebox.ui.shop.BuyCar;
import com.brivatia.beebox.ui.shop.BuyCarActivity_;
import com.brivatia.beebox.ui.shop.ShopDetailActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 商城模块
 */
@EFragment(resName = "business_fragment_main")
public class BusinessModuleFragment extends BaseFragment implements
		BaseHttpResponseListenerInterface {
	@ViewById(resName = "business_main_left_expand_list")
	ExpandableListView mLeftExpandList;
	@ViewById
	PullToRefreshGridView mRightView;
	@ViewById
	TextView btnSearch;
	@ViewById
	ImageView buycart;
	@OrmLiteDao(helper = DataBaseHelper.class)
	RuntimeExceptionDao<BusinessCategory, Integer> dao;

	@Pref
	PreferencesUtils_ mPref;
	LeftListAdapter mLeftAdapter;
	MainRightGridViewAdapter mGridAdapter;
	List<BusinessCategory> mLeftGroupList; // 父分类列表
	List<List<BusinessCategory>> mLeftChildList; // 子分类列表.第一项为分类的数据，对应的是GridView。。。第二项为分类中的前6项，即：常用浏览

	@ViewById
	TextView mainBuyCarCount;
	@ViewById
	EditText tvSearch;
	/** 结果存储 **/
	List<ShopModel> mShopList; // 总的
	List<ShopModel> mSearchList; // 搜索结果集
	List<BusinessCategory> mFrequentList; // 常用
	// 保存常用浏览的list较多会将太多内容同时加载，故将其单独分离出来，然后将前6个加入mLeftChildList中进行显示
	// 分页
	int mPage = 1;
	// 是否首次加载
	boolean mIsFirstLoad = true;
	// 是否是最后一页
	boolean mIsEnd = false;
	// 当前选择的分类
	int mTid = 0;
	// 是否是搜索
	boolean mIsSearch = false;

	@SuppressLint("NewApi")
	@AfterViews
	public void initViews() {
		mRightView.setMode(PullToRefreshBase.Mode.BOTH);

		mRightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes mShopList directly, so the grid must be showing that same list.
				ShopDetailActivity_.intent(getActivity())
						.extra("mShop", mShopList.get(position)).start();
			}
		});
		mLeftGroupList = new ArrayList();
		// The two fixed groups decide how child clicks are handled: group 0 lists server
		// categories, and group 1 lists frequent ones.
		mLeftGroupList.add(new BusinessCategory("-1", "全部"));
		mLeftGroupList.add(new BusinessCategory("-1", "常用"));

		mLeftChildList = new ArrayList();
		mFrequentList = new ArrayList();

		mSearchList = new ArrayList();
		mGridAdapter = new MainRightGridViewAdapter(getActivity(), null);
		mRightView.setAdapter(mGridAdapter);

		mLeftExpandList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Expansion is toggled here and true is returned, so the list does not
						// toggle it a second time; -1 is passed as the child position.
						if (parent.isGroupExpanded(groupPosition)) {
							parent.collapseGroup(groupPosition);
						} else {
							parent.expandGroup(groupPosition, false);
						}
						mLeftAdapter.clickItem(groupPosition, -1);
						return true;
					}
				});

		mLeftExpandList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						reset();
						// Group 0 children come from the server list and are recorded as frequent.
						// Group 1 children index mFrequentList directly, which lines up because
						// that group shows mFrequentList or its first six entries. Both paths
						// reset paging and load page 1 for the chosen tid.
						if (groupPosition == 0) {
							// 获取对应的id
							mTid = mLeftChildList.get(groupPosition)
									.get(childPosition).id;
							setCurrentProduct(mLeftChildList.get(groupPosition)
									.get(childPosition));
							getStoreListData("", 0);
						} else {
							tvSearch.setText("");
							mLeftAdapter.clickItem(groupPosition, childPosition);
							mTid = mFrequentList.get(childPosition).id;
							getStoreListData("", 0);
						}
						mLeftAdapter.clickItem(groupPosition, childPosition);
						return true;
					}

				});

		mRightView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<GridView> refreshView, PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction) {
						// Once the pull returns to RESET, pulling from the top reloads page 1 with
						// an empty search. Pulling from the bottom asks for the next page,
						// repeating the search text when the last load was a search.
						if (state == PullToRefreshBase.State.RESET) {
							if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
								reset();
								getStoreListData("", 0);
							} else {
								getStoreListData(tvSearch.getText().toString(), mIsSearch ? 1 : 0);
							}
						}
					}
				});
		getCategoryList(); // 获取分类列表
	}

	/**
	 * Restores paging so the next getStoreListData sends page 1 and replaces mShopList instead of
	 * appending to it.
	 */
	private void reset() {
		mIsEnd = false;
		mIsFirstLoad = true;
		mPage = 1;
	}

	@Click
	void btnSearch(View v) {
		mSearchList.clear();
		reset();
		getStoreListData(tvSearch.getText().toString(), 1);
	}

	/**
	 * 设置二级产品
	 */
	private void setCurrentProduct(BusinessCategory category) {
		// Needs mLeftChildList to have an entry at index 1, which exists only after
		// getCategoryList succeeds. Example: with eight frequent entries, only the first six after
		// sorting are shown.
		int index = mFrequentList.indexOf(category);
		if (index == -1) {
			mFrequentList.add(category);
		} else {
			mFrequentList.get(index).count++;
		}
		// 按次数排序
		Collections.sort(mFrequentList);
		// 设置到左侧对应的分组列表中，最多显示6项
		mLeftChildList.set(1, mFrequentList.size() < 6 ? mFrequentList
				: mFrequentList.subList(0, 6));
		mLeftAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取列表数据 searchContent:搜索内容 tag：1表示搜索
	 */
	void getStoreListData(String searchContent, final int tag) {

		// Once a later page has come back empty, further calls only toast and end the refresh
		// until reset clears mIsEnd.
		if (!mIsFirstLoad && mIsEnd) {
			ToastUtil.toast("没有更多数据了");
			mRightView.onRefreshComplete();
			return;
		}
		showLoading();
		mIsSearch = tag == 1;
		RequestParams param = new RequestParams();
		// Sends the current page and then advances it, so after reset the request carries 1 and
		// the next carries 2.
		param.put("page", mPage++);
		// 如果是搜索
		if (tag == 1) {
			// A search sends tid 0 with the keywords, and mIsSearch remembers the mode for pull-up
			// paging.
			mTid = 0;
			param.put("keywords", searchContent);
		}
		param.put("tid", "" + mTid);
		RequestFactory.post(RequestFactory.GET_SHOP_LIST, param,
				new BaseHttpResponseHandler(
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object data) {
								List<ShopModel> shops = ((List<ShopModel>) data);
								// An empty page after the first load marks the end; the first page
								// replaces mShopList, and later pages are appended to it.
								if (!mIsFirstLoad && shops.isEmpty()) {
									ToastUtil.toast("没有更多数据了");
									mIsEnd = true;
									hideLoading();
									return;
								}
								if (mIsFirstLoad) {
									mShopList = shops;
									mIsFirstLoad = false;
								} else {
									mShopList.addAll(shops);
									mRightView.onRefreshComplete();
								}
								mGridAdapter.changeData(mShopList);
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
						}, ShopModel.class));

	}

	/**
	 * 获取左侧栏分类数据
	 */
	void getCategoryList() {
		showLoading();
		// 生成key
		String keys = RequestFactory.GET_CATEGORY_LIST + "?null";
		RequestFactory.postWithCache(
				RequestFactory.GET_CATEGORY_LIST,
				null,
				new BaseCacheHttpResponseHandler(keys,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object data) {
								List<BusinessCategory> categories = ((List<BusinessCategory>) data);
								// With two groups, two empty lists are added and the categories
								// are then inserted at index 0. Index 0 therefore holds the
								// categories, and index 1 is the slot setCurrentProduct replaces.
								for (int i = 0; i < mLeftGroupList.size(); i++) {
									mLeftChildList.add(new ArrayList());
								}
								mLeftChildList.add(0, categories);
								mLeftAdapter = new LeftListAdapter(
										getActivity(), mLeftGroupList,
										mLeftChildList);
								mLeftExpandList.setAdapter(mLeftAdapter);
								hideLoading();
								// Products load only after the left adapter has been built.
								getStoreListData("", 0);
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
						}, BusinessCategory.class));

	}

	/**
	 * The fragment's own listener methods have empty bodies; each request passes its own anonymous
	 * listener.
	 */
	@Override
	public void onSuccess(Object data) {
	}

	@Override
	public void onFailure(String error) {

	}

	@Override
	public void onError(String msg) {

	}

	@Override
	public void onErrorDataFromat() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// BuyCar.isChange is cleared after the badge is updated, so the count is rewritten only
		// after a cart change.
		if (BuyCar.isChange) {
			mainBuyCarCount.setText(BuyCar.getInstance().count + "");
			BuyCar.isChange = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Click
	void buycart(View v) {
		// An empty stored userInfo value sends the user to login instead of the cart.
		if (TextUtils.isEmpty(mPref.userInfo().get())) {
			LoginActivity_.intent(this).start();
		} else {
			BuyCarActivity_.intent(getActivity()).start();
		}
	}
	/**
	 * 返回顶部
	 * @param v 
	 */
	@Click
	void toTop(View v){
		// Scrolls the grid's inner view back to its first item.
		mRightView.getRefreshableView().smoothScrollToPosition(0);
	}
}
