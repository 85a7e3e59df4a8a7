/*
 * Fills a grid with photo cells, each showing an image from the photo's URL and the owner's name,
 * and reports taps to a delegate. The delegate is also cast to Activity to get the layout
 * inflater, so it must be set, and must be an Activity, before the grid draws. setData supplies
 * the photo list and the context used for image loading.
 */
package com.ralvivel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.Model.Model_photos;
import com.ralvivel.R;
import com.ralvivel.Tools.ImageDownLoadTask;

import java.util.ArrayList;

public class Adapter_GridView extends BaseAdapter {

	Adapter_GridViewDelegate delegate;
	ArrayList<Model_photos> array_photos;
	Context context;
	
	public Adapter_GridView setDelegate(Adapter_GridViewDelegate _delegate){
		delegate=_delegate;
		return this;
	}
	
	public void setData(Context theContext,ArrayList<Model_photos> list){
		context=theContext;
		array_photos=list;
	}

	@Override
	public int getCount() {
		return array_photos == null ? 0 : array_photos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = ((Activity)delegate).getLayoutInflater().inflate(R.layout.item_activity_detail, null);
		ImageView iv_photo=(ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
		TextView tv_count=(TextView) view.findViewById(R.id.tv_count);
		final Model_photos model=array_photos.get(position);
		new ImageDownLoadTask(model.photo_url,context,false).execute(iv_photo);
		tv_name.setText(model.owner_name);
		// The listener captures this row's model, so a tap hands the delegate that cell's
		// photo_url whatever position the cell later occupies.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onSelectItem(model.photo_url);
			}
		});
		return view;
	}
	
	public interface Adapter_GridViewDelegate {
		public void onSelectItem(String url);
	}

}
