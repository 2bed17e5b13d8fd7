/*
 * Shows the shared cart as an expandable list with one group per shop, where the user can check
 * products, delete them from a context menu, open product details and go to checkout. The adapter
 * reports check changes through checked(). That rebuilds the selected list, unit count and total
 * from the products' isBuy flags and updates the button and sum labels. Selection flags are
 * cleared in onStop and after checkout. onResume refreshes the adapter and recomputes totals so
 * cart changes made elsewhere show up.
 */
package com.brivatia.beebox.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivatia.beebox.adapter.BuyCarAdapter2;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="business_activity_buy_car")
public class BuyCarActivity extends BaseActivity implements BuyCarAdapter2.CheckChangeListener{
	
	@ViewById
	ExpandableListView buyCarList;
	@ViewById
	TextView buyCarSum;
	@ViewById
	Button buyCarBtn;
	/**
	 * Checked products, rebuilt from scratch on every checked call.
	 */
	List<ProductModel> buys;
	BuyCarAdapter2 adapter;
	/**
	 * Index of the cart group whose shop is sent to checkout.
	 */
	int mSelectShop = -1;
	int delGroup = -1;
	int delChild = -1;
	double sum =0;
	int buyCount =0 ;
	/**
	 * Always two decimals, so a total of 25 shows as "25.00".
	 */
	DecimalFormat format = new DecimalFormat("0.00");
	@AfterViews
	void initViews(){
		setTitleLable("购物车");
		buys = new ArrayList<ProductModel>();
		for(int i=0; i < BuyCar.getInstance().mItems.size() ; i++){
			BuyCar.ShopItem item = BuyCar.getInstance().mItems.get(i);
		}
		BuyCar.getInstance();
		
		// Returning true consumes group clicks, so groups keep the expanded state set by
		// expandAll.
		buyCarList.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		buyCarList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The detail screen gets a new ProductModel with only id, sid, image, name, price
				// and sellNum copied, not the cart entry object itself.
				ProductModel bcp = BuyCar.getInstance().mItems.get(groupPosition).products.get(childPosition);
				ProductModel pm = new ProductModel();
				pm.id = bcp.id;
				pm.sid = bcp.sid;
				pm.image = bcp.image;
				pm.name = bcp.name;
				pm.price = bcp.price;
				pm.sellNum = bcp.sellNum;
				ProductDetailActivity_.intent(BuyCarActivity.this).extra("productInfo", pm).extra("shopInfo", BuyCar.getInstance().mItems.get(groupPosition).shop).start();
				return true;
			}
		});
		
		// Offers a single delete entry, handled in onContextItemSelected.
		buyCarList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");
				menu.add("删除");
			}
		});
		
		
		
		setTitle("购物车");
		adapter = new BuyCarAdapter2(this);
		adapter.setOnCheckedListener(this);
		buyCarList.setAdapter(adapter);
		expandAll();
	}
	/**
	 * Resets the same selection flags as BuyCar.clearList, so a return to the cart starts with
	 * nothing checked.
	 */
	@Override
	public void onStop() {
		super.onStop();
		BuyCar bc = BuyCar.getInstance();

		for(int i=0 ; i < bc.mItems.size(); i++ ){
			bc.mItems.get(i).isBuy = false;
			for(int j =0; j < bc.mItems.get(i).products.size() ; j++){
				bc.mItems.get(i).products.get(j).isBuy = false;
			}
		}
	}
	
	/**
	 * Only child rows can be deleted. A group's last product is removed through removeShop so no
	 * empty group is left. Totals are then recomputed with checked(-1) and BuyCar.isChange is set.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if( type == ExpandableListView.PACKED_POSITION_TYPE_CHILD  ){
			delGroup = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			delChild = ExpandableListView.getPackedPositionChild(info.packedPosition);
			BuyCar.ShopItem si = BuyCar.getInstance().mItems.get(delGroup);
			if( si.products.size() == 1)
				BuyCar.getInstance().removeShop(delGroup);
			else
				BuyCar.getInstance().removeProduct(delGroup,delChild);
			adapter.notifyDataSetChanged();
			checked(-1);
			BuyCar.isChange = true;
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if( adapter != null){
			adapter.notifyDataSetChanged();
			checked(-1);
		}
	}
	
	/**
	 * Expands each group present when the views are set up.
	 */
	private void expandAll(){
		for(int i =0 ; i < BuyCar.getInstance().mItems.size(); i++)
			buyCarList.expandGroup(i);
	}
	
	/**
	 * With nothing checked only a toast is shown. Otherwise buys is passed as the single element
	 * of a parcelable list, with the shop of mSelectShop. Selection is then cleared and the
	 * activity finishes.
	 */
	@Click
	void buyCarBtn(View v){
		if( buyCount == 0){
			ToastUtil.toast("请选择要购买的商品");
		}else{
			Intent intent = new Intent(this,ConfirmOrderActivity_.class);
			Bundle b = new Bundle();
			ArrayList tralist = new ArrayList();
			
			tralist.add(buys);
			
			b.putParcelableArrayList("buys", tralist);
			b.putSerializable("shopInfo", BuyCar.getInstance().mItems.get(mSelectShop).shop);
			b.putBoolean("isBuyCar", true);
			intent.putExtras(b);
			startActivity(intent);
			BuyCar.getInstance().clearList();
			checked(-1);
			finish();
		}
	}

	/**
	 * A checkId of -1 keeps the earlier shop choice, but any group holding a checked product
	 * overrides it, and the last such group wins. Example: two checked units at "3.00" plus one at
	 * "4.00" give buyCount 3 and sum 10.00.
	 */
	@Override
	public void checked(int checkId) {
		if( checkId != -1)
			mSelectShop = checkId;
		sum = 0;
		buyCount =0;
		buys.clear();
		for(int i=0; i < BuyCar.getInstance().mItems.size() ; i++){
			for(int j= 0; j < BuyCar.getInstance().mItems.get(i).products.size(); j++){
				ProductModel bcp = BuyCar.getInstance().mItems.get(i).products.get(j);
				if( bcp.isBuy ){
					mSelectShop = i;
					buyCount += bcp.num;
					sum += bcp.num*(Double.parseDouble(bcp.price));
					buys.add(bcp);
				}
			}
		}
		buyCarBtn.setText("结算（"+buyCount+"）");
		buyCarSum.setText("¥"+format.format(sum));
	}

	
}
