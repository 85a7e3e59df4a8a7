/*
 * Requests one HTML page from AppServer and renders it in a WebView. Subclasses change only the
 * title and, by overriding loadData, the request.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 园所简介：服务器返回的页面内容显示在 WebView 中。
 */
public class YeyjianjieActivity extends Activity implements View.OnClickListener, OnAppRequestListener {

	protected AccountInfo mAccount;
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		((TextView) findViewById(R.id.header_title)).setText(R.string.jianjie_title);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webview);

		// mAccount must be set before loadData, because loadData here and in subclasses reads its
		// user id and kid.
		mAccount = AppServer.getInstance().getAccountInfo();
		// Shown before the request and dismissed in onAppRequest on success and failure alike.
		LoadingDialog.showDialog(this, R.string.loading);
		loadData();
	}

	protected void loadData() {
		AppServer.getInstance().yeyJianjie(mAccount.getUserid(), mAccount.getKid(), this);
	}

	@Override
	public void onAppRequest(int code, String message, Object obj) {
		// Code 1 means success, and obj is then the HTML string; any other code shows the server
		// message instead.
		if (code == 1) {
			// The string is rendered directly as text/html in UTF-8, with no base URL.
			mWebView.loadDataWithBaseURL(null, (String) obj, "text/html", "utf-8", null);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		LoadingDialog.dismissDialog();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
