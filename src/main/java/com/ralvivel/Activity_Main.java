/*
 * Runs the app's main screen: a login panel and, after login, a sliding layout with a right-hand
 * menu and three bottom tabs backed by fragments. onResume reads AppConstants flags to show either
 * a timed loading screen, which then auto-logs in from saved credentials, or the login form.
 * Network protocol callbacks store any error text in a field and post a message code to handler,
 * so all view changes after a request happen in handleMessage. UserInfo's singleton holds the
 * session and profile data shared with the other methods. The avatar is picked from the gallery or
 * taken with the camera and cropped, then uploaded as a bitmap.
 */
package com.ralvivel;

import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.ralvivel.Model.Model_profile;
import com.ralvivel.Model.Model_push;
import com.ralvivel.Tools.AccessBaiduPushKeeper;
import com.ralvivel.Tools.AccessUserInfoKeeper;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.DummyTabContent;
import com.ralvivel.Tools.ImageDownLoadTask;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.Tools.UserInfo;
import com.ralvivel.fragment.Fragment_Main;
import com.ralvivel.fragment.Fragment_Message;
import com.ralvivel.fragment.Fragment_Trend;
import com.ralvivel.protocols.Protocol_bind;
import com.ralvivel.protocols.Protocol_getMyProfile;
import com.ralvivel.protocols.Protocol_login;
import com.ralvivel.protocols.Protocol_uploadAvatar;
import com.ralvivel.view.MySlideView;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_Main extends FragmentActivity
implements View.OnClickListener, MySlideView.SlideViewDelegate, Protocol_uploadAvatar.Protocol_uploadAvatarDelegate,
Protocol_getMyProfile.Protocol_getMyProfileDelegate, Protocol_login.ProtocolLoginDelegate, Protocol_bind.Protocol_bindDelegate
{
	/**
	 * Tapping this image toggles the right slide panel through onClick.
	 */
	ImageView iv_profile;
	LinearLayout layout_main;
	
	TextView tv_title;
	TextView tv_baby_name;
	TextView tv_class_name;
	ImageView iv_user_photo;
	
	View activity_login;		//内容相当于整个布局
	View item_login;			//登录布局
	View item_loading;			//loading布局
	Button btn_login;
	ProgressBar progressbar_loading;		//进度条
	//输入的用户名和密码
	EditText et_user;			
	EditText et_password;	
	
	/**
	 * Created on first use in showProgressDialog and reused after that.
	 */
	private ProgressDialog progDialog;	
	
	private MySlideView slide_container;		//控制左滑右滑的容器
	
	//登录标志返回的信息
	String str_login = "";
	//上传头像返回的信息
	String str_uploadAvatar = "";
	//获取个人信息返回的信息
	String str_getMyProfile = "";
	
	
	//以下是底部的Tab------------------------------------------------------
	//底部总体布局
	private TabHost 	mTabHost;
	/**
	 * Not assigned anywhere in this class.
	 */
	LinearLayout bottom_layout;
	//tab对应的view
	View tabIndicator1;
	View tabIndicator2;
	View tabIndicator3;
	//存放所有布局
	TabWidget tabWidget;
	Fragment_Main fragment_main;
	Fragment_Trend fragment_Trend;
	Fragment_Message fragment_Message;
	/**
	 * Shared transaction: attachTabMain, attachTabTrend and attachTabMessage add to whatever
	 * transaction is in this field, so a caller must call beginTransaction first and commit
	 * afterwards.
	 */
	FragmentTransaction ft;
	/**
	 * Indexed by the 0-based tab position in onTabChanged, so its order must follow the order in
	 * which initTab adds the tabs.
	 */
	public final static int[] menu_n =
		{ 
			R.drawable.ico_bottom_main_n, R.drawable.ico_bottom_trend_n, R.drawable.ico_bottom_msg_n 
		};
	/**
	 * Icons for the selected tab, looked up by the same index as menu_n.
	 */
	public final static int[] menu_p =
		{ 
			R.drawable.ico_bottom_main_p, R.drawable.ico_bottom_trend_p, R.drawable.ico_bottom_msg_n 
		};
	
	//右边底部的图片集合
	public final static int[] right_menu =
		{ 
			R.drawable.ico_menu_checkin_2x, 
			R.drawable.ico_menu_classinfo_2x, 
			R.drawable.ico_menu_curriculum_2x, 
			R.drawable.ico_menu_food_2x, 
			R.drawable.ico_chat, 
			R.drawable.ico_menu_growing_2x, 
			R.drawable.ico_setting, 
		};
	//右边底部的文字集合
	public final static String[] right_menu_str =
		{ 
			"出勤记录", "教师信息", "课程表", "食谱", "家园联系", "成长档案", "设置" 
		};
	//当前tab位置
	int CURRENT_TAB = 0;
	//个人信息对象
	Model_profile model_profile;
	
	
	//上传头像需要用的相关定义--------------------------------------------------------------------
    private static final int PHOTO_PICKED_WITH_DATA = 3021;		//相册
    /**
     * PHOTO_PICKED_WITH_DATA is also the request code for the crop step, so gallery picks and
     * camera crops both end in the same onActivityResult branch.
     */
    private static final int CAMERA_WITH_DATA = 3023;			//相机
    /**
     * Static, so the path is worked out once, when the class is loaded.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Set in doTakePhoto and read again in onActivityResult, where the camera's output file is
     * passed on to the crop step.
     */
    private File mCurrentPhotoFile;
    Dialog alertDialog;			//选择方式弹出框
    Bitmap m_bitmap;			//上传头像，最终走上传的是bitmap
    /**
     * Sent as both outputX and outputY in the gallery and crop intents, so they ask for a 150 by
     * 150 square.
     */
    static int m_width = 150;  //头像图片宽高
    
    //登录成功标志
    boolean isLogin = false;
    
    //读取保存的用户信息，自动登录或显示登录界面
    Runnable readSavedLogin = new Runnable()
    {
    	// Runs on the main thread, because onResume posts it through handler. It copies the saved
    	// fields into the singleton. An empty phone or password shows the login form; otherwise it
    	// logs in again automatically.
    	public void run()
    	{
			UserInfo userinfo = AccessUserInfoKeeper.readUserInfo(Activity_Main.this);
			UserInfo.getInstance().token = userinfo.token;
			UserInfo.getInstance().phone = userinfo.phone;
			UserInfo.getInstance().password = userinfo.password;
			UserInfo.getInstance().save_phone = userinfo.save_phone;
			UserInfo.getInstance().save_password = userinfo.save_password;
			UserInfo.getInstance().save_login = userinfo.save_login;
			
			//没有保存过，进到登录界面
			if(UserInfo.getInstance().password.equals("") || UserInfo.getInstance().phone.equals(""))
			{
				item_login.setVisibility(View.VISIBLE);
				item_loading.setVisibility(View.INVISIBLE);
				progressbar_loading.setVisibility(View.INVISIBLE);
				
				// The stored save_login flag sets the check box, and only a checked box fills the
				// form with the saved phone and password.
				if(UserInfo.getInstance().save_login == true)
				{
					isCheckAgreement = true;
				}
				else
				{
					isCheckAgreement = false;
				}
				if(isCheckAgreement)
				{
					ibtn_check.setImageResource(R.drawable.btn_check_selected_2x);
					et_user.setText(UserInfo.getInstance().save_phone);
					et_password.setText(UserInfo.getInstance().save_password);
				}
				else
				{
					ibtn_check.setImageResource(R.drawable.btn_check_normal_2x);
				}
			}
			else
			{	
				// For an automatic login this is false, so the success branch in handler leaves
				// the saved phone, password and check-box state as they are.
				isSave_CheckAgreement = false;
				loginByNetwork(UserInfo.getInstance().phone, UserInfo.getInstance().password);
			}
    	}
    };
    
    //同意协议标志--------------
    boolean isCheckAgreement = true;
    /**
     * True only after a login started from the login button; the success branch then writes the
     * check-box choice into the save_ fields.
     */
    boolean isSave_CheckAgreement = false;
    /**
     * Its image is the only visible record of isCheckAgreement, so every change to that flag also
     * swaps this image.
     */
    ImageButton ibtn_check;
    
    
    
    //返回
    Handler	handler = new Handler()
    {
    	// Created as a field during activity construction, so messages are handled on the main
    	// thread no matter which thread the protocol callbacks run on.
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    			case msg_login_success:
    				
    				// Binding is tried only while AppConstants.isBind is false, and skipped when
    				// no push user id has been stored yet; bindSuccess and bindFailed set the
    				// flag.
    				if(AppConstants.isBind == false)
    				{
						Model_push model_push = AccessBaiduPushKeeper.readUserInfo(Activity_Main.this);
						if(!model_push.bd_uid.equals(""))
						{
							//绑定
							bindByNetwork(model_push.bd_uid, model_push.bd_chanel, model_push.appid);
						}
    				}
    				
	    			//登录成功
					et_user.setText("");
					// The fields are cleared after a successful login; the remembered values are
					// kept only in the save_ fields.
					et_password.setText("");
					
					slide_container.setVisibility(View.VISIBLE);
					activity_login.setVisibility(View.GONE);
					
					// 未加载过主体时再去加载
					if (!AppConstants.loading_main)
					{
						// The flag keeps initMainView to a single run; a second run would add a
						// second set of right-menu rows and set up the tabs again.
						AppConstants.loading_main = true;
						initMainView(); 
					}
    				else
    				{
    					// When the main view already exists, the slide container's
    					// closeRightByLogin is called instead of rebuilding it.
    					slide_container.closeRightByLogin();
    				}
					
					// Example: a manual login with the box checked stores save_login true and
					// copies phone and password into the save_ fields; with the box unchecked the
					// save_ fields are cleared. An automatic login changes neither.
					if (isSave_CheckAgreement)
					{
						if(isCheckAgreement)
						{
							UserInfo.getInstance().save_login = true;
							UserInfo.getInstance().save_phone = UserInfo.getInstance().phone;
							UserInfo.getInstance().save_password = UserInfo.getInstance().password;
						}
						else
						{
							UserInfo.getInstance().save_login = false;
							UserInfo.getInstance().save_phone = "";
							UserInfo.getInstance().save_password = "";
						}
					}
					
					// The whole singleton is written back after every successful login, whether or
					// not the save_ fields changed.
					AccessUserInfoKeeper.writeUserInfo(Activity_Main.this, UserInfo.getInstance());

    				break;
    			// str_login was set by loginFailed before this message was sent, so the toast
    			// shows the server's error text.
    			case msg_login_fail:
    				//登录失败
    				Toast.makeText(Activity_Main.this, str_login, 300).show();

    				item_login.setVisibility(View.VISIBLE);
    				item_loading.setVisibility(View.INVISIBLE);
    				progressbar_loading.setVisibility(View.INVISIBLE);
    	
    				break;
    			case msg_uploadAvatar_success:
    				//上传头像成功
					Toast.makeText(Activity_Main.this, "上传头像成功", 300).show();
					// An empty avatar URL shows the default picture; otherwise the image is
					// downloaded into the view.
					if(UserInfo.getInstance().avatar_url.equals(""))
					{
						iv_user_photo.setImageResource(R.drawable.ico_login_photo);
					}
					else
					{
						new ImageDownLoadTask(UserInfo.getInstance().avatar_url, Activity_Main.this, true).execute(iv_user_photo);
					}
    				break;
    			case msg_uploadAvatar_fail:
    				//上传头像失败
					Toast.makeText(Activity_Main.this, str_uploadAvatar, 300).show();
    				break;
    			case msg_getMyProfile_success:
    				//个人信息
    				refreshProfileView();
    				break;
    			case msg_getMyProfile_fail:
					Toast.makeText(Activity_Main.this, str_getMyProfile, 300).show();
    				break;
    			// 1001 has no named constant in this class; the same handler is handed to
    			// slide_container in findTabView, and this case calls updateRightView on it.
    			case 1001:
    				//关闭侧滑
    				slide_container.updateRightView();
    				break;
    				
    				
    		}
			// Every message also goes to the base Handler after the switch.
			super.handleMessage(msg);
    	}
    };
    
    
    
 
    //登录成功
    private static final int msg_login_success = 0x001;
    //登录失败
    private static final int msg_login_fail = 0x002;
    //上传头像成功
    private static final int msg_uploadAvatar_success = 0x003;
    //上传头像失败
    private static final int msg_uploadAvatar_fail = 0x004;
    //获取个人信息成功
    private static final int msg_getMyProfile_success = 0x005;
    //获取个人信息失败
    private static final int msg_getMyProfile_fail = 0x006;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// setContentView has to come before findView, since findView looks up views in this
		// layout.
		super.onCreate(savedInstanceState);
		
		//自动更新
		UmengUpdateAgent.update(this);
		
		setContentView(R.layout.base_main);
		
		// The push service and its custom notification builder are set up on every onCreate.
		initWithApiKey();
		
		//初始化对象
		model_profile = new Model_profile();
		
		// findView must run before setListener, which attaches listeners to the views it finds.
		findView();
		setListener();
		
	}
	
	
	@Override
	protected void onResume()
	{
		// The two AppConstants flags are cleared as soon as they are read, so each causes one
		// switch to the loading or login screen. The avatar is refreshed on every resume.
		super.onResume();

		//判断是不是显示加载界面
		if (AppConstants.login_main)
		{
			AppConstants.login_main = false;
			activity_login.setVisibility(View.VISIBLE);
			slide_container.setVisibility(View.INVISIBLE);

			item_login.setVisibility(View.INVISIBLE);
			item_loading.setVisibility(View.VISIBLE);
			progressbar_loading.setVisibility(View.VISIBLE);

			// Posting through handler runs readSavedLogin on the main thread after the 1500 ms
			// delay; the loading panel stays visible until then.
			handler.postDelayed(readSavedLogin, 1500); // 1.5s后消息，进入登录或者展示学校信息
		}
		else if (AppConstants.login_show_type)	//判断是否显示登录页面(从设置页返回)
		{
			AppConstants.login_show_type = false;
			activity_login.setVisibility(View.VISIBLE);
			slide_container.setVisibility(View.INVISIBLE);
			item_login.setVisibility(View.VISIBLE);
			item_loading.setVisibility(View.INVISIBLE);
			progressbar_loading.setVisibility(View.INVISIBLE);

			// Only the remembered save_ fields are reloaded here; the singleton's phone and
			// password are left as they are.
			UserInfo userinfo = AccessUserInfoKeeper.readUserInfo(this);
			UserInfo.getInstance().save_phone = userinfo.save_phone;
			UserInfo.getInstance().save_password = userinfo.save_password;
			UserInfo.getInstance().save_login = userinfo.save_login;

			//保存用户信息
			if (UserInfo.getInstance().save_login)
			{
				et_user.setText(UserInfo.getInstance().save_phone);
				et_password.setText(UserInfo.getInstance().save_password);
			}

			// 默认显示
			isCheckAgreement = true;

			// 是否显示同意协议
			if (isCheckAgreement)
			{
				ibtn_check.setImageResource(R.drawable.btn_check_selected_2x);
			}
			else
			{
				ibtn_check.setImageResource(R.drawable.btn_check_normal_2x);
			}
		}

		// Unlike refreshView and the upload branch, this check also allows for a null avatar URL.
		if (UserInfo.getInstance().avatar_url != null
				&& !UserInfo.getInstance().avatar_url.equals(""))
		{
			new ImageDownLoadTask(UserInfo.getInstance().avatar_url, this, true).execute(iv_user_photo);
		}
		else
		{
			iv_user_photo.setImageResource(R.drawable.ico_login_photo);
		}
	}
	

	
	//初始化主体，这个方法需要登录成功后是调用
	void initMainView()
	{
		// Order matters: initView fills the right menu, findTabView finds the TabHost and builds
		// the indicators, and setup must run before any tab is added.
		initView();
		findTabView();
		
		mTabHost.setup();

		// Each change first restyles every indicator (selected icon and color on the current one,
		// normal icon and white text on the rest), then detaches all three fragments and attaches
		// or creates the one for the chosen tab in one transaction.
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{

				// getChildAt(i) matches menu_p and menu_n index i only while the tab widget has
				// exactly the three indicators initTab adds.
				int count = tabWidget.getChildCount();
				for (int i = 0; i < count; i++)
				{
					View view = tabWidget.getChildAt(i);

					if (mTabHost.getCurrentTab() == i)
					{
						((ImageView) view.findViewById(R.id.iv)).setImageResource(menu_p[i]);
						((TextView) view.findViewById(R.id.tv)).setTextColor(0xfffdb813);
					}
					else
					{
						((ImageView) view.findViewById(R.id.iv)).setImageResource(menu_n[i]);
						((TextView) view.findViewById(R.id.tv)).setTextColor(Color.WHITE);
					}
				}

				// The fields are refreshed from the fragment manager by tag; a null means that tab
				// has never been shown, and the matching attach method then adds a new fragment
				// instead.
				FragmentManager fm = getSupportFragmentManager();

				fragment_main = (Fragment_Main) fm.findFragmentByTag("1");
				fragment_Trend = (Fragment_Trend) fm.findFragmentByTag("2");
				fragment_Message = (Fragment_Message) fm.findFragmentByTag("3");

				ft = fm.beginTransaction();

				if (fragment_Message != null)
				{
					ft.detach(fragment_Message);
				}
				if (fragment_main != null)
				{
					ft.detach(fragment_main);
				}
				if (fragment_Trend != null)
				{
					ft.detach(fragment_Trend);
				}
				// Tab ids "1", "2" and "3" must match the newTabSpec ids in initTab and the tags
				// used in attachTabMain, attachTabTrend and attachTabMessage. CURRENT_TAB uses the same 1 to 3
				// numbering, unlike the 0-based getCurrentTab; 0 means no tab has been chosen yet.
				if (tabId.equalsIgnoreCase("1"))
				{
					attachTabMain();
					CURRENT_TAB = 1;
				}
				else if (tabId.equalsIgnoreCase("2"))
				{
					attachTabTrend();
					CURRENT_TAB = 2;
				}
				else if (tabId.equalsIgnoreCase("3"))
				{

					attachTabMessage();
					CURRENT_TAB = 3;
				}

				// Detaching the others and attaching the chosen fragment in one commit keeps only
				// one fragment in realtabcontent.
				ft.commit();
			}
		};

		// 注册事件
		mTabHost.setOnTabChangedListener(tabChangeListener);

		// Fills the header from UserInfo before the first tab appears.
		refreshView();
		
		// The listener is registered first, so when addTab adds the first tab TabHost selects it
		// and onTabChanged attaches the main fragment; setCurrentTab(0) on the line after then has
		// no further effect, since TabHost ignores a request for the tab already current.
		initTab();
		mTabHost.setCurrentTab(0);
	}
	
	void findView()
	{
		// The view ids come from base_main, which must contain both the login views and the slide
		// container.
		layout_main = (LinearLayout)findViewById(R.id.layout_main);
		
		iv_profile = (ImageView)findViewById(R.id.iv_profile);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_baby_name = (TextView)findViewById(R.id.tv_baby_name);
		tv_class_name = (TextView)findViewById(R.id.tv_class_name);
		iv_user_photo = (ImageView)findViewById(R.id.iv_user_photo);
		
		activity_login = findViewById(R.id.activity_login);
		item_login = findViewById(R.id.item_login);
		item_loading = findViewById(R.id.item_loading);
		progressbar_loading = (ProgressBar)findViewById(R.id.progressbar_loading);
		btn_login = (Button)findViewById(R.id.btn_login);
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		
		slide_container = (MySlideView)findViewById(R.id.slide_container);
		
		ibtn_check = (ImageButton) findViewById(R.id.ibtn_check);
	}

	
	/**
	 * All four views are handled by the shared onClick switch.
	 */
	void setListener()
	{
		iv_profile.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		ibtn_check.setOnClickListener(this);
		iv_user_photo.setOnClickListener(this);
	}
	
	
	/**
	 * Adds one row per right_menu entry to layout_main; right_menu_str is read with the same
	 * index, so both arrays must keep the same length, seven entries each.
	 */
	void initView()
	{
		int count = right_menu.length;
		for(int i=0; i<count; i++)
		{
			//动态加载右侧菜单项
			final View view = getLayoutInflater().inflate(R.layout.item_right,null,false);
			final ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
			final TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			
			// The tag is the row index, and the click switch below maps it to an activity, so the
			// array order and the cases must stay in step: 0 opens the check-in screen and 6 the
			// settings screen.
			view.setTag(i);
			
			iv_icon.setImageResource(right_menu[i]);
			tv_name.setText(right_menu_str[i]);
			
			layout_main.addView(view);
			
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag is read from the captured row view, which is the same view as v.
					int tag = (Integer)view.getTag();
					
					Intent intent = new Intent();
					switch(tag)
					{
						case 0://出勤记录
							intent.setClass(Activity_Main.this, Activity_checkin.class);
							startActivity(intent);
							break;
						case 1://教师信息
							intent.setClass(Activity_Main.this, Activity_classinfo.class);
							startActivity(intent);
							break;
						case 2://课程表
							intent.setClass(Activity_Main.this, Activity_curriculum.class);
							startActivity(intent);
							break;
						case 3://食谱
							intent.setClass(Activity_Main.this, Activity_foods.class);
							startActivity(intent);
							break;
						case 4://家园联系
							intent.setClass(Activity_Main.this, Activity_contact.class);
							startActivity(intent);
							break;
						case 5://成长档案
							intent.setClass(Activity_Main.this, Activity_growing_file.class);
							startActivity(intent);
							break;
						case 6://设置
							intent.setClass(Activity_Main.this, Activity_setting.class);
							startActivity(intent);
							break;
					}
				}
			});
		}
	}
	
	
	/**
	 * Uses the fragment_Message value from the latest lookup: null adds a new Fragment_Message
	 * under tag 3, otherwise the detached one is attached again.
	 */
	public void attachTabMessage(){
		if (fragment_Message == null) 
		{
			ft.add(R.id.realtabcontent, new Fragment_Message(), "3");
		} 
		else 
		{
			ft.attach(fragment_Message);
		}
	}

	/**
	 * Same pattern for tag 1; a new Fragment_Main is created only when none has been added before.
	 */
	public void attachTabMain(){
		if (fragment_main == null) {
			ft.add(R.id.realtabcontent, new Fragment_Main(), "1");
		} else {
			ft.attach(fragment_main);
		}
	}

	/**
	 * Same pattern for tag 2 and Fragment_Trend.
	 */
	public void attachTabTrend(){
		if (fragment_Trend == null) 
		{
			ft.add(R.id.realtabcontent, new Fragment_Trend(), "2");
		} 
		else 
		{
			ft.attach(fragment_Trend);
		}
	}

	/**
	 * Gives the slide container this handler and this activity as its delegate, so its callbacks
	 * reach handleMessage, openRightViewEnd and hideRightViewEnd. Indicators are inflated with
	 * tabWidget as parent for layout parameters but not attached; initTab attaches them.
	 */
	public void  findTabView(){
		slide_container.setRightScale(0.8f);
		slide_container.setHandler(handler);
		slide_container.setSlideViewDelegate(this);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
		TextView tvTab1 = (TextView) tabIndicator1.findViewById(R.id.tv);
		ImageView iv = (ImageView) tabIndicator1.findViewById(R.id.iv);
		iv.setImageResource(R.drawable.ico_bottom_main_n);
		tvTab1.setText("宝贝主页");

		tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
		TextView tvTab2 = (TextView) tabIndicator2.findViewById(R.id.tv);
		 iv = (ImageView) tabIndicator2.findViewById(R.id.iv);
		iv.setImageResource(R.drawable.ico_bottom_trend_n);
		tvTab2.setText("幼儿园动态");

		tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
		TextView tvTab3 = (TextView) tabIndicator3.findViewById(R.id.tv);
		 iv = (ImageView) tabIndicator3.findViewById(R.id.iv);
		iv.setImageResource(R.drawable.ico_bottom_msg_n);
		tvTab3.setText("信息通知");
	}

	/**
	 * Must run after findTabView, which builds the indicator views. The ids 1, 2 and 3 are the
	 * tabIds the change listener tests, and DummyTabContent fills TabHost's content slot, since
	 * the real pages are fragments in realtabcontent.
	 */
	public void initTab()
	{
		TabHost.TabSpec tSpecMain = mTabHost.newTabSpec("1");
		// 设置Tab名称和图标
		TabHost.TabSpec tSpecTrend = mTabHost.newTabSpec("2");
		// 设置Tab名称和图标
		TabHost.TabSpec tSpecMessage = mTabHost.newTabSpec("3");
		// 设置Tab名称和图标
		tSpecMain.setIndicator(tabIndicator1);

		// 设置Tab内容
		tSpecMain.setContent(new DummyTabContent(getBaseContext()));

		// 添加Tab按钮
		mTabHost.addTab(tSpecMain);
		// 设置Tab名称和图标
		tSpecTrend.setIndicator(tabIndicator2);

		// 设置Tab内容
		tSpecTrend.setContent(new DummyTabContent(getBaseContext()));

		// 添加Tab按钮
		mTabHost.addTab(tSpecTrend);

		// 设置Tab名称和图标
		tSpecMessage.setIndicator(tabIndicator3);

		// 设置Tab内容
		tSpecMessage.setContent(new DummyTabContent(getBaseContext()));

		// 添加Tab按钮
		mTabHost.addTab(tSpecMessage);
	}
	
	// 按钮监听
	@Override
	public void onClick(View v)
	{
		// The cases cover the four views given this listener in setListener.
		switch(v.getId())
		{
			case R.id.iv_profile:
				// Opens the panel when showRightState returns true and closes it otherwise, the
				// same logic as showOrHideRight.
				if(slide_container.showRightState())
				{
					slide_container.openRight();
				}
				else
				{
					slide_container.closeRight();
				}
				break;
				
			case R.id.ibtn_check:
				// Flipping the flag and swapping the image together keep the check box in step
				// with isCheckAgreement.
				if (isCheckAgreement)
				{
					isCheckAgreement = false;
					ibtn_check.setImageResource(R.drawable.btn_check_normal_2x);
				}
				else
				{
					isCheckAgreement = true;
					ibtn_check.setImageResource(R.drawable.btn_check_selected_2x);
				}
				break;
			case R.id.btn_login:
				// Input is trimmed, so a name or password made only of spaces counts as empty and
				// no request is sent.
				String user = et_user.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				if (user.equals(""))
				{
					Toast.makeText(this, "用户名不能为空", 300).show();
				}
				else if (password.equals(""))
				{
					Toast.makeText(this, "密码不能为空", 300).show();
				}
				else
				{
					// Marks this as a manual login, so the success branch records the remember
					// choice.
					isSave_CheckAgreement = true;
					loginByNetwork(user, password);

					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
					// Hides the keyboard using the login panel's window token, so it goes away
					// while the request runs.
					imm.hideSoftInputFromWindow(item_login.getWindowToken(), 0);  
				}
				break;
			case R.id.iv_user_photo:
				showAlertDialog();
				break;
			default:
				break;
		}
	}
	
	//显示上传图片弹出框
    private void showAlertDialog() {

		// Each call creates a new dialog and replaces the field, which onActivityResult later
		// dismisses.
		alertDialog = new Dialog(this, R.style.Theme_sheet_dialog);
		LinearLayout parentView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_upload_photo, null);

		alertDialog.setContentView(parentView);
		
		Button btn_find_image = (Button) parentView.findViewById(R.id.btn_find_image);
		Button btn_camera = (Button) parentView.findViewById(R.id.btn_camera);
		Button btn_cancel = (Button) parentView.findViewById(R.id.btn_cancel);
		
		btn_find_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				doPickPhotoFromGallery();
				alertDialog.dismiss();
			}
		});
		
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The camera path needs mounted external storage, because the photo is written
				// into PHOTO_DIR; without it the dialog just closes after a log entry.
				String status = Environment.getExternalStorageState();
				if(status.equals(Environment.MEDIA_MOUNTED))
				{
					doTakePhoto();// 用户点击了从照相机获取
				}
				else
				{
					MyLog.e("doPickPhotoAction", "没有SD卡");
				}
				alertDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
    
	//相机进入
    protected void doTakePhoto()
    {
        // Creates the folder, names a new file and asks the camera app to write into it through
        // EXTRA_OUTPUT; the result returns as CAMERA_WITH_DATA.
        try
        {
            // Launch camera to take photo
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }
        catch (ActivityNotFoundException e)
        {
            // The toast text is the literal string shown, not a resource lookup.
            Toast.makeText(this, "R.string.photoPickerNotFoundText", Toast.LENGTH_LONG).show();
			MyLog.e("doTakePhoto", "error");
        }
    }
    
    /**
     * The camera writes to the file's Uri instead of returning a bitmap, which is why the crop
     * step reads that file afterwards.
     */
    public static Intent getTakePickIntent(File f)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }
    
    private String getPhotoFileName()
    {
        // The quoted IMG is literal text, so a name is IMG, an underscore, eight date digits, an
        // underscore, six time digits and .jpg; two photos taken in the same second get the same
        // name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    
    //相册进入
    protected void doPickPhotoFromGallery()
    {
        try
        {
            // The picker result returns as PHOTO_PICKED_WITH_DATA and goes straight to upload.
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "R.string.photoPickerNotFoundText1", Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * With return-data set, the picker is asked to put a bitmap in the data extra, which is what
     * onActivityResult reads.
     */
    public static Intent getPhotoPickIntent()
    {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "false");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", m_width);
		intent.putExtra("outputY", m_width);
		intent.putExtra("return-data", true);
		return intent;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// alertDialog is assigned only in showAlertDialog; an activity recreated while the camera
		// or gallery was open has none.
		if (alertDialog != null)
		{
			alertDialog.dismiss();
		}
		// A cancelled or failed result does nothing beyond closing the dialog.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
					// The bitmap comes from the data extra that the picker or crop app returned;
					// it is kept in m_bitmap and uploaded at once.
					m_bitmap = (Bitmap) data.getParcelableExtra("data");
					personalPhotoByNetwork(m_bitmap);// 提交修改个人信息
					break;
				case CAMERA_WITH_DATA:// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
					// The camera only wrote a file, so it is sent to the crop activity, whose
					// result returns under PHOTO_PICKED_WITH_DATA and ends in the upload branch.
					doCropPhoto(mCurrentPhotoFile);//从相机直接去裁剪
					break;
				default:
					break;
			}
		}
	}
	
    /**
     * Any exception from starting the crop activity is caught and shown as a toast.
     */
    protected void doCropPhoto(File f)
    {
        try
        {
            // Launch the crop activity for the photo
            final Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (Exception e)
        {
            Toast.makeText(this, "R.string.photoPickerNotFoundText", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Builds a crop request for the photo with a 1 to 1 aspect ratio and an m_width square output,
     * returned as a bitmap in the result.
     */
    public static Intent getCropImageIntent(Uri photoUri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "false");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", m_width);
        intent.putExtra("outputY", m_width);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        return intent;
    }
    
    //百度推送------------------------------------------------------------------------------------------------
    private void initWithApiKey()
    {
		// Starts the push service from the application context.
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY"); // 推送绑定
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

        // Layout and view ids are found by name at run time; getIdentifier returns 0 for a name
        // that does not exist.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                getApplicationContext(),
                resource.getIdentifier("notification_custom_builder",
                        "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Auto cancel removes a notification when it is tapped; sound and vibration use the system
        // defaults.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        // The builder is registered under id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }
    //退出程序----------------------------------------------------------------------------------------------
    private long exitTime = 0; 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        // Two back presses within 2000 ms exit. Example: a press at 10000 ms shows the toast and
        // stores 10000; a press at 11500 ms is 1500 apart and exits, while one at 12500 ms would
        // show the toast again. exitTime starts at 0, so the first press always shows the toast.
        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) 
        { 
            if((System.currentTimeMillis()-exitTime) > 2000) //如果两次按键时间间隔大于2秒，则不退出
            { 
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();//更新exitTime 
            } 
            else 
            { 
            	// The process is ended outright rather than the activity being finished; the
            	// return below runs only if neither call ends the process.
            	android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0); 
            }
            return true; 
        } 
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void showShareView()
	{
		
	}


	/**
	 * The slide container calls this when the right panel has opened; the profile is fetched each
	 * time, and refreshProfileView runs on success.
	 */
	@Override
	public void openRightViewEnd()
	{
		//加载个人信息
		getMyProfileByNetwork();
	}


	/**
	 * After the panel hides, the header is refreshed and the tab fragments are rebuilt. With
	 * CURRENT_TAB 1 the main fragment is attached again and setCurrentTab(0) has no effect; with 2
	 * or 3 nothing is attached here, and setCurrentTab(0) changes tabs, so the listener attaches
	 * the main fragment.
	 */
	@Override
	public void hideRightViewEnd()
	{
		MyLog.e("hideRightViewEnd", "hideRightViewEnd");
		
		//刷新view
		refreshView();
		
		FragmentManager fm = getSupportFragmentManager();

		// The lookup and detach steps mirror onTabChanged, so ft holds a new transaction before
		// attachTabMain uses it.
		fragment_main = (Fragment_Main) fm.findFragmentByTag("1");
		fragment_Trend = (Fragment_Trend) fm.findFragmentByTag("2");
		fragment_Message = (Fragment_Message) fm.findFragmentByTag("3");

		ft = fm.beginTransaction();

		if (fragment_Message != null)
		{
			ft.detach(fragment_Message);
		}
		if (fragment_main != null)
		{
			ft.detach(fragment_main);
		}
		if (fragment_Trend != null)
		{
			ft.detach(fragment_Trend);
		}
		
		if(CURRENT_TAB == 1)
		{
			attachTabMain();
		}
		
		ft.commit();
		
		mTabHost.setCurrentTab(0);
	}

	
	/**
	 * Public form of the iv_profile click logic, for callers outside onClick.
	 */
	public void showOrHideRight()
	{
		if(slide_container.showRightState())
		{
			slide_container.openRight();
		}
		else
		{
			slide_container.closeRight();
		}
	}
	//--------------------------------------------------------------------
	//刷新界面
	void refreshView()
	{
		// Relies on avatar_url being non-null; an empty string shows the default picture.
		if(UserInfo.getInstance().avatar_url.equals(""))
		{
			iv_user_photo.setImageResource(R.drawable.ico_login_photo);
		}
		else
		{
			new ImageDownLoadTask(UserInfo.getInstance().avatar_url, this, true).execute(iv_user_photo);
		}
		tv_title.setText(UserInfo.getInstance().school_name);
		tv_baby_name.setText(UserInfo.getInstance().name);
		tv_class_name.setText(UserInfo.getInstance().class_name);
	}
	
	//刷新个人信息界面
	void refreshProfileView()
	{
		// Only the name and class are updated; the title and avatar keep what refreshView last
		// set.
		tv_baby_name.setText(UserInfo.getInstance().name);
		tv_class_name.setText(UserInfo.getInstance().class_name);
	}
	
	//等待对话框
	protected void showProgressDialog(String content)
	{
		// One dialog is reused: a later call only changes its message, and show is skipped while
		// it is already visible.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if (!progDialog.isShowing())
		{
			progDialog.show();
		}

	}

	//等待对话框关闭
	protected void dismissProgressDialog()
	{
		// Safe to call before any dialog exists, which is why every protocol callback calls it.
		if (progDialog != null)
		{
			progDialog.dismiss();
		}
	}
	
	
    
	//绑定设备
	void bindByNetwork(String bd_uid, String bd_chanel, String appid)
	{
		// Unlike the other requests, this one checks no connectivity first; the result arrives in
		// bindSuccess or bindFailed.
		Protocol_bind _protocol = new Protocol_bind().setDelegate(this);
		_protocol.setData(bd_uid, bd_chanel, appid);
		new Network().send(_protocol, 1, false);
	}
	
	//登录
	void loginByNetwork(String user, String password)
	{
		// When offline only a toast appears and no request is sent, so no callback follows and
		// handleMessage does not run.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean connected = Tools.getConnectNetState(connectivityManager);
		if(connected)
		{
			Protocol_login _protocol = new Protocol_login().setDelegate(this);
			_protocol.setData(this, user, password);
			new Network().send(_protocol, 1, false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}
	
	//上传头像
	void personalPhotoByNetwork(Bitmap bitmap)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean connected = Tools.getConnectNetState(connectivityManager);
		if(connected)
		{
			// The dialog stays up until uploadAvatarSuccess or uploadAvatarFailed dismisses it.
			showProgressDialog("正在上传头像");
			Protocol_uploadAvatar _protocol = new Protocol_uploadAvatar().setDelegate(this);
			// The bitmap is uploaded under the file name avatar.jpg.
			new Network().uploadFile(_protocol, bitmap, "avatar.jpg");
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}
	
    //获取个人信息
	void  getMyProfileByNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean connected = Tools.getConnectNetState(connectivityManager);
		if(connected)
		{
			Protocol_getMyProfile _protocol = new Protocol_getMyProfile().setDelegate(this);
			// model_profile is the object created once in onCreate and passed with every profile
			// request.
			_protocol.setData(model_profile);
			new Network().send(_protocol, 1, false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}
	

	
	
	//绑定设备---------------------------------------------------------------
	@Override
	public void bindSuccess(String message)
	{
		// Setting the flag stops later logins from binding again in this process.
		AppConstants.isBind = true;
	}

	@Override
	public void bindFailed(String errorMessage)
	{
		// Leaving the flag false makes the next successful login try to bind again.
		AppConstants.isBind = false;
	}
	
	//协议返回----------------------------------------------------------------------
	@Override
	public void uploadAvatarSuccess()
	{
		// Views are changed in handleMessage, not here; this only closes the dialog and posts the
		// message code.
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_uploadAvatar_success);
	}

	@Override
	public void uploadAvatarFailed(String errorMessage)
	{
		// The error text is stored before the message is sent, because handleMessage reads it from
		// this field.
		str_uploadAvatar = errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_uploadAvatar_fail);
	}
	
	@Override
	public void loginSuccess(String message)
	{
		// Only the message code is posted; the login success branch in handleMessage does all the
		// screen switching.
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_login_success);
	}

	@Override
	public void loginFailed(String errorMessage)
	{
		// Stored before posting, so the toast in handleMessage shows this text.
		str_login = errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_login_fail);
	}

	@Override
	public void getMyProfileSuccess()
	{
		// The profile data is read from UserInfo by refreshProfileView once the message arrives.
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getMyProfile_success);
	}

	@Override
	public void getMyProfileFailed(String errorMessage)
	{
		// Stored before posting, so the failure toast shows the server's text.
		str_getMyProfile = errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getMyProfile_fail);
	}

	
}
