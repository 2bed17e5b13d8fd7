/*
 * Lists the products of one order as flat rows, binding name, price, quantity and specification
 * from each OrderProductModel into a reused item layout.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.OrderProductModel;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	
	/**
	 * Must not be null: getCount reads its size directly.
	 */
	List<OrderProductModel> mList;
	
	public OrderDetailAdapter(Context _context, List<OrderProductModel> _list) {
		mInflater = LayoutInflater.from(_context);
		mList = _list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderProductModel getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Row ids are the product ids.
	 */
	@Override
	public long getItemId(int position) {
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled convertView is safe to rebind because every text field is set again below.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.business_item_myoder_detail, null);
		}
		
		ImageView view = (ImageView) convertView.findViewById(R.id.orderItemIcon);
		TextView tvName = (TextView) convertView.findViewById(R.id.orderItemName);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.orderItemPrice);
		TextView tvNum = (TextView) convertView.findViewById(R.id.orderItemNum);
		TextView tvSp = (TextView) convertView.findViewById(R.id.orderItemSpecification);
		
		OrderProductModel pm = mList.get(position);
		
		tvName.setText(pm.getName());
		// Price is shown as stored, without formatting, so "12.5" stays "12.5".
		tvPrice.setText("¥" + pm.getPrice());
		tvNum.setText("x" + pm.getNum());
		tvSp.setText("型号：" + pm.getSpecifications());
		
		return convertView;
	}

}
