/*
 * Lets the user edit a nickname passed in through the "nick" intent extra and save it to the
 * server. onCreate wires both header buttons to onClick and caps the field at CHARS_LIMIT
 * characters with a TextWatcher. The save branch of onClick sends the new nickname along with the
 * cached account's current gender and birthday. It updates the cached AccountInfo only after the
 * server answers 1, then finishes. Leaving by the back button or the back key reports
 * RESULT_CANCELED to the caller.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class NickModifyActivity extends Activity implements View.OnClickListener{
	private EditText mEdit;
	/**
	 * Maximum nickname length enforced by the TextWatcher below; the trim happens once the text
	 * reaches 21 characters.
	 */
	private final int CHARS_LIMIT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick);
		
		TextView header = (TextView) findViewById(R.id.header_title);
		header.setText(R.string.modify_nick);
		
		Button back = (Button) findViewById(R.id.left_btn);
		back.setBackgroundResource(R.drawable.back);
		back.setOnClickListener(this);
		
		Button save = (Button) findViewById(R.id.right_btn);
		save.setBackgroundResource(R.drawable.small_orangebtn_selector);
		save.setOnClickListener(this);
		save.setText(R.string.save);
		
		String nick = getIntent().getStringExtra("nick");
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.setText(nick);
        // Trim input that grows past the nickname length limit
        mEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int editStart ;
            private int editEnd ;
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                text = s;
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 
            }
            // When the text is over the limit, this removes everything from one character before
            // the selection start up to the selection end, which is the character just typed. With
            // the cursor at 21 after typing, delete(20, 21) drops it. The trimmed text is then set
            // back and the cursor is put at the old selection end.
            public void afterTextChanged(Editable s) {
                editStart = mEdit.getSelectionStart();
                editEnd = mEdit.getSelectionEnd();
                if (text.length() > CHARS_LIMIT) {
                    s.delete(editStart-1, editEnd);
                    int tempSelection = editEnd;
                    mEdit.setText(s);
                    mEdit.setSelection(tempSelection);
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			Intent data = new Intent();
			setResult(RESULT_CANCELED, data);
			finish();
		} else if (v.getId() == R.id.right_btn){
			// An empty field is refused locally, without any server call.
			if (mEdit.length() == 0) {
				Toast.makeText(this, R.string.nick_canntbe_empty, Toast.LENGTH_SHORT).show();
			} else {
				final AccountInfo ai = AppServer.getInstance().getAccountInfo();
				final String nick = mEdit.getText().toString();
				LoadingDialog.showDialog(this, R.string.saving);
				AppServer.getInstance().modifyAccountInfo(ai.getGender(), nick, ai.getBirthday(), new OnAppRequestListener() {
					@Override
					public void onAppRequest(int requestCode, String msg, Object obj) {
						LoadingDialog.dismissDialog();
						// A code of 1 counts as success, and only then is the cached nickname
						// changed. A failed save leaves the account as it was and shows the server
						// message.
						if (requestCode == 1) {
							ai.setNickname(nick);
							NickModifyActivity.this.finish();
						} else {
							Toast.makeText(NickModifyActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		super.onBackPressed();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; the onResume and onPause calls must stay paired.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
