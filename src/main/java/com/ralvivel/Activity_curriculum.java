/*
 * Fetches a schedule made of titled sections and builds the screen by inflating views in code,
 * with no list adapter. onCreate starts the only request. Protocol_getCurriculum fills
 * array_Model_day_curriculum and calls getCurriculumSuccess or getCurriculumFailed. Each closes
 * the spinner and posts to the handler. On success, refreshView adds one inflated block per
 * section to layout_main. Each block holds one row per entry, showing the entry's title and its
 * contents joined by commas.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Model.Model_curriculum;
import com.ralvivel.Model.Model_day_curriculum;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.protocols.Protocol_getCurriculum;

import java.util.ArrayList;

public class Activity_curriculum extends Activity implements View.OnClickListener ,Protocol_getCurriculum.Protocol_getCurriculumDelegate
{
	
	ImageView               iv_back;
	LinearLayout            layout_main;
	
	/**
	 * Written by the protocol; refreshView only reads it.
	 */
	ArrayList<Model_day_curriculum> array_Model_day_curriculum;
	
	String    str_getCurriculum="";
	private ProgressDialog progDialog;
	
	private static final int msg_getCurriculum_success=1;
	private static final int msg_getCurriculum_fail   =2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curriculum);
		
		array_Model_day_curriculum  =new ArrayList<Model_day_curriculum>();
		
		findView();
		setListener();
		
		// The request starts after findView because success ends in refreshView, which needs
		// layout_main.
		getCurriculumByNetwork();
	}
	
	void findView()
	{
		iv_back              = (ImageView) findViewById(R.id.iv_back);
		layout_main               = (LinearLayout) findViewById(R.id.layout_main);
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
	
	/**
	 * Adds to whatever layout_main already holds; here it runs once per successful fetch, and
	 * onCreate makes the only fetch.
	 */
	void refreshView()
	{
		int count=array_Model_day_curriculum.size();
		
		for (int i = 0; i < count; i++)
		{
			Model_day_curriculum model_day_curriculum=array_Model_day_curriculum.get(i);
			// Inflated with no parent and attachToRoot false, so the view joins the screen only at
			// addView below; with no parent, the root's layout_* attributes from the XML are not
			// applied.
			View view=getLayoutInflater().inflate(R.layout.layout_curriculum,null,false);
			
			TextView    tv_day_title        = (TextView)  view.findViewById(R.id.tv_day_title);
			LinearLayout layout_foods_list  = (LinearLayout)  view.findViewById(R.id.layout_foods_list);
			
			tv_day_title.setText(model_day_curriculum.title);
			
			int count_item=model_day_curriculum.array_Model_curriculum.size();
			for(int k=0; k < count_item; k++)
			{
				Model_curriculum model_curriculum=model_day_curriculum.array_Model_curriculum.get(k);
				View view_item=getLayoutInflater().inflate(R.layout.layout_curriculum_item,null,false);
				
			    TextView    tv_food_title             = (TextView)  view_item.findViewById(R.id.tv_food_title);
			    TextView    tv_food_content           = (TextView)  view_item.findViewById(R.id.tv_food_content);
				
			    tv_food_title.setText(model_curriculum.title+": ");
				
				// Builds e.g. "A,B,C" from contents ["A","B","C"], shown after a title such as
				// "Math: "; empty contents give an empty string.
				String str="";
				
				for(int n=0;n<model_curriculum.array_contents.size();n++)
				{
					str=str+model_curriculum.array_contents.get(n);
					
					// A comma goes only between entries, never after the last one.
					if(n!=model_curriculum.array_contents.size()-1)
					{
						str=str+",";
					}
				}
				
				tv_food_content.setText(str);
				
				// Each entry row goes into its section's own inner layout, not into layout_main.
				layout_foods_list.addView(view_item);
			}
			
			layout_main.addView(view);
		}
	}
	
	
	/**
	 * Created on the main thread with the activity, so inflating and adding views in refreshView
	 * happens on the UI thread even when the callback arrives elsewhere.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			 switch(msg.what)
			 {
			 
				 case msg_getCurriculum_success:
					 refreshView();
					 break;
				 case msg_getCurriculum_fail:
					 Toast.makeText(Activity_curriculum.this, str_getCurriculum, 300).show();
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
	
	
	void getCurriculumByNetwork()
	{
		ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected=Tools.getConnectNetState(connectivityManager);
		
		// The spinner is shown only when a request is actually sent; offline there is just the
		// toast and the screen stays empty.
		if(connected)
		{
			showProgressDialog("正在获得课程列表");
			
			Protocol_getCurriculum _protocol=new Protocol_getCurriculum().setDelegate(this);
			
			_protocol.setData(array_Model_day_curriculum);
			
			new Network().send(_protocol, 1,false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getCurriculumSuccess(String message) 
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getCurriculum_success);
	}

	@Override
	public void getCurriculumFailed(String errorMessage) 
	{
		// Saved before posting so the toast shows this failure's text.
		str_getCurriculum=errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getCurriculum_fail);
	}
}
