/*
 * Builds the home screen with today's date, the latest arrival or departure record, and optional
 * sections for activities, teacher messages, meals and the timetable. onCreateView binds the views
 * and writes the date. If a network is connected, it then clears the shared Model_LastState and
 * sends Protocol_getLastState with this fragment as delegate and that same model as its data. The
 * success and failure callbacks close the progress dialog and only post a message. The Handler
 * then either rebuilds the content through refreshView or shows the failure text in a toast.
 */
package com.ralvivel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Activity_15;
import com.ralvivel.Activity_activity_detail;
import com.ralvivel.Model.Model_Communicate_item;
import com.ralvivel.Model.Model_LastState;
import com.ralvivel.Model.Model_activity_item;
import com.ralvivel.Model.Model_curriculum;
import com.ralvivel.Model.Model_foods;
import com.ralvivel.R;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.ImageDownLoadTask;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.Tools.UserInfo;
import com.ralvivel.protocols.Protocol_getLastState;

import java.util.Calendar;

public class Fragment_Main extends Fragment implements Protocol_getLastState.Protocol_getLastStateDelegate {
	
	ImageView iv_photo;
	ImageView iv_menu;
	TextView tv_date;
	TextView tv_teacher_name;
	TextView tv_check_teacher;
	LinearLayout layout_main;
	/**
	 * Shared with the protocol: the same instance is cleared before each request, handed to
	 * Protocol_getLastState, and read by refreshView afterwards.
	 */
	Model_LastState model_LastState;
	
	private ProgressDialog progDialog;
	/**
	 * Holds the failure message between getLastStateFailed and the Handler, which shows it in a
	 * toast.
	 */
	String str_getLastState="";
	String str_title="";

