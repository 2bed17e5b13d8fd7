package com.brivatia.beebox.ui.shop;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.OrderProductModel;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.ui.WebAppActivity_;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_arrends_pay_method)
public class PaymentSelectActivity extends BaseActivity implements SimpleAlertDialog.OnClickListener {

    @ViewById
    RadioButton alipay;
    @ViewById
    RadioButton bank;
    @ViewById
    RadioButton account;

    UserInfo mUserInfo;

    private int selectPayMethod = ALIPAY;
    private static final int ALIPAY = 0;
    private static final int BANK = 1;
    private static final int ACCOUNT = 2;
    @Extra
    OrderProductModel mOrder;

    @Pref
    PreferencesUtils_ mPref;

    @AfterViews
    protected void initView() {
        mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
        account.setText("余额支付" + "（当前余额：" + mUserInfo.getAccounts() + "）");
        setTitleLable("选择支付方式");
    }

    protected void alipay() {
        WebAppActivity_
                .intent(this)
                .extra(
                        "url",
                        RequestFactory.ARRENDS_ALIPAY + "?type=2" + "&id=" + mOrder.getOrderid()
                                + "&userid=" + mUserInfo.getId()).extra("hasTitle", false).extra("title", "支付宝").start();
    }

    protected void bank() {
        WebAppActivity_
                .intent(this)
                .extra(
                        "url",
                        RequestFactory.RRRENDS_BANK + "?type=2" + "&id=" + mOrder.getOrderid()
                                + "&userid=" + mUserInfo.getId()).extra("hasTitle", false).extra("title", "银联支付").start();
    }

    // the negative button confirms the payment, the positive one cancels it
    @SuppressLint("NewApi")
    protected void account() {
        new SimpleAlertDialogFragment.Builder().setTitle("支付")
                .setMessage("本次需要支付" + mOrder.getPrice() + "元,是否使用余额支付？")
                .setNegativeButton("确定").setPositiveButton("取消").create()
                .show(getFragmentManager(), "dialog");
    }

    @Override
    public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {

    }

    @Override
    public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
        Double money = Double.parseDouble(mOrder.getPrice());
        Double accounts = Double.parseDouble(mUserInfo.getAccounts());
        if (money > accounts) {
            ToastUtil.toast("余额不足，请选择其他支付方式或充值");
        } else {
            showLoading("正在支付，请稍后……");
            RequestParams rParam = new RequestParams();
            rParam.put("userid", mUserInfo.getId());
            rParam.put("id", mOrder.getOrderid());
            rParam.put("type", "2");
            RequestFactory.post(RequestFactory.USER_ACCOUNTS_PAY, rParam, new BaseHttpResponseHandler(
                    new BaseHttpResponseListenerInterface() {

                        @Override
                        public void onSuccess(Object obj) {
                            ToastUtil.toast("支付成功！");
                            hideLoading();
                            finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtil.toastNetError();
                            hideLoading();
                        }

                        @Override
                        public void onErrorDataFromat() {
                            ToastUtil.toastDataError();
                            hideLoading();
                        }

                        @Override
                        public void onError(String msg) {
                            ToastUtil.toast(msg);
                            hideLoading();
                        }
                    }, null));
        }
    }

    @CheckedChange({ R.id.alipay, R.id.bank, R.id.account })
    protected void checkedChange(CompoundButton button, boolean isCheck) {
        if (isCheck) {
            switch (button.getId()) {
            case R.id.alipay:
                DebugLog.wtf("ALIPAY");
                selectPayMethod = ALIPAY;
                break;
            case R.id.bank:
                DebugLog.wtf("BANK");
                selectPayMethod = BANK;
                break;
            case R.id.account:
                DebugLog.wtf("ACCOUNT");
                selectPayMethod = ACCOUNT;
                break;
            }
        }
    }

    @Click
    protected void paySubmit() {
        if (selectPayMethod == ALIPAY) {
            alipay();
        } else if (selectPayMethod == BANK) {
            bank();
        } else if (selectPayMethod == ACCOUNT) {
            account();
        }
    }
}
