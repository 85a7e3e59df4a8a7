/*
 * Full-screen view of one image: the URL from the "url" extra is downloaded into iv_photo by
 * ImageDownLoadTask, and a tap anywhere on the image finishes the activity.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvivel.Tools.ImageDownLoadTask;

/**
 * 看一张大图（extra "url"），点一下关闭。
 */
public class Activity_baby_photo extends Activity implements View.OnClickListener
{
	ImageView iv_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_photo);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		// The download runs on its own once started; nothing here waits on its result.
		new ImageDownLoadTask(getIntent().getStringExtra("url"), this, false).execute(iv_photo);
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}
}
