/*
 * Shows the activity list as tappable rows, each with a title, a date and a participation marker.
 * Creating the view triggers a Protocol_getActivityList request, and its parseProtocol appends the
 * parsed items straight into array_activity. The request's callbacks dismiss the spinner and post
 * to handler, which either builds the rows or toasts the server's error. Tapping a row opens
 * Activity_activity_detail with the item's id, title and participation flag.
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

import com.ralvivel.Activity_activity_detail;
import com.ralvivel.Model.Model_activity_item;
import com.ralvivel.R;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.protocols.Protocol_getActivityList;

import java.util.ArrayList;

public class Fragment_Trend extends Fragment implements Protocol_getActivityList.Protocol_getActivityListDelegate
{
	private static final int msg_getActivityList_success = 1;
	private static final int msg_getActivityList_fail = 2;
	String str_getActivityList = "";
	LinearLayout layout_main;
	/**
	 * This is the same list object the protocol appends into during parseProtocol; it is cleared
	 * before each request so rows from an earlier response are not repeated.
	 */
	ArrayList<Model_activity_item> array_activity;
    private ProgressDialog progDialog;
    ImageView iv_menu;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		array_activity = new ArrayList<Model_activity_item>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_trend, container,false);
		layout_main = (LinearLayout) view.findViewById(R.id.layout_main);
		
		// Runs on each view creation, so a rebuilt view fetches again.
		getActivityListByNetwork();
		
		return view;
	}
	
	/**
	 * Builds one item_trend row per list item and appends it to layout_main. An empty list adds
	 * nothing and, unlike the message screen, shows no toast.
	 */
	void refreshView()
	{
		if(array_activity.size() > 0)
		{
			for (int i = 0; i < array_activity.size(); i++)
			{
				final Model_activity_item model = array_activity.get(i);
				
				View item_view = getActivity().getLayoutInflater().inflate(R.layout.item_trend,null,false);
				TextView tv_activity_name = (TextView) item_view.findViewById(R.id.tv_activity_name);
				TextView tv_activity_date = (TextView) item_view.findViewById(R.id.tv_activity_date);
				TextView tv_can_participate = (TextView) item_view.findViewById(R.id.tv_can_participate);
				
				tv_activity_name.setText(model.title);
				tv_activity_date.setText(model.date_time);
				// The marker shows only for the exact string "1"; any other value hides it, and
				// INVISIBLE rather than GONE keeps the marker's space in the row.
				if(model.can_participate.equals("1"))
				{
					tv_can_participate.setVisibility(View.VISIBLE);
				}else {
					tv_can_participate.setVisibility(View.INVISIBLE);
				}
				
				layout_main.addView(item_view);
				
				item_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes can_participate exactly as received, so the detail screen gets
						// the same string tested above.
						Intent intent = new Intent(getActivity(),Activity_activity_detail.class);
						intent.putExtra("activity_id", model.id);
						intent.putExtra("activity_title", model.title);
						intent.putExtra("activity_can_participate", model.can_participate);
						getActivity().startActivity(intent);
					}
				});
				
			}
		}

	}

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
	
	/**
	 * When offline, only a toast is shown: there is no spinner, and the list keeps its previous
	 * items.
	 */
	void getActivityListByNetwork()
	{
		ConnectivityManager nConnectivityManager=(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = Tools.getConnectNetState(nConnectivityManager);
		if(connected)
		{
			// This must happen before send, because the protocol appends to this list rather than
			// replacing it.
			array_activity.clear();
			showProgressDialog("正在获得幼儿园动态");
			Protocol_getActivityList _protocol = new Protocol_getActivityList().setDelegate(Fragment_Trend.this);
			_protocol.setData(array_activity);
			new Network().send(_protocol,1,false);
		}else {
			Toast.makeText(getActivity(), AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getActivityListSuccess(String message) {
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getActivityList_success);
	}

	@Override
	public void getActivityListFailed(String errorMessage) {
		// Stored before posting so handler finds the text when it runs.
		str_getActivityList = errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getActivityList_fail);
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// A response can arrive after the fragment is detached; getActivity() is then null,
			// and the message is dropped instead of inflating rows or toasting.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what)
			{
			case msg_getActivityList_success:

				refreshView();
				break;
				
			case msg_getActivityList_fail:

				Toast.makeText(getActivity(), str_getActivityList, 300).show();
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

}
