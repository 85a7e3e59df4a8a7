/*
 * Lists review lines as a passive block: each string is split at its first comma into an author
 * and a text, shown in review_item rows. The view turns off clicking and focus, and its adapter
 * marks every row disabled. Touch and key events are handled by the superclass but reported as
 * unhandled, so they reach the parent. Callers hand in data with setData and drop it with
 * clearData; the adapter reads the stored list directly.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivel.R;

import java.util.List;

public class ReviewListView extends NoScrollListView {
	
	private ReviewAdapter mAdapter;
	private List<String>  mContentList;
	
	public ReviewListView(Context context) {
		super(context);
		initView(context);
	}

	public ReviewListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ReviewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setClickable(false);
		setItemsCanFocus(false);
		setFocusable(false);
		clearFocus();
		
		mAdapter = new ReviewAdapter(context);
		setAdapter(mAdapter);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		super.dispatchKeyEvent(event);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		super.onTouchEvent(ev);
		return false;
	}

	/**
	 * Keeps the caller's list object itself, not a copy, so later edits to it appear after the
	 * next notifyDataSetChanged.
	 */
	public void setData(List<String> list) {
		mContentList = list;
		mAdapter.notifyDataSetChanged();
	}
	
	public void clearData() {
		if (mContentList != null) {
			// Empties the very list passed to setData, so the caller's list ends up empty too.
			mContentList.clear();
			mContentList = null;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class ReviewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ReviewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return null == mContentList ? 0 : mContentList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
		
		@Override
		public boolean isEnabled(int position) {  
			return false;  
	    }
		
		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.review_item, null);
				holder = new ViewHolder();
				holder.mAuthorTv = (TextView) view.findViewById(R.id.comment_username);
				holder.mContentTv = (TextView) view.findViewById(R.id.comment);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Each entry must contain a comma. For example, "a,b,c" gives the author "a", shown as
			// "a: ", and the content "b,c".
			String info = mContentList.get(pos);
			String author   = info.substring(0, info.indexOf(","));
			String content  = info.substring(info.indexOf(",") + 1);
			
			holder.mAuthorTv.setText(author + ": ");
			holder.mContentTv.setText(content);
			
			return view;
		}
		
		class ViewHolder {
			public TextView mAuthorTv;
			public TextView mContentTv;
		}
		
	}

}
