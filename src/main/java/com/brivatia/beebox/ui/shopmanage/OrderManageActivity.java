package com.brivatia.beebox.ui.shopmanage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.ShopOrderListAdapter;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.ShopOrderModel;
import com.brivatia.beebox.model.ShopOrderProductModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_order_manage)
public class OrderManageActivity extends BaseActivity{
    @ViewById
    EditText orderSearch;
    @ViewById
    ExpandableListView orderListView;
    @ViewById
    RadioGroup stateGroup;
    @ViewById
    RadioButton doing,cancel, done;
    public final String STATE_DOING = "trade", STATE_DONE = "complete", STATE_CANCEL = "cancel";
    private String mState=STATE_DOING;// 电商订单状态

    @Pref
    PreferencesUtils_ mPref;
    UserInfo mUserInfo;
    List<ShopOrderModel> mData;
    List<ShopOrderModel> mResultData;
    ShopOrderListAdapter mAdapter;

    @AfterViews
    void initViews() {
        setTitleLable("订单管理");
        mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
        mResultData=new ArrayList<ShopOrderModel>();
        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.doing:
                        mState = STATE_DOING;
                        break;
                    case R.id.done:
                        mState = STATE_DONE;
                        break;
                    case R.id.cancel:
                        mState = STATE_CANCEL;
                        break;

                }
                getList();
            }
        });

        orderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View groupView, int groupPosition, long id) {
                return true;
            }
        });
        orderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                OrderDetailActivity_.intent(OrderManageActivity.this).extra("info",mAdapter.getGroup(groupPosition)).start();
                return true;
            }
        });
        orderSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mData == null) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    mAdapter.changeData(mData);
                    expandAll(mData);

                } else {
                    mResultData.clear();
                    for (int i = 0; i < mData.size(); i++) {
                        ShopOrderModel order = mData.get(i);
                        if (order.ordernum.contains(s.toString())||order.recmobile.contains(s.toString())) {
                            mResultData.add(order);
                        }
                    }
                    mAdapter.changeData(mResultData);
                    expandAll(mResultData);
                }
            }
        });
        getList();
    }


    private void getList() {
        showLoading();
        RequestParams param = new RequestParams();
        param.put("userid", mUserInfo.getSid());
        param.put("options",mState);
        RequestFactory.post(RequestFactory.GET_SHOP_ORDER_LIST, param, new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {
            @Override
            public void onSuccess(Object obj) {
                mData=(List<ShopOrderModel>)obj;
                for(int i=0;i<mData.size();i++){
                    ShopOrderProductModel sum= new ShopOrderProductModel();
                    List<ShopOrderProductModel> list=mData.get(i).prod;
                    for(int j=0;j<list.size();j++){
                        sum.num+=list.get(j).num;
                        sum.price+=list.get(j).price*list.get(j).num;
                    }
                    list.add(sum);
                }
                mAdapter=new ShopOrderListAdapter(OrderManageActivity.this,mData);
                orderListView.setAdapter(mAdapter);
                expandAll(mData);
                hideLoading();
            }

            @Override
            public void onFailure(String error) {
                DebugLog.e(error);
                ToastUtil.toastNetError();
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
        }, ShopOrderModel.class));

    }

    private void expandAll(List<ShopOrderModel> list) {
        for(int i=0;i<list.size();i++){
            orderListView.expandGroup(i);
        }
    }

}
