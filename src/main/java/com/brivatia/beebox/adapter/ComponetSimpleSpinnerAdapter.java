/*
 * Binds a list of CategoryModel items to rows that show only each category's name. A recycled row
 * is reused when one is offered. changeData swaps in a new list and asks the attached view to
 * redraw.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.CategoryModel;
import com.brivatia.beebox.utils.ViewHolder;

import java.util.List;

public class ComponetSimpleSpinnerAdapter extends BaseAdapter{
	Context mContext;
	List<CategoryModel> mList;
	LayoutInflater mInfalter;
	public ComponetSimpleSpinnerAdapter(Context _context,List<CategoryModel> _list){
		mContext=_context;
		mList=_list;
		mInfalter=(LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CategoryModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The model's string id is parsed as a long, so an id such as "12" gives 12 and a
		// non-numeric id throws NumberFormatException.
		return Long.parseLong(mList.get(position).getId());
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if(convertView == null){			
			// A row is inflated only when no recycled view is passed in; the text below is
			// rewritten on every call, so a reused row never keeps an old name.
			convertView=mInfalter.inflate(R.layout.componet_simple_spinner, null);
		}
		TextView textView = ViewHolder.get(convertView, R.id.textView1);
		CategoryModel _category= mList.get(index);
		textView.setText(_category.getName());	
		return convertView;
	}
	
	/**
	 * The caller's list is kept by reference, so later changes the caller makes to it show up on
	 * the next redraw.
	 */
	public void changeData(List<CategoryModel> _list){
		mList = _list;
		notifyDataSetChanged();
	}

}
