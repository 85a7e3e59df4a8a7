/*
 * An Application subclass that installs the crash handler, keeps itself in a static for
 * getInstance, and starts push registration when the device is not yet bound. It holds one
 * process-wide AccountInfo in a static field. setAccountInfo replaces it, and getAccountInfo
 * rebuilds it lazily from stored login preferences when none is set. It also holds a single
 * VideoBean through plain accessors.
 */
package com.ralvivel;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.VideoBean;
import com.ralvivel.utils.CrashHandler;
import com.ralvivel.utils.PushUtils;
import com.ralvivel.utils.SharedPreferencesHelper;

public class MainApplication extends FrontiaApplication{
	private static MainApplication mApplication;
	/**
	 * Static, so the account is shared across the process even though it is set through an
	 * instance method.
	 */
	private static AccountInfo accountInfo;
	private VideoBean bean;
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crash = CrashHandler.getInstance();
        crash.init(getApplicationContext());
		// Set before initBaiduPush; getInstance returns null until this line has run.
		mApplication = this ;
		initBaiduPush();
	}
	
	public static synchronized MainApplication getInstance() {
		return mApplication ;
	}
	
	public void setAccountInfo(AccountInfo accountInfo) {
		MainApplication.accountInfo = accountInfo ;
	}
	
	//百度推送初始化
	public void initBaiduPush() {
		// Skips startWork and enabling location when PushUtils reports an existing binding.
		if (!PushUtils.hasBind(getApplicationContext())) {
            PushManager.startWork(getApplicationContext(),
                            PushConstants.LOGIN_TYPE_API_KEY, 
                            PushUtils.getMetaValue(this, "api_key"));
            PushManager.enableLbs(getApplicationContext());
        }
	}
	
	public AccountInfo getAccountInfo() {
		// Built only when no account is held. After that, later preference changes are not picked
		// up until setAccountInfo replaces it. It reads through mApplication, so onCreate must
		// have run. Missing strings become "" and missing integers 0, so healthvip 0 hides the
		// health screen in MainActivity.
		if (null == accountInfo) {
			accountInfo = new AccountInfo() ;
			accountInfo.setUserid(SharedPreferencesHelper.getInstance(mApplication).getString("login_uid", ""));
			accountInfo.setAccount(SharedPreferencesHelper.getInstance(mApplication).getString("login_account_info", ""));
			accountInfo.setUsername(SharedPreferencesHelper.getInstance(mApplication).getString("login_name", ""));
			accountInfo.setNickname(SharedPreferencesHelper.getInstance(mApplication).getString("login_nick_name", ""));
			accountInfo.setGbid(SharedPreferencesHelper.getInstance(mApplication).getString("login_gbid", ""));
			accountInfo.setKid(SharedPreferencesHelper.getInstance(mApplication).getString("login_kid_pref", ""));
			accountInfo.setCid(SharedPreferencesHelper.getInstance(mApplication).getString("login_cid_pref", ""));
			accountInfo.setHeadpic(SharedPreferencesHelper.getInstance(mApplication).getString("login_img_pref", ""));
			accountInfo.setBirthday(SharedPreferencesHelper.getInstance(mApplication).getString("login_birthday_pref", ""));
			accountInfo.setGender(SharedPreferencesHelper.getInstance(mApplication).getString("login_gender_pref", ""));
			accountInfo.setCname(SharedPreferencesHelper.getInstance(mApplication).getString("login_canme_pref", ""));
			accountInfo.setKname(SharedPreferencesHelper.getInstance(mApplication).getString("login_kname_pref", ""));
			accountInfo.setHealthvip(SharedPreferencesHelper.getInstance(mApplication).getInt("login_health_vip", 0));
			accountInfo.setIsupdate(SharedPreferencesHelper.getInstance(mApplication).getInt("isupdate", 0));
		}
		return accountInfo ;
	}

	public VideoBean getBean() {
		return bean;
	}

	public void setBean(VideoBean bean) {
		this.bean = bean;
	}
	
}
