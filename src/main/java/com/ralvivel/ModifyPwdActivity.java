/*
 * A password-change screen. The header's left button closes it, and the right button, relabeled as
 * save, checks three fields and calls AppServer.modifyPassword. The checks run in order: each
 * field must be non-empty, all with the same toast, and then the new password must equal the
 * confirmation. A result code of 1 closes the screen; otherwise the user stays to try again.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码页面
 */
public class ModifyPwdActivity extends Activity implements View.OnClickListener {
	private EditText mOldPwdEt, mNewPwdEt, mConfirmPwdEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		((TextView) findViewById(R.id.header_title)).setText(R.string.modify_pwd);
		findViewById(R.id.left_btn).setOnClickListener(this);
		Button saveBtn = (Button) findViewById(R.id.right_btn);
		saveBtn.setBackgroundResource(R.drawable.small_orangebtn_selector);
		saveBtn.setText(R.string.save);
		saveBtn.setOnClickListener(this);
		mOldPwdEt = (EditText) findViewById(R.id.oldpwd_edit);
		mNewPwdEt = (EditText) findViewById(R.id.newpwd_edit);
		mConfirmPwdEt = (EditText) findViewById(R.id.confirmpwd_edit);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.right_btn) {
			// EditText.length() is the length of the current text, so no String is built for the
			// empty checks.
			if (mOldPwdEt.length() == 0) {
				Toast.makeText(this, R.string.pwd_no_empty, Toast.LENGTH_SHORT).show();
			} else if (mNewPwdEt.length() == 0) {
				Toast.makeText(this, R.string.pwd_no_empty, Toast.LENGTH_SHORT).show();
			} else if (mConfirmPwdEt.length() == 0) {
				Toast.makeText(this, R.string.pwd_no_empty, Toast.LENGTH_SHORT).show();
			} else {
				String newPwd = mNewPwdEt.getText().toString();
				String confirmPwd = mConfirmPwdEt.getText().toString();
				// The comparison is exact, with no space removal as on the login screen, so "abc "
				// and "abc" count as different.
				if (!newPwd.equals(confirmPwd)) {
					Toast.makeText(this, R.string.pwd_error, Toast.LENGTH_SHORT).show();
				} else {
					
					AppServer.getInstance().modifyPassword(mOldPwdEt.getText().toString(), newPwd,
							new OnAppRequestListener() {

								@Override
								public void onAppRequest(int code, String message, Object obj) {
									// The server message is shown for every code; for codes other
									// than 1 it is shown a second time and the screen stays open.
									Toast.makeText(ModifyPwdActivity.this, message, Toast.LENGTH_SHORT).show();
									if (code == 1) {
										finish();
									} else {
										Toast.makeText(ModifyPwdActivity.this, message, Toast.LENGTH_SHORT).show();
									}
								}
					});

				}
				// Clears the new and confirm fields, but not the old password, after any attempt
				// that passed the empty checks: on a mismatch, or right after the request is sent
				// rather than when its result arrives.
				mNewPwdEt.setText("");
				mConfirmPwdEt.setText("");
			}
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
