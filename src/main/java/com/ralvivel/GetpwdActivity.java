/*
 * Walks password recovery through three fragments that all report to mNextListener with a step
 * number and one growing Bundle. Step 1 asks the server with account and phone number. Step 2
 * checks the code and adds the returned "uid", and step 3 sets the new password by uid. Each
 * success shows the next fragment with the same Bundle as its arguments, and the last one finishes
 * the activity.
 */
package com.ralvivel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.fragment.GetpwdFinishFragment;
import com.ralvivel.fragment.GetpwdFragment;
import com.ralvivel.fragment.GetpwdYzmFragment;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.widget.LoadingDialog;

/**
 * 找回密码：账号和手机号 -> 验证码 -> 新密码，三个步骤的 fragment 依次显示。
 */
public class GetpwdActivity extends FragmentActivity implements View.OnClickListener {

	public interface OnNextClickListener {
		void onNextClick(int step, Bundle params);
	}

	private OnNextClickListener mNextListener = new OnNextClickListener() {
		@Override
		public void onNextClick(int step, final Bundle params) {
			LoadingDialog.showDialog(GetpwdActivity.this, R.string.posting);
			if (step == 1) {
				AppServer.getInstance().getPassword(params.getString("account"), params.getString("phone_number"), new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						// The loading dialog is closed first on every reply; steps 1 and 3 always
						// toast the server's message, step 2 only on failure.
						LoadingDialog.dismissDialog();
						Toast.makeText(GetpwdActivity.this, message, Toast.LENGTH_SHORT).show();
						if (code == 1) {
							GetpwdYzmFragment f = new GetpwdYzmFragment().setOnNextClickListener(mNextListener);
							f.setArguments(params);
							showFragment(f);
						}
					}
				});
			} else if (step == 2) {
				AppServer.getInstance().getPasswordByYzm(params.getString("account"), params.getString("yzm"), params.getString("phone_number"), new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						LoadingDialog.dismissDialog();
						if (code == 1) {
							// 验证通过后服务器返回该账号的 userid，重设密码时使用
							params.putString("uid", (String) obj);
							GetpwdFinishFragment f = new GetpwdFinishFragment().setOnNextClickListener(mNextListener);
							f.setArguments(params);
							showFragment(f);
						} else {
							Toast.makeText(GetpwdActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else if (step == 3) {
				AppServer.getInstance().modPassword(params.getString("uid"), params.getString("password"), new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						LoadingDialog.dismissDialog();
						Toast.makeText(GetpwdActivity.this, message, Toast.LENGTH_SHORT).show();
						if (code == 1) {
							// Only a successful reply leaves the screen; a failed one keeps the
							// last form open for another try.
							finish();
						}
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd);
		((TextView) findViewById(R.id.header_title)).setText(R.string.getpwd_title);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		GetpwdFragment f = new GetpwdFragment().setOnNextListener(mNextListener);
		f.setArguments(getIntent().getExtras()); // the account typed on the login screen, "username"
		showFragment(f);
	}

	private void showFragment(Fragment f) {
		// Each step replaces the previous fragment without a back-stack entry, so the back key
		// leaves the whole flow rather than going back a step.
		getSupportFragmentManager().beginTransaction().replace(R.id.getpwd_content, f).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
