/*
 * Abstract data source for WrapList. It reports the group count and each group's child count, and
 * builds one header view per group and one view per child. WrapList passes in the view it already
 * holds for that row, or null.
 */
package com.ralvivel.widget.grouplistview;

import android.view.View;
import android.view.ViewGroup;

public abstract class SectionListAdapter {
	
	public abstract int getGroupCount();
	
	public abstract int getChildCount(int section);
	
	public abstract View getGroupHead(int section, View convertView, ViewGroup parent);
	
	public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);
	
	public abstract Object getItem(int position);
	
	public abstract long getItemId(int pos);
}
