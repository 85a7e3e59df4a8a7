/*
 * Shows the teachers of the current user's class in a list and opens a teacher's detail screen
 * when a row is tapped. onCreate builds one ArrayList and gives it to the adapter. init reads the
 * class name and id from the UserInfo singleton and starts the fetch, which hands the same list to
 * Protocol_getClassInfo. The protocol calls back getClassInfoSuccess or getClassInfoFailed. Each
 * closes the spinner and posts a message to the handler, so the list refresh or the error toast
 * runs on the main thread.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Model.Model_teacher;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.Tools.UserInfo;
import com.ralvivel.adapter.Adapter_classinfo;
import com.ralvivel.protocols.Protocol_getClassInfo;

import java.util.ArrayList;

public class Activity_classinfo extends Activity implements View.OnClickListener,Protocol_getClassInfo.Protocol_getClassInfoDelegate,Adapter_classinfo.Adapter_classinfoDelegate
{
	ImageView iv_back;
	TextView  tv_title;
	ListView lv_classInfo;
	Adapter_classinfo adapter_classinfo;
	/**
	 * Passed to Protocol_getClassInfo in getClassInfoByNetwork; the adapter reads this same
	 * instance.
	 */
	ArrayList<Model_teacher> array_teacher;
	
	String    str_className="";
	String    str_classId="";
	/**
	 * Holds the text from getClassInfoFailed until the handler shows it in a toast.
	 */
	String    str_getClassInfo="";
	private ProgressDialog progDialog;
	
	private static final int msg_getClassInfo_success=1;
	private static final int msg_getClassInfo_fail   =2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classinfo_11);
		
		array_teacher=new ArrayList<Model_teacher>();
		
		adapter_classinfo=new Adapter_classinfo();
		adapter_classinfo.setDelegate(this);
		
		// The adapter gets array_teacher itself, and the same list is handed to the request in
		// getClassInfoByNetwork. refreshView only calls notifyDataSetChanged, so rows appear
		// only if they land in this list object.
		adapter_classinfo.setData(this, array_teacher);
		
		// findView must run after the adapter exists because it attaches adapter_classinfo to the
		// ListView; init comes last because it writes into tv_title.
		findView();
		setListener();
		init();
	}
	
	void findView()
	{
		iv_back     = (ImageView) findViewById(R.id.iv_back);
		tv_title    = (TextView)  findViewById(R.id.tv_title);
		lv_classInfo= (ListView) findViewById(R.id.lv_classInfo);
		
		lv_classInfo.setDividerHeight(0);
		lv_classInfo.setAdapter(adapter_classinfo);
	}
	
	void setListener()
	{
		iv_back.setOnClickListener(this);
	}
	
	void init()
	{
		// Title and id come from the UserInfo singleton, not from the launching Intent;
		// str_classId must be set before getClassInfoByNetwork reads it.
		tv_title.setText(UserInfo.getInstance().class_name);
		str_classId=UserInfo.getInstance().class_id;
		getClassInfoByNetwork();
	}
	

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.iv_back:
				finish();
				break;
		}
	}
	
	void refreshView()
	{	
		adapter_classinfo.notifyDataSetChanged();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so messages posted from the
	 * protocol callbacks are handled there; msg.what 1 refreshes the list and 2 shows the stored
	 * error.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			 switch(msg.what)
			 {
			 
				 case msg_getClassInfo_success:
					 refreshView();
					 break;
				 case msg_getClassInfo_fail:
					 Toast.makeText(Activity_classinfo.this, str_getClassInfo, 300).show();
					 break;
			 }
			super.handleMessage(msg);
		}
	};
	protected void showProgressDialog(String content) {
		// One dialog is reused per activity, so repeated calls only replace the message and show
		// it if it is hidden.
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if (!progDialog.isShowing()) {
			progDialog.show();
		}

	}
	
	protected void dismissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	
	void getClassInfoByNetwork()
	{
		ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected=Tools.getConnectNetState(connectivityManager);
		
		// With no connection no request is sent and no spinner appears, so the list stays empty.
		if(connected)
		{
			showProgressDialog("正在获得班级信息");
			Protocol_getClassInfo _protocol=new Protocol_getClassInfo().setDelegate(this);
			_protocol.setData(array_teacher,str_classId);
			new Network().send(_protocol, 1,false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getClassInfoSuccess() 
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getClassInfo_success);
	}

	@Override
	public void getClassInfoFailed(String errorMessage) 
	{
		// Stored before posting so the handler reads the new text when the message arrives.
		str_getClassInfo=errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getClassInfo_fail);
	}

	@Override
	public void onSelectItem(Model_teacher model) 
	{
		// Activity_teacher_info receives the tapped row's id and avatar URL as the extras
		// "teacher_id" and "avatar_url".
		Intent intent=new Intent(this,Activity_teacher_info.class);
		intent.putExtra("teacher_id",   model.id);
		intent.putExtra("avatar_url", model.avatar_url);
		startActivity(intent);
	}
}
