/*
 * Lays out one month as a seven-column grid that starts on Sunday, with empty cells before the
 * first day, and labels each day with the attendance state found in the days list. The constructor
 * derives the blank count and the month length once from year and month. addData only swaps the
 * state list, so showing a different month needs a new adapter. getDay turns a cell position into
 * a date string, which is then matched against each record's day.
 */
package com.ralvivel.widget.grouplistview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.MorningCheckInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 晨检月历（7 列，周日开头）：月初之前的格子留空；每天显示日期和当天的晨检状态
 * （daystate "1" 出勤，"0" 缺勤，无记录不显示）。
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	private int showYear, showMonth;
	/** 月初之前的空格数 */
	private int blank;
	private int daysOfMonth;
	private ArrayList<MorningCheckInfo.Days> days;

	public CalendarAdapter(Context context, Resources rs, int year, int month, int day,
			ArrayList<MorningCheckInfo.Days> days) {
		this.context = context;
		this.res = rs;
		this.showYear = year;
		this.showMonth = month;
		this.days = days;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// month is 1-based, hence month - 1; DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so a
		// month starting on a Wednesday (4) gets 3 blanks.
		blank = c.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void addData(ArrayList<MorningCheckInfo.Days> days) {
		this.days = days;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 3 blanks plus 31 days gives 34 cells; the last row is not padded.
		return blank + daysOfMonth;
	}

	@Override
	public Object getItem(int position) {
		return getDay(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 空格不可点。 */
	@Override
	public boolean isEnabled(int position) {
		return position >= blank;
	}

	/**
	 * 格子对应的日期，格式 yyyy-M-d（与月历请求的 checktime 相同），空格为 ""。
	 */
	public String getDay(int position) {
		if (position < blank) {
			return "";
		}
		// No zero padding: with 3 blanks, position 5 in year 2015 month 3 gives 2015-3-3, so
		// record days must use the same unpadded form to match.
		return showYear + "-" + showMonth + "-" + (position - blank + 1);
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			// Cell height is 48 dp, converted to pixels with the screen density.
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (48 * res.getDisplayMetrics().density)));
		}
		String day = getDay(position);
		String text = "";
		// The color is reset on every bind because a reused convertView may still carry the
		// previous cell's color.
		tv.setTextColor(Color.DKGRAY);
		if (!day.equals("")) {
			text = String.valueOf(position - blank + 1);
			String state = stateOf(day);
			if ("1".equals(state)) {
				text += "\n出勤";
				tv.setTextColor(res.getColor(R.color.apptheme));
			} else if ("0".equals(state)) {
				text += "\n缺勤";
				tv.setTextColor(Color.RED);
			}
		}
		tv.setText(text);
		return tv;
	}

	private String stateOf(String day) {
		if (days == null) {
			return null;
		}
		for (MorningCheckInfo.Days d : days) {
			// A linear scan where the first match wins, so a duplicated day shows the earlier
			// record; any state other than 1 or 0 shows the date alone.
			if (day.equals(d.getDay())) {
				return d.getDaystate();
			}
		}
		return null;
	}
}
