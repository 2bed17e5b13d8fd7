/*
 * Drives a two-level expandable list of BusinessCategory groups and their children. clickItem
 * records a single clicked group and child pair. getGroupView and getChildView color matching
 * entries deep yellow and all others white. Groups 0 and 1 also carry an icon whose background
 * swaps between a normal and a highlighted drawable. mChildren is indexed in parallel with mGroup,
 * and changeData replaces both together.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.BusinessCategory;

import java.util.List;

public class LeftListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<List<BusinessCategory>> mChildren;
	private List<BusinessCategory> mGroup;
	private int padding;
	/**
	 * Both start at -1, which no position matches, so every entry renders white until clickItem is
	 * called.
	 */
	private int mClickGroup=-1;
	private int mClickChildren=-1;

	/**
	 * Child list i must belong to group i; a shorter mChildren makes getChildrenCount throw for
	 * the later groups.
	 */
	public void changeData(List<BusinessCategory> _group,List<List<BusinessCategory>> _children){
		mChildren = _children;
		mGroup=_group;
		notifyDataSetChanged();
	}
	
	public LeftListAdapter(Context _context,List<BusinessCategory> _group,List<List<BusinessCategory>> _children){

		mInflater=LayoutInflater.from(_context);
		mChildren = _children;
		mGroup=_group;
		mContext=_context;
		// A fixed 10dp left indent is converted to pixels once; at a density of 2.0 this gives
		// 20px.
		padding=(int) TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources()
	                    .getDisplayMetrics());

	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public BusinessCategory getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

    /**
     * A child is highlighted only when both stored positions match, while its group header needs
     * only the group. So clickItem(1, 2) highlights group 1's header and its third child.
     */
    public void clickItem(int _group,int _child){
        this. mClickChildren=_child;
        this.mClickGroup=_group;
        notifyDataSetChanged();
    }

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are plain positions, matching the false returned by hasStableIds.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.business_fragment_left_list_children, null);
		}
		TextView tv = (TextView) convertView
				.findViewById(R.id.left_list_item_child);
			
		if(groupPosition==mClickGroup&&childPosition==mClickChildren){
			tv.setTextColor(mContext.getResources().getColor(R.color.deep_yellow));
		}else{
			tv.setTextColor(mContext.getResources().getColor(R.color.white));}
		
		// Padding is reapplied on every bind, so inflated and recycled rows get the same indent.
		tv.setPadding(padding, 0, 0, 0);
		tv.setText(getChild(groupPosition, childPosition).name);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null entry in mChildren counts as zero children, so a group may have no sublist.
		return mChildren.get(groupPosition)==null?0:mChildren.get(groupPosition).size();
	}

	@Override
	public BusinessCategory getGroup(int groupPosition) {
		return mGroup.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroup.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.business_fragment_left_list_group, null);
		}
		TextView tv = (TextView) convertView
				.findViewById(R.id.left_list_item_group);
		TextView left_list_item_group_ic = (TextView) convertView
				.findViewById(R.id.left_list_item_group_ic);
		tv.setText(getGroup(groupPosition).name);
		// only the first two groups carry an icon
		if(groupPosition>1){
			left_list_item_group_ic.setVisibility(View.INVISIBLE);
		}else {
			left_list_item_group_ic.setVisibility(View.VISIBLE);
			// Groups 0 and 1 first get their normal icon; the selection branch below may then swap
			// it for the highlighted drawable.
			initBG(groupPosition, left_list_item_group_ic);
		}
		// For groups above 1, initBG and initBGSelector change nothing, so only the text color
		// differs there.
		if(groupPosition==mClickGroup){
			tv.setTextColor(mContext.getResources().getColor(R.color.deep_yellow));
			initBGSelector(groupPosition, left_list_item_group_ic);
		}else{
			tv.setTextColor(mContext.getResources().getColor(R.color.white));
			initBG(groupPosition, left_list_item_group_ic);
			}
		return convertView;
	}
	
	/**
	 * Only positions 0 and 1 have drawables; any other position leaves the background untouched.
	 */
	private void initBG(int groupPosition,View view){
		if(groupPosition==0){
			view.setBackgroundResource(R.drawable.quanbu);
		}else if(groupPosition==1){
			view.setBackgroundResource(R.drawable.changyong);
		}
		
	}
	private void initBGSelector(int groupPosition,View view){
		if(groupPosition==0){
			view.setBackgroundResource(R.drawable.quanbu_o);
		}else if(groupPosition==1){
			view.setBackgroundResource(R.drawable.changyong_o);
		}
		
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness depends only on the group list, whatever the child lists hold.
		return mGroup.isEmpty();
	}

}
