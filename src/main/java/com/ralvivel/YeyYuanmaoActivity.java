/*
 * Same screen as the introduction, but it sends the yeyYuanmao request and sets its own title.
 */
package com.ralvivel;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvivel.server.AppServer;

/**
 * 园所风貌：园所图片和说明，显示方式同园所简介。
 */
public class YeyYuanmaoActivity extends YeyjianjieActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.header_title)).setText(R.string.yuanmao_title);
	}

	@Override
	protected void loadData() {
		// The reply reaches the inherited onAppRequest, which renders the page or shows a toast.
		AppServer.getInstance().yeyYuanmao(mAccount.getUserid(), mAccount.getKid(), this);
	}
}
