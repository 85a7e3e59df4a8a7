/*
 * Shows a pull-to-refresh list of parent-reading articles fetched seven per page, with
 * WrapPullPage asking for pages and told after each whether rows came back. Page 1 replaces the
 * adapter's rows and later pages append. Tapping an article opens WebActivity with its URL and
 * sets that entry's read count to 1. The adapter's list is then kept in paList so onResume can
 * show it again without reloading.
 */
package com.ralvivel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.R;
import com.ralvivel.WebActivity;
import com.ralvivel.adapter.ParentReaderAdapter;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppParentRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.ParentReaderBean;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ParentReadFragment extends BaseIndexFragment implements
		WrapPullPage.OnPullPageListener {

	public static final int FRAGMENT_ID = 21;

	private AccountInfo mAccount;
	private LoadingDialog mDialog;
	private WrapPullPage mWrapPullPage;

	private PullToRefreshListView plist;
	private ParentReaderAdapter pAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These fields are set before super runs. loadData needs mDialog and plist, which
		// onCreateView has already created.
		mAccount = AppServer.getInstance().getAccountInfo();
		pAdapter = new ParentReaderAdapter(getActivity());
		plist.setAdapter(pAdapter);
		mWrapPullPage = new WrapPullPage(getActivity(), plist);
		mWrapPullPage.setOnPullPageListener(this);
		// list starts empty, so creating the view loads page 1 here.
		if (list == null || list.isEmpty()) {
			loadData(1);
		}
		super.onActivityCreated(savedInstanceState);
	}


	@SuppressLint("SimpleDateFormat")
	public int calHeadImindex() {//[1,2,3,4,5,1] 5个用一次循环
		Date d1 = null;
		Date d2 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = "2014-11-20";
		try {
			d1 = sdf.parse(time);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			d2 = c.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println((int) GetIndex(d1, d2) + "--->现在的位置");
		return (int) GetIndex(d1, d2);
	}

	public long GetIndex(Date d1, Date d2) {
		// Milliseconds become whole days, then whole weeks, wrapped modulo 5 and shifted up one;
		// 12 weeks and 3 days after d1 gives 12 % 5 + 1 = 3, so results run 1 to 5 while d2 is not
		// before d1.
		return (d2.getTime() - d1.getTime()) / 1000 / 3600 / 24 / 7 % 5 + 1;
	}

	@Override
	public void onResume() {
		// paList is filled only after an article is tapped, so returning from WebActivity reshows
		// the same rows with the read mark instead of reloading.
		if (paList != null && pAdapter != null && paList.size() != 0) {
			pAdapter.setData(paList);
		} else {
			loadData(1);
		}
		super.onResume();
	}

	private List<ParentReaderBean> paList = new ArrayList<ParentReaderBean>();

	private void loadData(final int page) {
		mDialog.setText("正在加载..");
		mDialog.show();
		AppServer.getInstance().getParentReadList(mAccount.getUserid(), page,
				7, new OnAppParentRequestListener() {
					@Override
					public void OnAppParentRequest(int code, String message,
							Object obj, int pcount) {
						// The user may have left the screen while the request ran.
						if (getActivity() == null) {
							return;
						}
						// Code 0 means success; any other code ends the page as failed and shows
						// the server message.
						if (code == 0) {
							List<ParentReaderBean> list = (List<ParentReaderBean>) obj;
							if (list == null || list.size() == 0) {
								Toast.makeText(getActivity(),
										R.string.no_more_data,
										Toast.LENGTH_SHORT).show();
								// An empty page reports 0 to the pager, meaning nothing more was
								// loaded.
								mWrapPullPage.onLoadPageFinished(0, page);
							} else {
								if (page > 1) {
									pAdapter.addData(list);
								} else {
									pAdapter.setData(list);
								}
								mWrapPullPage.onLoadPageFinished(1, page);
							}
						} else {
							mWrapPullPage.onLoadPageFinished(0, page);
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
						mDialog.dismiss();
					}
				});
	}

	private List<ParentReaderBean> list = new ArrayList<ParentReaderBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
				R.layout.activity_patentreader_fragment, null);
		layout.setBackgroundColor(getActivity().getResources().getColor(
				R.color.white));
		((TextView) layout.findViewById(R.id.header_title)).setText("家长解读");
		layout.findViewById(R.id.right_btn).setVisibility(View.GONE);
		Button backBtn = (Button) layout.findViewById(R.id.left_btn);
		// The left button is restyled with no text and sends its clicks to this fragment.
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setOnClickListener(this);
		backBtn.setText("");
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.inflater_parent_listview_headerview, null);
		mDialog = new LoadingDialog(getActivity());
		plist = (PullToRefreshListView) layout
				.findViewById(R.id.parent_reader_lv);
		plist.getRefreshableView().addHeaderView(headerView);
		plist.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the first two rows are header views
						if (position >= 2) {
							Intent intent = new Intent(getActivity(),
									WebActivity.class);
							// Subtracting 2 turns the list position into the adapter index, so
							// position 2 is the first article.
							intent.putExtra("url", pAdapter.getData()
									.get(position - 2).getUrl());
							intent.putExtra("title", "家长解读");
							// paList is the adapter's own rows, so it holds every page loaded and
							// the rows of the latest refresh.
							paList = pAdapter.getData();
							ParentReaderBean pbean = paList.get(position - 2);
							// The change lands in the adapter's own entry, so onResume hands the
							// marked row back to the adapter.
							pbean.setReadcount(1);
							paList.set(position - 2, pbean);
							startActivity(intent);
						}
					}
				});
		return layout;
	}

	@Override
	public void onLoadPage(int page) {
		// Called by WrapPullPage for refresh and next page alike; the page number decides replace
		// or append in loadData.
		loadData(page);
	}

	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}
}