	private static final int msg_getLastState_success = 1;
	private static final int msg_getLastState_fail = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment, so the reference never changes across requests; only its
		// contents are cleared and refilled.
		model_LastState=new Model_LastState();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_main,container, false);
		findView(view);
		// The request is sent each time the view is created, so a recreated view reloads the
		// status.
		getLastStateByNetwork();
		return view;
	}
	
	@SuppressWarnings("deprecation")
	void findView(View view) {
		iv_photo=(ImageView) view.findViewById(R.id.iv_photo);
		tv_date=(TextView) view.findViewById(R.id.tv_date);
		tv_teacher_name=(TextView) view.findViewById(R.id.tv_teacher_name);
		tv_check_teacher=(TextView) view.findViewById(R.id.tv_check_teacher);
		layout_main=(LinearLayout) view.findViewById(R.id.layout_main);
		// initData must run after tv_date is bound, since it writes the date text into it.
		initData();
	}
	
	
	void initData()
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		String str_day="";
		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday; each case maps one of
		// these to its Chinese weekday label.
		int dayofWeek = c.get(Calendar.DAY_OF_WEEK);
		switch (dayofWeek) {
		case 1:
			str_day="星期日";
			break;

		case 2:
			str_day="星期一";
			break;
			
		case 3:
			str_day="星期二";
			break;
			
		case 4:
			str_day="星期三";
			break;
			
		case 5:
			str_day="星期四";
			break;
			
		case 6:
			str_day="星期五";
			break;
			
		case 7:
			str_day="星期六";
			break;
		}
		
		// Calendar.MONTH counts from 0, hence month+1; %2d pads with a space rather than a zero,
		// so month 3 prints as " 3".
		String dateStr=String.format("%1$4d-%2$2d-%3$2d", year, month+1, date);
		
		
		
		tv_date.setText(dateStr+" "+str_day);
		
		
	}
	
	/**
	 * Scales the bitmap by the smaller of the screen-to-bitmap width and height ratios, so the
	 * whole image fits the screen with its aspect ratio kept. For a 1080x1920 screen and a
	 * 540x1200 bitmap the ratios are 2.0 and 1.6, so the scale is 1.6 and the result is 864x1920.
	 */
	void DrawImageView(ImageView iv,Bitmap bitmap)
	{
		DisplayMetrics dm = new DisplayMetrics();    
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);     
	    int screenWidth = dm.widthPixels;
	    int screenHeight = dm.heightPixels;
	    
	    
	    float widthScale=(float)screenWidth/(float)bitmap.getWidth();
	    float heightScale=(float)screenHeight/(float)bitmap.getHeight();
	    float scale=widthScale;
	    
	    if (widthScale > heightScale) {
	    	scale=heightScale;
	    }
	    
	    Matrix matrix=new Matrix();
	    matrix.postScale(scale, scale);
	    Bitmap resizeBmp=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        iv.setImageBitmap(resizeBmp); 
	}
	
	@SuppressWarnings("deprecation")
	void refreshView()
	{
		// Clearing first lets refreshView run after every successful load without stacking
		// duplicate sections; each section below is added again only if its list is non-empty.
		layout_main.removeAllViews();
		
		//绘图像
		if (UserInfo.getInstance().avatar_url.equals("")) {
			iv_photo.setImageResource(R.drawable.ico_login_photo);
		}
		else
		{
			new ImageDownLoadTask(UserInfo.getInstance().avatar_url,getActivity(),true).execute(iv_photo);
		}
		
		// An empty date_time means there is no record and shows a grey placeholder. Otherwise,
		// state "0" picks the leaving wording and any other value the arriving wording, followed
		// by the school and class names.
		if (!model_LastState.date_time.equals(""))
		{
			String str_tip;
			if (model_LastState.state.equals("0")) {
				str_tip="离开";
			}
			else
			{
				str_tip="到达";
			}
			tv_teacher_name.setText("家长您好，"+UserInfo.getInstance().name+"已在"+model_LastState.date_time+str_tip+UserInfo.getInstance().school_name+UserInfo.getInstance().class_name);
			tv_check_teacher.setText("点名老师: "+model_LastState.teacher_name);
			tv_teacher_name.setTextColor(0xFF005A7F);
		}
		else
		{
			tv_teacher_name.setText("暂无点名信息");
			tv_teacher_name.setTextColor(0xFFAAAAAA);
		}
		
		
		MyLog.e("model_LastState.array_activity.size()",""+model_LastState.array_activity.size());
		
		// Each section follows one pattern: inflate a container, fit its background through
		// DrawImageView, add one row per item into list_main, then append the container to
		// layout_main. The sections are added in the order activities, messages, meals, timetable.
		if (model_LastState.array_activity.size()>0) {
			//有活动
			View view = getActivity().getLayoutInflater().inflate(R.layout.layout_activity, null,false);
			LinearLayout list_main=(LinearLayout) view.findViewById(R.id.list_main);
			
			//绘制背景
			
			Bitmap bitmap=((BitmapDrawable)getActivity().getResources().getDrawable(R.drawable.cell_bg_activity_2x)).getBitmap();
			ImageView iv=(ImageView) view.findViewById(R.id.iv_activity);
			DrawImageView(iv, bitmap);
			
			for (int i=0;i<model_LastState.array_activity.size();i++)
			{
				// Declared final so the click listener below captures this iteration's item; a tap
				// opens the detail screen with the activity's id, title and participation flag.
				final Model_activity_item model=model_LastState.array_activity.get(i);
				View item_view = getActivity().getLayoutInflater().inflate(R.layout.item_activity, null, false);
				TextView tv_activity_name =(TextView) item_view.findViewById(R.id.tv_activity_name);
				tv_activity_name.setText(model.title);
				TextView tv_activity_date =(TextView) item_view.findViewById(R.id.tv_activity_date);
				tv_activity_date.setText(model.date_time);
				TextView tv_can_participate=(TextView)  item_view.findViewById(R.id.tv_can_participate);
				// The participation label shows only when can_participate is exactly "1".
				if (model.can_participate.equals("1")) {
					tv_can_participate.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_can_participate.setVisibility(View.INVISIBLE);
				}
				list_main.addView(item_view);
				
				item_view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),Activity_activity_detail.class);
						intent.putExtra("activity_id", model.id);
						intent.putExtra("activity_title", model.title);
						intent.putExtra("activity_can_participate", model.can_participate);
						getActivity().startActivity(intent);
					}
				});
			}
			layout_main.addView(view);
		}
		
		
		if (model_LastState.array_Communicate.size()>0) //教师问你有消息
		{
			View view = getActivity().getLayoutInflater().inflate(R.layout.layout_main_communicate, null,false);
			LinearLayout list_main=(LinearLayout) view.findViewById(R.id.list_main);
			
			//绘制背景
			
			Bitmap bitmap=((BitmapDrawable)getActivity().getResources().getDrawable(R.drawable.cell_bg_communicate_2x)).getBitmap();
			ImageView iv=(ImageView) view.findViewById(R.id.iv_activity);
			DrawImageView(iv, bitmap);
			
			for (int i=0;i<model_LastState.array_Communicate.size();i++)
			{
				// Message rows reuse the activity row layout; a tap opens Activity_15 with the
				// message's title, time, content, and the sender's name and id.
				final Model_Communicate_item model=model_LastState.array_Communicate.get(i);
				View item_view = getActivity().getLayoutInflater().inflate(R.layout.item_activity, null, false);
				TextView tv_activity_name =(TextView) item_view.findViewById(R.id.tv_activity_name);
				tv_activity_name.setText(model.title);
				TextView tv_activity_date =(TextView) item_view.findViewById(R.id.tv_activity_date);
				tv_activity_date.setText(model.date_time);

				list_main.addView(item_view);
				
				item_view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),Activity_15.class);
						intent.putExtra("title", model.title);
						intent.putExtra("date_time", model.date_time);
						intent.putExtra("content", model.content);
						intent.putExtra("from_name", model.teacher_name);
						intent.putExtra("from_id", model.teacher_id);
						getActivity().startActivity(intent);
					}
				});
			}
			
			layout_main.addView(view);
		}
		
		
		
		if (model_LastState.array_foods.size()>0)
		{
			View view = getActivity().getLayoutInflater().inflate(R.layout.layout_main_food, null,false);
			LinearLayout list_main=(LinearLayout) view.findViewById(R.id.list_main);
			
			
			//绘制背景
			Bitmap bitmap=((BitmapDrawable)getActivity().getResources().getDrawable(R.drawable.cell_bg_food_2x)).getBitmap();
			ImageView iv=(ImageView) view.findViewById(R.id.iv_activity);
			DrawImageView(iv, bitmap);
			
			for (int i=0;i<model_LastState.array_foods.size();i++)
			{
				Model_foods model=model_LastState.array_foods.get(i);
				View item_view = getActivity().getLayoutInflater().inflate(R.layout.item_food, null, false);
				TextView tv_title =(TextView) item_view.findViewById(R.id.tv_title);
				// Builds "title: a,b,c" with a comma between contents and none after the last. For
				// example, title "Lunch" with contents rice and soup gives "Lunch: rice,soup", and
				// an empty contents list leaves "Lunch: ".
				String line=model.title+": ";
				for (int j=0;j<model.array_contents.size();j++)
				{
					line=line+model.array_contents.get(j);
					if (j==model.array_contents.size()-1) {
						
					}
					else
					{
						line=line+",";
					}
				}
				tv_title.setText(line);
				list_main.addView(item_view);
			}
			
			layout_main.addView(view);
		}
		
		
		
	
		if (model_LastState.array_curriculum.size()>0)
		{
			View view = getActivity().getLayoutInflater().inflate(R.layout.layout_main_course, null,false);
			LinearLayout list_main=(LinearLayout) view.findViewById(R.id.list_main);
			
			
			//绘制背景
			Bitmap bitmap=((BitmapDrawable)getActivity().getResources().getDrawable(R.drawable.cell_bg_course_2x)).getBitmap();
			ImageView iv=(ImageView) view.findViewById(R.id.iv_activity);
			DrawImageView(iv, bitmap);
			
			for (int i=0;i<model_LastState.array_curriculum.size();i++)
			{
				Model_curriculum model=model_LastState.array_curriculum.get(i);
				View item_view = getActivity().getLayoutInflater().inflate(R.layout.item_curriculum, null, false);
				TextView tv_title =(TextView) item_view.findViewById(R.id.tv_title);
				TextView tv_contents =(TextView) item_view.findViewById(R.id.tv_contents);
				
				
				// Same comma join as the meal rows but without the title, which goes into its own
				// column.
				String contents="";
				for (int j=0;j<model.array_contents.size();j++)
				{
					contents=contents+model.array_contents.get(j);
					if (j==model.array_contents.size()-1) {
						
					}
					else
					{
						contents=contents+",";
					}
				}
				
				
				
				tv_title.setText(model.title);
				tv_contents.setText(contents);
				
				// Rows alternate colours by index: even rows (0, 2, ...) use the darker
				// title/contents pair and odd rows the lighter pair.
				if (i%2==0) {
					tv_title.setBackgroundColor(0xFF8ED2E1);
					tv_contents.setBackgroundColor(0xFFDAF2F8);
				}
				else
				{
					tv_title.setBackgroundColor(0xFFA5DBE7);
					tv_contents.setBackgroundColor(0xFFE7F5FA);
				}
				list_main.addView(item_view);
			}
			
			layout_main.addView(view);
		}
	}
	
	/**
	 * Reuses one dialog per fragment, updating its message and showing it only if it is not
	 * already on screen, so repeated calls never open a second dialog.
	 */
	protected void showProgressDialog(String content) {
		if (progDialog == null) {
			progDialog = new ProgressDialog(getActivity());
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);

		if (!progDialog.isShowing()) {
			progDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog was ever created.
	 */
	protected void dismissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// The request may still be running; its dialog must not outlive the screen.
		dismissProgressDialog();
		super.onDestroy();
	}

	void getLastStateByNetwork()
	{
		// Without a connection no request is sent and the model keeps its previous contents; only
		// a toast informs the user.
		ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connectState = Tools.getConnectNetState(manager);
		if (connectState) {
			model_LastState.clear();
			MyLog.e("model_LastState.array_activity.size()    getLastStateByNetwork",""+model_LastState.array_activity.size());
			showProgressDialog("正在获得今日状态");
			Protocol_getLastState _protocol=new Protocol_getLastState().setDelegate(this);
			_protocol.setData(model_LastState);
			new Network().send(_protocol, 1,false);
		}
		else
		{
			Toast.makeText(getActivity(), AppConstants.net_connect_tip, 300).show();
		}
	}
	
	/**
	 * Views are not touched here; the update is handed to the Handler, which calls refreshView.
	 */
	public void getLastStateSuccess(String message) {
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getLastState_success);
		MyLog.e("model_LastState.array_activity.size()    getLastStateSuccess",""+model_LastState.array_activity.size());
	}

	public void getLastStateFailed(String message) {
		// Stored before posting so the Handler reads this message when it shows the toast.
		str_getLastState=message;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getLastState_fail);
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment, so refreshView and the toast
	 * run on that thread whichever thread delivered the callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the fragment is detached, getActivity() returns null and refreshView would fail
			// on its inflater calls, so late results are dropped here.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case msg_getLastState_success:
				refreshView();
				break;
			case msg_getLastState_fail:
				Toast.makeText(getActivity(), str_getLastState, 300).show();
				break;

			}
			super.handleMessage(msg);
		}
	};
	
}
