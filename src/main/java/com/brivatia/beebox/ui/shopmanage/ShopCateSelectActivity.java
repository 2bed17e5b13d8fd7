/*
 * Lets the user tick shop or product categories fetched from the server and returns the ticked ids
 * to the caller. initViews reads the type extra to choose the endpoint and title, and splits the
 * cate extra into preselected ids. getCategory loads the list and marks matching entries isCheck,
 * and selectSubmit joins the checked ids into the result extra. The result goes back with
 * RESULT_OK on the same Intent that started the screen.
 */
package com.brivatia.beebox.ui.shopmanage;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ShopCateAdapter;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ShopCateModel;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shopcate_select)
public class ShopCateSelectActivity extends BaseActivity {
    @ViewById
    ListView shopCateListView;

    public static final int TYPE_GET_SHOP = 1;
    public static final int TYPE_GET_PRODUCT = 2;

    Intent intent;
    List<ShopCateModel> mData;
    ShopCateAdapter mAdapter;
    int currentType;
    String url;
    /**
     * Category ids preselected by the caller, kept as strings until they are parsed after loading.
     */
    String[] selectCate;

    @Click
    void selectSubmit(View v) {
        // Until the categories arrive there is nothing to return, so a tap does nothing and the
        // screen stays open.
        if (mData == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isCheck) {
                sb.append(mData.get(i).id);
                sb.append(",");
            }
        }
        // Drops the trailing comma: with ids 3 and 7 checked the result is "3,7", and with none
        // checked it is "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Reuses the starting intent, so its original extras (type, cate) go back along with
        // result.
        intent.putExtra("result",sb.toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    @AfterViews
    void initViews() {
        intent = getIntent();
        //获取当前是商品分类还是店铺分类
        currentType = intent.getIntExtra("type", -1);
        // A missing type extra gives -1, which falls through to product categories like any value
        // other than TYPE_GET_SHOP.
        if (currentType == TYPE_GET_SHOP) {
            url = RequestFactory.GET_SHOP_CATE;
            setTitleLable("选择商家类型");
        } else {
            url = RequestFactory.GET_PRODUCT_CATE;
            setTitleLable("选择商品类型");
        }


        // With no cate extra, no category is preselected.
        if (intent.getStringExtra("cate") == null) {
            selectCate = new String[]{};
        } else {
            selectCate = intent.getStringExtra("cate").split(",");
        }

        getCategory();
    }


    /**
     * 获取分类列表
     */
    private void getCategory() {
        showLoading();
        RequestParams param = new RequestParams();
        // The request has no parameters; the endpoint alone decides between shop and product
        // categories.
        RequestFactory.post(url, param,
                new BaseHttpResponseHandler(
                        new BaseHttpResponseListenerInterface() {

                            @Override
                            public void onSuccess(Object obj) {

                                mData = (List<ShopCateModel>) obj;

                                mAdapter = new ShopCateAdapter(ShopCateSelectActivity.this, mData);
                                shopCateListView.setAdapter(mAdapter);

                                // Each preselected id is parsed and compared with every entry's
                                // id, so "3,7" ticks entries 3 and 7; ids that are not in the
                                // loaded list are ignored.
                                for (int i = 0;i<selectCate.length; i++) {
                                    for (int j = 0; j<mData.size(); j++) {
                                        if (Integer.parseInt(selectCate[i]) == mData.get(j).id) {
                                            mData.get(j).isCheck = true;
                                        }
                                    }
                                }

                                hideLoading();
                            }


                            @Override
                            public void onFailure(String error) {
                                DebugLog.e(error);
                                hideLoading();
                            }

                            @Override
                            public void onErrorDataFromat() {
                                ToastUtil.toast("数据异常！");
                                hideLoading();
                            }

                            @Override
                            public void onError(String msg) {
                                ToastUtil.toast(msg);
                                hideLoading();
                            }

                        }, ShopCateModel.class));

    }

}
