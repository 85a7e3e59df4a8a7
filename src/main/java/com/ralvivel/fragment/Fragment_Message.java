/*
 * Shows the user's notifications as a vertical stack of tappable rows. Creating the view checks
 * connectivity, clears the shared list, shows a spinner and passes that list to a
 * Protocol_getNotificationList request sent through Network. The request's success or failure
 * callback dismisses the spinner and posts a message to handler. The handler then either builds
 * the rows from the list or shows the stored error text. Tapping a row opens Activity_15 with that
 * notification's fields.
 */
package com.ralvivel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Activity_15;
import com.ralvivel.Model.Model_notification;
import com.ralvivel.R;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.protocols.Protocol_getNotificationList;

import java.util.ArrayList;

public class Fragment_Message extends Fragment implements Protocol_getNotificationList.Protocol_getNotificationListDelegate
{
	LinearLayout layout_main;
	/**
	 * Created once in onCreate and passed to every request, so the request and refreshView share
	 * one list object; it is emptied before each request.
	 */
	ArrayList<Model_notification> array_notification;
    private ProgressDialog progDialog;
    private static final int msg_getNotificationList_success = 1;
	private static final int msg_getNotificationList_fail = 2;
	/**
	 * The failure callback stores the error text here just before posting, and handler reads it
	 * when it shows the toast.
	 */
	String str_getNotificationList = "";
	ImageView iv_menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		array_notification = new ArrayList<Model_notification>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_message, container,false);
		layout_main = (LinearLayout) view.findViewById(R.id.layout_main);

		// Runs on every view creation, so if the view is destroyed and rebuilt, a new request is
		// sent.
		getNotificationListByNetwork();
		
		return view;
	}
	
	/**
	 * Inflates one item_message row per list entry, in list order, and appends each row to
	 * layout_main; with an empty list it only shows a toast. It reads the list the request was
	 * given, so it is only called from the success message.
	 */
	void refreshView()
	{
		if(array_notification.size() > 0)
		{
			for (int i = 0; i < array_notification.size(); i++)
			{
				// The row's click listener captures this variable, so each row opens its own
				// notification; Java requires it to be final for an anonymous class to capture it.
				final Model_notification model = array_notification.get(i);
				View item_view = getActivity().getLayoutInflater().inflate(R.layout.item_message,null,false);
				TextView tv_title = (TextView) item_view.findViewById(R.id.tv_title);
				TextView tv_content = (TextView) item_view.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) item_view.findViewById(R.id.tv_time);
				
				tv_title.setText(model.title);
				tv_content.setText(model.content);
				tv_time.setText(model.date_time);

				layout_main.addView(item_view);
				
				item_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),Activity_15.class);
						intent.putExtra("title", model.title);
						intent.putExtra("date_time", model.date_time);
						intent.putExtra("content", model.content);
						intent.putExtra("from_name", model.from_name);
						intent.putExtra("from_id", model.from_id);
						getActivity().startActivity(intent);
					}
				});
				
			}
		}
		else {
			Toast.makeText(getActivity(), "当前没有信息通知", 300).show();
		}

	}

	/**
	 * Creates the dialog on first use and reuses it afterwards; a call while it is already showing
	 * only replaces the message and does not show it again.
	 */
	protected void showProgressDialog(String content) {
		if(progDialog == null)
			progDialog = new ProgressDialog(getActivity());
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if(!progDialog.isShowing()){
			progDialog.show();
		}
    }
	
	protected void dismissProgressDialog(){
		if(progDialog!=null){
	    	progDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// The request may still be running; its dialog must not outlive the screen.
		dismissProgressDialog();
		super.onDestroy();
	}
	
	void getNotificationListByNetwork()
	{
		// Without a connection, no request is sent and no spinner appears; the list keeps its old
		// contents and only a toast is shown.
		ConnectivityManager nConnectivityManager=(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = Tools.getConnectNetState(nConnectivityManager);
		if(connected)
		{
			array_notification.clear();
			showProgressDialog("正在获得信息通知");
			Protocol_getNotificationList _protocol = new Protocol_getNotificationList().setDelegate(Fragment_Message.this);
			_protocol.setData(array_notification);
			new Network().send(_protocol,1,false);
		}else {
			Toast.makeText(getActivity(), AppConstants.net_connect_tip, 300).show();
		}
	}
	
	@Override
	public void getNotificationListSuccess() {
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getNotificationList_success);
	}

	@Override
	public void getNotificationListFailed(String errorMessage) {
		str_getNotificationList = errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getNotificationList_fail);
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// The callback's message can arrive after the fragment is detached; with no activity
			// there is nothing to inflate into or toast on, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what)
			{
			case msg_getNotificationList_success:

				refreshView();
				break;
				
			case msg_getNotificationList_fail:

				Toast.makeText(getActivity(), str_getNotificationList, 300).show();
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
