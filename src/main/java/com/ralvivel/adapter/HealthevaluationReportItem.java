/*
 * Shows a health report as a list of Healthinfolist rows, each with module name, title, choice,
 * content and result. The first four fields are drawn in four levels of colour, each with its own
 * text and background colour resource. The result keeps the inflated layout's own styling. The
 * adapter reads the list it was given, and addData refills that same list before refreshing.
 */
package com.ralvivel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.TermReportInfo;

import java.util.ArrayList;

public class HealthevaluationReportItem extends BaseAdapter {
	
	private Context context;
	private ArrayList<TermReportInfo.Healthinfolist> list= new ArrayList<>();
	 
	/**
	 * The caller's list is held, not copied, so addData clears and refills that same list.
	 */
	public HealthevaluationReportItem(Context context,ArrayList<TermReportInfo.Healthinfolist> list){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {

		return list.size();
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
		// context must be an Activity, since the inflater is taken from it by cast.
		LayoutInflater ll = ((Activity) context).getLayoutInflater();
		Holder holder;
		// A row is inflated once and its five texts and four containers cached in a Holder tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = ll.inflate(R.layout.healthevaluation_report_item, null);
			holder.tv_moduname = (TextView) convertView.findViewById(R.id.lv_health_report_lv_item_moduname);
			holder.tv_title = (TextView) convertView.findViewById(R.id.lv_health_report_lv_item_title);
			holder.tv_choice = (TextView) convertView.findViewById(R.id.lv_health_report_lv_item_choice);
			holder.tv_content = (TextView) convertView.findViewById(R.id.lv_health_report_lv_item_content);
			holder.tv_result = (TextView) convertView.findViewById(R.id.lv_health_report_lv_item_result);
			holder.moduname_ll = (LinearLayout) convertView.findViewById(R.id.moduname_ll);
			holder.title_ll = (LinearLayout) convertView.findViewById(R.id.title_ll);
			holder.choice_ll = (LinearLayout) convertView.findViewById(R.id.choice_ll);
			holder.content_ll = (LinearLayout) convertView.findViewById(R.id.content_ll);
			convertView.setTag(holder);
			
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Colours are set on every bind even though they are the same for every row, so a recycled
		// view always ends with these values.
		holder.tv_moduname.setText(list.get(position).getModulename());
		holder.tv_moduname.setTextColor(context.getResources().getColor(R.color.first));
		holder.moduname_ll.setBackgroundColor(context.getResources().getColor(R.color.firstbg));
		
		holder.tv_title.setText(list.get(position).getTitle());
		holder.tv_title.setTextColor(context.getResources().getColor(R.color.second));
		holder.title_ll.setBackgroundColor(context.getResources().getColor(R.color.secondbg));
		
		holder.tv_choice.setText(list.get(position).getChoice());
		holder.tv_choice.setTextColor(context.getResources().getColor(R.color.third));
		holder.choice_ll.setBackgroundColor(context.getResources().getColor(R.color.thirdbg));
		
		holder.tv_content.setText(list.get(position).getContent());
		holder.tv_content.setTextColor(context.getResources().getColor(R.color.forth));
		holder.content_ll.setBackgroundColor(context.getResources().getColor(R.color.forthbg));
		
		// Only the result text is set; its colour comes from the inflated layout.
		holder.tv_result.setText(list.get(position).getResult());
		
		
		return convertView;
	}
	
	/**
	 * Passing the held list itself empties it, because clear runs before addAll copies from that
	 * same, now empty, list.
	 */
	public void addData(ArrayList<TermReportInfo.Healthinfolist> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Holds a row's views; the four layouts are the backgrounds behind the first four texts.
	 */
	class Holder{
		TextView tv_moduname;
		TextView tv_title;
		TextView tv_choice;
		TextView tv_content;
		TextView tv_result;
		LinearLayout moduname_ll,title_ll,choice_ll,content_ll;
	}

}
