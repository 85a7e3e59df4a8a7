/*
 * Inflates the home screen header, loads its background image and a rounded avatar through
 * ImageUtils, and retries failed or cancelled avatar loads. The activity passed in must be a
 * MainActivity, since the constructor casts it so that a tap on the avatar can call
 * changeContent(10).
 */
package com.ralvivel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvivel.MainActivity;
import com.ralvivel.R;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.ImageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class HomeHeaderView extends FrameLayout {

	private Context mContext;
	private ImageView mAvatarIv;
	private ImageView mBackgroundIv;
	/**
	 * Retries used for avatar loading; nothing resets it on success, so later setAvatar calls
	 * share what is left.
	 */
	private int loadAvatarTimes = 0;

	public HomeHeaderView(Activity activity) {
		super(activity);
		mContext = activity;
		LayoutInflater.from(activity).inflate(R.layout.home_header, this);
		mAvatarIv = (ImageView) findViewById(R.id.avatar);
		mBackgroundIv = (ImageView) findViewById(R.id.home_header);
		final MainActivity main = (MainActivity) activity;
		mAvatarIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.changeContent(10);
			}
		});
	}
	
	public void setHeaderBg(String bgUrl) {
		ImageUtils.getInstance(mContext).loadImage(bgUrl, mBackgroundIv);
	}
	
	public void setAvatar(final String avatarUrl) {
		// The first request passes only this listener, which sets the rounded bitmap itself;
		// retries also pass mAvatarIv.
		ImageUtils.getInstance(mContext).loadImage(avatarUrl, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Once five retries are used, the next failure resets the counter and stops
				// loading.
				if (loadAvatarTimes < 5) {
					loadAvatarTimes += 1;
					ImageUtils.getInstance(mContext).loadImage(avatarUrl, mAvatarIv, this);
				} else {
					loadAvatarTimes = 0;
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					int r;
					// The radius is half the shorter side; a 200x120 bitmap gives 60.
					if (loadedImage.getHeight() < loadedImage.getWidth()) {
						r = loadedImage.getHeight() / 2;
					} else {
						r = loadedImage.getWidth() / 2;
					}
					Bitmap bitmap = AppUtils.roundBitmap(loadedImage, r);
					mAvatarIv.setImageBitmap(bitmap);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (loadAvatarTimes < 5) {
					loadAvatarTimes += 1;
					ImageUtils.getInstance(mContext).loadImage(avatarUrl, mAvatarIv, this);
				} else {
					loadAvatarTimes = 0;
				}
			}
		});
	}
}
