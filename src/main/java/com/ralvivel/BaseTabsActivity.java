/*
 * Builds a two-tab screen for subclasses, which supply the title and one fragment per tab.
 * Selecting a tab swaps that tab's fragment into the content area, repaints both tab backgrounds,
 * and then calls onTabChanged. onCreate shows tab 1's fragment, reads the current account and the
 * "gbid" extra, and hides the time bar. The bar arrows move mBarIndex only within the bounds of
 * mInfoList, which this class never assigns, so subclasses read and drive that index.
 */
package com.ralvivel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.bean.AccountInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 通用两个tab选择界面
 */
public abstract class BaseTabsActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Index values that onClick passes to onTabChanged.
	 */
	public static final int TAB1 = 0;

	public static final int TAB2 = 1;

	protected TextView mTab1;

	protected TextView mTab2;

	protected AccountInfo mAccount;

	/** 当前位于第几个时间柱上 */
	protected int mBarIndex = 0;

	protected TextView mBarTitle;

	/**
	 * Its size is the upper bound for mBarIndex; while it is null the right arrow never advances.
	 */
	protected List mInfoList;

	protected String mGbid;

	protected View mTimeBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state is handed on: the subclasses build their inner tab fragments anew on every
		// create, and the fragment manager could not rebuild those when the activity is recreated.
		super.onCreate(null);
		setContentView(R.layout.activity_tab);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(getTitleText());

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setOnClickListener(this);
		backBtn.setBackgroundResource(R.drawable.back);

		mTab1 = (TextView) findViewById(R.id.tab1);
		mTab1.setOnClickListener(this);
		mTab2 = (TextView) findViewById(R.id.tab2);
		mTab2.setOnClickListener(this);

		// Tab 1's fragment is shown first, but neither tab background is set here, so the layout's
		// own drawables apply until a tab is clicked.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, getTab1Fragment()).commit();

		mAccount = AppServer.getInstance().getAccountInfo();

		mGbid = getIntent().getStringExtra("gbid");

		mTimeBar = findViewById(R.id.time_bar);
		// The time bar starts hidden; only code that makes it visible exposes the arrows below.
		mTimeBar.setVisibility(View.GONE);

		mBarTitle = (TextView) findViewById(R.id.bar_title);
		findViewById(R.id.bar_left_arrow).setOnClickListener(this);
		findViewById(R.id.bar_right_arrow).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		// The fragment from getTab1Fragment replaces whatever is in the content area. The
		// backgrounds are updated before onTabChanged, so the subclass sees the new tab already
		// marked.
		case R.id.tab1: {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, getTab1Fragment()).commit();
			mTab1.setBackgroundResource(R.drawable.youerbiaoxian_butxuanzhong01);
			mTab2.setBackgroundResource(R.drawable.transparent);
			onTabChanged(TAB1);
		}
			break;

		case R.id.tab2: {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, getTab2Fragment()).commit();
			mTab2.setBackgroundResource(R.drawable.youerbiaoxian_butxuanzhong02);
			mTab1.setBackgroundResource(R.drawable.transparent);
			onTabChanged(TAB2);
		}
			break;

		case R.id.bar_left_arrow:
			// The index stops at 0; another left tap only shows the no-more-data toast.
			if (mBarIndex > 0) {
				--mBarIndex;
			} else {
				Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.bar_right_arrow:
			// With 3 items the index can reach 2. An empty list gives size() - 1 = -1, so it also
			// falls through to the toast.
			if (null != mInfoList && mBarIndex < mInfoList.size() - 1) {
				++mBarIndex;
			} else {
				Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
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

	/**
	 * Called after the fragment swap and highlight, with TAB1 or TAB2.
	 */
	protected abstract void onTabChanged(int tabIndex);

	protected abstract Fragment getTab1Fragment();

	protected abstract Fragment getTab2Fragment();

	protected abstract String getTitleText();

}
