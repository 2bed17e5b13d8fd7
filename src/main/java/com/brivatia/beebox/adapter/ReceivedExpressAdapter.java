/*
 * Shows received parcels as rows with a state badge, order code, storage time and expiry time. The
 * backing list is replaced by setData and extended by appendData, each followed by a redraw.
 * getLastId exposes the id of the last entry held.
 */
package com.brivatia.beebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.ReciverExpress;
import com.brivatia.beebox.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ReceivedExpressAdapter extends BaseAdapter {
	/**
	 * Starts empty so counts are 0 before data arrives; after setData it is the caller's list
	 * itself, which appendData then adds to.
	 */
	private List<ReciverExpress> dataList = new ArrayList<ReciverExpress>();
	private Context context;
	private LayoutInflater inflater;

	public ReceivedExpressAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ReciverExpress> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public void appendData(List<ReciverExpress> dataList) {
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Row ids are the parcel ids from getReciverId.
	 */
	@Override
	public long getItemId(int position) {
		return dataList.get(position).getReciverId();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_reciver_express, null);
		}
		TextView expressState = ViewHolder.get(convertView, R.id.expressState);
		TextView saveDate = ViewHolder.get(convertView, R.id.saveDate);
		TextView orderCode = ViewHolder.get(convertView, R.id.orderCode);
		TextView overDate = ViewHolder.get(convertView, R.id.overDate);

		ReciverExpress _express = dataList.get(position);
		// States 1 and 2 get their own text color, text and left icon; any other value leaves
		// those as they were on the reused view.
		switch (_express.getExpressSate()) {
		case 1:
			expressState.setTextColor(Color.parseColor("#FFCC01"));
			expressState.setText(" 待取件");
			expressState.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.daiqu_ico), null, null, null);
			break;
		case 2:
			expressState.setTextColor(Color.parseColor("#019485"));
			expressState.setText(" 已取件");
			expressState.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.yiqu_ico), null, null, null);
			break;

		default:
			break;
		}
		orderCode.setText(" 订单号:"+_express.getOrderCode());
		// The order code always gets the same left icon, whatever the state.
		orderCode.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.daiqu_ico_b), null, null, null);
		saveDate.setText("存柜时间:"+_express.getSaveDate());
		overDate.setText("到期时间:"+_express.getOverDate());
		return convertView;
	}

	public String getLastId() {
		// Returns "0" when empty, else the last entry's id as text, so ids 7, 8, 9 give "9".
		return dataList.size() == 0 ? "0" : dataList.get(dataList.size() - 1).getReciverId() + "";
	}
}
