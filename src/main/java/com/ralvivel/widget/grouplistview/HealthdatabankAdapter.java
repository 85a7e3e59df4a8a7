/*
 * Binds a list of Diseadetail entries to rows that show the name and a checkbox, ticked when state
 * is 1, and reuses row views through a Holder kept in the view tag.
 */
package com.ralvivel.widget.grouplistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.DiseasesInfo;

import java.util.ArrayList;

/**
 * 健康资料选择页的列表：每行一个条目名称和勾选框，勾选状态取自条目的 state（1 为选中）。
 */
public class HealthdatabankAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DiseasesInfo.Diseadetail> list;

	public HealthdatabankAdapter(Context context, ArrayList<DiseasesInfo.Diseadetail> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters of the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.healthdatabank_choice_item, null);
			holder = new Holder();
			holder.tv = (TextView) convertView.findViewById(R.id.healthdatabank_tvname);
			holder.chb = (CheckBox) convertView.findViewById(R.id.healthdatabank_chb);
			convertView.setTag(holder);
		} else {
			// A reused row already carries its Holder, so the child views are not looked up again.
			holder = (Holder) convertView.getTag();
		}
		holder.tv.setText(list.get(position).getName());
		// The checkbox only mirrors state; to change it, update the entry in the list and refresh
		// the adapter.
		holder.chb.setChecked(list.get(position).getState() == 1);
		return convertView;
	}

	public static class Holder {
		public TextView tv;
		public CheckBox chb;
	}
}
