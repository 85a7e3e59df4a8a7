/*
 * Shows an expandable list of rated items, grouped by title, for the record whose id arrives as
 * the intent extra "gbid". onCreate attaches FzpgAdapter and requests getFzpg with the account's
 * user id. When the result is 1, setData stores the FzpgInfo and parses its comma-separated
 * itemvalue into one star count per child row. Child rows find their star count by a flat index
 * that runs through all groups in order. Group clicks swap the expand and collapse icon.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.FzpgInfo;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.StarRatingBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FzpgActivity extends Activity implements View.OnClickListener{
	
	private ExpandableListView mExpandList;
	private FzpgAdapter mAdapter;
	private AccountInfo mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fzpg);
		
		TextView headTitle = (TextView)findViewById(R.id.header_title);
		headTitle.setText(R.string.jylx_t4);
		
		Button backBtn = (Button)findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		View right = findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);
		
		mExpandList = (ExpandableListView)findViewById(R.id.expand_list);
		mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				FzpgAdapter.GroupHolder holder = (FzpgAdapter.GroupHolder)view.getTag();
				// This runs before the list toggles the group. A group that is expanded now is
				// about to collapse, so it gets the collapse icon.
				if (mExpandList.isGroupExpanded(groupPosition)) {
					holder.mIcon.setImageResource(R.drawable.collapse);
				} else {
					holder.mIcon.setImageResource(R.drawable.expand);
				}
				// Returning false lets ExpandableListView do its own expand or collapse after the
				// icon change.
				return false;
			}
		});
		mAdapter = new FzpgAdapter(this);
		mExpandList.setAdapter(mAdapter);
		String gbid = getIntent().getStringExtra("gbid");
		mAccount = AppServer.getInstance().getAccountInfo();
		LoadingDialog.showDialog(this, R.string.loading);
		AppServer.getInstance().getFzpg(mAccount.getUserid(), gbid, new OnAppRequestListener(){

			@Override
			public void onAppRequest(int result, String message, Object data) {
				// On any other result the adapter keeps no data, so getGroupCount stays 0 and the
				// list is empty.
				if (result == 1) {
					FzpgInfo info = (FzpgInfo)data;
					mAdapter.setData(info);
				}
				LoadingDialog.dismissDialog();
			}
			
		});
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
	
	class FzpgAdapter extends BaseExpandableListAdapter{
		private LayoutInflater mInflater;
		private FzpgInfo mInfo;
		/**
		 * Holds one star count per child row, in order, first through every child of group 0, then
		 * group 1, and so on.
		 */
		private int[] mStarArray;
		
		public FzpgAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setData(FzpgInfo info) {
			mInfo = info;
			// For "3,5,4" the array becomes [3, 5, 4]. A piece that is not an integer makes
			// Integer.valueOf throw a NumberFormatException.
			String[] strArr = mInfo.getItemvalue().split(",");
			mStarArray = new int[strArr.length];
			for(int i = 0; i < mStarArray.length; i++) {
				mStarArray[i] = Integer.valueOf(strArr[i]);
			}
			// Notify comes after the array is filled, because getChildView indexes mStarArray.
			notifyDataSetChanged();
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pingjia_item, null);
				holder = new ViewHolder();
				holder.mTitle = (TextView)convertView.findViewById(R.id.item_title);
				// The item title stays hidden, and the sub-item's title is shown in the text view
				// instead.
				holder.mTitle.setVisibility(View.GONE);
				holder.mText = (TextView)convertView.findViewById(R.id.item_text);
				holder.mInfo = (TextView)convertView.findViewById(R.id.item_info);
				holder.mRatingbar = (StarRatingBar)convertView.findViewById(R.id.ratingbar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			FzpgInfo.FzpgSubItem item = mInfo.getItem().get(groupPosition).getSublist().get(childPosition);
			holder.mText.setText(item.getTitle());
			// star values are stored flat across all groups
			int count = 0;
			for(int i = 0; i < groupPosition; i++) {
				count += mInfo.getItem().get(i).getSublist() == null ? 0 : mInfo.getItem().get(i).getSublist().size();
			}
			count += childPosition;
			holder.mRatingbar.setStars(mStarArray[count]);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<FzpgInfo.FzpgSubItem> list =  mInfo.getItem().get(groupPosition).getSublist();
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// With no data there are 0 groups, so no child or group view reads mInfo or
			// mStarArray.
			return mInfo == null ? 0 : mInfo.getItem().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.expand_item, null);
				holder = new GroupHolder();
				holder.mTitle = (TextView)convertView.findViewById(R.id.item_title);
				holder.mIcon = (ImageView)convertView.findViewById(R.id.item_icon);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder)convertView.getTag();
			}
			holder.mTitle.setText(mInfo.getItem().get(groupPosition).getTitle());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Every id is returned as 0, so ids are reported as not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * GroupHolder is reachable from onGroupClick, which takes it from the clicked group's tag
		 * to change the icon.
		 */
		public class GroupHolder{
			 public ImageView mIcon;
			 public TextView mTitle;
		}
		
		class ViewHolder{
			 public StarRatingBar mRatingbar;
			 public TextView mTitle;
			 public TextView mText;
			 public TextView mInfo;
		}
	}
}
