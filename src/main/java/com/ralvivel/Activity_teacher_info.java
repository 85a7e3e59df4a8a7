/*
 * Shows one teacher's profile. The avatar is loaded straight from the "avatar_url" extra, while
 * the text fields come from Protocol_getTeacherInfo, which is given model_teacher_detail and the
 * "teacher_id" extra. On success the handler copies the model into the text views through
 * refreshView; on failure it toasts the saved error text. Both requests start in onCreate and
 * neither waits for the other.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Model.Model_teacher_detail;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.ImageDownLoadTask;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.protocols.Protocol_getTeacherInfo;

/**
 * 教师信息：头像（extra avatar_url）和按 teacher_id 取得的姓名、学校、班级、简介、电话。
 */
public class Activity_teacher_info extends Activity implements View.OnClickListener, Protocol_getTeacherInfo.Protocol_getTeacherInfoDelegate
{
	ImageView iv_back, iv_photo;
	TextView tv_name, tv_school, tv_class, tv_desc, tv_phone;
	/**
	 * Created empty before the request and handed to the protocol; refreshView reads it only after
	 * a success message.
	 */
	Model_teacher_detail model_teacher_detail;
	String teacher_id;
	String str_getTeacherInfo = "";
	private ProgressDialog progDialog;

	private static final int msg_getTeacherInfo_success = 1;
	private static final int msg_getTeacherInfo_fail = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_info);

		model_teacher_detail = new Model_teacher_detail();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		iv_back.setOnClickListener(this);

		Intent intent = getIntent();
		// A missing extra leaves teacher_id null, and it is passed to the protocol as is.
		teacher_id = intent.getStringExtra("teacher_id");
		new ImageDownLoadTask(intent.getStringExtra("avatar_url"), this, true).execute(iv_photo);
		getTeacherInfoByNetwork();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
		}
	}

	void refreshView()
	{
		tv_name.setText(model_teacher_detail.name);
		tv_school.setText(model_teacher_detail.school_name);
		// Class names are joined with "、" and no separator before the first, e.g. three classes A,
		// B, C give "A、B、C"; no classes give an empty label.
		String str_class = "";
		for (int i = 0; i < model_teacher_detail.array_model_class.size(); i++)
		{
			if (i > 0)
			{
				str_class = str_class + "、";
			}
			str_class = str_class + model_teacher_detail.array_model_class.get(i).name;
		}
		tv_class.setText(str_class);
		tv_desc.setText(model_teacher_detail.desc);
		tv_phone.setText(model_teacher_detail.phoneNumber);
	}

	/**
	 * Protocol callbacks post here so the text views are only touched on the main thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case msg_getTeacherInfo_success:
					refreshView();
					break;
				case msg_getTeacherInfo_fail:
					Toast.makeText(Activity_teacher_info.this, str_getTeacherInfo, 300).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reuses one lazily created spinner; repeated calls only update its message and show it if
	 * hidden.
	 */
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

	/**
	 * Offline the request is skipped with a toast; the avatar may still load while the text fields
	 * stay blank.
	 */
	void getTeacherInfoByNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Tools.getConnectNetState(connectivityManager))
		{
			showProgressDialog("正在获得教师信息");
			Protocol_getTeacherInfo _protocol = new Protocol_getTeacherInfo().setDelegate(this);
			_protocol.setData(model_teacher_detail, teacher_id);
			new Network().send(_protocol, 1, false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getTeacherInfoSuccess()
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getTeacherInfo_success);
	}

	@Override
	public void getTeacherInfoFailed(String error)
	{
		// Saved before posting so the handler reads this request's message.
		str_getTeacherInfo = error;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getTeacherInfo_fail);
	}
}
