package com.brivatia.beebox.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.MessageInfoAdapter;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageCategory;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("HandlerLeak")
@EActivity(R.layout.activity_message_info)
public class MessageInfoActivity extends BaseActivity {

	@Pref
	PreferencesUtils_ mPref;

	@Extra(value = "code")
	String msgCode;
	@Extra(value = "catname")
	String catname;

	@ViewById
	PullToRefreshListView msgPulltoListView;
	TextView appName;

	Handler handler;

	private UserInfo mUserInfo;

	MessageInfoAdapter mAdapter;

	ListView mListV;

    @OrmLiteDao(helper = DataBaseHelper.class)
    RuntimeExceptionDao<MessageInfo, Integer> messageInfoDao;
    @OrmLiteDao(helper = DataBaseHelper.class)
    RuntimeExceptionDao<MessageCategory, Integer> messageCategoryDao;

	/** 消息数据 */
	List<MessageInfo> msgData = new ArrayList<MessageInfo>();
	/** 一次取得消息数量 */
	Long pageSize = 3L;
	/** 当前页 */
	Long pageIndex = 1L;

	/**
	 * Loads whole qkid groups, newest first. The subquery takes the latest pageSize * pageIndex
	 * qkid values for this msgCode and user: 3 on page 1, 9 after two refreshes. The outer query
	 * loads every message of this user with those qkid values, and the reverse leaves the newest
	 * at the end. On SQLException msgData keeps its previous contents.
	 */
	private void QueryMessageInfo() {
		try {

            QueryBuilder<MessageInfo, Integer> qkBuilder = messageInfoDao.queryBuilder();
            qkBuilder.selectColumns("qkid").orderBy("qkid" , false).groupBy("qkid").limit(pageSize * pageIndex).where().eq("msgCode", msgCode).and().eq("userName", mUserInfo.getMobile());

            msgData = messageInfoDao.queryBuilder().orderByRaw(" qkid desc ,id desc ,date desc ").where().in("qkid" , qkBuilder).and().eq("userName", mUserInfo.getMobile()).query();
            Collections.reverse(msgData);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: mUserInfo must be set before the query, the handler before the adapter that
	 * receives it, and initPullToListView before mListV is used.
	 */
	@AfterViews
	protected void initView() {

		setTitleLable(catname);
		mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo()
				.get());
		QueryMessageInfo();
		initHandler();
		initBroadcast();
		initPullToListView();
		mAdapter = new MessageInfoAdapter(MessageInfoActivity.this, handler,
				mUserInfo.getMobile());
		mAdapter.setData(msgData);
		mListV.setCacheColorHint(Color.TRANSPARENT);
		mListV.setDivider(null);
		mListV.setAdapter(mAdapter);
		// Scrolls to the last, newest row after one second when state is 0.
		handler.sendEmptyMessageDelayed(1000, 1000);
        mListV.setScrollbarFadingEnabled(true);
		hideSetting();
		showCleanMessages();
		cleanMessageClick();
	}

	private void cleanMessageClick() {
		this.findViewById(R.id.cleanMessages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MessageInfoActivity.this).setTitle("清空消息").setMessage("是否要清空该类下的所有消息?").setNegativeButton("取消", null).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 清空消息
						try {
							// Messages are deleted before the category preview is blanked. If the
							// delete throws, the category is left as it is, and the list is
							// reloaded either way.
							delAllMsg();
                            clearMsgCategoryInfo();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						QueryMessageInfo();
						mAdapter.setData(msgData);
						mAdapter.notifyDataSetChanged();
					}
				}).show();
			}
		});
	}

	private void initPullToListView() {
		msgPulltoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListV = msgPulltoListView.getRefreshableView();
		msgPulltoListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		msgPulltoListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		msgPulltoListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		msgPulltoListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		msgPulltoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refresh();
				}
			}
		});
	}

	/**
	 * 刷新列表数据
	 */
	protected void refresh() {
		// Each pull from the top loads one more page of older groups. Message 2000 then ends the
		// refresh indicator after onRefresh has returned.
		pageIndex++;
		QueryMessageInfo();
		mAdapter.setData(msgData);
		mAdapter.notifyDataSetChanged();
		handler.sendEmptyMessage(2000);
	}

	private void initBroadcast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.brivatia.reflash.messageInfoQuery");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.brivatia.reflash.messageInfoQuery")) {
				QueryMessageInfo();
				mAdapter.setData(msgData);
				handler.sendEmptyMessageDelayed(1000, 1000);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// 注销广播注册
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/** 0为停下滚动 */
	static int state = 0;

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 1000 scrolls to the bottom, 2000 ends a pull refresh, and any other code reloads
				// the list.
				if (msg.what == 1000) {
					if (state == 0) {
						mListV.setSelection(mAdapter.getCount() - 1);
					}
				} else if (msg.what == 2000) {
                    msgPulltoListView.onRefreshComplete();
				} else {
					QueryMessageInfo();
					mAdapter.setData(msgData);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
	}

    private void clearMsgCategoryInfo() throws SQLException {
        MessageInfo info = new MessageInfo();
        info.date = "";
        info.msgInfo = "";
        info.msgCode = msgCode;
        // Blanks the category's short message and date, then broadcasts MessgageCat_reflash so
        // MainActivity recounts its badge.
        MessageCategory category = messageCategoryDao.queryBuilder().where().eq("code" , info.msgCode).queryForFirst();
        category.shortMsg = info.msgInfo;
        category.msgDate = info.date;
        messageCategoryDao.update(category);
        Intent mIntent = new Intent("MessgageCat_reflash");
        sendBroadcast(mIntent);
    }

    private void delAllMsg() throws SQLException {
        DeleteBuilder<MessageInfo , Integer> build = messageInfoDao.deleteBuilder();
        // Deletes only this category's messages for the current user's mobile.
        build.setWhere(messageInfoDao.deleteBuilder().where().eq("msgCode" , msgCode).and().eq("userName" , mUserInfo.getMobile()));
        build.delete();
	}
}
