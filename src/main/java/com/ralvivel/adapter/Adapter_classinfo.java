/*
 * Lists a class's teachers with name, title, avatar and a head-teacher marker, and forwards a
 * tapped teacher's model to a delegate. The delegate is cast to Activity to get the layout
 * inflater, so setDelegate must receive an Activity before the list is drawn; setData supplies the
 * teacher list and the context used for avatar downloads.
 */
package com.ralvivel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.Model.Model_teacher;
import com.ralvivel.R;
import com.ralvivel.Tools.ImageDownLoadTask;

import java.util.ArrayList;

public class Adapter_classinfo extends BaseAdapter{
	
	Adapter_classinfoDelegate delegate;
	ArrayList<Model_teacher> itemList;
	Context context;

	public Adapter_classinfo(){
		
	}
	
	public Adapter_classinfo setDelegate(Adapter_classinfoDelegate _delegate){
		delegate=_delegate;
		return this;
	}
	
	public void setData(Context theContext,ArrayList<Model_teacher> list){
		context=theContext;
		itemList=list;
	}
	
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	public Object getItem(int pos) {
		return null;
	}

	public long getItemId(int pos) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = ((Activity)delegate).getLayoutInflater().inflate(R.layout.item_classinfo, null);
		TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
		TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		TextView tv_headmaster=(TextView) view.findViewById(R.id.tv_headmaster);
		ImageView iv_photo=(ImageView) view.findViewById(R.id.iv_photo);
		ImageView iv_div=(ImageView) view.findViewById(R.id.iv_div);

		final Model_teacher model=itemList.get(position);
		// Only the last row hides its divider; with 3 teachers, position 2 gets no divider while
		// positions 0 and 1 show one.
		if (position==itemList.size()-1) {
			iv_div.setVisibility(View.INVISIBLE);
		}
		else
		{
			iv_div.setVisibility(View.VISIBLE);
		}
		tv_name.setText(model.name);
		tv_title.setText(model.title);
		// Only the exact string "1" marks a head teacher; any other value hides the label but
		// keeps its space.
		if (model.isHeadmaster.equals("1")) {
			tv_headmaster.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_headmaster.setVisibility(View.INVISIBLE);
		}
		
		new ImageDownLoadTask(model.avatar_url, context, true).execute(iv_photo);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				delegate.onSelectItem(model);
			}
		});
		return view;
	}

	public interface Adapter_classinfoDelegate {
		public void onSelectItem(Model_teacher model);
	}
}
