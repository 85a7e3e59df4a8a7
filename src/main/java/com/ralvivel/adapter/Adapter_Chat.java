/*
 * Renders a chat conversation as a list, using a right-aligned cell for the signed-in user's own
 * messages and a left-aligned cell for everyone else's. Callers pass an Activity as the context
 * and then supply the messages through setData; until then the list reports zero rows.
 */
package com.ralvivel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.Model.Model_message;
import com.ralvivel.R;
import com.ralvivel.Tools.ImageDownLoadTask;
import com.ralvivel.Tools.UserInfo;

import java.util.ArrayList;

public class Adapter_Chat extends BaseAdapter{
	
	Context context;
	ArrayList<Model_message> itemList;
	String toChatProfileImageId;
	
	public Adapter_Chat(Context _context){
		context=_context;
	}
	
	public void setData(ArrayList<Model_message> list){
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
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final Model_message model=itemList.get(position);
		// A message whose from_id equals the current user's uid uses the right layout, and any
		// other sender gets the left one; both branches start the avatar download into iv_photo in
		// the same way.
		if (model.from_id.equals(UserInfo.getInstance().uid)) {
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_chat_content_right, null);
			ImageView iv_photo=(ImageView)view.findViewById(R.id.iv_photo);
			new ImageDownLoadTask(model.from_avatar_url,context,true).execute(iv_photo);
		} else {
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_chat_content_left, null);
			ImageView iv_photo=(ImageView)view.findViewById(R.id.iv_photo);
			new ImageDownLoadTask(model.from_avatar_url,context,true).execute(iv_photo);
		}
		TextView tv_date=(TextView)view.findViewById(R.id.tv_date);
		TextView tv_content=(TextView)view.findViewById(R.id.tv_content);
		// The date is hidden when it is absent or holds the literal text "null"; INVISIBLE still
		// reserves the row's space.
		if (model.date_time!=null && !model.date_time.equals("null")) {
			tv_date.setText(model.date_time);
			tv_date.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_date.setVisibility(View.INVISIBLE);
		}
		tv_content.setText(model.content);
		return view;
	}
}
