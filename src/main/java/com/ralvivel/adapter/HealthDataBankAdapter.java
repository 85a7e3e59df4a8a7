/*
 * Lists an array of DiseasesInfo, one row per entry showing its title and description with every
 * comma turned into two tab characters. addData swaps in a new array and refreshes the list.
 */
package com.ralvivel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.DiseasesInfo;

public class HealthDataBankAdapter extends BaseAdapter {

	private int initialSize;
	/**
	 * initialSize is never set, so this starts as a zero-length array until the constructor
	 * replaces it.
	 */
	private DiseasesInfo[] di = new DiseasesInfo[initialSize];
	private Context context;
	public HealthDataBankAdapter(Context context, DiseasesInfo[] di) {
		this.context = context;
		this.di = di;
	}

	@Override
	public int getCount() {
		return di.length;
	}

	@Override
	public Object getItem(int position) {
		return di[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// context must be an Activity; any other Context fails this cast.
		LayoutInflater ll = ((Activity) context).getLayoutInflater();
		if (convertView == null) {
			holder = new Holder();
			convertView = ll.inflate(R.layout.healthdatabank_item, null);
			holder.tvf = (TextView) convertView.findViewById(R.id.healthdatabank_sickname);
			holder.tvs = (TextView) convertView.findViewById(R.id.healthdatabank_place);
			convertView.setTag(holder);	
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// A null entry skips both setText calls, so its row keeps whatever a recycled view last
		// showed.
		if (di[position] != null) {
			holder.tvf.setText(di[position].getTitle().replace(",", "\t\t"));  
			holder.tvs.setText(di[position].getDescipt().replace(",", "\t\t"));
		}
		return convertView;
	}
	
	public void addData(DiseasesInfo[] di) {
		this.di = di;
		notifyDataSetChanged();
	}

	class Holder {
		public TextView tvf;
		public TextView tvs;
		
	}
}
