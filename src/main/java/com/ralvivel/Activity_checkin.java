/*
 * Shows one day's attendance records, starting with today. getAttendanceRecordByNetwork formats
 * the chosen date from calendar, clears array_check_in and hands both to
 * Protocol_getAttendanceRecord. Its delegate callbacks close the spinner and post a message to
 * handler. The handler either rebuilds the rows from the list in refreshView or toasts the error
 * text kept in str_getAttendanceRecord. Picking a new date repeats the same request for that day.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Model.Model_check_in;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.protocols.Protocol_getAttendanceRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 出勤记录：一天的签到记录（默认今天，点日期可换一天）。
 */
public class Activity_checkin extends Activity implements View.OnClickListener, Protocol_getAttendanceRecord.Protocol_getAttendanceRecordDelegate
{
	ImageView iv_back;
	TextView tv_date;
	LinearLayout layout_main;

	/**
	 * Shared with the protocol: cleared before each request and read by refreshView after success.
	 */
	ArrayList<Model_check_in> array_check_in;
	/**
	 * Holds the selected day; the date picker opens on it and each request formats it.
	 */
	Calendar calendar;
	String str_date = "";
	/**
	 * Error text from the last failed request, stored before the fail message is posted so the
	 * handler can show it.
	 */
	String str_getAttendanceRecord = "";
	private ProgressDialog progDialog;

	private static final int msg_getAttendanceRecord_success = 1;
	private static final int msg_getAttendanceRecord_fail = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin);

		array_check_in = new ArrayList<Model_check_in>();
		calendar = Calendar.getInstance();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_date = (TextView) findViewById(R.id.tv_date);
		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		iv_back.setOnClickListener(this);
		tv_date.setOnClickListener(this);

		getAttendanceRecordByNetwork();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_date:
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day)
					{
						// The picker's month is zero-based like Calendar's, so it can be passed
						// straight through.
						calendar.set(year, month, day);
						getAttendanceRecordByNetwork();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
		}
	}

	void refreshView()
	{
		// Old rows are removed first, so each refresh shows only the current list; an empty list
		// leaves the area blank and toasts that there are no records.
		layout_main.removeAllViews();
		if (array_check_in.size() == 0)
		{
			Toast.makeText(this, "当天没有出勤记录", 300).show();
		}
		for (int i = 0; i < array_check_in.size(); i++)
		{
			Model_check_in model = array_check_in.get(i);
			View view = getLayoutInflater().inflate(R.layout.item_checkin, null, false);
			// type "0" 是离开，其他是到达（与宝贝主页的 state 相同）
			((TextView) view.findViewById(R.id.tv_type)).setText(model.type.equals("0") ? "离开" : "到达");
			((TextView) view.findViewById(R.id.tv_time)).setText(model.date_time);
			((TextView) view.findViewById(R.id.tv_teacher)).setText("点名老师: " + model.teacher_name);
			layout_main.addView(view);
		}
	}

	/**
	 * Protocol callbacks only post messages here, so the view work runs on the thread that created
	 * this handler, the activity's main thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case msg_getAttendanceRecord_success:
					refreshView();
					break;
				case msg_getAttendanceRecord_fail:
					Toast.makeText(Activity_checkin.this, str_getAttendanceRecord, 300).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	protected void showProgressDialog(String content)
	{
		// One dialog is created lazily and reused; later calls only change its message, and show
		// it if it is not already visible.
		if (progDialog == null)
		{
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if (!progDialog.isShowing())
		{
			progDialog.show();
		}
	}

	protected void dismissProgressDialog()
	{
		if (progDialog != null)
		{
			progDialog.dismiss();
		}
	}

	void getAttendanceRecordByNetwork()
	{
		// The label shows the date in the same year-month-day form that is sent with the request.
		str_date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		tv_date.setText(str_date);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, nothing is cleared or sent, so the previous day's rows stay on screen while the
		// label already shows the new date.
		if (Tools.getConnectNetState(connectivityManager))
		{
			showProgressDialog("正在获得出勤记录");
			array_check_in.clear();
			Protocol_getAttendanceRecord _protocol = new Protocol_getAttendanceRecord().setDelegate(this);
			_protocol.setData(array_check_in, str_date);
			new Network().send(_protocol, 1, false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getAttendanceRecordSuccess(String content)
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getAttendanceRecord_success);
	}

	@Override
	public void getAttendanceRecordFailed(String error)
	{
		str_getAttendanceRecord = error;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getAttendanceRecord_fail);
	}
}
