/*
 * Flattens grouped data from a SectionListAdapter into a single ListView, placing each group
 * header directly before that group's children. CustomAdapter counts one row per group plus its
 * children, and stores the child counts on each getCount call. It maps a flat position back to a
 * group and child index, both for drawing and for clicks. Each row holds a section container and a
 * child container, and only one of them is visible at a time. setListView must run before
 * setAdapter, because setAdapter reads the list's context.
 */
package com.ralvivel.widget.grouplistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvivel.R;

import java.util.ArrayList;
import java.util.List;

public class WrapList {
	private ListView mListView;

	private CustomAdapter mAdapter;

	private OnChildClickListener mChildClickListener;

	public WrapList() {
	}

	public void setListView(ListView lv) {
		mListView = lv;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (mChildClickListener != null) {
					int[] groupChild = new int[2];
					// Subtracts the ListView's header views so the position matches the adapter's
					// own numbering. Taps on group headers also reach the listener, with a child
					// index of -1.
					int listPosition = position - mListView.getHeaderViewsCount();
					mAdapter.getGroupChildByPosition(listPosition, groupChild);
					mChildClickListener.onChildClick(parent, groupChild[0],
							groupChild[1], holder.child.getChildAt(0));
				}
			}
		});
	}

	public void setOnChildClickListener(OnChildClickListener l) {
		mChildClickListener = l;
	}

	public void setAdapter(SectionListAdapter adapter) {
		// Needs setListView to have run first, since mListView supplies the context.
		mAdapter = new CustomAdapter(mListView.getContext(), adapter);
		mListView.setAdapter(mAdapter);
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private SectionListAdapter mSectionAdapter;
		private int mGroupCount;
		/**
		 * Child count of each group, refilled by every getCount call. getGroupChildByPosition
		 * reads it, so mapping depends on getCount having run for the current data.
		 */
		private List<Integer> mChildCountList = new ArrayList<Integer>();

		public CustomAdapter(Context context, SectionListAdapter adapter) {
			mInflater = LayoutInflater.from(context);
			mSectionAdapter = adapter;
		}

		/**
		 * 由于不知道position在哪一组的哪一个子项，所以提供这个方法。
		 * 
		 * @param position
		 * @param groupChild
		 */
		private void getGroupChildByPosition(int position, int[] groupChild) {
			// Returns without touching groupChild if the array is too small or no list has been
			// set.
			if (groupChild == null || groupChild.length < 2 || mListView == null) {
				return;
			}

			// precount is the flat index of the current group's header. With child counts [2, 3],
			// group 0 spans 0 to 2 and group 1 spans 3 to 6. Position 4 gives group 1, child 0,
			// and position 3 gives child -1, which is the header. A position past the last group
			// leaves the child index at -1.
			groupChild[1] = -1;
			int precount = 0;
			for (int i = 0; i < mGroupCount; i++) {
				if (position >= precount
						&& position < (precount + 1) + mChildCountList.get(i)) {
					groupChild[0] = i;
					groupChild[1] = position - precount - 1;
					break;
				}
				precount += mChildCountList.get(i) + 1;
			}
		}

		@Override
		public int getCount() {
			// Total rows are the number of groups (one header each) plus all children. For child
			// counts [2, 3] that is 2 + 5 = 7.
			int count = 0;
			mChildCountList.clear();
			mGroupCount = mSectionAdapter.getGroupCount();
			count += mGroupCount;
			for (int i = 0; i < mGroupCount; i++) {
				mChildCountList.add(mSectionAdapter.getChildCount(i));
				count += mSectionAdapter.getChildCount(i);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Passes the flat position straight through, not a group or child index.
			return mSectionAdapter != null ? mSectionAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] groupChild = new int[2];
			getGroupChildByPosition(position, groupChild);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group_listview_item, null);
				holder = new ViewHolder();
				holder.section = (ViewGroup) convertView.findViewById(R.id.section);
				holder.child = (ViewGroup) convertView.findViewById(R.id.child);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A negative child index marks a header row, so the section container is shown and the
			// child container is hidden.
			if (groupChild[1] < 0) {
				if (mSectionAdapter != null) {
					// The container's current first child goes in as convertView, and the returned
					// view is added only when the container is empty. The section adapter is
					// therefore expected to reuse and return that same view, since a view returned
					// while one is already present is not attached.
					View sectionView = mSectionAdapter.getGroupHead(groupChild[0],
							holder.section.getChildAt(0), parent);

					if (holder.section.getChildAt(0) == null) {
						holder.section.addView(sectionView);
					}

					holder.section.setVisibility(View.VISIBLE);
					holder.child.setVisibility(View.GONE);
				}
			} else {
				if (mSectionAdapter != null) {
					View childView = mSectionAdapter.getChildView(groupChild[0],
							groupChild[1], holder.child.getChildAt(0), parent);

					if (holder.child.getChildAt(0) == null) {
						holder.child.addView(childView);
					}

					holder.child.setVisibility(View.VISIBLE);
					holder.section.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Tag of each flattened row: section holds the group header view and child holds the child row
	 * view.
	 */
	class ViewHolder {
		ViewGroup section;
		ViewGroup child;
	}
}
