/*
 * Shows orders awaiting a decision, each with buttons to agree, dispatch or, after a confirmation
 * dialog, disagree. Every button funnels into sendRequest, which posts the chosen option to
 * BUSINESS_OPTIONS while a progress dialog is shown. On success the order is reported to the
 * registered OnDelItemListener by its current index and then removed from the shared list, so its
 * row disappears.
 */
package com.brivatia.beebox.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;


public class OrderVerifyAdapter extends BaseAdapter{

	LayoutInflater mInflater;

	/**
	 * Never null after setData, and held by reference, so removals in sendRequest also change the
	 * caller's list.
	 */
	List<OrderVerifyModel> mData;
	Context mContext;

	public OrderVerifyAdapter(Context context, List<OrderVerifyModel> list) {
		mInflater = LayoutInflater.from(context);
		setData(list);
		mContext = context;
	}

	public void changeData(List<OrderVerifyModel> list) {
		setData(list);
		notifyDataSetChanged();
	}
	
	private void setData(List<OrderVerifyModel> list) {
		if (list == null) {
			mData = new ArrayList<OrderVerifyModel>();
		}else{
			mData = list;
		}
	}
	
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public OrderVerifyModel getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Row ids are the order ids.
	 */
	@Override
	public long getItemId(int position) {
		return mData.get(position).orderId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Listeners are reattached on every bind, so a recycled row always acts on the position it
		// now shows.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_order_verify, null);
		}
		
		TextView info = (TextView) convertView.findViewById(R.id.specificationList);
		Button agree = (Button) convertView.findViewById(R.id.publish);
		Button send = (Button) convertView.findViewById(R.id.shopSend);
		Button disagree = (Button) convertView.findViewById(R.id.cancelOrder);
		
		
		//同意
		agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRequest(position, "agree");
			}
		});
		
		//发货
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRequest(position, "dispatch");
			}
		});
		
		//不同意操作用dialog确认
		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button sends "disagree"; the negative one just closes the
				// dialog.
				AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要取消订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						sendRequest(position, "disagree");
					}
				}).setNegativeButton("取消", null).create();
				alert.show();
			}
		});
		
		info.setText(mData.get(position).shopInfo);
		
		return convertView;
	}

	/**
	 * options is "agree", "dispatch" or "disagree", as passed by the row buttons.
	 */
	private void sendRequest(final int position, String options) {
		
		// The model is captured here so the success handler can find it again even if other rows
		// were removed meanwhile and positions shifted.
		final OrderVerifyModel order = mData.get(position);
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setTitle("提示");
		pd.setMessage("正在操作，请稍等……");
		pd.show();
		
		RequestParams rParam = new RequestParams();
		
		rParam.put("orderid", mData.get(position).orderId);
		// senddate is the current time plus 60,000 ms, one minute ahead.
		rParam.put("senddate", System.currentTimeMillis() + 1*60*1000);
		rParam.put("options", options);
		
		RequestFactory.post(RequestFactory.BUSINESS_OPTIONS,rParam, new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {
			
			@Override
			public void onSuccess(Object object) {
				pd.dismiss();
				ToastUtil.toast("操作成功！");
				
				// The index is looked up before removal, so the listener gets the row's position
				// just before it is dropped; mListener must be set first or this call throws.
				mListener.onDel(mData.indexOf(order));
				
				mData.remove(order);
				notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				pd.dismiss();
				ToastUtil.toast(msg);
			}

			@Override
			public void onErrorDataFromat() {
				pd.dismiss();
				ToastUtil.toastDataError();
			}

			// Every outcome dismisses the progress dialog; only success changes the data.
			@Override
			public void onFailure(String error) {
				pd.dismiss();
				ToastUtil.toastNetError();
			}
		}, null));
		
	}
	
	OnDelItemListener mListener;
	
	public void setOnDelItemListener(OnDelItemListener listener) {
		mListener = listener;
	}
	
	/**
	 * Told the index of an order the server accepted an option for, just before that order leaves
	 * the list.
	 */
	public interface OnDelItemListener {
		public void onDel(int position);
	}
}
