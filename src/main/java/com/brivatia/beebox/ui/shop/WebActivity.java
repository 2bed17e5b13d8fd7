/*
 * Shows a product's description page from the server, with JavaScript on, built from
 * RequestFactory.URL_SERVER and the product id extra.
 */
package com.brivatia.beebox.ui.shop;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 商品描述（图文详情）
 */
@EActivity(resName = "business_activity_web")
public class WebActivity extends BaseActivity {
	@ViewById
	WebView webView;
	/** 商品id */
	@Extra
	String mId;

	@AfterViews
	void initViews() {
		setTitleLable("商品描述");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// mId goes into the query string as is, e.g. 42 gives URL_SERVER +
		// "/page/ProductInfo.do?id=42".
		webView.loadUrl(RequestFactory.URL_SERVER + "/page/ProductInfo.do?id=" + mId);
	}
}
