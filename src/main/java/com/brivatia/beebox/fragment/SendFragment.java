/*
 * Lists the user's own sent parcels and errands under two tabs that share one pull-to-refresh
 * list. Each tab has its own ExpressAdapter; showTab swaps which one the list shows and isArrends
 * records the choice, so pulls and taps act on the visible tab. Errands are converted into Express
 * rows for display, while arrendsList keeps the original objects in the same order so a tap can
 * hand them to the right screen. Both lists load on start and reload when the matching refresh
 * broadcast arrives.
 */
package com.brivatia.beebox.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ExpressAdapter;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.ChooseExpresserActivity_;
import com.brivatia.beebox.ui.ChooseExpresserCancelActivity_;
import com.brivatia.beebox.ui.SendArrandsInfoActivity_;
import com.brivatia.beebox.ui.SendArrendsAssessActivity_;
import com.brivatia.beebox.ui.SendArrendsCompleteActivity_;
import com.brivatia.beebox.ui.SendArrendsPayActivity_;
import com.brivatia.beebox.ui.SendArrendsStateInfoActivity_;
import com.brivatia.beebox.ui.SendArrendsWaitActivity_;
import com.brivatia.beebox.ui.SendExpressAssessActivity_;
import com.brivatia.beebox.ui.SendExpressInfoActivity_;
import com.brivatia.beebox.ui.SendExpressPayActivity_;
import com.brivatia.beebox.utils.DateFormateUtils;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.brivatia.json.Arrends;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 发件：我的快递和我的跑腿
 */
@EFragment(R.layout.fragment_send)
public class SendFragment extends BaseFragment {
	/** 快递状态1-5对应的界面：1抢单中 2待取件 3已取消 4已邮寄 5选定快递员后取消 */
	static final Class<?>[] EXPRESS_SCREENS = { ChooseExpresserActivity_.class, SendExpressPayActivity_.class,
			ChooseExpresserActivity_.class, SendExpressAssessActivity_.class, ChooseExpresserCancelActivity_.class };
	/** 跑腿状态1-6对应的界面：1等待接单 2等待支付 3等待收取 4等待收货 5已完成 6已取消 */
	static final Class<?>[] ARRENDS_SCREENS = { SendArrendsStateInfoActivity_.class, SendArrendsPayActivity_.class,
			SendArrendsWaitActivity_.class, SendArrendsAssessActivity_.class, SendArrendsCompleteActivity_.class,
			SendArrendsStateInfoActivity_.class };

	@ViewById
	PullToRefreshListView sendList;
	@ViewById
	TextView expressTab, arrendsTab;
	@StringArrayRes
	String[] expressStateArray, arrendsStateArray;
	@Pref
	PreferencesUtils_ mPref;

	UserInfo mUserInfo;
	ExpressAdapter expressAdapter, arrendsAdapter;
	/**
	 * Original errand objects, index-aligned with arrendsAdapter's rows; setArrends changes both
	 * together.
	 */
	List<Arrends> arrendsList = new ArrayList<Arrends>();
	boolean isArrends = false;

