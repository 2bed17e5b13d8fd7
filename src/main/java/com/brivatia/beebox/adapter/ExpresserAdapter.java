/*
 * Shows Expresser entries as rows with avatar, recommend badge, name, good and bad counts,
 * company, star rating and distance. setData replaces the list and appendData adds to it, and both
 * ask the view to redraw. getView rebinds every field on recycled rows, so each visibility is set
 * in both branches.
 */
package com.brivatia.beebox.adapter;

import com.brivatia.beebox.http.RequestFactory;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Expresser;
import com.brivatia.beebox.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpresserAdapter extends BaseAdapter {

	/**
	 * Empty by default so the adapter reports zero rows before setData is called.
	 */
	List<Expresser> list = new ArrayList<Expresser>();
	Context context;
	LayoutInflater inflater;
	public ExpresserAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<Expresser> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public void appendData(List<Expresser> list){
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
		return list.get(position).getExpId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = inflater.inflate(R.layout.adapter_expresser, null);
		}
		Expresser _exper = list.get(position);
		CircleImageView avator = ViewHolder.get(convertView, R.id.avator);
		ImageView recommend = ViewHolder.get(convertView, R.id.recommend);
		TextView name = ViewHolder.get(convertView, R.id.name);
		TextView good = ViewHolder.get(convertView, R.id.good);
		TextView bad = ViewHolder.get(convertView, R.id.bad);
		TextView compName = ViewHolder.get(convertView, R.id.compName);
		RatingBar starLevel = ViewHolder.get(convertView, R.id.starLevel);
		TextView range = ViewHolder.get(convertView, R.id.range);
		
		// A bundled drawable is the fallback. The avatar value is used only when
		// ValidData.isAvatorValid accepts it, and it is then appended to
		// RequestFactory.NetImagePath to form the URL.
		String uri = "drawable://2130837815";
		if(ValidData.isAvatorValid(_exper.getAvator())){
			uri = RequestFactory.NetImagePath+_exper.getAvator();
		}
		
		ImageLoader.getInstance().displayImage(uri, avator);
		// INVISIBLE hides the badge but keeps its space, so the row layout does not shift between
		// recommended and other entries.
		if(_exper.isRecommend()){
			recommend.setVisibility(View.VISIBLE);
		}else{
			recommend.setVisibility(View.INVISIBLE);
		}
		
		name.setText(_exper.getName());
		// Concatenating "" turns the counts into text; passing an int straight to setText would be
		// read as a string resource id.
		good.setText(_exper.getGood()+"");
		bad.setText(_exper.getBad()+"");
		compName.setText(_exper.getCompName());
		starLevel.setRating(_exper.getStarLevel());
		
		// An empty range hides the label but keeps its space; otherwise it is shown with a
		// distance prefix.
		if(ValidData.isDataEmpty(_exper.getRange())){
			range.setVisibility(View.INVISIBLE);
		}else{
			range.setVisibility(View.VISIBLE);
			range.setText("距离:" + _exper.getRange());
		}
		
		return convertView;
	}

}
