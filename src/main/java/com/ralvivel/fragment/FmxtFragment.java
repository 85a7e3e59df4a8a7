/*
 * Hosts a video grid under a header with a back button, handing the list itself to a nested child
 * fragment. The outer onCreateView stores the account in a static field, shows the loading dialog
 * and adds MicroVideoFragment to the content container. The child builds a two-column
 * pull-to-refresh grid, loads page 1, loads further pages through WrapPullPage, and dismisses the
 * dialog on each reply. Because the child reads the static account, the outer view must be created
 * before the child's first load.
 */
package com.ralvivel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralvivel.R;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.VideoBean;
import com.ralvivel.server.bean.VideoInfo;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.LoadingDialog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class FmxtFragment extends BaseIndexFragment {
	public static final int FRAGMENT_ID = 16;
	public static boolean isShow = true;

	public static final int TAB1 = 0;
	public static final int TAB2 = 1;
	protected RelativeLayout mTab0;
	protected RelativeLayout mTab1;
	protected RelativeLayout mTab2;
	protected String mGbid;
	private MicroVideoFragment mMVideoFrag;
	static boolean appshow = false;
	TextView title;
	/**
	 * Static so the static nested child can write to it; it holds only the page most recently
	 * received, not every loaded video.
	 */
	protected static List<VideoBean> listMir;
	protected static List<VideoInfo> listPro;
	/**
	 * Set in the outer onCreateView and read for the user id by the child's loadData; static
	 * because the child class is static.
	 */
	static AccountInfo mAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.activity_tabs, null);

		mAccount = AppServer.getInstance().getAccountInfo();

		title = (TextView) layout.findViewById(R.id.header_title);
		title.setText("父母学堂");

		Button backBtn = (Button) layout.findViewById(R.id.left_btn);
		Button rightBtn = (Button) layout.findViewById(R.id.right_btn);

		backBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);

		backBtn.setOnClickListener(this);
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setText("");

		// Dismissed by the child's first load reply.
		LoadingDialog.showDialog(getActivity(), R.string.loading);

		// A new child is added only when the child manager holds none; a restored one is kept.
		mMVideoFrag = (MicroVideoFragment) getChildFragmentManager().findFragmentById(R.id.content);
		if (mMVideoFrag == null) {
			mMVideoFrag = new MicroVideoFragment();
			getChildFragmentManager().beginTransaction().add(R.id.content, mMVideoFrag).commit();
		}

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("ValidFragment")
	public static class MicroVideoFragment extends Fragment implements WrapPullPage.OnPullPageListener {
		private WrapPullPage mWrapPullPage;
		private PullToRefreshGridView mList;
		public MicroVideoAdapter mAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.fragment_provideo, null);

			mList = (PullToRefreshGridView) layout.findViewById(R.id.home_list);
			mList.getRefreshableView().setNumColumns(2);
			// The tapped item is taken from the adapter's data at the clicked position and passed
			// as a Serializable extra under "videobean".
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), WatchVideoFragment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("videobean", (Serializable) mAdapter.getData().get(position));

					intent.putExtras(bundle);
					startActivity(intent);

				}
			});

			return layout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The pager and adapter are created here because both need mList, which onCreateView
			// has already found; loading page 1 straight away fills the grid.
			mWrapPullPage = new WrapPullPage(getActivity(), mList);
			mAdapter = new MicroVideoAdapter(getActivity());
			mWrapPullPage.setOnPullPageListener(this);
			mList.setAdapter(mAdapter);

			loadData(1);

		}

		/**
		 * Requests one page of 12 videos for the stored user. Page 1 replaces the adapter's data
		 * and later pages are appended. Code 0 counts as success here. Each reply reports 0 or 1
		 * with the page number to WrapPullPage and closes the loading dialog.
		 */
		protected void loadData(final int page) {

			AppServer.getInstance().getAllVideo(mAccount.getUserid(), page, 12, new OnAppRequestListener() {

				@Override
				public void onAppRequest(int code, String message, Object obj) {
					if (code == 0) {
						listMir = (List<VideoBean>) obj;

						if (listMir != null && listMir.size() != 0) {

							if (page > 1) {
								mAdapter.addData(listMir);
								// After appending, the grid scrolls to four items before the last:
								// with 24 items the position is 23 and the grid scrolls to 20.
								int position = mAdapter.getCount() - 1;
								GridView grid = mList.getRefreshableView();
								grid.smoothScrollToPosition(position - 3);

							} else {
								mAdapter.setData(listMir);
							}
						} else {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.no_more_data,
										Toast.LENGTH_SHORT).show();
							}
							mWrapPullPage.onLoadPageFinished(0, page);
						}

						mWrapPullPage.onLoadPageFinished(1, page);
					} else {
						mWrapPullPage.onLoadPageFinished(0, page);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}

					LoadingDialog.dismissDialog();

				}
			});
		}

		@Override
		public void onLoadPage(int page) {
			loadData(page);
		}
	}

	/**
	 * Returns the child that onCreateView found or created; null before that runs.
	 */
	protected Fragment getTab1Fragment() {
		return mMVideoFrag;
	}

	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// 获取父fragment中管理子fragment的fragmentmanager
		// 获取mChildFragmentManager字段
		Field childFragmentManager;
		try {
			// Clearing the field makes the next getChildFragmentManager call on a reattached
			// fragment build a new manager, rather than reuse the one bound to the old host. A
			// missing or inaccessible field surfaces as a RuntimeException.
			childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

			// 设置mChildFragmentManager字段可访问
			childFragmentManager.setAccessible(true);
			// 将mChildFragmentManager设置为null
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
