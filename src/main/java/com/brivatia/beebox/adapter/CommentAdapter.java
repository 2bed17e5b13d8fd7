/*
 * Displays CommentModel rows with name, mobile, rating, text and date, and change swaps in a whole
 * new list and redraws. A cate of "1" shows as 好评, "2" as 差评, and any other value as its raw text.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.db.model.CommentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表。flag 1：用户查看商品评价（隐藏手机号中间四位）；其它：商家查看累计评论
 */
public class CommentAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	List<CommentModel> mList;
	int flag;

	public CommentAdapter(Context _context, List<CommentModel> _list, int _flag) {
		mInflater = LayoutInflater.from(_context);
		flag = _flag;
		// A null list becomes an empty one, here and in change, so getCount can always call size.
		mList = _list == null ? new ArrayList<CommentModel>() : _list;
	}

	public void change(List<CommentModel> _list) {
		mList = _list == null ? new ArrayList<CommentModel>() : _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CommentModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.business_item_comment, null);
		CommentModel c = mList.get(position);
		// A null mobile shows as blank instead of failing on length.
		String mobile = c.mobile == null ? "" : c.mobile;
		// Masking applies only when flag is 1 and the number has exactly 11 characters, e.g.
		// 12345678901 becomes 123****8901; any other length is shown unchanged.
		if (flag == 1 && mobile.length() == 11)
			mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
		((TextView) convertView.findViewById(R.id.commentItemName)).setText(c.name);
		((TextView) convertView.findViewById(R.id.commentItemMobile)).setText(mobile);
		((TextView) convertView.findViewById(R.id.commentItemCate))
				.setText("1".equals(c.cate) ? "好评" : "2".equals(c.cate) ? "差评" : c.cate);
		((TextView) convertView.findViewById(R.id.commentItemInfo)).setText(c.info);
		((TextView) convertView.findViewById(R.id.commentItemDate)).setText(c.date);
		return convertView;
	}

}
