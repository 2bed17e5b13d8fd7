/*
 * Drives an expandable list of shop orders. Each group row shows an order's number, date and state
 * text, and its children are the products in the order's prod list. The last child of each group
 * uses a separate layout that shows a count and an amount in place of a product row. Group rows
 * reuse convertView, but child rows are inflated again on every call.
 */
package com.brivatia.beebox.adapter;

import com.brivatia.beebox.http.RequestFactory;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.ShopOrderModel;
import com.brivatia.beebox.model.ShopOrderProductModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopOrderListAdapter extends BaseExpandableListAdapter{

    Context mContext;

    LayoutInflater mInflater;
    String states[]=new String[]{};
    /**
     * Holds the list passed to the constructor unchanged; changeData turns a null list into an
     * empty one.
     */
    List<ShopOrderModel> mData;

    public ShopOrderListAdapter(Context context, List<ShopOrderModel> list) {

        mContext=context;

        mData=list;

        mInflater = LayoutInflater.from(context);
    }

    public void changeData(List<ShopOrderModel> _list) {
        setData(_list);
        notifyDataSetChanged();
    }

    private void setData(List<ShopOrderModel> _list) {
        if (_list == null) {
            this.mData = new ArrayList<ShopOrderModel>();
        } else {
            this.mData = _list;
        }
    }

    //返回父项的多少
    @Override
    public int getGroupCount() {
        return mData.size();
    }

    //获得某个父项的子项数目
    @Override
    public int getChildrenCount(int groupPosition) {
        // Children per group are the size of that order's prod list, so an empty prod gives a
        // group with no children.
        return mData.get(groupPosition).prod.size();
    }

    //获得某个父项
    @Override
    public ShopOrderModel getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    //获得某个父项的某个子项
    @Override
    public ShopOrderProductModel getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).prod.get(childPosition);
    }

    //获得父项的id
    @Override
    public long getGroupId(int groupPosition) {
        return mData.get(groupPosition).id;
    }

    //获得某个父项的某个子项id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, which agrees with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // false means the list does not treat ids as stable when the data changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if(convertView==null) {
            convertView=mInflater.inflate(R.layout.item_shop_order_list_group,null);
        }
        TextView tvCode=(TextView)convertView.findViewById(R.id.shopOrderCode);
        TextView tvDate=(TextView)convertView.findViewById(R.id.shopOrderDate);
        TextView tvState=(TextView)convertView.findViewById(R.id.shopOrderState);

        tvCode.setText("订单号："+ mData.get(groupPosition).ordernum);
        tvDate.setText("提交日期："+ mData.get(groupPosition).orderdate);

        // The state string is shown as received, with no prefix.
        tvState.setText(mData.get(groupPosition).state);

        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The product is read before the layout is chosen because both branches use its fields.
        ShopOrderProductModel spm=mData.get(groupPosition).prod.get(childPosition);
        View view;
        // The last row shows the last product's own num and price. For prod [A(num 2, price 5),
        // B(num 3, price 9)], the second row reads "共3件商品" and "¥9", and B's image and name are
        // not shown.
        if(isLastChild) {
            view=mInflater.inflate(R.layout.item_shop_order_list_last,null);
            TextView tvCount=(TextView)view.findViewById(R.id.shopOrderCount);
            TextView tvSum=(TextView)view.findViewById(R.id.shopOrderSum);

            tvCount.setText("共"+spm.num+"件商品");
            tvSum.setText("¥"+spm.price);
        }else {
            view=mInflater.inflate(R.layout.item_shop_order_list_child,null);
            ImageView ivIcon=(ImageView)view.findViewById(R.id.shopChildImg);
            TextView tvName=(TextView)view.findViewById(R.id.shopChildName);
            TextView tvSpecification=(TextView)view.findViewById(R.id.shopChildSpecification);
            TextView tvPrice=(TextView) view.findViewById(R.id.shopChildPrice);
            TextView tvNum=(TextView)view.findViewById(R.id.shopChildNum);

            // Only the first comma-separated image entry is loaded.
            ImageLoader.getInstance().displayImage(RequestFactory.NetImagePath +spm.image.split(",")[0],ivIcon);
            tvName.setText(spm.name);
            tvSpecification.setText(spm.gg);
            tvPrice.setText("¥"+spm.price);
            tvNum.setText("×"+spm.num);
        }

        return view;
    }

    //点击子项是否可用（不可用为false）
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked.
        return true;
    }
}
