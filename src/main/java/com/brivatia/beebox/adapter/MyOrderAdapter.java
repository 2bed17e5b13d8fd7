/*
 * Feeds an expandable list of orders: each OrderVo becomes one group row built from its store and
 * order, plus one child row per product entry. Group rows show the store name, order number, a
 * status label chosen from order.stype and the submit date. Child rows show product details,
 * except the last child of each group, which shows a summary and an action button whose text and
 * visibility follow stype and zt instead. That button either opens the payment screen or posts an
 * order-finish request, after which the owner is signalled through the Handler passed in.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.OrderModel;
import com.brivatia.beebox.model.OrderProductModel;
import com.brivatia.beebox.model.OrderVo;
import com.brivatia.beebox.model.ShopModel;
import com.brivatia.beebox.ui.shop.PaymentSelectActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyOrderAdapter extends BaseExpandableListAdapter {

	private Context context;
	LayoutInflater mInflater;
	
	/**
	 * Never null after setData, and held by reference, so the list the caller passed is the one
	 * read.
	 */
	List<OrderVo> mList;
	/**
	 * Receives message 1 once an order-finish request succeeds; it is the only signal this adapter
	 * sends back to its owner.
	 */
	private Handler handler;

	public MyOrderAdapter(Context _context, List<OrderVo> _list,Handler handler) {
		mInflater = LayoutInflater.from(_context);
		setData(_list);
		context = _context;
		this.handler=handler;
	}

	/**
	 * Swaps in an empty list for null so getGroupCount returns 0 instead of throwing.
	 */
	private void setData(List<OrderVo> _list) {
		if (_list == null) {
			mList = new ArrayList<OrderVo>();
		} else {
			mList = _list;
		}
	}

	public void changeData(List<OrderVo> _list) {
		setData(_list);
		notifyDataSetChanged();
	}

	/**
	 * Children are the product entries of the order at groupPosition.
	 */
	@Override
	public OrderProductModel getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).product.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mList.get(groupPosition).product.get(childPosition).getId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		// convertView is never reused here; each call inflates the layout that matches the row
		// kind, a summary layout for the last child and a product layout otherwise.
		if(isLastChild){
			view = mInflater.inflate(R.layout.business_item_myorder_last, null);
		} else {
			view = mInflater.inflate(R.layout.business_item_myorder_child, null);
		}
		final OrderProductModel pm = mList.get(groupPosition).product.get(childPosition);
		if(isLastChild){
			// The summary shows num and price of the last product entry as stored; the price
			// string is parsed and formatted to two decimals, so "12.5" becomes "12.50", and a
			// non-numeric price throws.
			TextView tvCount = (TextView) view.findViewById(R.id.myOrderCount);
			TextView tvSum = (TextView) view.findViewById(R.id.myOrderSum);
			Button btnPay = (Button) view.findViewById(R.id.btnPay);

			tvCount.setText("共" + pm.getNum() + "件商品");
			tvSum.setText("￥" + String.format("%.2f", Double.parseDouble(pm.getPrice())));
			
			// stype must hold an integer string or parseInt throws; it is captured final so the
			// click listener acts on the value seen at bind time.
			final int type = Integer.parseInt(mList.get(groupPosition).order.stype);
			// When zt equals "1" the button is hidden whatever stype is; otherwise stype 1 shows
			// the pay text, 3 the finish text, -1, 2, 4 and 5 hide it, and 0 or any other value
			// leaves the layout's own text.
			if (TextUtils.equals(mList.get(groupPosition).order.zt, "1")) {
				btnPay.setVisibility(View.GONE);
				
			}else{
				switch (type) {
				case -1:
					btnPay.setVisibility(View.GONE);					
					break;
				case 0:
					
					break;
				case 1:
					btnPay.setText("付款");
					break;
				case 3:
					btnPay.setText("完成");	
					break;
				case 2:
				case 4:
					btnPay.setVisibility(View.GONE);
					break;
				case 5:
					btnPay.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
			}
		

			// Only stype 1 and 3 act on click: 1 opens the payment screen with the product model
			// as the "mOrder" extra, 3 posts ORDER_FINISH with the product's orderid.
			btnPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (type) {
					case 1:
						PaymentSelectActivity_.intent(context).extra("mOrder", pm).start();
						break;
					case 3:
						RequestParams params = new RequestParams();
						params.put("orderid", pm.getOrderid());
						RequestFactory.post(
								RequestFactory.ORDER_FINISH, params,
								new BaseHttpResponseHandler(
										new BaseHttpResponseListenerInterface() {

											@Override
											public void onSuccess(Object _data) {

												ToastUtil.toast("订单已完成");

												// The adapter does not change its own data here; the
												// owner gets message 1 and decides what to do.
												handler.sendEmptyMessage(1);
											}

											@Override
											public void onError(String _errorMsg) {
												ToastUtil.toast(_errorMsg);
											}

											@Override
											public void onErrorDataFromat() {
												ToastUtil.toast("数据异常！");
											}

											@Override
											public void onFailure(String _errorMsg) {
												// Transport failures are only logged, with no toast.
												DebugLog.e(_errorMsg);
											}

										},
										null));
						break;
					default:
						break;
					}
				}

			
			});
		
		} else {
			TextView myOrderSp = (TextView) view.findViewById(R.id.myOrderSpecification);
			ImageView myOrderImg = (ImageView) view.findViewById(R.id.myOrderImg);
			TextView myOrderName = (TextView) view.findViewById(R.id.myOrderName);
			TextView myOrderPrice = (TextView) view.findViewById(R.id.myOrderPrice);
			TextView myOrderNum = (TextView) view.findViewById(R.id.myOrderNum);
			TextView myOrderState = (TextView) view.findViewById(R.id.myOrderCommentState);
			
			// The comment-state label shows only for stype "4", but its text is set either way,
			// from whether this product's pjinfo is empty.
			if (mList.get(groupPosition).order.stype.equals("4")) {
				myOrderState.setVisibility(View.VISIBLE);
			}else {
				myOrderState.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(mList.get(groupPosition).product.get(childPosition).getPjinfo())) {
				myOrderState.setText("未评价");
			}else {
				myOrderState.setText("已评价");
				
			}
			

			myOrderName.setText(pm.getName());
			myOrderNum.setText("x" + pm.getNum());
			myOrderPrice.setText("¥" + pm.getPrice());
			myOrderSp.setText("型号：" + pm.getSpecifications());
			// Only the first entry of the comma-separated image field is loaded, so "a.jpg,b.jpg"
			// shows "a.jpg".
			ImageLoader.getInstance().displayImage(
					RequestFactory.getImgUrl(pm.getImage().split(",")[0]),
					myOrderImg);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).product.size();
	}

	@Override
	public ShopModel getGroup(int groupPosition) {
		return mList.get(groupPosition).store;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mList.get(groupPosition).store.id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Group rows reuse convertView, unlike child rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.business_item_myorder_group, null);
		}
		final TextView myOrderShopName = (TextView) convertView.findViewById(R.id.myOrderShopName);
		CircleImageView icon = (CircleImageView) convertView.findViewById(R.id.myOrderShopIcon);
		TextView tvCode = (TextView) convertView.findViewById(R.id.myOrderCode);
		TextView myOrderStatus = (TextView) convertView.findViewById(R.id.myOrderStatus);
		TextView tvDate = (TextView) convertView.findViewById(R.id.myOrderDate);
		
		ShopModel sm = mList.get(groupPosition).store;
		OrderModel order = mList.get(groupPosition).order;
		
		myOrderShopName.setText(sm.name);
		tvCode.setText("订单号：" + order.bh);
		// Maps stype -1 through 5 onto status labels; any other value leaves the label text
		// untouched.
		int type = Integer.parseInt(order.stype);
		switch (type) {
		case -1:
			myOrderStatus.setText("状态：等待商家审核");
			break;
		case 0:
			myOrderStatus.setText("状态：跑腿订单");
			break;
		case 1:
			myOrderStatus.setText("状态：待付款");
			break;
		case 2:
			myOrderStatus.setText("状态：待发货");
			break;
		case 3:
			myOrderStatus.setText("状态：待收货");
			break;
		case 4:
			myOrderStatus.setText("状态：完成");
			break;
		case 5:
			myOrderStatus.setText("状态：已取消");
			break;
		default:
			break;
		}
		
		// cdate holds epoch milliseconds as a string; Calendar.MONTH is zero-based, hence the +1,
		// and parts are not zero-padded, so a January 5 timestamp prints month and day as 1-5.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(order.cdate));
		tvDate.setText("提交日期：" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DATE));
		
		
		ImageLoader.getInstance().displayImage(RequestFactory.getShopImgUrl(sm.logo), icon);
		
		return convertView;
	}

	/**
	 * Ids come from product and store ids, but stable ids are not claimed.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
