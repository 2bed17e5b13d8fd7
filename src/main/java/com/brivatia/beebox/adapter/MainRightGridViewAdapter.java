/*
 * Fills a grid of ShopModel cells, each showing name, star rating and the first logo image. A null
 * list is replaced by an empty one, so counts work before data exists. A ViewHolder kept in each
 * cell's tag caches its three child views, so recycled cells skip the id lookups.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ShopModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MainRightGridViewAdapter extends BaseAdapter {
	LayoutInflater mInfalter;
	List<ShopModel> mList;
	public  MainRightGridViewAdapter(Context _context,List<ShopModel> _list){
		setData(_list);
		mInfalter=LayoutInflater.from(_context);
	}
	
	 /**
	  * Null becomes a new empty list, so getCount returns 0 instead of throwing.
	  */
	 private void setData(List<ShopModel> _list){
		if(_list==null){
			mList=new ArrayList<ShopModel>();
		}else{
			mList=_list;
		}
	}
    public void changeData(List<ShopModel> _list){
    	setData(_list);
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ShopModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the shop's own id field rather than its position.
		return mList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=mInfalter.inflate(R.layout.business_fragment_main_grid_item, null);
			holder=new ViewHolder();
			holder.img=(ImageView)convertView.findViewById(R.id.business_mian_grid_item_img);
			holder.tv=(TextView)convertView.findViewById(R.id.business_mian_grid_item_tv);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.ratingBar);
			// The holder is stored on the view so the reuse branch below can read it back with
			// getTag.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv.setText(getItem(position).name);
		// starLevel is a string parsed as a float; "4.5" gives 4.5 stars, while a non-numeric
		// value throws NumberFormatException and null throws NullPointerException.
		holder.ratingBar.setRating(Float.parseFloat(getItem(position).starLevel));
		
		if(TextUtils.isEmpty(getItem(position).logo)){
			// A missing or empty logo is passed to the loader as a null URI instead of being built
			// into a URL.
			ImageLoader.getInstance().displayImage(null,holder.img);
		}else{
		// logo holds comma-separated names, and only the first is resolved through getShopImgUrl;
		// for "x.png,y.png" only "x.png" is used.
		ImageLoader.getInstance().displayImage(RequestFactory.getShopImgUrl(getItem(position).logo.split(",")[0]),holder.img);}
		return convertView;
	}
	/**
	 * Holds the cell's child views after the first lookup, so getView does not search for them
	 * again.
	 */
	class ViewHolder{
		ImageView img;
		TextView tv;
		RatingBar ratingBar;
	}

}
