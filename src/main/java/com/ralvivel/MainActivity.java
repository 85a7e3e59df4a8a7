/*
 * Hosts the main screen as a sliding-menu activity, with LeftMenuFragment behind it and one
 * content fragment in R.id.content, picked from a set built once in initView. A menu click only
 * records the target in mCurFrag and toggles the menu. The actual swap happens in the closed
 * listener when mCurFrag differs from mOldFrag, and the listener then makes the two equal. Paths
 * that swap at once (back, the title's right button, request code 10) set both fields together, so
 * the next menu close does not swap again. It also registers for push and starts the network
 * monitor. On a confirmed exit it stops the monitor and JsonServer.
 */
package com.ralvivel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ralvivel.fragment.BaseIndexFragment;
import com.ralvivel.fragment.CardListFragment;
import com.ralvivel.fragment.ClassPicFragment;
import com.ralvivel.fragment.DiaryFragment;
import com.ralvivel.fragment.FamilyFragment;
import com.ralvivel.fragment.FmxtFragment;
import com.ralvivel.fragment.FriendsGroupFragment;
import com.ralvivel.fragment.HealthFragment;
import com.ralvivel.fragment.IndexFragment;
import com.ralvivel.fragment.KindergartenFragment;
import com.ralvivel.fragment.LeftMenuFragment;
import com.ralvivel.fragment.ParentReadFragment;
import com.ralvivel.fragment.SettingFragment;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.JsonServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.utils.NetworkMonitor;
import com.ralvivel.utils.OfflineDiaryHelper;
import com.ralvivel.utils.PushUtils;
import com.ralvivel.utils.SharedPreferencesHelper;
import com.ralvivel.widget.PhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements
		LeftMenuFragment.OnLeftMenuClickListener, BaseIndexFragment.OnTitleBtnClickListener {
	private LeftMenuFragment mLmFrag;
	private IndexFragment mIndexFrag;
	private DiaryFragment mDiaryFrag;
	private FamilyFragment mFamilyFrag;
	private FriendsGroupFragment mFriendsGroupFrag;
	private ClassPicFragment mClassPicFrag;
	private CardListFragment mCardListFrag;
	private HealthFragment mHealthFrag;
	private FmxtFragment mFmxtFrag;
	private KindergartenFragment mKindergartenFrag;
	private SettingFragment mSettingFrag;
	private ParentReadFragment pReaderFrag;
	/**
	 * mCurFrag is the fragment last requested; mOldFrag is the one last committed through the
	 * close listener or a direct swap. The two differ only while a menu choice is waiting for the
	 * menu to close.
	 */
	private Fragment mCurFrag;
	private Fragment mOldFrag;
	private Handler mHandler = new Handler();
	private boolean mQuitFlag = false;
	private int mQuitTick = 0;
	/**
	 * Filled in initView. The health fragment is added only when the account's healthvip is above
	 * 0.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.left_menu_content);
		setContentView(R.layout.activity_main);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.55f);// 设置SlidingMenu滑动时的渐变程度
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setMode(SlidingMenu.LEFT);
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Refreshes the menu's contents each time it opens.
				mLmFrag.onUpdate(); //添加打开侧拉后要执行的动作
			}
		});
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// The two fields are compared as instances, so closing the menu without choosing a
				// different entry commits no transaction.
				if (!mCurFrag.equals(mOldFrag)) {
					changeContent(mCurFrag);
					mOldFrag = mCurFrag;
				}
			}
		});
		initView();
		initPush(); //初始化百度推送
		// The monitor is started before the listener is registered. On reconnect, stored offline
		// diaries are sent, but only when a non-empty "login_uid" is stored.
		NetworkMonitor.getInstance(MainActivity.this).start(); //NetworkMonitor表示网络监视器,用于自动监测网络状态
		NetworkMonitor.getInstance(MainActivity.this).register(new NetworkMonitor.OnNetworkChangedListener() {
			@Override
			public void onNetworkConnected() {
				String uid = SharedPreferencesHelper.getInstance(MainActivity.this).getString("login_uid",null);
				if(uid!=null && uid.length()>0){
					OfflineDiaryHelper.getInstance(MainActivity.this).sendDiary(uid);
				}
			}
			
			@Override
			public void onNetworkDisconnected() {
				Toast.makeText(MainActivity.this,"请检查网络环境", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initView() {
		mLmFrag = LeftMenuFragment.newInstance();
		mLmFrag.setOnMenuClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.lm_content, mLmFrag).commit();
		// healthvip is read once here and only decides list membership. mHealthFrag is always
		// created, because the menu and back handling refer to it directly.
		int healthvip=AppServer.getInstance().getAccountInfo().getHealthvip();
		mIndexFrag = new IndexFragment();
		mIndexFrag.setOnDrawerClickListener(this);
		fragments.add(mIndexFrag);
		mDiaryFrag = new DiaryFragment();
		mDiaryFrag.setOnDrawerClickListener(this);
		fragments.add(mDiaryFrag);
		mFamilyFrag = new FamilyFragment();
		mFamilyFrag.setOnDrawerClickListener(this);
		fragments.add(mFamilyFrag);
		mFriendsGroupFrag = new FriendsGroupFragment();
		mFriendsGroupFrag.setOnDrawerClickListener(this);
		fragments.add(mFriendsGroupFrag);
		mClassPicFrag = new ClassPicFragment();
		mClassPicFrag.setOnDrawerClickListener(this);
		fragments.add(mClassPicFrag);
		mCardListFrag = new CardListFragment();
		mCardListFrag.setOnDrawerClickListener(this);
		fragments.add(mCardListFrag);
		mHealthFrag =  new HealthFragment();
		mHealthFrag.setOnDrawerClickListener(this);
		if(healthvip>0){
		fragments.add(mHealthFrag);
		}      
		mFmxtFrag =  new FmxtFragment();
		mFmxtFrag.setOnDrawerClickListener(this);
		fragments.add(mFmxtFrag);
		mKindergartenFrag = new KindergartenFragment();
		mKindergartenFrag.setOnDrawerClickListener(this);
		fragments.add(mKindergartenFrag);
		mSettingFrag = new SettingFragment();
		mSettingFrag.setOnDrawerClickListener(this);
		fragments.add(mSettingFrag);
		pReaderFrag = new ParentReadFragment();
		pReaderFrag.setOnDrawerClickListener(this);
		fragments.add(pReaderFrag);
		// Both fields start on the index fragment, so a menu close with no selection does not
		// re-commit it.
		mCurFrag = mIndexFrag;
		mOldFrag = mIndexFrag;
		changeContent(mIndexFrag);
	}

	// 切换Fragment
	private void changeContent(Fragment fragment) {
		// replace removes whatever fragment is in R.id.content. commit() is scheduled, not run at
		// once.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).commit();
	}

	/**
	 * Swaps at once but leaves mOldFrag unchanged, so the next menu close sees the fields differ
	 * and replaces the content again. Its numbering is fixed, with 6 always health and 7 parent
	 * reading, whatever healthvip is; an unmatched value re-shows the current fragment.
	 */
	public void changeContent(int frag) {
		switch (frag) {
		case 0:
			mCurFrag = mIndexFrag;
			break;
		case 1:
			mCurFrag = mDiaryFrag;
			break;
		case 2:
			mCurFrag = mFamilyFrag;
			break;
		case 3:
			mCurFrag = mFriendsGroupFrag;
			break;
		case 4:
			mCurFrag = mClassPicFrag;
			break;
		case 5:
			mCurFrag = mCardListFrag;
			break;
		case 6:
			mCurFrag = mHealthFrag;
			break;
		case 7:
			mCurFrag = pReaderFrag;
			break;
		case 8:
			mCurFrag = mFmxtFrag;
			break;
		case 9:
			mCurFrag = mKindergartenFrag;
			break;
		case 10:
			mCurFrag = mSettingFrag;
			break;
		}
		changeContent(mCurFrag);
	}

	private boolean checkPushIds() {
		String uid = SharedPreferencesHelper.getInstance(MainActivity.this)
				.getString("push_user_id", null);
		String channelId = SharedPreferencesHelper.getInstance(MainActivity.this).getString("push_channel_id",null);
		// True only when both the push user id and the channel id are stored and non-empty.
		if (uid != null && uid.length() > 0 && channelId != null && channelId.length() > 0) {
			return true;
		}
		return false;
	}

	private	void initPush() {
		// startWork runs on every creation. Registration with AppServer also needs both stored
		// push ids and a non-empty account user id, and its callback is empty, so the result is
		// dropped.
		PushManager.startWork(getApplicationContext(),PushConstants.LOGIN_TYPE_API_KEY,PushUtils.getMetaValue(MainActivity.this, "api_key"));
		if (checkPushIds()) {
			String uid = SharedPreferencesHelper.getInstance(MainActivity.this).getString("push_user_id", null);
			String channelId = SharedPreferencesHelper.getInstance(MainActivity.this).getString("push_channel_id", null);
			AccountInfo ai = AppServer.getInstance().getAccountInfo();//登录者信息查询
			if(ai.getUserid()!=null && ai.getUserid().length()>0){
				AppServer.getInstance().registerPush(ai.getUserid(), channelId, uid, ai.getKid(), new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
					}
				});
			}
		}
	}

	@Override
	public void onLeftMenuClick(int action) {
		// healthvip shifts actions 6 to 9. With health enabled they map to health, parent reading,
		// Fmxt and kindergarten; without it, each maps one entry later: parent reading, Fmxt,
		// kindergarten, settings. For example, action 7 with healthvip 0 selects Fmxt. Action 10
		// is settings either way.
		int healthvip=AppServer.getInstance().getAccountInfo().getHealthvip();
		switch (action) {
		case 0:
			mCurFrag = mIndexFrag;
			break;
		case 1:
			mCurFrag = mDiaryFrag;
			break;
		case 2:
			mCurFrag = mFamilyFrag;
			break;
		case 3:
			mCurFrag = mFriendsGroupFrag;
			break;
		case 4:
			mCurFrag = mClassPicFrag;
			break;
		case 5:
			mCurFrag = mCardListFrag;
			break;
		case 6:
			if(healthvip>0){
			mCurFrag = mHealthFrag;
			// Choosing health reloads the web view's stored URL when one is set.
			if(mHealthFrag.urls!=null){
				mHealthFrag.webview.loadUrl(mHealthFrag.urls);
			  }
			}else{
			mCurFrag = pReaderFrag;	
			}
			break;
		case 7:
			if(healthvip>0){
				mCurFrag = pReaderFrag;
				}else{
			mCurFrag = mFmxtFrag;
				}
			break;
		case 8:
			if(healthvip>0){
				mCurFrag = mFmxtFrag;
				}else{
			mCurFrag = mKindergartenFrag;		
				}
			break;
		case 9:
			if(healthvip>0){
				mCurFrag = mKindergartenFrag;
				}else{
			mCurFrag = mSettingFrag;
				}
			break;
		case 10:
			mCurFrag = mSettingFrag;
			break;
		}
		// Toggling closes the menu, and the closed listener then commits the swap.
		toggle(); //设置SlidingMenu的状态toggle()
	}

	@Override
	public void onDrawerClick(int id) {
		toggle();
	}

	@Override
	public void onRightClick(int id) {
		// Only the index fragment's right button is handled. It commits at once and sets both
		// fields.
		if (id == IndexFragment.FRAGMENT_ID) {
			changeContent(mFriendsGroupFrag);
			mCurFrag = mFriendsGroupFrag;
			mOldFrag = mFriendsGroupFrag;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to DiaryFragment first, even when another fragment is showing. If it reports
		// handling the key, the activity returns false and skips the default handling.
		if(!mDiaryFrag.onKeyDown(keyCode,event)){
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// On the index fragment, back asks to exit. On health, it first walks back through the web
		// view's history. Anywhere else it returns to the index fragment.
		if (mCurFrag == mIndexFrag) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.exit_tip)
					.setTitle(R.string.tip)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									NetworkMonitor.getInstance(MainActivity.this).stop();
									JsonServer.getInstance().stop();
									MainActivity.super.onBackPressed();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		} else if (mCurFrag == mHealthFrag) {
			if (mHealthFrag.webview.canGoBack()) {
				mHealthFrag.webview.goBack();
			} else {
				mCurFrag = mIndexFrag;
				mOldFrag = mIndexFrag;
				changeContent(mIndexFrag);
			}
		} else {
			mCurFrag = mIndexFrag;
			mOldFrag = mIndexFrag;
			changeContent(mIndexFrag);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Photo capture and pick results are passed on to the settings fragment after the default
    	// handling.
    	if (requestCode == PhotoDialog.CAPTURE_REQUEST || requestCode == PhotoDialog.PICK_REQUEST) {
    		 mSettingFrag.onActivityResult(requestCode, resultCode, data);
		}
    	// Request code 10 switches straight to the Fmxt fragment and keeps both tracking fields in
    	// step.
    	if(requestCode == 10){
    		mCurFrag = mFmxtFrag;
    	    mOldFrag = mFmxtFrag ;
    		changeContent(mFmxtFrag);
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
