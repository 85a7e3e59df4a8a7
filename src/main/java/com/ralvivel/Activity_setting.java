/*
 * Two actions share one handler. Changing the password needs both fields non-empty and a
 * connection. Protocol_changePwd's success posts a message whose handler stores new_pwd in
 * UserInfo, persists it with AccessUserInfoKeeper and clears the fields. Logging out sends
 * Protocol_unbind; on success the saved password and token are wiped, the bind and login-screen
 * flags in AppConstants are set, and the activity finishes. Either failure stores the server text
 * in str_error and toasts it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvivel.Tools.AccessUserInfoKeeper;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.Tools.UserInfo;
import com.ralvivel.protocols.Protocol_changePwd;
import com.ralvivel.protocols.Protocol_unbind;

/**
 * 设置：修改密码；退出登录（解除推送绑定，清除保存的密码，回到 Activity_Main 的登录框）。
 */
public class Activity_setting extends Activity implements View.OnClickListener, Protocol_changePwd.Protocol_changePwdDelegate, Protocol_unbind.Protocol_unbindDelegate
{
	ImageView iv_back;
	EditText et_old_pwd, et_new_pwd;
	Button btn_change_pwd, btn_logout;
	/**
	 * Kept from the click so the success handler knows which password to save; the callback's own
	 * argument is not used for that.
	 */
	String new_pwd = "";
	/**
	 * Shared by both requests' failure paths, so it holds the text of whichever failed last.
	 */
	String str_error = "";
	private ProgressDialog progDialog;

	private static final int msg_changePwd_success = 1;
	private static final int msg_unbind_success = 2;
	/**
	 * One failure code serves both requests; they differ only in the text left in str_error.
	 */
	private static final int msg_fail = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		btn_change_pwd = (Button) findViewById(R.id.btn_change_pwd);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		iv_back.setOnClickListener(this);
		btn_change_pwd.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Looked up once for either button; the back button ignores it.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_change_pwd:
				// Both values are trimmed, so spaces around a password are dropped before the
				// check and the request, and all-space input counts as empty.
				String old_pwd = et_old_pwd.getText().toString().trim();
				new_pwd = et_new_pwd.getText().toString().trim();
				if (old_pwd.equals("") || new_pwd.equals(""))
				{
					Toast.makeText(this, "密码不能为空", 300).show();
				}
				else if (Tools.getConnectNetState(connectivityManager))
				{
					showProgressDialog("正在修改密码");
					Protocol_changePwd _protocol = new Protocol_changePwd().setDelegate(this);
					_protocol.setData(old_pwd, new_pwd);
					new Network().send(_protocol, 1, false);
				}
				else
				{
					Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
				}
				break;
			case R.id.btn_logout:
				if (Tools.getConnectNetState(connectivityManager))
				{
					showProgressDialog("正在退出登录");
					new Network().send(new Protocol_unbind().setDelegate(this), 1, false);
				}
				else
				{
					Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
				}
				break;
		}
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// UserInfo is one shared instance, so these edits are seen by the rest of the app as
			// well as written out.
			UserInfo userinfo = UserInfo.getInstance();
			switch (msg.what)
			{
				case msg_changePwd_success:
					// 自动登录和“记住密码”用的都换成新密码
					userinfo.password = new_pwd;
					// Only replaced when already non-empty, so an empty saved password stays
					// empty.
					if (!userinfo.save_password.equals(""))
					{
						userinfo.save_password = new_pwd;
					}
					AccessUserInfoKeeper.writeUserInfo(Activity_setting.this, userinfo);
					et_old_pwd.setText("");
					et_new_pwd.setText("");
					Toast.makeText(Activity_setting.this, "修改密码成功", 300).show();
					break;
				case msg_unbind_success:
					// 不再自动登录；Activity_Main.onResume 见 login_show_type 显示登录框，下次登录重新绑定推送
					userinfo.password = "";
					userinfo.token = "";
					AccessUserInfoKeeper.writeUserInfo(Activity_setting.this, userinfo);
					AppConstants.isBind = false;
					AppConstants.login_show_type = true;
					finish();
					break;
				case msg_fail:
					Toast.makeText(Activity_setting.this, str_error, 300).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	protected void showProgressDialog(String content)
	{
		if (progDialog == null)
		{
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if (!progDialog.isShowing())
		{
			progDialog.show();
		}
	}

	protected void dismissProgressDialog()
	{
		if (progDialog != null)
		{
			progDialog.dismiss();
		}
	}

	@Override
	public void changePwdSuccess(String message)
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_changePwd_success);
	}

	@Override
	public void changePwdFailed(String errorMessage)
	{
		str_error = errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_fail);
	}

	@Override
	public void unbindSuccess(String m)
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_unbind_success);
	}

	@Override
	public void unbindFailed(String errorMessage)
	{
		str_error = errorMessage;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_fail);
	}
}
