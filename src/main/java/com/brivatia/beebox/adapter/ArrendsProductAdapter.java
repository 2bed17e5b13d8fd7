/*
 * Lists the products held in an ArrendsProductVo, one row per OrderProductModel showing its name,
 * its price after a ¥ sign and its quantity after an x.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.ArrendsProductVo;
import com.brivatia.beebox.model.OrderProductModel;

/**
 * 跑腿详情界面：跑腿关联订单的商品列表
 */
public class ArrendsProductAdapter extends BaseAdapter {

	LayoutInflater mInflater;

	ArrendsProductVo mData;

	public ArrendsProductAdapter(Context _context, ArrendsProductVo _data) {
		mInflater = LayoutInflater.from(_context);
		mData = _data;
	}

	@Override
	public int getCount() {
		// A null data object and a null product list both count as empty, so the list shows no
		// rows instead of failing.
		return mData == null || mData.product == null ? 0 : mData.product.size();
	}

	@Override
	public OrderProductModel getItem(int position) {
		// Expects mData and its product list to be non-null; the list only asks for positions
		// below getCount, which is zero in those cases.
		return mData.product.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a reused convertView is refilled below and every field it shows
		// must be set on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_arrends_product, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.productName);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.productPrice);
		TextView tvNum = (TextView) convertView.findViewById(R.id.productNum);

		OrderProductModel pm = getItem(position);
		tvName.setText(pm.getName());
		tvPrice.setText("¥" + pm.getPrice());
		tvNum.setText("x" + pm.getNum());
		return convertView;
	}

}
