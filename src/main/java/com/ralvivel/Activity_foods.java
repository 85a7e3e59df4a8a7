/*
 * Fetches a menu grouped into titled sections and draws it by inflating nested views in code.
 * onCreate sends the only request, handing array_Model_day_food to Protocol_getFoods. The protocol
 * fills that list and calls getFoodsSuccess or getFoodsFailed. Each closes the spinner and posts a
 * message to the handler. On success, refreshView inflates one block per section into layout_main
 * and one row per item inside it. Each row shows the item's title and its contents joined by
 * commas.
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

import com.ralvivel.Model.Model_day_food;
import com.ralvivel.Model.Model_foods;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.protocols.Protocol_getFoods;

import java.util.ArrayList;

public class Activity_foods extends Activity implements View.OnClickListener ,Protocol_getFoods.Protocol_getFoodsDelegate
{
	ImageView               iv_back;
	LinearLayout            layout_main;
	
	/**
	 * Written by Protocol_getFoods; the activity only reads it in refreshView.
	 */
	ArrayList<Model_day_food> array_Model_day_food;
	
	String    str_getFoods="";
	private ProgressDialog progDialog;
	
	private static final int msg_getFoods_success=1;
	private static final int msg_getFoods_fail   =2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foods);
		
		array_Model_day_food  =new ArrayList<Model_day_food>();
		
		findView();
		setListener();
		
		// Must follow findView: the success path ends in refreshView, which adds views to
		// layout_main.
		getFoodsByNetwork();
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
	 * Appends to layout_main on each call; this class calls it only after the single fetch from
	 * onCreate succeeds.
	 */
	void refreshView()
	{
		int count=array_Model_day_food.size();
		
		for (int i = 0; i < count; i++) 
		{
			Model_day_food model_day_food=array_Model_day_food.get(i);
			// No parent and attachToRoot false: the block is added later with addView, and its
			// root layout_* XML attributes are not applied.
			View view=getLayoutInflater().inflate(R.layout.layout_foods,null,false);
			
			TextView    tv_day_title        = (TextView)  view.findViewById(R.id.tv_day_title);
			LinearLayout layout_foods_list  = (LinearLayout)  view.findViewById(R.id.layout_foods_list);
			
			tv_day_title.setText(model_day_food.title);
			
			// A section with no items still gets its title block, just with an empty inner list.
			int count_food=model_day_food.array_Model_foods.size();
			for(int k=0; k < count_food; k++)
			{
				Model_foods model_foods=model_day_food.array_Model_foods.get(k);
				View view_food=getLayoutInflater().inflate(R.layout.layout_foods_item,null,false);
				
			    TextView    tv_food_title             = (TextView)  view_food.findViewById(R.id.tv_food_title);
			    TextView    tv_food_content           = (TextView)  view_food.findViewById(R.id.tv_food_content);
				
			    tv_food_title.setText(model_foods.title+": ");
				
				// For contents ["rice","soup"] this yields "rice,soup", shown after a title such
				// as "Lunch: ".
				String str="";
				
				for(int n=0;n<model_foods.array_contents.size();n++)
				{
					str=str+model_foods.array_contents.get(n);
					
					// The separator goes only between entries, so the last one has no trailing
					// comma; one entry gives just that entry.
					if(n!=model_foods.array_contents.size()-1)
					{
						str=str+",";
					}
				}
				
				tv_food_content.setText(str);
				
				layout_foods_list.addView(view_food);
			}
			
			layout_main.addView(view);
		}
	}
	
	
	/**
	 * Bound to the main thread's looper, since the activity is constructed there; what 1 draws the
	 * menu and 2 shows the saved error text.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			 switch(msg.what)
			 {
			 
				 case msg_getFoods_success:
					 refreshView();
					 break;
				 case msg_getFoods_fail:
					 Toast.makeText(Activity_foods.this, str_getFoods, 300).show();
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
	
	
	void getFoodsByNetwork()
	{
		ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected=Tools.getConnectNetState(connectivityManager);
		
		// When offline, only the toast appears and nothing is sent, so no callback arrives and the
		// screen stays empty.
		if(connected)
		{
			showProgressDialog("正在获得食谱列表");
			
			Protocol_getFoods _protocol=new Protocol_getFoods().setDelegate(this);
			
			_protocol.setData(array_Model_day_food);
			
			new Network().send(_protocol, 1,false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getFoodsSuccess(String message) 
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getFoods_success);
	}

	@Override
	public void getFoodsFailed(String errorMessage) 
	{
		// Stored before posting so the handler's toast shows this failure's message.
		str_getFoods=errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getFoods_fail);
	}
}
