/*
 * Backs a list of video entries, each row showing a cover image, a type badge, the author and the
 * title from one VideoBean. setData keeps the caller's list as the rows. addData then appends
 * later pages into that same list object, so the caller's list grows too.
 */
package com.ralvivel.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.VideoBean;
import com.ralvivel.utils.ImageUtils;

import java.util.List;

class MicroVideoAdapter extends BaseAdapter {

	private List<VideoBean> mList;

	private LayoutInflater mInflater;

	private Context mContext;

	public MicroVideoAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public List<VideoBean> getData() {
		return mList;
	}

	/**
	 * Passing null empties the view, since getCount then returns zero.
	 */
	public void setData(List<VideoBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void addData(List<VideoBean> list) {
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
	public Object getItem(int position) {
		// Returns the position itself, not the VideoBean; use getData().get(position) for the
		// entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_video_parent,
					null);
			holder = new ViewHolder();
			holder.mCover = (ImageView) convertView
					.findViewById(R.id.show_video_url_iv);
			holder.mCover.setAdjustViewBounds(true);
			holder.mCover.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mVtype = (ImageView) convertView
					.findViewById(R.id.show_vtype_iv);
			holder.adapter_tname_tv = (TextView) convertView
					.findViewById(R.id.show_teacher_tv);
			holder.adapter_zw_tv = (TextView) convertView
					.findViewById(R.id.show_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoBean info = mList.get(position);
		String url = info.getMobilepicurl();
		// A vtype of "1" gets the pro badge; any other value gets the micro badge.
		if(info.getVtype().equals("1")){
			holder.mVtype.setImageResource(R.drawable.pro_vedio);
		}else{
			holder.mVtype.setImageResource(R.drawable.micro_video);
		}
		holder.adapter_tname_tv.setText("讲师: "+info.getAuthor());
		holder.adapter_zw_tv.setText(info.getTitle());
		// Each bind requests the current row's URL into the recycled ImageView.
		ImageUtils.getInstance(mContext).loadImage(url, holder.mCover, false);
		return convertView;
	}

	class ViewHolder {
		public ImageView mCover;
		public ImageView mVtype;
		public TextView adapter_tname_tv;
		public TextView adapter_zw_tv;
	}
}
