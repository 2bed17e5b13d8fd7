/*
 * Turns ProductModel entries into rows showing name, shop name, first image, specification,
 * quantity and price. Every field is rewritten on each getView call, so a recycled row never shows
 * data from the product it held before.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ProductModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * @Description: 确认订单界面的商品列表
 */
public class ConfirmListAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    List<ProductModel> mList;

    public ConfirmListAdapter(Context _context, List<ProductModel> _list) {
        mInflater = LayoutInflater.from(_context);
        mList = _list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ProductModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.business_item_confirm_list, null);

        }
        // Child views are looked up by id on every call; nothing is cached on the row.
        ImageView ivIcon = (ImageView) convertView
                .findViewById(R.id.ivIcon);
        TextView tvGoodsName = (TextView) convertView
                .findViewById(R.id.tvGoodsName);
        TextView tvShopName = (TextView) convertView
                .findViewById(R.id.tvShopName);
        TextView tvSpecification = (TextView) convertView
                .findViewById(R.id.tvSpecification);
        TextView tvNum = (TextView) convertView.findViewById(R.id.tvNum);
        TextView tvSum = (TextView) convertView.findViewById(R.id.tvSum);

        ProductModel product = mList.get(position);

        tvGoodsName.setText(product.name);
        // product.shop must be non-null here, and product.specification must be non-null below, or
        // binding the row throws.
        tvShopName.setText(product.shop.name);
        // product.image holds comma-separated names, and only the first is turned into a URL and
        // loaded; for "a.jpg,b.jpg" only "a.jpg" is used, and a name with no comma is used whole.
        ImageLoader.getInstance().displayImage(RequestFactory.getImgUrl(product.image.split(",")[0]), ivIcon);

        // Specification, quantity and price are each shown after a fixed text prefix, with the
        // price after a currency sign.
        tvSpecification.setText("规格："+product.specification.specifications);
        tvNum.setText("数量："+product.num);
        tvSum.setText("¥"+product.price);
        return convertView;
    }

}
