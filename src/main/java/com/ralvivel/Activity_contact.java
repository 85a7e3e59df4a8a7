/*
 * Fetches the user's messages, groups them into one conversation per other party, and shows those
 * conversations as a contact list. Tapping a contact opens Activity_chat with that conversation's
 * messages. The fetch runs in every onResume, so coming back from a chat reloads the list.
 * Protocol_getMessageList fills array_message and calls getMessageListSuccess or
 * getMessageListFailed. Each closes the spinner and posts to the handler. On success, refreshView
 * regroups array_message into array_Model_session through createSession, then tells the adapter to
 * redraw. The adapter holds array_Model_session itself, so sessions must be rebuilt inside that
 * list, not in a new list.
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

import com.ralvivel.Model.Model_message;
import com.ralvivel.Model.Model_session;
import com.ralvivel.Model.Parcelable_Message;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.Tools.UserInfo;
import com.ralvivel.adapter.Adapter_contact;
import com.ralvivel.protocols.Protocol_getMessageList;

import java.util.ArrayList;

public class Activity_contact extends Activity implements View.OnClickListener ,Protocol_getMessageList.Protocol_getMessageListDelegate, Adapter_contact.Adapter_contactDelegate
{
	
	ImageView              iv_back;
	TextView               tv_title;
	ListView               lv_classInfo;
	Adapter_contact        adapter_contact;
	
	/**
	 * Derived list: rebuilt from array_message after each successful fetch, and the adapter
	 * renders this exact instance.
	 */
	ArrayList<Model_session>     array_Model_session;
	/**
	 * Raw messages written by Protocol_getMessageList; emptied before each request.
	 */
	ArrayList<Model_message> array_message;
	
	String    str_className="";
	String    str_classId="";
	String    str_getMessageList="";
	private ProgressDialog progDialog;
	
	private static final int msg_getMessageList_success=1;
	private static final int msg_getMessageList_fail   =2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_13);
		
		array_Model_session=new ArrayList<Model_session>();
		array_message  =new ArrayList<Model_message>();
		
		adapter_contact=new Adapter_contact();
		adapter_contact.setDelegate(this);
		adapter_contact.setData(this, array_Model_session);
		
		findView();
		setListener();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also follows onCreate, so this single call covers both the first start and each
		// return to the screen.
		getMessageListByNetwork();
	}
	
	void findView()
	{
		iv_back     = (ImageView) findViewById(R.id.iv_back);
		lv_classInfo= (ListView) findViewById(R.id.lv_classInfo);
		
		lv_classInfo.setDividerHeight(0);
		lv_classInfo.setAdapter(adapter_contact);
	}
	
	void setListener()
	{
		iv_back.setOnClickListener(this);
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
		// Sessions are regrouped before notifyDataSetChanged so the adapter sees the new rows when
		// it redraws.
		createSession();
		
		adapter_contact.notifyDataSetChanged();
	}
	
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			 switch(msg.what)
			 {
			 
				 case msg_getMessageList_success:
					 refreshView();
					 break;
				 case msg_getMessageList_fail:
					 Toast.makeText(Activity_contact.this, str_getMessageList, 300).show();
					 break;
			 }
			super.handleMessage(msg);
		}
	};
	protected void showProgressDialog(String content) {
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
	
	
	void getMessageListByNetwork()
	{
		ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected=Tools.getConnectNetState(connectivityManager);
		
		if(connected)
		{
			showProgressDialog("正在获得家园联系");
			
			// Emptying the list before the send stops a reload from appending the new response to
			// the previous messages.
			array_message.clear();
			Protocol_getMessageList _protocol=new Protocol_getMessageList().setDelegate(this);
			
			_protocol.setData(array_message);
			
			new Network().send(_protocol, 1,false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getMessageListSuccess(String message) 
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getMessageList_success);
	}

	@Override
	public void getMessageListFailed(String errorMessage) 
	{
		str_getMessageList=errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getMessageList_fail);
	}
	
	/**
	 * Walks messages in list order. Each message joins the first session whose userId equals its
	 * sender or its receiver; otherwise it starts a new session keyed on the other party. Example
	 * with own uid "u1": messages u1→u2, u3→u1 and u2→u1 give two sessions, u2 holding the first
	 * and third messages and u3 holding the second. A message that matches no session and neither
	 * comes from nor goes to the user gets no session. Cost grows with messages times sessions.
	 */
	void createSession()
	{
		array_Model_session.clear();
		
		for (int i = 0; i < array_message.size(); i++)
		{
			Model_message _message=array_message.get(i);
			boolean _isFound=false;
			
			for (int j = 0; j < array_Model_session.size(); j++) 
			{
				Model_session _session=array_Model_session.get(j);
				
				// Matching on either side puts sent and received messages with the same person
				// into one session.
				if(_session.userId.equals(_message.from_id)||_session.userId.equals(_message.to_id))
				{
					_session.arrayMessage.add(_message);
					_isFound=true;
					break;
				}
			}
			
			if(!_isFound)
			{
				// A session is added to the list only when one of the two branches below matches,
				// so an unmatched message creates nothing.
				Model_session _aNewSession=new Model_session();
				UserInfo _user=UserInfo.getInstance();
				
				if(_message.from_id.equals(_user.uid))//1，如果是自己发送的message
				{
					_aNewSession.userId    =_message.to_id;
					_aNewSession.name      =_message.to_name;
					_aNewSession.avatarUrl =_message.to_avatar_url;
					
					_aNewSession.arrayMessage.add(_message);
					array_Model_session.add(_aNewSession);
				}
				else if(_message.to_id.equals(_user.uid))//2，如果是接收的
				{
					_aNewSession.userId    =_message.from_id;
					_aNewSession.name      =_message.from_name;
					_aNewSession.avatarUrl =_message.from_avatar_url;
					
					_aNewSession.arrayMessage.add(_message);
					array_Model_session.add(_aNewSession);
				}
			}
		}
	}

	@Override
	public void onSelectItem(Model_session model) 
	{
		MyLog.e("onSelectItem", "onSelectItem");
		
		Intent intent=new Intent(this,Activity_chat.class);

		
		// Each Model_message is copied field by field into a Parcelable_Message so the whole
		// conversation can travel in the Intent as one array, in session order.
		Parcelable_Message[] array_Parcelable = new Parcelable_Message[model.arrayMessage.size()];
		
		
		for (int i = 0; i < model.arrayMessage.size(); i++)
		{
			Model_message model_message=model.arrayMessage.get(i);
			Parcelable_Message parcelable_Message=new Parcelable_Message();
			
			parcelable_Message.id         =model_message.id;
			parcelable_Message.date_time  =model_message.date_time;
			parcelable_Message.type       =model_message.type;
			parcelable_Message.content    =model_message.content;
			parcelable_Message.title      =model_message.title;
			parcelable_Message.from_id          =model_message.from_id;
			parcelable_Message.from_name        =model_message.from_name;
			parcelable_Message.from_avatar_url  =model_message.from_avatar_url;
			parcelable_Message.to_id            =model_message.to_id;
			parcelable_Message.to_name          =model_message.to_name;
			parcelable_Message.to_avatar_url    =model_message.to_avatar_url;

			array_Parcelable[i] = parcelable_Message;
		}
		
		intent.putExtra("message", array_Parcelable);
		intent.putExtra("userId",    model.userId);
		intent.putExtra("name",      model.name);
		intent.putExtra("avatarUrl", model.avatarUrl);
		intent.putExtra("dateTime",  model.dateTime);
		intent.putExtra("content",   model.content);
		// This screen always sends "type" as the fixed string "1".
		intent.putExtra("type",      "1");
		
		startActivity(intent);
	}
}
