/*
 * Shows every MessageCategory row from the local database in a list. The rows are reloaded once
 * the views are bound and again whenever the MessgageCat_reflash broadcast arrives.
 */
package com.brivatia.beebox.fragment;

import android.widget.ListView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.MssageFragmentAdpter;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageCategory;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

/**
 * 消息：本地数据库中的消息分类（蜂箱快讯、收件箱）及未读数
 */
@EFragment(R.layout.fragment_message)
public class MessageFragment extends BaseFragment {
	@ViewById
	ListView messageList;
	@OrmLiteDao(helper = DataBaseHelper.class)
	RuntimeExceptionDao<MessageCategory, Long> categoryDao;
	MssageFragmentAdpter adapter;

	@AfterViews
	void initView() {
		adapter = new MssageFragmentAdpter(getActivity());
		messageList.setAdapter(adapter);
		refresh();
	}

	@Receiver(actions = "MessgageCat_reflash")
	void refresh() {
		// If the broadcast arrives before initView has built the adapter, the reload is skipped;
		// initView loads the data itself anyway.
		if (adapter != null) {
			adapter.setData(categoryDao.queryForAll());
		}
	}
}
