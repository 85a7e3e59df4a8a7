/*
 * Builds a frameless dialog from R.layout.my_dialog and puts the title, the caller's content view
 * and the two button labels in place. The OK listener is attached as given and does not close the
 * dialog, so the caller must dismiss it; cancel always dismisses.
 */
package com.ralvivel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvivel.R;

/**
 * 标题 + 自定义内容 + 两个按钮的对话框。确定按钮交给调用者处理，取消按钮关闭对话框。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, String title, View content, View.OnClickListener okListener,
			String okText, String cancelText) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.my_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((FrameLayout) findViewById(R.id.dialog_content)).addView(content);
		Button ok = (Button) findViewById(R.id.dialog_ok);
		ok.setText(okText);
		ok.setOnClickListener(okListener);
		Button cancel = (Button) findViewById(R.id.dialog_cancel);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
