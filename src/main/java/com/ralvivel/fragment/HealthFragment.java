/*
 * Builds the health tab around one WebView. The page for this user is loaded once in onCreateView,
 * and each link is checked against a fixed table before the WebView may follow it.
 */
package com.ralvivel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivel.GrowthActivity;
import com.ralvivel.HealthDataBank;
import com.ralvivel.HealthMagazine;
import com.ralvivel.Healthevaluation;
import com.ralvivel.MymorningCheck;
import com.ralvivel.R;
import com.ralvivel.YiMiaoActivity;
import com.ralvivel.server.AppConfig;
import com.ralvivel.server.AppServer;

/**
 * 健康首页（VIP）：WebView 打开 AppConfig.HEALTHWEBTEXT + uid。首页上形如 .../app/名称 的链接
 * 打开对应的原生页面（成长曲线、疫苗、健康资料、健康杂志、健康测评、晨检）；返回键由 MainActivity
 * 交给 webview 后退。
 */
public class HealthFragment extends BaseIndexFragment {
	public static final int FRAGMENT_ID = 19;

	/**
	 * Parallel to SCREENS: the page at index i opens the activity at index i, so both arrays must
	 * keep the same length and order.
	 */
	private static final String[] PAGES = { "growth", "vaccine", "databank", "magazine", "evaluation", "morningcheck" };
	private static final Class<?>[] SCREENS = { GrowthActivity.class, YiMiaoActivity.class, HealthDataBank.class,
			HealthMagazine.class, Healthevaluation.class, MymorningCheck.class };

	/** 首页地址；在 webview 建好后才赋值，MainActivity 据此重新打开首页。 */
	public String urls;
	public WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_health, null);
		TextView title = (TextView) layout.findViewById(R.id.header_title);
		title.setText(R.string.lm_health);
		layout.findViewById(R.id.right_btn).setVisibility(View.GONE);
		// The header's left button is restyled as the drawer button, and its clicks go to this
		// fragment's listener.
		Button backBtn = (Button) layout.findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setText("");
		backBtn.setOnClickListener(this);

		webview = (WebView) layout.findViewById(R.id.health_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				for (int i = 0; i < PAGES.length; i++) {
					// Matching is by suffix only, so ".../app/vaccine" hits index 1 and starts
					// YiMiaoActivity. Returning true keeps the WebView on its current page.
					if (url.endsWith("/app/" + PAGES[i])) {
						startActivity(new Intent(getActivity(), SCREENS[i]));
						return true;
					}
				}
				// Any other URL is loaded by the WebView itself.
				return false;
			}
		});
		// Built from the account's user id; a null id would end the URL with the text "null".
		urls = AppConfig.HEALTHWEBTEXT + AppServer.getInstance().getAccountInfo().getUserid();
		webview.loadUrl(urls);
		return layout;
	}

	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}
}
