/*
 * Shows the user's friends in sections, one section per friend type, loaded page by page from
 * AppServer into a pull-to-refresh list. WrapPullPage calls onLoadPage, and loadData merges each
 * page into mDataList and hands it to FriendsAdapter through WrapList. Every edit in the search
 * box runs localSearch, which builds filtered copies in mSearchResult and switches the adapter to
 * them. While mSearchTag is set, the header back button and the system back key restore the full
 * list instead of closing. Clicking a friend opens SendMessageActivity with that friend's uid and
 * uname and clears the unread badge.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.FriendInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.grouplistview.OnChildClickListener;
import com.ralvivel.widget.grouplistview.SectionListAdapter;
import com.ralvivel.widget.grouplistview.WrapList;

import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends Activity implements View.OnClickListener, WrapPullPage.OnPullPageListener, OnChildClickListener{
	
	private WrapPullPage mPullPage;
	private PullToRefreshListView mList;
	private FriendsAdapter mAdapter;
	private AccountInfo mAccount;
	private WrapList mWrapList;
	private EditText mSearchEdit;
	private List<FriendInfo> mDataList;
	private List<FriendInfo> mSearchResult;
	/**
	 * True while the adapter shows mSearchResult rather than mDataList. localSearch sets it, and
	 * either back action clears it.
	 */
	private boolean mSearchTag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendslist);
		
		TextView headTitle = (TextView)findViewById(R.id.header_title);
		headTitle.setText(R.string.friend_list_title);
		View right = findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);
		View left = findViewById(R.id.left_btn);
		left.setOnClickListener(this);
		
		mSearchEdit = (EditText)findViewById(R.id.search_et);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit and refilters the loaded data; the keyboard stays up for the
				// next letter.
				localSearch(mSearchEdit.getText().toString());
			}
		});
		
		mList = (PullToRefreshListView)findViewById(R.id.list);
		mList.getRefreshableView().setDividerHeight(0);
		mWrapList = new WrapList();
		// The adapter refreshes through mWrapList, so the list view must be bound here before any
		// data arrives.
		mWrapList.setListView(mList.getRefreshableView());
		mWrapList.setOnChildClickListener(this);
		
		mAdapter = new FriendsAdapter(this);
		mWrapList.setAdapter(mAdapter);
		
		mPullPage = new WrapPullPage(this, mList);
		mPullPage.setOnPullPageListener(this);
		// The account must be read before loadData runs, because its user id goes into every page
		// request.
		mAccount = AppServer.getInstance().getAccountInfo();
		
		// A new instance has no data yet, so page 1 is requested behind a loading dialog, which
		// the request callback dismisses.
		if (mDataList == null) {
			LoadingDialog.showDialog(this, R.string.loading);
			loadData(1);
		}
		mSearchResult = new ArrayList<FriendInfo>();
	}
	
	/**
	 * The filter is case-sensitive. Given group A with [Li, Wang] and group B with [Zhang], the
	 * key "Li" yields one new FriendInfo of type A holding only Li, and group B is dropped. An
	 * empty key matches every user. The FriendsUser objects are shared with mDataList, not copied.
	 * The method does nothing until data has loaded.
	 */
	private void localSearch(String keySearch) {
		if (mDataList != null) {
			mSearchResult.clear();
			for(FriendInfo info: mDataList) {
				if (info.getFrienduserlist() != null) {
					List<FriendInfo.FriendsUser> curResult = new ArrayList<FriendInfo.FriendsUser>();
					for(FriendInfo.FriendsUser curUser: info.getFrienduserlist()) {
						if (curUser.getUname().contains(keySearch)) {
							curResult.add(curUser);
						}
					}
					if (curResult.size() > 0) {
						FriendInfo fi = new FriendInfo();
						fi.setUtype(info.getUtype());
						fi.setFrienduserlist(curResult);
						mSearchResult.add(fi);
					}
				}
			}
			mSearchTag = true;
			mAdapter.setData(mSearchResult);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			// In search mode the first back press only restores the full list. The search box
			// keeps its text.
			if (mSearchTag) {
				mAdapter.setData(mDataList);
				mSearchTag = false;
			} else {
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// System back follows the same two-step rule as the header back button.
		if (mSearchTag) {
			mAdapter.setData(mDataList);
			mSearchTag = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onLoadPage(final int curPage) {
		loadData(curPage);
	}
	
	private void loadData(final int curPage) {
		AppServer.getInstance().getFriendList(mAccount.getUserid(), curPage, new OnAppRequestListener(){

			@Override
			public void onAppRequest(int result, String message, Object data) {
				// A result of 1 means success. A non-empty page 1 replaces mDataList and later
				// pages are appended to it; the adapter then shows it, or in search mode the
				// search over it. The first argument to onLoadPageFinished is 1 only
				// when rows arrived, and 0 for an empty page or a failure.
				if (result == 1) {
					List<FriendInfo> page = (List<FriendInfo>) data;
					if (page.size() > 0) {
						// A later page that arrives while mDataList is still null is treated like
						// page 1 and becomes the list.
						if (curPage > 1 && mDataList != null) {
							mDataList.addAll(page);
						} else {
							mDataList = page;
						}
						// Rerunning the current search lets newly loaded friends show up among the
						// results.
						if (mSearchTag) {
							localSearch(mSearchEdit.getText().toString());
						} else {
							mAdapter.setData(mDataList);
						}
						mPullPage.onLoadPageFinished(1, curPage);
					} else {
						mPullPage.onLoadPageFinished(0, curPage);
					}
				} else {
					mPullPage.onLoadPageFinished(0, curPage);
					Toast.makeText(FriendsListActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				// Runs on every outcome, including an empty page and a failure.
				LoadingDialog.dismissDialog();
			}
			
		});
	}
	
	/**
	 * Each FriendInfo is a section headed by its utype, and its frienduserlist supplies that
	 * section's child rows.
	 */
	class FriendsAdapter extends SectionListAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private List<FriendInfo> mList;
		
		public FriendsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void setData(List<FriendInfo> list) {
			// The adapter keeps the list itself, not a copy. When not searching it is mDataList,
			// so rows that loadData appends to that list appear on the next notify.
			mList = list;
			mWrapList.notifyDataSetChanged();
		}
		
		public void addData(List<FriendInfo> list) {
			// This appends into whatever list setData last handed over. That list can be mDataList
			// or mSearchResult, so the activity's own list grows too.
			if (mList != null) {
				mList.addAll(list);
			} else {
				mList = list;
			}
			mWrapList.notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			// Before any setData call there are no sections.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public int getChildCount(int gPos) {
			List<FriendInfo.FriendsUser> list = mList.get(gPos).getFrienduserlist();
			// A section whose frienduserlist is null shows its header with no rows.
			return list == null ? 0 : list.size();
		}

		public FriendInfo.FriendsUser getItem(int gPos, int cPos) {
			return mList.get(gPos).getFrienduserlist().get(cPos);
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getGroupHead(int gPos, View convertView, ViewGroup parent) {
			TextView headTitle = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friends_list_header, null);
				headTitle = (TextView)convertView.findViewById(R.id.header_title);
				convertView.setTag(headTitle);
			} else {
				headTitle = (TextView)convertView.getTag();
			}
			headTitle.setText(mList.get(gPos).getUtype());
			return convertView;
		}

		@Override
		public View getChildView(int gPos, int cPos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friends_list_item, null);
				holder = new ViewHolder();
				holder.mItemIcon = (ImageView)convertView.findViewById(R.id.item_icon);
				holder.mItemTitle = (TextView)convertView.findViewById(R.id.item_title);
				holder.mMsgCnt = (TextView)convertView.findViewById(R.id.msg_cnt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			FriendInfo.FriendsUser info = mList.get(gPos).getFrienduserlist().get(cPos);
			holder.mItemTitle.setText(info.getUname());
			// The badge is set explicitly either way, so a recycled row never keeps another
			// friend's count.
			if (info.getMsgcnt() > 0) {
				holder.mMsgCnt.setVisibility(View.VISIBLE);
				holder.mMsgCnt.setText(String.valueOf(info.getMsgcnt()));
			} else {
				holder.mMsgCnt.setVisibility(View.GONE);
			}
			ImageUtils.getInstance(mContext).loadImage(info.getHeadpic(), R.drawable.default_avatar, holder.mItemIcon);
			return convertView;
		}
		
	}
	
	/**
	 * This holder is declared on the activity because onChildClick reads it back from the clicked
	 * row's tag.
	 */
	public class ViewHolder{
		 public ImageView mItemIcon;
		 public TextView mItemTitle;
		 public TextView mMsgCnt;
	}

	@Override
	public void onChildClick(AdapterView<?> group, int section, int pos, View view) {
		// -1 marks a click on a section header
		if (pos != -1) {
			Intent in = new Intent(this, SendMessageActivity.class);
			FriendInfo.FriendsUser nowUser = mAdapter.getItem(section, pos);
			// Zeroing the count on the shared object keeps the badge hidden when the row is
			// rebound, in both the full list and search results. Hiding the view below updates the
			// visible row at once, without a notify.
			nowUser.setMsgcnt(0);
			in.putExtra("uid", nowUser.getUserid());
			in.putExtra("uname", nowUser.getUname());
			ViewHolder holder = (ViewHolder)view.getTag();
			holder.mMsgCnt.setVisibility(View.GONE);
			startActivity(in);
		}
	}
}
