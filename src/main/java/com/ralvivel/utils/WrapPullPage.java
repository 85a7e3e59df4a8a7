/*
 * Connects a pull-to-refresh view to page-numbered loading. Pulling down asks the listener for
 * page 1, and pulling up asks for the page after the last one that loaded. The caller reports back
 * through onLoadPageFinished, which records the page on success and ends the refresh. The
 * constructor registers itself as the view's listener and sets the texts of the top and bottom
 * loading layouts.
 */
package com.ralvivel.utils;

import android.content.Context;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvivel.R;

/**
 * 下拉刷新建议封装
 * 
 * @package com.ralvivel.utils
 * @class WrapPullPage
 */
public class WrapPullPage implements PullToRefreshBase.OnRefreshListener2 {

	public static final int STATUS_FAILED = 0;
	public static final int STATUS_SUCCESS = 1;

	private PullToRefreshBase mPr;
	/**
	 * Last page that loaded successfully. Starting at 1 makes the first pull-up ask for page 2.
	 */
	private int mPage = 1;
	private OnPullPageListener mPullPageListener;

	@SuppressWarnings("rawtypes")
	public WrapPullPage(Context context, PullToRefreshBase pr) {
		mPr = pr;
		pr.setOnRefreshListener(this);

		ILoadingLayout endLabels = pr.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(context.getString(R.string.pull_next_label));
		endLabels.setReleaseLabel(context.getString(R.string.release_next_label));
		endLabels.setRefreshingLabel(context.getString(R.string.loading_next_label));

		ILoadingLayout startLabels = pr.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(context.getString(R.string.pull_refresh));
		startLabels.setReleaseLabel(context.getString(R.string.release_refresh));
		startLabels.setRefreshingLabel(context.getString(R.string.loading_refresh));
	}

	public void setOnPullPageListener(OnPullPageListener l) {
		mPullPageListener = l;
	}

	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (mPullPageListener != null) {
			mPullPageListener.onLoadPage(1);
		}
	}

	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (mPullPageListener != null) {
			// Example: after page 3 succeeds this asks for 4. If 4 fails, mPage stays 3, so the
			// next pull-up asks for 4 again.
			mPullPageListener.onLoadPage(mPage + 1);
		}
	}

	/**
	 * 通知刷新页面加载结束
	 * 
	 * @param status
	 *            (STATUS_FAILED|STATUS_SUCCESS) 前状态判定结果
	 * @param page
	 *            当前刷新到的页
	 */
	public void onLoadPageFinished(int status, int page) {
		// The page is kept only on success, and a successful pull-down reports 1, which resets it.
		// onRefreshComplete runs either way, so each onLoadPage needs one matching call here to
		// end that refresh.
		if (status == STATUS_SUCCESS) {
			mPage = page;
		}
		mPr.onRefreshComplete();
	}

	/** 通知加载分页数据接口 */
	public interface OnPullPageListener {
		public void onLoadPage(int page);
	}

}
