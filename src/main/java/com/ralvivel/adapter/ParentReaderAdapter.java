/*
 * Supplies list rows for ParentReaderBean items: setData replaces the backing list, addData
 * appends to it, and both call notifyDataSetChanged so the list view asks getCount and getView
 * again. getView inflates a row only when no recycled row is offered. It caches the row's five
 * child views in a ViewHolder stored as the view's tag, then fills them from the bean at that
 * position.
 */
package com.ralvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.ParentReaderBean;

import java.util.List;

/**
 * Row adapter for ParentReaderBean items. The list stays null until setData or addData, and
 * getCount reports a null list as empty.
 */
public class ParentReaderAdapter extends BaseAdapter {
	

	private Context context;
	private LayoutInflater mInflater;
	private List<ParentReaderBean> list;
	
	public ParentReaderAdapter(Context context){
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	
	public void setData(List<ParentReaderBean> list ){
		this.list=list;
		notifyDataSetChanged();
	}
	
	public void addData(List<ParentReaderBean> list ){
		// When no list is held yet, the given list object itself becomes the backing list, so
		// later addData calls append into that same object. A null argument with an existing list
		// changes nothing but still notifies.
		if(this.list==null){
			this.list=list;
		}else if(list!=null){
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public List<ParentReaderBean> getData(){
		return this.list;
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
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is tagged onto it. Otherwise the holder is read back from the tag, which avoids
		// repeating the findViewById lookups.
		if(convertView==null)
		{
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.inflater_patent_reader, null);
			
		    holder.type_iv=(ImageView)convertView.findViewById(R.id.inflater_parent_reader_iv_show);
			holder.title_tv=(TextView) convertView.findViewById(R.id.inflater_parent_reader_title_iv);
			holder.content_tv=(TextView) convertView.findViewById(R.id.inflater_parent_reader_content_tv);
			holder.time_tv=(TextView) convertView.findViewById(R.id.inflater_parent_reader_time_tv);
			holder.count_iv=(ImageView) convertView.findViewById(R.id.id_show_parentreader_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ParentReaderBean bean=list.get(position);
		
		holder.title_tv.setText(bean.getDescribe());
		holder.content_tv.setText(bean.getTitle());
		holder.time_tv.setText(bean.getTimestr());
		// The marker image is hidden once the read count is positive: a bean with readcount 0
		// shows it, one with readcount 3 hides it.
		if (bean.getReadcount()>0) {
			holder.count_iv.setVisibility(View.GONE);
		}else{
			holder.count_iv.setVisibility(View.VISIBLE);
		}
		
		// pick the category icon by the category title
		if (bean.getCategorytitle()!=null) {
			// Each listed category title string maps to one drawable; a null title or a title
			// matching none of them makes no setImageResource call for this row.
			if (bean.getCategorytitle().equals("引言")) {
				holder.type_iv.setImageResource(R.drawable.parent_reader_leader);
			}else if (bean.getCategorytitle().equals("艺术")) {
				holder.type_iv.setImageResource(R.drawable.parent_reader_artist);
			}else if (bean.getCategorytitle().equals("健康")) {
				holder.type_iv.setImageResource(R.drawable.parent_reader_health);
			}else if (bean.getCategorytitle().equals("语言")) {
				holder.type_iv.setImageResource(R.drawable.parent_reader_language);
			}else if (bean.getCategorytitle().equals("科学")) {
				holder.type_iv.setImageResource(R.drawable.parent_reader_science);
			}else if (bean.getCategorytitle().equals("社会")) {
				holder.type_iv.setImageResource(R.drawable.parent_reader_social);
			}else if (bean.getCategorytitle().equals("测评")) {
				holder.type_iv.setImageResource(R.drawable.parent_reader_test);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so getView can take them from the view's tag instead of looking
	 * them up again.
	 */
	class ViewHolder{
		private ImageView type_iv;
		private TextView title_tv;
		private TextView content_tv;
		private TextView time_tv;
		private ImageView count_iv;
	}

}
