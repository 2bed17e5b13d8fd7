/*
 * Shows the products of one shop order as rows with image, name, price and quantity. The list
 * given to the constructor is kept as is and read on every bind; nothing here replaces it later.
 */
package com.brivatia.beebox.adapter;

import com.brivatia.beebox.http.RequestFactory;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.ShopOrderProductModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopOrderDetailAdapter extends BaseAdapter{

    LayoutInflater mInflater;
    List<ShopOrderProductModel> mData;

    public ShopOrderDetailAdapter(Context context, List<ShopOrderProductModel> list) {
        mInflater = LayoutInflater.from(context);
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ShopOrderProductModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null) {
            // A recycled row is reused, and all four fields are set on every bind, so no stale
            // values carry over.
            convertView=mInflater.inflate(R.layout.item_shop_order_detail_list,null);
        }
        ImageView ivIcon=(ImageView)convertView.findViewById(R.id.shopOrderDetailItemIcon);
        TextView tvName=(TextView)convertView.findViewById(R.id.shopOrderDetailItemName);
        TextView tvPrice=(TextView)convertView.findViewById(R.id.shopOrderDetailItemPrice);
        TextView tvNum=(TextView)convertView.findViewById(R.id.shopOrderDetailItemNum);

        ShopOrderProductModel spm=mData.get(position);
        // The image URL is NetImagePath followed by the first comma-separated entry of image.
        ImageLoader.getInstance().displayImage(RequestFactory.NetImagePath+spm.image.split(",")[0],ivIcon);
        tvName.setText("商品名称："+spm.name);
        tvPrice.setText("¥"+spm.price);
        tvNum.setText("数量："+spm.num);
        return convertView;
    }
}
