/*
 * Shows a month calendar grid that CalendarAdapter builds from MorningCheckInfo day entries
 * fetched from AppServer, plus the fetched record's fields for the requested date. year_c, month_c
 * and day_c start at today. Each arrow tap moves them by one month, fetches data for that month
 * and rebuilds the adapter. Tapping a grid cell opens MymorningCheckDetail with that cell's day
 * string.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.MorningCheckInfo;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.grouplistview.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MymorningCheck extends Activity implements View.OnClickListener {
	private Button btn;
	private TextView tvf_up, tvf_down, tvs, tvt, head_title;
	private TextView tvfo;
	private GestureDetector gestureDetector = null;
	private ImageView left, right;
	private Button right_btn;
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;
	private int stepYear = 0;
	private int stepMonth = 0;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private String ruzhuTime;
	private String lidianTime;
	private Bundle bd = null;
	private Bundle bun = null;
	private String state = "";
	private MorningCheckInfo mc = new MorningCheckInfo();
	private ArrayList<MorningCheckInfo.Days> daylist = new ArrayList<MorningCheckInfo.Days>();

	/**
	 * Parses today into ints once, at construction; the yyyy-M-d pattern has no zero padding, so
	 * splitting on - gives exactly year, month and day.
	 */
	public MymorningCheck() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mymorningcheck);
		btn = (Button) findViewById(R.id.left_btn);
		btn.setOnClickListener(this);
		// 隐藏右侧按钮
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		tvf_up = (TextView) findViewById(R.id.mymorningcheck_tvf_up);
		tvf_down = (TextView) findViewById(R.id.mymorningcheck_tvf_down);
		tvs = (TextView) findViewById(R.id.mymorningcheck_tvs);
		tvt = (TextView) findViewById(R.id.mymorningcheck_tvt);
		tvfo = (TextView) findViewById(R.id.mymorningcheck_tvfo);
		head_title = (TextView) findViewById(R.id.header_title);
		head_title.setText("幼儿健康档案");
		gridView = (GridView) findViewById(R.id.gridview);

		left = (ImageView) findViewById(R.id.left_img);
		right = (ImageView) findViewById(R.id.right_img);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		bd = new Bundle();
		bun = getIntent().getExtras();
		// state is set only when extras exist and hold one of these two values; otherwise it stays
		// empty.
		if (bun != null && bun.getString("state").equals("ruzhu")) {
			state = bun.getString("state");
			System.out.println("%%%%%%" + state);
		} else if (bun != null && bun.getString("state").equals("lidian")) {
			state = bun.getString("state");
			System.out.println("|||||||||||" + state);
		}
		// 从网上获取数据
		initData(currentDate);

		// 显示view
		topText = (TextView) findViewById(R.id.tv_month);
		// 实例化CalendarAdapter adapter
		calV = new CalendarAdapter(this,
				this.getResources(), year_c, month_c, day_c, daylist);
		// 适配adapter数据
		gridView.setAdapter(calV);
		// 设置月份Text
		addTextToTopTextView(topText);
		// The day string comes from the adapter for the tapped position and is the extra the
		// detail screen reads.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String day = calV.getDay(position);
				Intent i = new Intent(MymorningCheck.this,
						MymorningCheckDetail.class);
				i.putExtra("day", day);
				// 跳转
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item with id 1 and order 1; the base Activity returns true, so the menu is
		// displayed.
		menu.add(0, 1, 1, "今天");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Requests data for the given date asynchronously; the loading dialog is dismissed on both
	 * outcomes, and a failure leaves the grid and the text views unchanged.
	 */
	private void initData(final String currentdate){
		LoadingDialog.showDialog(this, R.string.loading);
		AppServer.getInstance().getMorningCheck(currentdate,
				new OnAppRequestListener() {
					@Override
					public void onAppRequest(int result, String err,
							Object obj) {
						if (result == 1) {
							mc = (MorningCheckInfo) obj;
							// The new day list replaces daylist and goes to whichever calV exists
							// when the response arrives.
							daylist = (ArrayList) mc.getDays();
							calV.addData(daylist);								
							LoadingDialog.dismissDialog();
							// A null getTw blanks all five text views. Otherwise the day of month
							// comes from the requested date string, and the weekday comes from
							// getCurrentDayOfWeek, which uses the device's current date.
							if (mc.getTw() == null) {
								tvf_up.setText("");
								tvf_down.setText("");
								tvs.setText("");
								tvt.setText("");
								tvfo.setText("");
							} else {
								String[] day = currentdate.split("-");
								tvf_up.setText(day[2]);// 时间
								tvf_down.setText(getCurrentDayOfWeek());// 星期
								tvs.setText(mc.getTw());// 体温
								tvt.setText(mc.getStatedesc());
								tvfo.setText(mc.getChuqin() + "");
							}
						} else {
							LoadingDialog.dismissDialog();
						}
					}
				});
	}

	/**
	 * 把list添加到gridView
	 */
	private void addView(ArrayList<MorningCheckInfo.Days> list) {
		// The list passed in is emptied before the new adapter is built, so the grid is redrawn
		// for year_c and month_c with no day entries until addData supplies them.
		list.clear();
		calV = new CalendarAdapter(this,
				this.getResources(), year_c, month_c, day_c, list);
		gridView.setAdapter(calV);
		addTextToTopTextView(topText);
	}

	/**
	 * 添加头部的年份、月份信息
	 * 
	 * @param view
	 */
	public void addTextToTopTextView(TextView view) {
		// Example: shown year Y and month M give the text Y年M月 followed by a tab.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void onClick(View v) {
		StringBuffer sb = new StringBuffer();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.left_img:
			// Stepping back from month 1 wraps to month 12 of the previous year; the request date
			// keeps day_c and is written year-month-day with no padding.
			month_c--;
			if (month_c == 0) {
				month_c = 12;
				year_c--;
			}
			sb.append(year_c);
			sb.append("-");
			sb.append(month_c);
			sb.append("-");
			sb.append(day_c);
			// 从网上获取数据
			initData(sb.toString());
			// initData sends the request first, then addView rebuilds the adapter for the new
			// month, and the header is set again.
			addView(daylist);
			addTextToTopTextView(topText);
			break;
		case R.id.right_img:
			// The forward direction mirrors this: month 12 steps to month 1 of the next year.
			month_c++;
			if (month_c == 13) {
				month_c = 1;
				year_c++;
			}
			sb.append(year_c);
			sb.append("-");
			sb.append(month_c);
			sb.append("-");
			sb.append(day_c);
			// 从网上获取数据
			initData(sb.toString());
			addView(daylist);
			addTextToTopTextView(topText);
			break;
		default:
			break;
		}

	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same order as the labels
	 * below; any other value returns an empty string.
	 */
	public static String getCurrentDayOfWeek() {
		String strWeek = "";
		Calendar calendar = Calendar.getInstance();
		int dw = calendar.get(Calendar.DAY_OF_WEEK);
		if (dw == 1) {
			strWeek = "周日";
		} else if (dw == 2) {
			strWeek = "周一";
		} else if (dw == 3) {
			strWeek = "周二";
		} else if (dw == 4) {
			strWeek = "周三";
		} else if (dw == 5) {
			strWeek = "周四";
		} else if (dw == 6) {
			strWeek = "周五";
		} else if (dw == 7) {
			strWeek = "周六";
		}
		return strWeek;
	}

}
