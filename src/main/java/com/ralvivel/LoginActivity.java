/*
 * Shows the login screen, pre-filling the user name and password fields from the stored
 * "login_name" and "login_pwd" values. On a button click it checks both fields and then calls
 * AppServer.login. On creation it also sets up and runs the update check and starts the JsonServer
 * singleton, which the exit dialog in onBackPressed stops again. A result code of 1 opens
 * MainActivity and closes this screen; any other code shows the server message. Analytics calls
 * are paired in onResume and onPause.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.JsonServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.utils.SharedPreferencesHelper;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class LoginActivity extends Activity implements View.OnClickListener{
	private EditText mUserEt,mPwdEt;
	private Button mLoginBtn;
	private TextView mForgotPwd;
	private Handler mHandler; 
	private boolean mQuitFlag ; 
	private int mQuitTick ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mQuitFlag = false; 

		mQuitTick = 0; 
		setContentView(R.layout.activity_login);
		initView();
		checkUpdate();
		JsonServer.getInstance().start();
	}
	
	private void initView() {
		mUserEt = (EditText) findViewById(R.id.user_et);
		mPwdEt = (EditText) findViewById(R.id.pwd_et);
		mForgotPwd = (TextView) findViewById(R.id.forgot_pwd);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
		mForgotPwd.setOnClickListener(this);
		// Both values are read with a null default; the checks below skip null and empty strings,
		// so a missing value leaves its field unchanged.
		String userPref = SharedPreferencesHelper.getInstance(LoginActivity.this).getString("login_name",null);
		String pwdPref = SharedPreferencesHelper.getInstance(LoginActivity.this).getString("login_pwd",null);
        if(userPref!=null && userPref.length()>0){
        	mUserEt.setText(userPref);
        }
        if(pwdPref!=null && pwdPref.length()>0){
        	mPwdEt.setText(pwdPref);
        }
	}
	
	private void checkUpdate(){
		// Passing false lets the update check run on any network, not just Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		    @Override
		    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		    	switch (updateStatus) {
		        // Status 0 is the only case handled, and it opens the update dialog; every other
		        // status is ignored.
		        case 0: // has update
		        	UmengUpdateAgent.showUpdateDialog(LoginActivity.this, updateInfo);
		            break;
		        default:
		            break;
		        }
		    }
		});
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// The switch has only an empty default, so every dialog button status is ignored.
				switch (status) {
				   default:
				}
			}
		});
		UmengUpdateAgent.update(LoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
				// The user name is checked first, so when both fields are empty only the first
				// toast appears.
				if (mUserEt.getText().length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.login_toast1, Toast.LENGTH_SHORT).show();
				} else if (mPwdEt.getText().length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.login_toast2, Toast.LENGTH_SHORT).show();
				} else {
	
				// The loading dialog stays up until the callback dismisses it, which happens after
				// every result code.
				LoadingDialog.showDialog(LoginActivity.this, R.string.login_loading);
				// replace removes every space, not just the outer ones; for example " a b "
				// becomes "ab". The later trim() then only removes other leading or trailing
				// characters at or below U+0020, such as tabs.
				String UserName = mUserEt.getText().toString().replace(" ", "");
                String UserPsd = mPwdEt.getText().toString().replace(" ", "");
                // Kept final so the callback can compute and print how long the login took.
                final long startTime = System.currentTimeMillis();
                
                  AppServer.getInstance().login(getBaseContext(), UserName.trim(), 
                      UserPsd.trim(), new OnAppRequestListener() {
						
						@Override
						public void onAppRequest(int code, String message, Object obj) {
							// Codes 0 and any other non-1 code are handled the same way: the
							// server message is shown and the user stays on this screen.
							if (code == 1) {
								long nowTime=System.currentTimeMillis();
								System.out.println("登陆用时--->"+(nowTime-startTime)+"ms");    
								Intent in = new Intent(LoginActivity.this, MainActivity.class);
								startActivity(in);
								// Finishing here removes the login screen from the back stack, so
								// pressing back in MainActivity does not return to it.
								finish();
							} else if (code == 0) {
								Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
							}
							LoadingDialog.dismissDialog();
						}
					});
                  
                }
			
		} else if (v.getId() == R.id.forgot_pwd) {
			Intent in = new Intent(LoginActivity.this, GetpwdActivity.class);
			// Sends the raw field text, spaces included, to the reset screen under the "username"
			// key.
			in.putExtra("username", mUserEt.getText().toString());
			startActivity(in);
		}
	}


	@Override
	public void onBackPressed() {
		// Back asks for confirmation first. The positive button stops JsonServer and then runs the
		// default back handling, which closes the activity; the negative button only closes the
		// dialog.
		new AlertDialog.Builder(this)   
		.setMessage(R.string.exit_tip)
		.setTitle(R.string.tip)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JsonServer.getInstance().stop();
				LoginActivity.super.onBackPressed();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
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
