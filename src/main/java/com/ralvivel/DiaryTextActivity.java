/*
 * Shows a diary's full text passed in the "text" extra under the diary header; the back button,
 * the only registered view, closes the screen.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class DiaryTextActivity extends Activity implements View.OnClickListener {

	private TextView mDiaryText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diarytext);
		((TextView) findViewById(R.id.header_title)).setText(R.string.diary_title);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);

		String text = getIntent().getStringExtra("text");
		mDiaryText = (TextView) findViewById(R.id.diary_text);
		// With no "text" extra the view keeps whatever the layout gives it.
		if (text != null) {
			mDiaryText.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so every click here means close.
		finish();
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
