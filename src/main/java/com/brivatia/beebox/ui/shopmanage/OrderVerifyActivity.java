/*
 * Shows the current store's order-verification records from the local ORMLite database in a list,
 * and deletes a record from the database when the adapter reports a delete. The user is decoded
 * from preferences first because its store id selects which rows are loaded.
 */
package com.brivatia.beebox.ui.shopmanage;

import android.widget.ListView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.adapter.OrderVerifyAdapter;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_order_verify)
public class OrderVerifyActivity extends BaseActivity {

    @ViewById
    ListView orderVerifyListView;

    List<OrderVerifyModel> mData;
    @Pref
    PreferencesUtils_ mPref;
    UserInfo mUserInfo;

    OrderVerifyAdapter mAdapter;

    @OrmLiteDao(helper = DataBaseHelper.class)
    RuntimeExceptionDao<OrderVerifyModel,Long> orderDao;

    @AfterViews
    void initViews() {
        setTitleLable("订单审核");

        mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
        // Only rows whose storeid column equals the user's sid are loaded, and this list is handed
        // to the adapter as is.
        mData = orderDao.queryForEq("storeid",mUserInfo.getSid());
        mAdapter = new OrderVerifyAdapter(this, mData);
        mAdapter.setOnDelItemListener(new OrderVerifyAdapter.OnDelItemListener() {
            @Override
            public void onDel(int position) {
               // Looks up the row again by the orderId column of the clicked item and deletes the
               // first match; if nothing matches, get(0) throws IndexOutOfBoundsException.
               orderDao.delete(orderDao.queryForEq("orderId",Long.valueOf(mData.get(position).orderId)).get(0));
            }
        });
        orderVerifyListView.setAdapter(mAdapter);
    }

}
