/*
 * Shows a picture full screen in a DragImageView, either from a ready Bitmap or by loading a URL
 * through ImageUtils while a progress bar shows. The constructor measures the display once and, on
 * the first layout that reports a status bar, gives the view the area below it. Tapping the
 * picture or the surrounding view dismisses the dialog. Dismissal blanks the image, so the next
 * showDialog call does not briefly show the previous picture.
 */
package com.ralvivel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ralvivel.R;
import com.ralvivel.utils.ImageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * pic detail，显示大图
 */
public class PicDetailDialog extends Dialog {
	private View mPicDetailView;
	private DragImageView mDragIv;
	private Activity mActivity;
	private ProgressBar mProgress;
	
	private int window_width,  window_height;// 窗口宽高
	private int state_height;// 状态栏的高度

	public void showDialog(Bitmap bmp) {
		mDragIv.setImageBitmap(bmp);
		mProgress.setVisibility(View.GONE);
		show();
	}

	public void showDialog(String url) {
		mProgress.setVisibility(View.VISIBLE);
		
		// The load runs asynchronously and show() below does not wait for it. Failed, complete and
		// cancelled loads each hide the progress bar, while a started load changes nothing.
		ImageUtils.getInstance(mActivity).loadImage(url, mDragIv, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {	}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {	
				mProgress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
				mProgress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {	
				
				mProgress.setVisibility(View.GONE);
			}
		});
		
		show();
	}

	public PicDetailDialog(Activity activity) {
		super(activity, R.style.full_screen_dialog);
		mActivity = activity;

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDragIv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.pic_detail_dialog);
		mPicDetailView = findViewById(R.id.pic_detail);
		mDragIv = (DragImageView) findViewById(R.id.drag_iv);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		// The size is read once, here, from the Activity's default display.
		WindowManager manager = activity.getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		
		mDragIv.setActivity(activity);
		mDragIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Zero means not yet measured, so this block repeats on each layout until
				// frame.top is non-zero. For example, a 1920 px tall display with a 72 px status
				// bar gives the image a height of 1848 px.
				if (state_height == 0) {
					// 获取状况栏高度
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					state_height = frame.top;
					mDragIv.setScreen_H(window_height - state_height);
					mDragIv.setScreen_W(window_width);
				}
			}
		});
		
		mDragIv.setOnTouchClickListener(new DragImageView.OnTouchClickListener() {
			@Override
			public void onTouchClick(View v) {
				dismiss();
			}
		});

		mPicDetailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
