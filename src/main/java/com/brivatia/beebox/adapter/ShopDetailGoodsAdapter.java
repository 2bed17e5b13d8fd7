/*
 * Lists a shop's products and lets the user change each product's quantity in the shared BuyCar
 * cart from its row. getView fills a row from mList and reads the product's current quantity from
 * the BuyCar singleton. The add and subtract buttons update the cart, call notifyDataChange on the
 * listener, then change the row's counter text in place without rebinding. setSelectItemListener
 * must be called before any row is clicked, because every click handler calls mListener directly.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.ui.shop.BuyCar;
import com.brivatia.beebox.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailGoodsAdapter extends BaseAdapter {

    /**
     * Backing list. It is never null, because the constructor and changeData both replace a null
     * argument with an empty list.
     */
    List<ProductModel> mList;

    LayoutInflater mInfalter;

    Context mContext;

    /**
     * Callbacks to the host. onSelect receives a row position for row clicks and for add clicks on
     * products that cannot be added in one step. startAnim receives the add button after a
     * one-step add. notifyDataChange is called after each cart change made here.
     */
    public interface SelectItemListener {
        void onSelect(int position);

        void startAnim(View v);

        void notifyDataChange();
    }

    SelectItemListener mListener;

    public void setSelectItemListener(SelectItemListener _listener) {
        mListener = _listener;
    }

    public ShopDetailGoodsAdapter(Context context, List<ProductModel> list) {
        if (list == null) {
            this.mList = new ArrayList<ProductModel>();
        } else {
            this.mList = list;
        }
        this.mInfalter = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Swaps in a new list and redraws all rows; a null list becomes empty, so getCount returns 0.
     */
    public void changeData(List<ProductModel> list) {
        if (list == null) {
            this.mList = new ArrayList<ProductModel>();
        } else {
            this.mList = list;
        }
        notifyDataSetChanged();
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
        // Row ids come from the product's id field, not from the position.
        return mList.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.shop_detail_goods_item,
                    null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.goodsImg);
        TextView tvName = (TextView) convertView.findViewById(R.id.goodsName);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.goodsPrice);
        TextView tvSellNum = (TextView) convertView
                .findViewById(R.id.goodsSellNum);

        final Button btnAdd = (Button) convertView.findViewById(R.id.goodsAdd);
        final Button btnSub = (Button) convertView.findViewById(R.id.goodsSub);
        final TextView tvNum = (TextView) convertView.findViewById(R.id.goodsNum);

        // Only the first comma-separated entry of the image field is loaded, so "a.jpg,b.jpg"
        // loads "a.jpg".
        ImageLoader.getInstance().displayImage(
                RequestFactory.getImgUrl(getItem(position).image.split(",")[0]),
                img);

        tvName.setText(getItem(position).name);
        tvPrice.setText("¥" + getItem(position).price);
        tvSellNum.setText("销售量：" + getItem(position).sellNum);
        // 数量取购物车中的件数：复用的行不能带着上一件商品的数量
        int num = 0;
        // Every shop in the cart is searched. indexOf depends on ProductModel equality, and if
        // several shops hold the product, the last match sets num.
        for (BuyCar.ShopItem si : BuyCar.getInstance().mItems) {
            int index = si.products.indexOf(getItem(position));
            if (index != -1) {
                num = si.products.get(index).num;
            }
        }
        tvNum.setText("" + num);
        // At quantity 0 the counter and minus button are hidden; the add button always stays
        // visible.
        tvNum.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
        btnSub.setVisibility(num == 0 ? View.GONE : View.VISIBLE);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is final, so the handler acts on the product this row was bound to.
                ProductModel p = mList.get(position);

                // A stype of "1" blocks adding and shows a toast instead.
                if ("1".equals(p.stype)) {
                    ToastUtil.toast("该店暂未营业!");
                    return;
                }

                // A gnum of "1" adds one unit straight to the cart; any other value hands the row
                // to onSelect.
                if ("1".equals(p.gnum)) {
                    BuyCar.getInstance().addProduct(p, 1);
                    mListener.notifyDataChange();

                    // The new count comes from the displayed text, which getView set from the
                    // cart. For example, "2" becomes "3".
                    int n = Integer.parseInt(tvNum.getText().toString());
                    tvNum.setText(n + 1 + "");
                    mListener.startAnim(btnAdd);

                    if (tvNum.getVisibility() == View.GONE) {
                        tvNum.setVisibility(View.VISIBLE);
                        btnSub.setVisibility(View.VISIBLE);
                    }

                } else {
                    mListener.onSelect(position);
                }
            }
        });

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A displayed "0" stops here, so the cart is never decremented below what the row
                // shows.
                if ("0".equals(tvNum.getText().toString())) {
                    return;
                }
                ProductModel p = mList.get(position);
                BuyCar.getInstance().subProduct(p);
                mListener.notifyDataChange();

                int n = Integer.parseInt(tvNum.getText().toString());
                tvNum.setText("" + --n);
                // Hides the controls on reaching zero, matching how getView draws an empty
                // quantity.
                if (n == 0) {
                    tvNum.setVisibility(View.GONE);
                    btnSub.setVisibility(View.GONE);
                }

            }
        });

        // A tap anywhere else on the row reports the position through onSelect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelect(position);
            }
        });

        return convertView;
    }

}
