/*
 * Shows the process evaluations from getGcpj one entry at a time, with the time bar arrows
 * stepping through the list by mBarIndex. Every entry change is pushed into all three GcpjFragment
 * instances at once, so whichever is on screen redraws. The edit button, visible only on the
 * second tab, swaps the parent-stars fragment for an editable one and back. On the way back the
 * stars are joined, stored on the entry, sent with saveGcpj and shown.
 */
package com.ralvivel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.GcpjInfo;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.StarRatingBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 过程评价: one GcpjInfo at a time, the time bar walks the list. Tab 0 shows the teacher's stars
 * for each item, tab 1 the parent's; tab 1 can switch into an edit form whose stars are saved with
 * saveGcpj.
 */
public class GcpjActivity extends BaseTabsActivity {

	private Button mEditBtn;
	private List<GcpjInfo> mGcpjList;
	private GcpjFragment mZyFragment, mZjFragment, mEditFragment;
	/**
	 * True while the edit fragment replaces the parent tab; getTab2Fragment and the right button
	 * both branch on it.
	 */
	private boolean mIsEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so the tab getters have fragments to return whenever the
		// base class asks.
		mZyFragment = new GcpjFragment(0);
		mZjFragment = new GcpjFragment(1);
		mEditFragment = new GcpjFragment(2);

		super.onCreate(savedInstanceState);

		mEditBtn = (Button) findViewById(R.id.right_btn);
		mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
		mEditBtn.setText(R.string.edit);
		mEditBtn.setOnClickListener(this);
		mEditBtn.setVisibility(View.GONE);

		mTimeBar.setVisibility(View.VISIBLE);
		LoadingDialog.showDialog(this, R.string.loading);
		AppServer.getInstance().getGcpj(mAccount.getUserid(), mGbid,
				new OnAppRequestListener() {
					@Override
					public void onAppRequest(int state, String msg, Object obj) {
						if (state == 1) {
							mGcpjList = (List<GcpjInfo>) obj;
							mInfoList = mGcpjList;
							// An empty or missing list leaves the fragments without data and makes
							// onClick return early for every button.
							if (mGcpjList != null && mGcpjList.size() > 0) {
								mBarIndex = 0;
								setDataInfo(mGcpjList.get(mBarIndex));
							}
						} else {
							Toast.makeText(GcpjActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	private void setDataInfo(GcpjInfo info) {
		mBarTitle.setText(info.getTitle());
		mZyFragment.setDataInfo(info);
		mZjFragment.setDataInfo(info);
		mEditFragment.setDataInfo(info);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Runs after super.onClick, so for the arrows it shows whichever entry mBarIndex points to
		// by then; with no data even the edit button does nothing.
		if (mGcpjList == null || mGcpjList.size() == 0) {
			return;
		}
		switch (v.getId()) {
		case R.id.bar_left_arrow:
		case R.id.bar_right_arrow:
			setDataInfo(mGcpjList.get(mBarIndex));
			break;

		case R.id.right_btn:
			if (!mIsEdit) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content, mEditFragment).commit();
				mEditBtn.setText(R.string.save);
				mEditBtn.setBackgroundResource(R.drawable.small_orangebtn_selector);
				mIsEdit = true;
				mTimeBar.setVisibility(View.GONE);
			} else {
				GcpjInfo info = mGcpjList.get(mBarIndex);
				String parpoint = mEditFragment.getPoints();
				// The entry is updated locally before the request, and the parent fragment is
				// redrawn from it below without waiting for the reply; a failed save only shows a
				// toast.
				info.setParpoint(parpoint);
				AppServer.getInstance().saveGcpj(mAccount.getUserid(), mGbid,
						info.getDiaryid(), info.getIndex(), parpoint,
						new OnAppRequestListener() {
							@Override
							public void onAppRequest(int state, String msg, Object obj) {
								if (state != 1) {
									Toast.makeText(GcpjActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}
						});

				mZjFragment.setDataInfo(info);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content, mZjFragment).commit();
				mEditBtn.setText(R.string.edit);
				mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
				mIsEdit = false;
				mTimeBar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.jylx_t3);
	}

	@Override
	protected Fragment getTab1Fragment() {
		return mZyFragment;
	}

	@Override
	protected Fragment getTab2Fragment() {
		// While editing, coming back to the second tab brings back the edit form, not the
		// read-only stars.
		return mIsEdit ? mEditFragment : mZjFragment;
	}

	@Override
	protected void onTabChanged(int index) {
		mEditBtn.setVisibility(index == TAB2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * One star row per item: mMode 0 shows the teacher's stars, 1 the parent's, 2 lets the parent
	 * set them (getPoints joins them in item order, e.g. "3,4,5").
	 */
	class GcpjFragment extends Fragment {
		/**
		 * 0 reads getTeapoint; 1 and 2 both read getParpoint, and only 2 lets the stars be
		 * touched.
		 */
		private int mMode;
		private GcpjInfo mInfo;
		private LinearLayout mItems;
		private List<StarRatingBar> mBars = new ArrayList<StarRatingBar>();

		public GcpjFragment(int mode) {
			mMode = mode;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_gcpj, null);
			mItems = (LinearLayout) v.findViewById(R.id.items);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (mInfo != null) {
				showItems();
			}
		}

		/**
		 * Can run before the view exists; the info is then held and shown by onActivityCreated.
		 */
		public void setDataInfo(GcpjInfo info) {
			mInfo = info;
			if (mItems != null) {
				showItems();
			}
		}

		private void showItems() {
			mItems.removeAllViews();
			// mBars is rebuilt together with the rows, so getPoints always reads the bars now on
			// screen, in item order.
			mBars.clear();
			// Scores are split on commas and matched to items by position, e.g. "3,4" with three
			// items gives 3, 4 and then 0 for the third; extra scores are ignored.
			String[] point = (mMode == 0 ? mInfo.getTeapoint() : mInfo.getParpoint()).split(",");
			List<GcpjInfo.GcpjItem> items = mInfo.getItems();
			for (int i = 0; items != null && i < items.size(); i++) {
				View row = LayoutInflater.from(mItems.getContext()).inflate(R.layout.pingjia_item, mItems, false);
				row.findViewById(R.id.item_title).setVisibility(View.GONE);
				((TextView) row.findViewById(R.id.item_text)).setText(items.get(i).getTitle());
				StarRatingBar bar = (StarRatingBar) row.findViewById(R.id.ratingbar);
				bar.setTouchEnabled(mMode == 2);
				bar.setStars(i < point.length ? Integer.valueOf(point[i]) : 0);
				mBars.add(bar);
				mItems.addView(row);
			}
		}

		public String getPoints() {
			StringBuilder sb = new StringBuilder();
			for (StarRatingBar bar : mBars) {
				// A comma goes before every value but the first; no bars give an empty string.
				sb.append(sb.length() == 0 ? "" : ",").append(bar.getStars());
			}
			return sb.toString();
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
