/*
 * Loads a product's comments page by page from the server into a pull-to-refresh list, filtered by
 * a searchType of all, good or bad chosen with radio buttons. With flag 1 all three filters are
 * offered. Any other flag hides the all option, starts on good and calls hideSetting. isFirstLoad
 * decides whether a response replaces the list and adapter or is appended to the current data.
 * mPage holds the page the next request asks for.
 */
package com.brivatia.beebox.ui.shop;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivatia.beebox.adapter.CommentAdapter;
import com.brivatia.beebox.db.model.CommentModel;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="business_activity_comment")
public class CommentActivity extends BaseActivity {
	
	@ViewById
	PullToRefreshListView commentList;
	@ViewById
	RadioGroup commentGroup;
	@ViewById
	RadioButton allCheck;
	@ViewById
	RadioButton badCheck;
	@ViewById
	RadioButton goodCheck;
	/**
	 * Sent to the server as productid.
	 */
	@Extra
	String id;
	/**
	 * Chooses the title and filter set, and is also handed to CommentAdapter.
	 */
	@Extra
	int flag;
	
	List<CommentModel> mData;
	CommentAdapter adapter;
	String searchType = "all";
	boolean isFirstLoad = true;
	int mPage = 1;
	int all, good, bad;
	@AfterViews
	void initViews(){
		if(flag == 1)
			setTitleLable("商品评价");
		else{
			setTitleLable("累计评论");
			allCheck.setVisibility(View.GONE);
			goodCheck.setChecked(true);
			searchType = "good";
			hideSetting();
		}

		System.out.println("id="+id);
		// Requests fire when the pull gesture resets. Pulling from the start reloads page 1 and
		// replaces the data; pulling from the end asks for the next page and appends it.
		commentList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				if( state == PullToRefreshBase.State.RESET){
					if (direction == PullToRefreshBase.Mode.PULL_FROM_START){
						mPage = 1;
						isFirstLoad = true;
						getComment();
					}else{
						mPage ++;
						getComment();
					}
				}
				
			}
		});
	
		getComment();
	}
	
	/**
	 * Each filter button resets to page 1 in replace mode before requesting.
	 */
	@Click
	void allCheck(View v){
		searchType = "all";
		mPage = 1;
		isFirstLoad = true;
		getComment();
	}
	@Click
	void goodCheck(View v){
		searchType = "good";
		mPage = 1;
		isFirstLoad = true;
		getComment();
	}
	@Click
	void badCheck(View v){
		searchType = "bad";
		mPage = 1;
		isFirstLoad = true;
		getComment();
	}
	
	/**
	 * Posts searchType under the key oprions, plus the product id and page number. The handler is
	 * given CommentModel.class, and onSuccess casts its result to a list of them. Every callback
	 * hides the loading indicator shown here.
	 */
	void getComment(){
		showLoading();
		RequestParams param = new RequestParams();
		param.put("oprions", searchType);
		param.put("productid", id);
		param.put("page", mPage);
		RequestFactory.post(RequestFactory.GET_COMMENT_LIST, param,
				new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						hideLoading();
						List<CommentModel> list = (List<CommentModel>) obj;
						// The first page creates a fresh adapter over the list; later pages are
						// appended to mData and pushed to the existing adapter through change.
						if(isFirstLoad){
							mData = list;
							adapter = new CommentAdapter(CommentActivity.this, mData, flag);
							commentList.setAdapter(adapter);
							isFirstLoad = false;
						}else{
							mData.addAll(list);
							adapter.change(mData);
						}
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
				}, CommentModel.class));
	}
}