	@AfterViews
	void initView() {
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
		expressAdapter = new ExpressAdapter(getActivity(), expressStateArray);
		arrendsAdapter = new ExpressAdapter(getActivity(), arrendsStateArray);
		sendList.setMode(PullToRefreshBase.Mode.BOTH);
		sendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refreshes whichever tab is showing; PULL_FROM_END asks for the page after that
				// tab's last id.
				loadData(isArrends, refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END);
			}
		});
		sendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The raw position includes the list's header views, so they are subtracted to get
				// an index into the adapter data and arrendsList; with one header, tapping the
				// first row gives 1 - 1 = 0.
				openItem(position - sendList.getRefreshableView().getHeaderViewsCount());
			}
		});
		// Selects the parcel tab first, then loads both tabs so switching later already has data.
		expressTab();
		loadData(false, false);
		loadData(true, false);
	}

	@Click
	void expressTab() {
		showTab(false);
	}

	@Click
	void arrendsTab() {
		showTab(true);
	}

	private void showTab(boolean arrends) {
		isArrends = arrends;
		expressTab.setTextColor(Color.parseColor(arrends ? "#999999" : "#ffcc01"));
		arrendsTab.setTextColor(Color.parseColor(arrends ? "#ffcc01" : "#999999"));
		sendList.setAdapter(arrends ? arrendsAdapter : expressAdapter);
	}

	@Click
	void newExpress() {
		SendExpressInfoActivity_.intent(this).start();
	}

	@Click
	void newArrends() {
		SendArrandsInfoActivity_.intent(this).start();
	}

	private void openItem(int index) {
		Intent intent;
		if (isArrends) {
			Arrends arrends = arrendsList.get(index);
			// The status picks the screen by index status - 1, e.g. stype 3 opens
			// ARRENDS_SCREENS[2], the wait screen; the status must be 1-6 for the lookup to
			// succeed.
			intent = new Intent(getActivity(), ARRENDS_SCREENS[arrends.getStype() - 1]).putExtra("model", arrends);
		} else {
			Express express = (Express) expressAdapter.getItem(index);
			// Same scheme for parcels with states 1-5; the row object itself is sent as the
			// "model" extra.
			intent = new Intent(getActivity(), EXPRESS_SCREENS[express.getExpressState() - 1]).putExtra("model", express);
		}
		startActivity(intent);
	}

	/**
	 * 加载快递(expresstype 1)或跑腿(expresstype 2)列表，more为加载下一页
	 */
	void loadData(final boolean arrends, final boolean more) {
		RequestParams rParam = new RequestParams();
		rParam.put("smobile", mUserInfo.getMobile());
		rParam.put("expresstype", arrends ? "2" : "1");
		// A first page sends lastid "0"; a next page sends the last id of the tab's own adapter,
		// so the two lists page independently.
		rParam.put("lastid", "" + (more ? (arrends ? arrendsAdapter : expressAdapter).getLastId() : 0));
		RequestFactory.post(RequestFactory.GET_EXPRESS_LIST, rParam, new BaseHttpResponseHandler(this,
				new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object data) {
						if (!loaded()) {
							return;
						}
						List<?> list = data == null ? new ArrayList<Object>() : (List<?>) data;
						// An empty next page leaves the rows untouched and only shows a toast; an
						// empty first page still replaces the list, clearing it.
						if (more && list.isEmpty()) {
							ToastUtil.toast("没有更多数据了");
						} else if (arrends) {
							setArrends((List<Arrends>) list, more);
						} else {
							// Non-empty photo paths get the image host prefix before display.
							for (Express express : (List<Express>) list) {
								if (ValidData.isDataNotEmpty(express.photo)) {
									express.photo = RequestFactory.NetImagePath + express.photo;
								}
							}
							if (more) {
								expressAdapter.appendData((List<Express>) list);
							} else {
								expressAdapter.setData((List<Express>) list);
							}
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
				}, arrends ? Arrends.class : Express.class));
	}

	/** 请求结束；界面已销毁时返回false */
	private boolean loaded() {
		if (sendList == null) {
			return false;
		}
		sendList.onRefreshComplete();
		return true;
	}

	/** 跑腿以快递行显示：类型、状态、抢单倒计时、时限、发布时间 */
	private void setArrends(List<Arrends> list, boolean more) {
		// Each errand is changed in place before copying: its image gets the host prefix and its
		// createdate, parsed as a millisecond count, is replaced by the text from formatHoursMin,
		// so arrendsList and the detail screens see these changed values.
		List<Express> rows = new ArrayList<Express>();
		for (Arrends arrends : list) {
			if (ValidData.isDataNotEmpty(arrends.getImage())) {
				arrends.setImage(RequestFactory.NetImagePath + arrends.getImage());
			}
			arrends.setCreatedate(DateFormateUtils.formatHoursMin(Long.parseLong(arrends.getCreatedate())));
			Express row = new Express();
			row.expressId = arrends.getId();
			row.photo = arrends.getImage();
			row.expressName = arrends.getPstype();
			row.expressState = arrends.getStype();
			row.bidsNum = "0"; // 跑腿单由跑腿员直接接单，等待中无人抢单
			row.overTime = arrends.getSenddate();
			row.arrivalTime = arrends.getXtime();
			row.sendTime = arrends.getCreatedate();
			rows.add(row);
		}
		// Appending to arrendsList and the adapter together keeps tap indexes matching rows; a
		// first page replaces arrendsList with the response list itself.
		if (more) {
			arrendsList.addAll(list);
			arrendsAdapter.appendData(rows);
		} else {
			arrendsList = list;
			arrendsAdapter.setData(rows);
		}
	}

	/**
	 * SendExpressInfoActivity sends this broadcast after posting a parcel; the parcel tab reloads
	 * from its first page.
	 */
	@Receiver(actions = "refreash_send_express")
	void refreashExpress() {
		loadData(false, false);
	}

	/**
	 * Reloads the errand tab from its first page when this broadcast arrives.
	 */
	@Receiver(actions = "refreash_send_arrends")
	void refreashArrends() {
		loadData(true, false);
	}
}
