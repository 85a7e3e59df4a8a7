/*
 * Sets up the title bar's back button and a pull-to-refresh photo grid backed by PicAdapter.
 * WrapPullPage calls onLoadPage, which forwards the page number to the subclass's loadData.
 * Results reach the grid only through mAdapter's setData or addData. PicAdapter calls
 * updateItemView for every row it binds.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralvivel.utils.WrapPullPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表界面的基类：标题栏、可分页的图片网格。子类负责加载数据和显示每一项。
 */
public abstract class BasePicActivity extends Activity implements AdapterView.OnItemClickListener,
		WrapPullPage.OnPullPageListener {
	protected WrapPullPage mPullPage;
	protected PicAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_pic_activity);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PullToRefreshGridView grid = (PullToRefreshGridView) findViewById(R.id.pic_grid);
		mAdapter = new PicAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		mPullPage = new WrapPullPage(this, grid);
		mPullPage.setOnPullPageListener(this);
	}

	@Override
	public void onLoadPage(int page) {
		loadData(page);
	}

	/** 显示第 position 项的图片和文字 */
	protected abstract void updateItemView(ImageView iv, TextView tv, int position, List list);

	/** 加载第 page 页（从 1 开始） */
	protected abstract void loadData(int page);

	protected class PicAdapter extends BaseAdapter {
		/**
		 * The adapter's own list: setData replaces its contents with the given list's items and
		 * addData appends them, each followed by notifyDataSetChanged.
		 */
		private final List mData = new ArrayList();

		public void setData(List list) {
			mData.clear();
			mData.addAll(list);
			notifyDataSetChanged();
		}

		public void addData(List list) {
			mData.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so updateItemView has to set both the image and the text every
			// time or old content shows through.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.base_pic_item, parent, false);
			}
			updateItemView((ImageView) convertView.findViewById(R.id.pic_iv),
					(TextView) convertView.findViewById(R.id.pic_tv), position, mData);
			return convertView;
		}
	}
}
