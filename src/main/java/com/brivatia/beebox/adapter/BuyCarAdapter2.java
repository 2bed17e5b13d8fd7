/*
 * Shows the shopping cart as an expandable list, with each shop as a group and its products as
 * children. It reads the live list held by the BuyCar singleton rather than a copy. Check-box
 * clicks write the isBuy flags straight into those shared models, and clearOthers keeps ticks
 * inside one shop at a time. After each click the adapter redraws and tells the registered
 * listener which group changed.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.ui.shop.BuyCar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 购物车列表：按商铺分组，一次只能勾选同一商铺的商品
 */
public class BuyCarAdapter2 extends BaseExpandableListAdapter {

	/**
	 * Called after any cart check box changes, with the position of the group whose selection was
	 * touched.
	 */
	public interface CheckChangeListener {
		void checked(int checkId);
	}

	LayoutInflater mInflater;
	CheckChangeListener mListener;

	public BuyCarAdapter2(Context _context) {
		mInflater = LayoutInflater.from(_context);
	}

	public void setOnCheckedListener(CheckChangeListener _listener) {
		mListener = _listener;
	}

	/**
	 * Reads BuyCar.getInstance().mItems on every call, so cart changes made elsewhere appear on
	 * the next notifyDataSetChanged without a new adapter.
	 */
	List<BuyCar.ShopItem> items() {
		return BuyCar.getInstance().mItems;
	}

	/** 勾选某商铺时取消其它商铺的勾选 */
	void clearOthers(int groupPosition) {
		// Clears both the shop flag and each product flag in every other group; the group at
		// groupPosition is left for the caller to set.
		for (int i = 0; i < items().size(); i++) {
			if (i == groupPosition)
				continue;
			items().get(i).isBuy = false;
			for (ProductModel p : items().get(i).products)
				p.isBuy = false;
		}
	}

	@Override
	public int getGroupCount() {
		return items().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items().get(groupPosition).products.size();
	}

	@Override
	public BuyCar.ShopItem getGroup(int groupPosition) {
		return items().get(groupPosition);
	}

	@Override
	public ProductModel getChild(int groupPosition, int childPosition) {
		return items().get(groupPosition).products.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return items().get(groupPosition).id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).id;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.business_item_buycar_group, null);
		final BuyCar.ShopItem item = getGroup(groupPosition);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.buyCarShopCheck);
		((TextView) convertView.findViewById(R.id.buyCarShopName)).setText(item.shop.name);
		ImageLoader.getInstance().displayImage(RequestFactory.getShopImgUrl(item.shop.logo),
				(ImageView) convertView.findViewById(R.id.buyCarShopIcon));
		check.setChecked(item.isBuy);
		// A fresh listener is set on each bind because recycled rows would otherwise keep one that
		// captured an older groupPosition and item.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when onClick runs, so isChecked gives the new state,
				// which is then copied to the shop and all of its products.
				boolean isBuy = ((CheckBox) v).isChecked();
				clearOthers(groupPosition);
				item.isBuy = isBuy;
				for (ProductModel p : item.products)
					p.isBuy = isBuy;
				notifyDataSetChanged();
				if (mListener != null)
					mListener.checked(groupPosition);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.business_item_buycar_child, null);
		final ProductModel p = getChild(groupPosition, childPosition);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.buyCarProductCheck);
		// Only the first entry of the comma-separated image field is loaded, e.g. "a.jpg,b.jpg"
		// shows a.jpg.
		ImageLoader.getInstance().displayImage(RequestFactory.getImgUrl(p.image.split(",")[0]),
				(ImageView) convertView.findViewById(R.id.buyCarProductImg));
		((TextView) convertView.findViewById(R.id.buyCarProductName)).setText(p.name);
		((TextView) convertView.findViewById(R.id.buyCarProductSpecification))
				.setText(p.specification == null ? "" : "规格：" + p.specification.specifications);
		((TextView) convertView.findViewById(R.id.buyCarProductPrice)).setText("¥" + p.price);
		((TextView) convertView.findViewById(R.id.buyCarProductNum)).setText("x" + p.num);
		check.setChecked(p.isBuy);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearOthers(groupPosition);
				p.isBuy = ((CheckBox) v).isChecked();
				BuyCar.ShopItem item = getGroup(groupPosition);
				// The shop flag becomes the AND of its products: it starts true and any unticked
				// product turns it false, so the shop box is ticked only when every product is.
				item.isBuy = true;
				for (ProductModel bp : item.products)
					item.isBuy &= bp.isBuy;
				notifyDataSetChanged();
				if (mListener != null)
					mListener.checked(groupPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
