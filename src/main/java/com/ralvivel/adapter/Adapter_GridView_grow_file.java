/*
 * Shows a grid of images given only as URL strings and passes the tapped URL to a delegate. Unlike
 * the photo grid, inflation uses the context from setData, so that context must be an Activity;
 * setDelegate returns the adapter so calls can be chained.
 */
package com.ralvivel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvivel.R;
import com.ralvivel.Tools.ImageDownLoadTask;

import java.util.ArrayList;

public class Adapter_GridView_grow_file extends BaseAdapter {

	Adapter_GridView_grow_fileDelegate delegate;
	ArrayList<String> array_images;
	Context context;
	
	public Adapter_GridView_grow_file setDelegate(Adapter_GridView_grow_fileDelegate _delegate){
		delegate=_delegate;
		return this;
	}
	
	public void setData(Context theContext,ArrayList<String> list){
		context=theContext;
		array_images=list;
	}

	@Override
	public int getCount() {
		return array_images == null ? 0 : array_images.size();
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
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.item_grow_file, null);
		ImageView iv_photo=(ImageView) view.findViewById(R.id.iv_photo);
		final String url=array_images.get(position);
		new ImageDownLoadTask(url,context,false).execute(iv_photo);
		// A tap hands back the exact URL string the cell was built from; the delegate is called
		// without a check, so it must be set before any tap.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onSelectItem(url);
			}
		});
		return view;
	}
	
	public interface Adapter_GridView_grow_fileDelegate {
		public void onSelectItem(String url);
	}

}
