/*
 * Supplies TabHost with a new empty View for any tag; the tag itself is ignored.
 */
package com.ralvivel.Tools;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * 底部 tab 的空内容：各 tab 的页面由 Fragment 放进 realtabcontent。
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// Nothing is cached; each call builds a fresh View.
		return new View(mContext);
	}
}
