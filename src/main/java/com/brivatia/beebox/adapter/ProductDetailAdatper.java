/*
 * Lists a product's specifications as rows with a checkbox, a stock count and plus and minus
 * buttons that change the quantity held in each SpecificationModel. The num field on the models is
 * the shared state: buttons write it, getView reads it back whenever a row is rebound, and each
 * change calls BuyCallback.operation so the owner can react. A callback must be set before any
 * button is pressed, since the handlers call it without a check.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.SpecificationModel;
import com.brivatia.beebox.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailAdatper extends BaseAdapter{

	LayoutInflater mInflater;
	int num = 0;
	List<SpecificationModel> mList;
	ProductModel mProduct;
	double sum;
	public ProductDetailAdatper(Context _context, List<SpecificationModel> _list, ProductModel product) {
		this.mInflater = LayoutInflater.from(_context);
		if (_list == null) {
			mList = new ArrayList<SpecificationModel>();
		} else {
			mList = _list;
		}
		this.mProduct = product;
	}
	
	/**
	 * Called after each quantity change that goes through, never when a click is refused.
	 */
	public interface BuyCallback {
		public void operation();
	}
	
	BuyCallback callback;
	
	public void setCallback(BuyCallback c) {
		this.callback = c;
	}
	
	public void changeData(List<SpecificationModel> _list) {
		this.mList = _list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SpecificationModel getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Row id is simply the position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.business_item_specification, null);
		}
		
		final CheckBox cbName = (CheckBox) convertView.findViewById(R.id.specificationName);
		final TextView tvNum = (TextView) convertView.findViewById(R.id.specificationNum);
		final TextView tvBuyNum = (TextView) convertView.findViewById(R.id.specificationBuyNum);
		tvBuyNum.setText(mList.get(position).num + "");
		
		Button btnAdd = (Button) convertView.findViewById(R.id.specificationAdd);
		Button btnSub = (Button) convertView.findViewById(R.id.specificationSub);
		
		final SpecificationModel spec = mList.get(position);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A product whose stype is "1" refuses additions with a toast; the stock cap then
				// compares num as text with storenum, so with num 3 and storenum "3" the click
				// does nothing.
				if ("1".equals(mProduct.stype)) {
					ToastUtil.toast("该店暂未营业！");
				}else if ((spec.num + "").equals(spec.storenum)) {
					// 已达库存上限
				}else {
					// Going from 0 to 1 ticks the checkbox.
					if ((spec.num + "").equals("0")) {
						cbName.setChecked(true);
					}
					
					spec.num++;
					tvBuyNum.setText(spec.num + "");
					callback.operation();
				}

			}
		});
		
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Never drops below 0, and reaching 0 unticks the checkbox; subtracting is allowed
				// whatever the product's stype.
				if (spec.num != 0) {
					spec.num--;
					if (spec.num == 0) {
						cbName.setChecked(false);
					}				
					tvBuyNum.setText(spec.num + "");
					callback.operation();
				}
			}
		});
		
		cbName.setText(mList.get(position).specifications);
		// The checkbox is derived from num on each bind, so a recycled row shows its own
		// specification's state.
		cbName.setChecked(spec.num > 0);
		tvNum.setText(mList.get(position).storenum);
		
		return convertView;
	}

}
