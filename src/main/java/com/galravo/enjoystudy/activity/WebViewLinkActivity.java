/*
 * Reuses WebViewActivity's page loading and adds back, forward and reload buttons that act on the
 * inherited mWebView.
 */
package com.galravo.enjoystudy.activity;

import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;

/**
 * 应用内浏览器：打开网页中的外部链接，带后退、前进、刷新按钮。extras 与 WebViewActivity 相同
 * （title、is_show_nav、load_url）
 */
public class WebViewLinkActivity extends WebViewActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons are looked up after super.onCreate, because that call sets the content view
		// through the override below.
		findViewById(R.id.btn_pre).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_refersh).setOnClickListener(this);
	}

	/**
	 * WebViewActivity sets activity_webview_base; this screen shows the same views plus the page
	 * buttons.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Ignores the requested id, so every setContentView call shows this layout.
		super.setContentView(R.layout.activity_webview_link);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.btn_next:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.btn_refersh:
			mWebView.reload();
			break;
		}
	}
}
