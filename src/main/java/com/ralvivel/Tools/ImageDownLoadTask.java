/*
 * Fetches the image on the background thread and applies it on the main thread; a null result
 * means no image was obtained.
 */
package com.ralvivel.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ralvivel.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片并显示到 execute 传入的 ImageView。isAvatar 为 true 时是头像：地址为空或下载失败显示默认头像。
 */
public class ImageDownLoadTask extends AsyncTask<ImageView, Void, Bitmap> {
	private String url;
	private Context context;
	private boolean isAvatar;
	private ImageView imageView;

	public ImageDownLoadTask(String url, Context context, boolean isAvatar) {
		this.url = url;
		this.context = context;
		this.isAvatar = isAvatar;
	}

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		// The view comes from execute's first argument and is kept for onPostExecute.
		imageView = params[0];
		// A null or empty url returns before any connection is opened.
		if (url == null || url.equals("")) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// A status other than 200, undecodable data or any exception all end as a null bitmap.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MyLog.e("ImageDownLoadTask", url + " " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (isAvatar) {
			imageView.setImageResource(R.drawable.ico_login_photo);
		}
	}
}
