/*
 * Lists shop categories with a checkbox each, writing every tick straight into that
 * ShopCateModel's isCheck, so the selection can be read back from the list that was passed in.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.ShopCateModel;

import java.util.ArrayList;
import java.util.List;

public class ShopCateAdapter extends BaseAdapter{

	
	LayoutInflater mInflater;
	
	/**
	 * Never null after setData, and held by reference.
	 */
	List<ShopCateModel> mData;
	
	Context mContext;
	
	public ShopCateAdapter(Context context, List<ShopCateModel> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		setData(list);
	}

	private void setData(List<ShopCateModel> list) {
		if (list == null) {
			mData = new ArrayList<ShopCateModel>();
		}else{
			mData = list;
		}
	}
	
	public void changeData(List<ShopCateModel> list) {
		setData(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public ShopCateModel getItem(int position) {
		return mData.get(position);
	}
	/**
	 * Row ids are the category ids.
	 */
	@Override
	public long getItemId(int position) {
		return mData.get(position).id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop_cate_select, null);
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.shopCateName);
		CheckBox tvCheck = (CheckBox) convertView.findViewById(R.id.shopCateCheck);
		
		final ShopCateModel sm = mData.get(position);
		
		// 复用的视图不能把勾选状态写回上一个条目
		tvCheck.setOnCheckedChangeListener(null);
		// The checkbox reflects the model on each bind and is set before the new listener
		// attaches, so binding itself writes nothing back.
		tvCheck.setChecked(sm.isCheck);
		tvName.setText(sm.name);
		
		// The listener captures this bind's model, so later ticks update only the category the row
		// now shows.
		tvCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sm.isCheck = isChecked;
			}
		});
		
		return convertView;
	}

}
