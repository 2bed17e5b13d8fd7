/*
 * Generic web screen that loads the url extra with JavaScript on. It shows a titled bar when
 * hasTitle is true and hides the action bar otherwise.
 */
package com.brivatia.beebox.ui;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivatia.beebox.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 网页
 */
@EActivity(R.layout.activity_web_app)
public class WebAppActivity extends BaseActivity {

	@Extra
	String url;

	@Extra
	boolean hasTitle;

	@Extra
	String title;

	@ViewById
	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	protected void initView() {
		if (hasTitle) {
			hideSetting();
			setTitleLable(title);
		} else {
			hideActionBar();
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
