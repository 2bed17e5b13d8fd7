/*
 * Lists Express items, each with a photo, name, state label, optional bid count and a timing view.
 * The state code drives each choice: it is a 1-based index into the label array given at
 * construction, and it picks the label color. State 1 also shows the bid count and a countdown
 * view built from the over time. State 2 shows an arrival time, and any other state shows a send
 * time. setData replaces the list, appendData adds to it, and getLastId reads the id of the last
 * loaded item.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.CastTimeView_;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdapter extends BaseAdapter{

	/**
	 * Starts empty so getCount and getLastId work before any data arrives.
	 */
	List<Express> list = new ArrayList<Express>();
	Context context;
	LayoutInflater infalter;
	String expressState[] = null;
	public ExpressAdapter(Context context,String[] expressState) {
		super();
		this.context = context;
		infalter = LayoutInflater.from(context);
		this.expressState = expressState;
	}
	
	public void setData(List<Express> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public void appendData(List<Express> list){
		// Adds to whichever list setData last supplied, so that list must support addAll.
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getExpressId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Express _exp = list.get(position);
		if(null == convertView){
			convertView = infalter.inflate(R.layout.adapter_send_express, null);
		}
		ImageView expressImg = ViewHolder.get(convertView, R.id.expressImg);
		TextView expressName = ViewHolder.get(convertView, R.id.expressName);
		TextView expressStateView = ViewHolder.get(convertView, R.id.expressState);
		TextView bidsNum = ViewHolder.get(convertView, R.id.bidsNum);
		LinearLayout timeLay = ViewHolder.get(convertView, R.id.timeLay);
		
		// Items with no photo get a bundled drawable URI instead of a network image.
		if(ValidData.isDataNotEmpty(_exp.getPhoto())){
			ImageLoader.getInstance().displayImage(_exp.getPhoto(), expressImg);
		}else{
			ImageLoader.getInstance().displayImage("drawable://2130837676", expressImg);
		}
		expressName.setText(_exp.getExpressName());
		// States are 1-based: state 1 reads expressState[0], and a state of 0 or one past the
		// array length throws ArrayIndexOutOfBoundsException.
		expressStateView.setText(expressState[_exp.getExpressState()-1]);
		setExpressStateViewColor(expressStateView, _exp.getExpressState());
		// Visibility is set in both branches so a recycled row from a state-1 item does not keep
		// showing a bid count.
		if(_exp.getExpressState() == 1 ){
			bidsNum.setVisibility(View.VISIBLE);
			bidsNum.setText("抢单数:" + _exp.getBidsNum());
		}else{
			bidsNum.setVisibility(View.GONE);
		}
		
		
		View view =null; 
		if(_exp.getExpressState() == 1 ){
			// The timing view is built fresh on each bind, and only state 1 gets the countdown
			// view.
			view = CastTimeView_.build(context, _exp.getOverTime());
		}else if(_exp.getExpressState() == 2){
			view = new TextView(context);
			((TextView)view).setText("预计到达时间 "+_exp.getArrivalTime());
			((TextView)view).setTextColor(Color.parseColor("#999999"));
		}else{
			view = new TextView(context);
			((TextView)view).setText("发件时间 "+_exp.getSendTime());
			((TextView)view).setTextColor(Color.parseColor("#999999"));
		}
		((TextView)view).setTextSize(12);
		
		// Clearing before adding leaves timeLay with exactly one child even when a recycled row
		// still holds the previous item's timing view.
		if(timeLay.getChildCount() == 0){
			timeLay.addView(view);
		}else{
			timeLay.removeAllViews();
			timeLay.addView(view);
		}
		
		return convertView;
	}

	/**
	 * States 3 and 5 share grey. Any other code, such as 0 or 6, sets no color, so the row keeps
	 * whatever color it had before.
	 */
	private void setExpressStateViewColor(TextView expressStateView,
			int expressState) {
		switch (expressState) {
		case 1:
			expressStateView.setTextColor(Color.parseColor("#009585"));
			break;
		case 2:
			expressStateView.setTextColor(Color.parseColor("#ffcc01"));
			break;
		case 4:
			expressStateView.setTextColor(Color.parseColor("#fc6226"));
			break;
		case 5:
		case 3:
			expressStateView.setTextColor(Color.parseColor("#999999"));
			break;
		}
	}

	/**
	 * Returns 0 when nothing is loaded; otherwise it returns the id of the last item in list
	 * order.
	 */
	public int getLastId() {
		if(list.size() == 0){
			return 0;
		}else{
			return list.get(list.size()-1).getExpressId();
		}
	}

}
