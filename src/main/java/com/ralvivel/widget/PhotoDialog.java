/*
 * Shows a bottom-anchored dialog whose buttons launch the camera, open the image gallery, or close
 * it. Both launches go through the owning Activity's startActivityForResult with CAPTURE_REQUEST
 * or PICK_REQUEST, so that Activity's onActivityResult must check these codes to receive the
 * picture. The dialog dismisses itself right after starting either one.
 */
package com.ralvivel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ralvivel.R;
import com.ralvivel.utils.AppUtils;

import java.io.File;

public class PhotoDialog extends Dialog implements android.view.View.OnClickListener {
	public static final int CAPTURE_REQUEST = 1;
	public static final int PICK_REQUEST    = 2;
	private Button mCameraBtn;
	private Button mLocalPicBtn;
	private Button mCancelBtn;
	private Activity mActivity;

	public PhotoDialog(Activity activity) {
		super(activity, R.style.no_frame_dialog);
		mActivity = activity;
		
		setCancelable(true);
		// The back key cancels the dialog, but a touch outside it does not.
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.photo_dialog_animation);
		
		setContentView(R.layout.photo_dialog);
		mCameraBtn = (Button) findViewById(R.id.camera);
		mLocalPicBtn = (Button) findViewById(R.id.local_pic);
		mCancelBtn = (Button) findViewById(R.id.cancel);

		mCameraBtn.setOnClickListener(this);
		mLocalPicBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.camera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// android.provider.MediaStore.ACTION_IMAGE_CAPTURE
			// Every capture targets the same file name in the app cache directory, so a new photo
			// replaces the previous one; EXTRA_OUTPUT asks the camera to write the full image
			// there rather than return it in the result.
			Uri imageUri = Uri.fromFile(new File(AppUtils.getCacheDir(), "capture.jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			mActivity.startActivityForResult(intent, CAPTURE_REQUEST);
			dismiss();
			break;
		case R.id.local_pic:
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mActivity.startActivityForResult(i, PICK_REQUEST);
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
			
		default: break;
		}
	}
}
