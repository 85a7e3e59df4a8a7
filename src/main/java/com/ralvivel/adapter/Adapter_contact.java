/*
 * Binds Model_session objects to contact rows. setData supplies the Activity and the list,
 * setDelegate supplies the click target, and each row starts its own avatar download.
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
import com.ralvivel.Model.Model_session;
import com.ralvivel.R;
import com.ralvivel.Tools.ImageDownLoadTask;

import java.util.ArrayList;

/**
 * 家园联系的会话列表：每行是对方的头像、名字和最后一条消息。context 须是 Activity。
 */
public class Adapter_contact extends BaseAdapter {

	Adapter_contactDelegate delegate;
	ArrayList<Model_session> itemList;
	Context context;

	public Adapter_contact() {

	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public Adapter_contact setDelegate(Adapter_contactDelegate _delegate) {
		delegate = _delegate;
		return this;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do that after replacing the list.
	 */
	public void setData(Context theContext, ArrayList<Model_session> list) {
		context = theContext;
		itemList = list;
	}

	public int getCount() {
		// Before setData the list is null, so the view shows no rows.
		return itemList == null ? 0 : itemList.size();
	}

	public Object getItem(int pos) {
		return null;
	}

	public long getItemId(int pos) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires context to be an Activity.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_contact, null);
		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);

		final Model_session model = itemList.get(position);
		tv_name.setText(model.name + " 老师");
		// With no messages, the content and date stay blank; otherwise the last element is shown
		// as the newest.
		if (model.arrayMessage.size() > 0) {
			Model_message last = model.arrayMessage.get(model.arrayMessage.size() - 1);
			tv_content.setText(last.content);
			tv_date.setText(last.date_time);
		}
		// Passing true shows the default avatar when the url is empty or the download fails.
		new ImageDownLoadTask(model.avatarUrl, context, true).execute(iv_photo);

		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				delegate.onSelectItem(model);
			}
		});
		return view;
	}

	public interface Adapter_contactDelegate {
		public void onSelectItem(Model_session model);
	}
}
