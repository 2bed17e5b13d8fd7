package com.brivatia.beebox.ui.shop;

import android.view.View;
import android.widget.RadioButton;

import com.brivatia.beebox.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "business_activity_select_pay")
public class OnlinePaySelectActivity extends BaseActivity {
    @ViewById
    RadioButton alipay;
    @ViewById
    RadioButton unionpay;
    @Extra
    String ddbh;
    int type = 1;

    @Click
    void alipay(View v) {
        type = 1;
    }

    @Click
    void unionpay(View v) {
        type = 2;
    }

    @Click
    void paySubmit(View v) {
        if (type == 1) {
            OnlinePayActivity_.intent(this).extra("ddbh", ddbh).extra("type", "Alipay").start();
        } else {
            OnlinePayActivity_.intent(this).extra("ddbh", ddbh).extra("type", "Unionpay").start();
        }

    }

    @AfterViews
    void initViews() {
        setTitleLable("付款方式选择");
    }
}
