/*
 * Shows the child's photos in a grid and opens one full size when tapped. array_images is given
 * both to the grid adapter and to Protocol_getGrowingFile, and on success the handler only tells
 * the adapter the data changed. A tapped item reaches onSelectItem through the adapter's delegate.
 * That starts Activity_baby_photo with the image's URL in the "url" extra.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.adapter.Adapter_GridView_grow_file;
import com.ralvivel.protocols.Protocol_getGrowingFile;

import java.util.ArrayList;

/**
 * 成长档案：宝贝照片的网格，点一张看大图。
 */
public class Activity_growing_file extends Activity implements View.OnClickListener, Protocol_getGrowingFile.Protocol_getGrowingFileDelegate, Adapter_GridView_grow_file.Adapter_GridView_grow_fileDelegate
{
	ImageView iv_back;
	GridView gv_photo;
	/**
	 * Handed both to the adapter and to the protocol; on success nothing else is passed to the
	 * adapter before notifyDataSetChanged.
	 */
	ArrayList<String> array_images;
	Adapter_GridView_grow_file adapter;
	String str_getGrowingFile = "";
	private ProgressDialog progDialog;

	private static final int msg_getGrowingFile_success = 1;
	private static final int msg_getGrowingFile_fail = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growing_file);

		array_images = new ArrayList<String>();
		adapter = new Adapter_GridView_grow_file().setDelegate(this);
		adapter.setData(this, array_images);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		gv_photo.setAdapter(adapter);
		iv_back.setOnClickListener(this);

		getGrowingFileByNetwork();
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

	/**
	 * Posts from the protocol callbacks land here so that the adapter refresh and the toasts run
	 * on the main thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case msg_getGrowingFile_success:
					adapter.notifyDataSetChanged();
					break;
				case msg_getGrowingFile_fail:
					Toast.makeText(Activity_growing_file.this, str_getGrowingFile, 300).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reuses one lazily made spinner, updating its message and showing it only if it is hidden.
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
	 * Called once from onCreate with no reload; offline only a toast is shown and the grid stays
	 * empty.
	 */
	void getGrowingFileByNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Tools.getConnectNetState(connectivityManager))
		{
			showProgressDialog("正在获得成长档案");
			Protocol_getGrowingFile _protocol = new Protocol_getGrowingFile().setDelegate(this);
			_protocol.setData(array_images);
			new Network().send(_protocol, 1, false);
		}
		else
		{
			Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
		}
	}

	@Override
	public void getGrowingFileSuccess()
	{
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getGrowingFile_success);
	}

	@Override
	public void getGrowingFileFailed(String error)
	{
		str_getGrowingFile = error;
		dismissProgressDialog();
		handler.sendEmptyMessage(msg_getGrowingFile_fail);
	}

	/**
	 * Called through the adapter's delegate with the tapped image's URL.
	 */
	@Override
	public void onSelectItem(String url)
	{
		Intent intent = new Intent(this, Activity_baby_photo.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
}
