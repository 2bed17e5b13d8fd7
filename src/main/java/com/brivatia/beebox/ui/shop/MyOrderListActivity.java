package com.brivatia.beebox.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.brivatia.beebox.adapter.MyOrderAdapter;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.OrderModel;
import com.brivatia.beebox.model.OrderProductModel;
import com.brivatia.beebox.model.OrderVo;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "business_activity_myorder")
public class MyOrderListActivity extends BaseActivity {

    @ViewById
    ExpandableListView myOrderListView;
    @ViewById
    RadioButton send;
    MyOrderAdapter adapter;
    List<OrderVo> mList;
    UserInfo mUserInfo;
    @Pref
    PreferencesUtils_ mPref;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                getData();
                break;
            default:
                break;
            }
        }

    };

    @AfterViews
    void initViews() {
        setTitleLable("我的订单");
        mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
        adapter = new MyOrderAdapter(this, null, handler);
        myOrderListView.setAdapter(adapter);
        myOrderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        myOrderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if ("4".equals(mList.get(groupPosition).order.stype) && childPosition < mList.get(groupPosition).product.size() - 1) {
                    MyOrderCommentActivity_.intent(MyOrderListActivity.this).extra("product", mList.get(groupPosition).product.get(childPosition))
                            .extra("shop", mList.get(groupPosition).store).extra("order", mList.get(groupPosition).order).start();
                } else if (mList.get(groupPosition).order.stype.matches("[123]")) {
                    // 订单详情：商品列表最后一项是合计
                    ArrayList products = new ArrayList();
                    products.add(new ArrayList<OrderProductModel>(mList.get(groupPosition).product));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", mList.get(groupPosition).order);
                    bundle.putSerializable("shop", mList.get(groupPosition).store);
                    bundle.putParcelableArrayList("products", products);
                    startActivity(new Intent(MyOrderListActivity.this, MyOrderDetailActivity_.class).putExtras(bundle));
                }
                return true;
            }
        });
        getData();
    };

    @Override
    protected void onResume() {
        super.onResume();
        getData();
        ConstVar.isRefresh = false;
    }

    private void getData() {
        showLoading();
        RequestParams param = new RequestParams();
        param.put("userid", mUserInfo.getId() + "");
        RequestFactory.post(RequestFactory.GET_MY_ORDER_LIST, param, new BaseHttpResponseHandler(
                new BaseHttpResponseListenerInterface() {

                    @Override
                    public void onSuccess(Object obj) {
                        mList = (List<OrderVo>) obj;
                        for (int i = 0; i < mList.size(); i++) {
                            List<OrderProductModel> list = mList.get(i).product;
                            OrderModel order = mList.get(i).order;
                            int n = 0;
                            double sumPrice = 0;
                            for (int j = 0; j < list.size(); j++) {
                                n += list.get(j).getNum();
                                sumPrice += list.get(j).getNum() * Double.parseDouble(list.get(j).getPrice());
                            }
                            // append a summary entry with the order's total count and price
                            OrderProductModel opm = new OrderProductModel();
                            opm.setNum(n);
                            opm.setPrice(sumPrice + "");
                            opm.setOrderid(order.id);
                            list.add(opm);
                        }

                        adapter.changeData(mList);
                        expandAll();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(String error) {
                        DebugLog.e(error);
                        hideLoading();
                    }

                    @Override
                    public void onErrorDataFromat() {
                        // 服务端返回数据异常
                        ToastUtil.toast("数据异常！");
                        hideLoading();
                    }

                    @Override
                    public void onError(String msg) {
                        // 服务端返回错误信息，提示一下
                        ToastUtil.toast(msg);
                        hideLoading();
                    }
                }, OrderVo.class));
        hideLoading();
    }

    private void expandAll() {
        int groupCount = mList.size();

        for (int i = 0; i < groupCount; i++) {
            myOrderListView.expandGroup(i);
        }
    }

}
