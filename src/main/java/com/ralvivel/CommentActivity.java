/*
 * Shows the comments on one diary and lets the signed-in user post a new one. onCreate reads the
 * "uid" and "diaryid" extras, wraps the pull-to-refresh list in WrapPullPage, and loads page 1.
 * WrapPullPage then asks for further pages through onLoadPage. Page 1 replaces CommentAdapter's
 * list and later pages append to it. The count label is taken from the first comment of each
 * reply. A successful post reloads page 1 and clears the input.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.DiaryCommentInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 评论界面
 */
public class CommentActivity extends Activity implements View.OnClickListener,
		WrapPullPage.OnPullPageListener {

	private WrapPullPage mPullPage;

	private View mCommentLayout;

	private EditText mCommentEdit;

	private Button mCommentBtn;

	private PullToRefreshListView mCommentList;

	private CommentAdapter mCommentAdapter;

	private TextView mCommentNumTv;

	private String mUid;

	private String mDiaryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.comment_title);

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mCommentLayout = findViewById(R.id.comment_layout);
		mCommentEdit = (EditText) findViewById(R.id.pl_edit);
		mCommentBtn = (Button) findViewById(R.id.pl_btn);
		mCommentNumTv = (TextView) findViewById(R.id.pl_tv);

		mCommentList = (PullToRefreshListView) findViewById(R.id.pl_list);
		// One-pixel dividers. The transparent cache colour hint keeps the list background from
		// darkening while scrolling.
		mCommentList.getRefreshableView().setDividerHeight(1);
		mCommentList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);

		mCommentBtn.setOnClickListener(this);

		mCommentAdapter = new CommentAdapter(this);
		mCommentList.setAdapter(mCommentAdapter);

		mPullPage = new WrapPullPage(this, mCommentList);
		mPullPage.setOnPullPageListener(this);
		
		mUid = getIntent().getStringExtra("uid");
		mDiaryId = getIntent().getStringExtra("diaryid");

		LoadingDialog.showDialog(this, R.string.loading);
		loadData(1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pl_btn:
			// Empty input only shows a toast; the keyboard is hidden in both branches.
			if (mCommentEdit.length() == 0) {
				Toast.makeText(this, R.string.comment_empty, Toast.LENGTH_SHORT)
						.show();
			}

			else {
				// The comment is posted as the signed-in account, while mUid is used only to load
				// comments.
				String uid = AppServer.getInstance().getAccountInfo()
						.getUserid();
				AppServer.getInstance().diaryComment(uid, mDiaryId,
						mCommentEdit.getText().toString(),
						new OnAppRequestListener() {
							@Override
							public void onAppRequest(int code, String errorMsg,
									Object result) {
								if (code == 1) {
									// Reloading page 1 drops any appended pages and shows the new
									// comment and the updated count.
									loadData(1);
									mCommentEdit.setText("");
								} else {
									Toast.makeText(CommentActivity.this,
											errorMsg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			}

			AppUtils.hideKeyboard(this, mCommentEdit);
			break;
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadPage(int page) {
		loadData(page);
	}

	private void loadData(final int page) {
		AppServer.getInstance().getDiaryComment(mUid, mDiaryId, page,
				new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String errorMsg,
							Object result) {
						if (code == 1) {
							List<DiaryCommentInfo> list = (List<DiaryCommentInfo>) result;
							// Page 1 replaces the adapter list and any later page is appended to
							// it.
							if (page > 1) {
								mCommentAdapter.addData(list);
							} else {
								mCommentAdapter.setData(list);
							}

							// Each comment carries the total; a cnt of 12 shows "12条". An empty
							// page leaves the label unchanged.
							if(list != null && list.size() >0){
								mCommentNumTv.setText(list.get(0).getCnt()+"条");
							}
							
							// The pull page is told the result only after the adapter has the new
							// rows.
							mPullPage.onLoadPageFinished(1, page);
						} else {
							Toast.makeText(CommentActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
							mPullPage.onLoadPageFinished(0, page);
						}
						// Dismissed on both paths. After the first load there may be no dialog
						// showing.
						LoadingDialog.dismissDialog();
					}
				});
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
	
	class CommentAdapter extends BaseAdapter {

		private List<DiaryCommentInfo> mList;

		private LayoutInflater mInflater;

		public CommentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the caller's list itself, so later addData calls append to that same list object.
		 */
		public void setData(List<DiaryCommentInfo> list) {
			mList = list;
			notifyDataSetChanged();
		}

		/**
		 * If no list is held yet, the given list is adopted instead of copied.
		 */
		public void addData(List<DiaryCommentInfo> list) {
			if (mList != null) {
				mList.addAll(list);
			} else {
				mList = list;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int i) {
			return mList == null ? null : mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.comment_item, null);
				holder = new ViewHolder();
				holder.mItemTitle = (TextView) view
						.findViewById(R.id.item_title);
				holder.mItemTime = (TextView) view.findViewById(R.id.item_time);
				holder.mItemText = (TextView) view.findViewById(R.id.item_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Positions map straight to mList because the count equals its size.
			DiaryCommentInfo info = mList.get(i);
			holder.mItemTitle.setText(info.getAuthor());
			holder.mItemText.setText(info.getCon());
			holder.mItemTime.setText(info.getDate());
			return view;
		}

		/**
		 * Returning false makes every comment row non-clickable and non-selectable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		class ViewHolder {
			public TextView mItemTitle;
			public TextView mItemTime;
			public TextView mItemText;
		}
	}
}
