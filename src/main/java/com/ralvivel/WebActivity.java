/*
 * Shows a page from the url extra inside the app. Back navigation walks the WebView's history
 * before closing the screen.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 网页界面：标题栏下用 WebView 显示 url 指向的页面（extras title, url）。
 */
public class WebActivity extends Activity implements View.OnClickListener {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		((TextView) findViewById(R.id.header_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mWebView = (WebView) findViewById(R.id.webview);
		// WebView runs no JavaScript unless this is set.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through page history and closes the screen only when no earlier page remains.
		// The header's left button closes it at once.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
