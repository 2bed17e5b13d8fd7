/*
 * Shows the parcels waiting for the signed-in user in a pull-to-refresh list. After the views are
 * bound, initView wires both pull directions to loadData and makes the first load. A pull from the
 * top reloads from lastid "0", and a pull from the bottom asks for the page after the adapter's
 * last id. Each server callback first calls loaded(), which ends the refresh spinner, and drops
 * its result when the list view is gone. Tapping a row opens the detail screen with that row's
 * parcel.
 */
package com.brivatia.beebox.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ReceivedExpressAdapter;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ReciverExpress;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.ReciverExpressInfoActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 收件：快递柜中等待我取的快递
 */
@EFragment(R.layout.fragment_received_express)
public class ReceivedExpressFragment extends BaseFragment {
	@ViewById
	PullToRefreshListView reciverList;
	@Pref
	PreferencesUtils_ mPref;
	ReceivedExpressAdapter adapter;

	@AfterViews
	void initView() {
		adapter = new ReceivedExpressAdapter(getActivity());
		reciverList.setMode(PullToRefreshBase.Mode.BOTH);
		reciverList.setAdapter(adapter);
		reciverList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END);
			}
		});
		reciverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the list's own adapter, so any header rows added
				// by the pull-to-refresh list are already accounted for in position.
				ReciverExpressInfoActivity_.intent(getActivity())
						.model((ReciverExpress) parent.getItemAtPosition(position)).start();
			}
		});
		loadData(false);
	}

	/** more为加载下一页 */
	void loadData(final boolean more) {
		// The stored user is decoded again on every load, so the mobile sent is whatever is saved
		// at that moment.
		UserInfo userInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", userInfo.getMobile());
		// A first page always starts from "0"; a next page continues after the last id the adapter
		// holds.
		rParam.put("lastid", more ? adapter.getLastId() : "0");
		RequestFactory.post(RequestFactory.SELECT_RRECEIPT, rParam, new BaseHttpResponseHandler(this,
				new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object data) {
						if (!loaded()) {
							return;
						}
						// A null payload counts as an empty page: a first load then clears the
						// list, while a next-page load keeps the rows and only shows a toast.
						List<ReciverExpress> list = data == null ? new ArrayList<ReciverExpress>() : (List<ReciverExpress>) data;
						if (!more) {
							adapter.setData(list);
						} else if (list.isEmpty()) {
							ToastUtil.toast("没有更多数据了");
						} else {
							adapter.appendData(list);
						}
					}

					@Override
					public void onFailure(String error) {
						DebugLog.e(error);
						if (loaded()) {
							ToastUtil.toastNetError();
						}
					}

					@Override
					public void onErrorDataFromat() {
						if (loaded()) {
							ToastUtil.toastDataError();
						}
					}

					@Override
					public void onError(String msg) {
						if (loaded()) {
							ToastUtil.toast(msg);
						}
					}
				}, ReciverExpress.class));
	}

	/** 请求结束；界面已销毁时返回false */
	private boolean loaded() {
		// A null list field means the view is gone, so callers return without touching the
		// adapter; otherwise the refresh indicator is stopped, which every callback needs whatever
		// the outcome.
		if (reciverList == null) {
			return false;
		}
		reciverList.onRefreshComplete();
		return true;
	}
}
