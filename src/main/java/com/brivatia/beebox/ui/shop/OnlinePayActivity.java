package com.brivatia.beebox.ui.shop;

import com.brivatia.beebox.http.RequestFactory;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.ConstVar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "business_activity_online_pay")
public class OnlinePayActivity extends BaseActivity {
    @ViewById
    WebView payWebView;
    @Extra
    String ddbh;
    @Extra
    String type;
    UserInfo mUserInfo;
    @Pref
    PreferencesUtils_ mPref;

    @AfterViews
    void initViews() {
        setTitleLable("订单支付");
        payWebView.getSettings().setJavaScriptEnabled(true);
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("call_back_url") || url.contains("callback.action")) {
                    ConstVar.isRefresh = true;
                    finish();
                } else if (url.contains("fail")) {
                    finish();
                }
                return false;
            }
        });
        mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
        payWebView.loadUrl(getUrl(type, "" + mUserInfo.getId(), ddbh));
    }

    private String getUrl(String action, String userId, String id) {
        StringBuilder builder = new StringBuilder();
        builder.append(RequestFactory.SOCKET_SEVER + "/AgricultureApp/page/");
        builder.append(action).append(".do?userid=").append(userId).append("&id=").append(id);
        return builder.toString();
    }
}
