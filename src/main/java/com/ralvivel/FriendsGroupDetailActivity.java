/*
 * Shows a friends-group post in detail: a header with only a back button, the post's title, image,
 * text and time, and a bottom bar holding a zan item and a comment item. Clicking either item
 * shows or hides its own panel, and the back button closes the screen. A one-shot layout listener
 * pads the scroll area by the bar's height once the bar has been measured. onResume and onPause
 * report the screen to Umeng analytics.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class FriendsGroupDetailActivity extends Activity implements View.OnClickListener{
	
	private CommentAdapter mCommentAdapter;
	private ImageView mImage;
	private TextView mTime;
	private TextView mTitle;
	private TextView mText;
	private View mScroll;
	private View mBar;
	private View mZanLayout;
	private EditText mCommentEdit;
	private Button mCommentBtn;
	private View mZanItem;
	private View mCommentItem;
	private View mCommentLayout;
	private TextView mCommentNumTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendsgroup_detail);
		
		TextView headTitle = (TextView)findViewById(R.id.header_title);
		headTitle.setText(R.string.friend_title);
		Button backBtn = (Button)findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		View right = findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);
		
		mTitle = (TextView)findViewById(R.id.title);
		mImage = (ImageView)findViewById(R.id.image);
		mText = (TextView)findViewById(R.id.text);
		mTime = (TextView)findViewById(R.id.time);
		
		mScroll = findViewById(R.id.scroll);
		mBar = findViewById(R.id.bar);
		mZanLayout = findViewById(R.id.zan_layout);
		mZanItem = findViewById(R.id.zan_item);
		mCommentItem = findViewById(R.id.comment_item);
		mCommentLayout = findViewById(R.id.comment_layout);
		mCommentEdit = (EditText)findViewById(R.id.pl_edit);
		mCommentBtn = (Button)findViewById(R.id.pl_btn);
		mCommentNumTv = (TextView)findViewById(R.id.pl_tv);
		
		mZanItem.setOnClickListener(this);
		mCommentItem.setOnClickListener(this);
		mCommentAdapter = new CommentAdapter(this);
		// pad the scroll content so the bottom bar does not cover its end
		mBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the padding is set only once, from the
				// first layout pass that gives the bar a height. For a bar 120 px tall, the scroll
				// view gets 120 px of bottom padding.
				AppUtils.removeOnGlobalLayoutListener(mBar, this);
				mScroll.setPadding(0, 0, 0, mBar.getHeight());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from the back button, the zan item and the comment item all come through here,
		// because each was given this activity as its listener in onCreate.
		switch(v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.zan_item:
				// Any state other than GONE counts as shown. So an INVISIBLE panel is hidden to
				// GONE, not shown.
				if (mZanLayout.getVisibility() == View.GONE) {
					mZanLayout.setVisibility(View.VISIBLE);
				} else {
					mZanLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.comment_item:
				if (mCommentLayout.getVisibility() == View.GONE) {
					mCommentLayout.setVisibility(View.VISIBLE);
				} else {
					mCommentLayout.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng pairs this call with the onPause call below to time each visit to this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Reports a fixed 8 rows no matter what data exists. getItem returns null and every row id is
	 * 0.
	 */
	class CommentAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public CommentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when there is no recycled view. A recycled row keeps its
			// ViewHolder as its tag, so the three findViewById lookups run once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_item, null);
				holder = new ViewHolder();
				holder.mItemTitle = (TextView)convertView.findViewById(R.id.item_title);
				holder.mItemTime = (TextView)convertView.findViewById(R.id.item_time);
				holder.mItemText = (TextView)convertView.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			return convertView;
		}
		
		class ViewHolder{
			 public TextView mItemTitle;
			 public TextView mItemTime;
			 public TextView mItemText;
		}
	}
	
}
