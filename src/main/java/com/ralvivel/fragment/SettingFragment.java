/*
 * Lets the user view and edit their own account profile (avatar, nickname, password, birthday,
 * gender), clear cached messages and log out. Profile values come from the AccountInfo held by
 * AppServer and are shown once the host activity exists. Birthday and gender edits update the
 * label first, send modifyAccountInfo, and copy the new value into that AccountInfo only when the
 * server reports code 1. A new avatar passes through capture or gallery pick, then the system crop
 * screen, then an upload followed by a modifyAvatar call. The nickname is edited in a separate
 * activity, and on return the label is re-read from AccountInfo.
 */
package com.ralvivel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.AboutActivity;
import com.ralvivel.LoginActivity;
import com.ralvivel.ModifyPwdActivity;
import com.ralvivel.NickModifyActivity;
import com.ralvivel.R;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.ImageGetter;
import com.ralvivel.utils.OfflineDataHelper;
import com.ralvivel.widget.GenderDialog;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PhotoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingFragment extends BaseIndexFragment implements GenderDialog.OnGenderChooseListener{
	public final static int FRAGMENT_ID = 18;
	/**
	 * Request code for the crop screen started by showImageCutter; onActivityResult routes on it
	 * alongside the PhotoDialog codes.
	 */
	private static final int IMAGE_CUT_REQUEST = 5;
	private static final int MODIFY_NICK_REQUEST = 10;
	private ImageView mAvatarIv;
	private TextView mNickTv;
	private TextView mClassTv;
	private TextView mKindergartenTv;
	private TextView mAccountTv;
	private TextView mPasswordTv;
	private TextView mBirthTv;
	private TextView mGenderTv;
	private View mAvatarItem;
	private View mNickItem;
	private View mPwdItem;
	private View mBirthItem;
	private View mGenderItem;
	private View mAboutItem;
	private View mClearItem;
	private Button mLogoutBtn;
	private static final String AVATAR_TEMP_NAME = "avatar.jpg";
	
	private String mAvatarPath;
	private String mAvatarRemoteUrl;
	/**
	 * Shared AccountInfo from AppServer; setters called on it after successful requests change the
	 * account data that AppServer hands out.
	 */
	private AccountInfo mAccount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_setting, null);
		((TextView)layout.findViewById(R.id.header_title)).setText(R.string.setting_title);
		layout.findViewById(R.id.right_btn).setVisibility(View.GONE);
		Button backBtn = ((Button)layout.findViewById(R.id.left_btn));
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setText("");
		backBtn.setOnClickListener(this);
		
		mAvatarIv = (ImageView) layout.findViewById(R.id.avatar);
		mNickTv = (TextView) layout.findViewById(R.id.nick);
		mPwdItem = layout.findViewById(R.id.item_pwd);
		mAccountTv = (TextView) layout.findViewById(R.id.account);
		mBirthTv = (TextView) layout.findViewById(R.id.birth);
		mGenderTv = (TextView) layout.findViewById(R.id.gender);
		mClassTv = (TextView) layout.findViewById(R.id.classes);
		mKindergartenTv = (TextView) layout.findViewById(R.id.kindergarten);
		mAvatarItem = layout.findViewById(R.id.item_avatar);
		mNickItem = layout.findViewById(R.id.item_nick);
		mBirthItem = layout.findViewById(R.id.item_birth);
		mGenderItem = layout.findViewById(R.id.item_gender);
		mAboutItem = layout.findViewById(R.id.item_about);
		mClearItem = layout.findViewById(R.id.item_clear);
		mLogoutBtn = (Button) layout.findViewById(R.id.logout_btn);
		
		mAvatarItem.setOnClickListener(this);
		mNickItem.setOnClickListener(this);
		mPwdItem.setOnClickListener(this);
		mBirthItem.setOnClickListener(this);
		mGenderItem.setOnClickListener(this);
		mAboutItem.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mClearItem.setOnClickListener(this);

		// With no user id the bottom button is labelled as login, but it keeps the logout_btn id
		// and the same click handling.
		mAccount = AppServer.getInstance().getAccountInfo();
		if(mAccount.getUserid() == null){
			mLogoutBtn.setText(R.string.login);
		}
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fields are filled only for a signed-in account; otherwise the layout's default texts
		// stay.
		mAccount = AppServer.getInstance().getAccountInfo();
		if(mAccount.getUserid() != null){
			// The downloaded avatar is cropped round before display; a null drawable leaves the
			// current image in place.
			ImageGetter.getInstance().getImage(mAccount.getHeadpic(), new ImageGetter.OnImageGetterListener() {
				@Override
				public void onImageGetter(String url, BitmapDrawable drawable) {
					if(drawable != null){
						Bitmap bitmap = drawable.getBitmap();
						Bitmap bmp = AppUtils.roundBitmap(bitmap);
						mAvatarIv.setImageBitmap(bmp);
					}
				}
			});
			// Seeds mNewBirth so the birth picker and convertBirth start from the stored value.
			mNewBirth = mAccount.getBirthday();
			mAccountTv.setText(mAccount.getAccount());
			mNickTv.setText(mAccount.getNickname());
			mGenderTv.setText(mAccount.getGender());
			mClassTv.setText(mAccount.getCname());
			mKindergartenTv.setText(mAccount.getKname());
			
			if(mNewBirth != null && mNewBirth.length() != 0){
				mBirthTv.setText(convertBirth(mNewBirth));
			}
		}
	}
	
	/**
	 * Formats the birthday held in mNewBirth from yyyy-MM-dd into the year-month-day form with
	 * unit characters, e.g. 2015-3-7 becomes 2015年03月07日; if parsing throws, the given string is
	 * returned unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	private String convertBirth(String birth){
		String ret = null;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			ret = sdf2.format(sdf1.parse(mNewBirth));
		} catch (ParseException e) {
			e.printStackTrace();
			ret = birth;
		}
		return ret;
	}
	
	/**
	 * Birthday as yyyy-MM-dd text, unpadded after a picker choice; it changes as soon as a date is
	 * picked, before the server confirms.
	 */
	private String mNewBirth;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.item_avatar:
			new PhotoDialog(getActivity()).show();
			break;
		// The current label text is passed as the starting nickname for the editor.
		case R.id.item_nick:{
			Intent in = new Intent(getActivity(), NickModifyActivity.class);
			in.putExtra("nick", mNickTv.getText().toString());
			startActivityForResult(in, MODIFY_NICK_REQUEST);
			}
			break;
		case R.id.item_pwd:{
			Intent in = new Intent(getActivity(), ModifyPwdActivity.class);
			startActivity(in);
			}
			break;
		case R.id.item_birth:
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
			
			try {
				// A missing birthday or "1900-01-01" counts as no birthday set, so the picker opens
				// on today. If parsing fails, the calendar also stays at the current time.
				if(mNewBirth == null || mNewBirth.equals("1900-01-01")){
					calendar.setTimeInMillis(System.currentTimeMillis());
				}else{
					calendar.setTime(sdf.parse(mNewBirth));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1; picking 7 March 2015 gives
					// "2015-3-7", which convertBirth turns into 2015年03月07日.
					mNewBirth = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					mBirthTv.setText(convertBirth(mNewBirth));
					// Gender and nickname are resent unchanged because modifyAccountInfo takes all
					// three fields together.
					AppServer.getInstance().modifyAccountInfo(mAccount.getGender(), mAccount.getNickname(), mNewBirth, new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message, Object obj) {
							// On failure the label keeps showing the picked date and mNewBirth is
							// not rolled back; only AccountInfo keeps the old birthday.
							if(code == 1){
								mAccount.setBirthday(mNewBirth);
							}else{
								// The fragment may be detached by the time the reply arrives, so
								// the toast needs a live activity.
								if(getActivity() != null) {
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
				
			} ,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) ,calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
			break;
		case R.id.item_gender:{
			// The dialog uses 1 for male and 0 for female; a stored gender other than the male
			// string opens it on female.
			int gender = 1;
			if(mAccount != null){
				if(mAccount.getGender().equals("男")){
					gender = 1;
				}else{
					gender = 0;
				}
            }
			new GenderDialog(getActivity(), this).setGender(gender).show();
			}
			break;
		case R.id.item_clear:
        	new AlertDialog.Builder(getActivity()).setMessage(R.string.clear_message_tip).setTitle(R.string.tip)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        	// Clearing is asynchronous; the confirmation toast appears only when
                        	// the helper calls back.
                        	OfflineDataHelper.getInstance(getActivity()).clearMessageData(new OfflineDataHelper.OnClearMessageDataListener() {
								
								@Override
								public void onClearMessageData() {
									Toast.makeText(getActivity(), R.string.clear_message_tip1, Toast.LENGTH_SHORT).show();
								}
							});
                        }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
        }).create().show();
			break;
		case R.id.item_about:{
			Intent in = new Intent(getActivity(), AboutActivity.class);
			startActivity(in);
			}
			break;
		case R.id.logout_btn:
			new AlertDialog.Builder(getActivity()).setMessage(R.string.logout_tip).setTitle(R.string.tip)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialogInterface, int i) {
	                	// Both image caches are emptied so the next account does not see this
	                	// user's cached pictures.
	                	ImageLoader.getInstance().clearMemoryCache();
	        			ImageLoader.getInstance().clearDiscCache();
	        			
	                	Intent in = new Intent(getActivity(), LoginActivity.class);
	                	getActivity().startActivity(in);
	                	// Finishing the host activity leaves LoginActivity as the only screen.
	                	getActivity().finish();
	                }
	        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialogInterface, int i) {
	                }
	        }).create().show();
			break;

		default:
			break;
		}
	}
	

	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void showImageCutter(Uri uri){
		// The crop output goes to avatar.jpg in the app cache directory, which the
		// IMAGE_CUT_REQUEST branch reads back.
		Uri avatarUri = Uri.fromFile(new File(AppUtils.getCacheDir() ,AVATAR_TEMP_NAME));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks the system crop activity for a square 1:1 selection scaled to 152 by 152 pixels.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 152);
		intent.putExtra("outputY", 152);
		intent.putExtra("scale", true);
		// With return-data false the cropped image is written to EXTRA_OUTPUT instead of being
		// carried in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, IMAGE_CUT_REQUEST);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PhotoDialog.CAPTURE_REQUEST){
			if(resultCode == Activity.RESULT_OK){
				// The camera writes to capture.jpg in the cache directory; if that file is absent,
				// nothing happens.
				File f = new File(AppUtils.getCacheDir(), "capture.jpg");
				if(f.exists()){
					String imgPath = f.getAbsolutePath();
					// The capture is downscaled toward 1024 by 768, rotated by its recorded
					// orientation so it is upright, and saved as diary.jpg before being handed to
					// the crop screen.
					int degree = AppUtils.readPictureDegree(imgPath);
					Bitmap bmp = AppUtils.scaleBitmap(imgPath, 1024, 768);
					String newImagePath = AppUtils.getCacheDir()+"diary.jpg";
					Bitmap newBmp = AppUtils.rotateBitmap(degree, bmp);
					AppUtils.saveBitmap(newBmp, newImagePath);

					showImageCutter(Uri.fromFile(new File(newImagePath)));
				}
			}
		}else if(requestCode == PhotoDialog.PICK_REQUEST){
			if(resultCode == Activity.RESULT_OK){
				// A gallery pick supplies a content Uri that goes straight to cropping without
				// rescaling or rotation.
				Uri uri = data.getData();
				showImageCutter(uri);
			}
		}else if(requestCode == IMAGE_CUT_REQUEST){
			if(resultCode == Activity.RESULT_OK){
				//裁剪完成
				String imgPath = AppUtils.getCacheDir()+AVATAR_TEMP_NAME;
				// The cropped file is rescaled to 152 by 152, uploaded, and shown rounded right
				// away, before the upload finishes.
				Bitmap bmp = AppUtils.scaleBitmap(imgPath, 152, 152);
				postAvatar(bmp);
				mAvatarIv.setImageBitmap(AppUtils.roundBitmap(bmp));
				bmp.recycle();
			}
		}else if(requestCode == MODIFY_NICK_REQUEST){
			// Runs whatever resultCode comes back; the label shows what AccountInfo now holds.
			mNickTv.setText(mAccount.getNickname());
		}
	}
	
	/**
	 * Saves the bitmap to avatar.jpg, shows a loading dialog, uploads the file, and on code 1
	 * takes the returned object as the remote URL and registers it with modifyAvatar.
	 */
	private void postAvatar(Bitmap bmp){
		String imgPath = AppUtils.getCacheDir()+AVATAR_TEMP_NAME;
		AppUtils.saveBitmap(bmp, imgPath);
		mAvatarPath = imgPath;
		LoadingDialog.showDialog(getActivity(), R.string.posting);
		AppServer.getInstance().postAvatar(mAvatarPath, new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object obj) {
				if(code == 1){
					// The upload reply's object is cast to String; mAvatarRemoteUrl keeps it so
					// the nested callback can store it.
					mAvatarRemoteUrl = (String) obj;
					AppServer.getInstance().modifyAvatar(mAvatarRemoteUrl, new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message, Object obj) {
							if(code == 1){
								// AccountInfo gets the new head picture only after both the upload
								// and modifyAvatar succeed.
								mAccount.setHeadpic(mAvatarRemoteUrl);
							}else{
								if(getActivity() != null) {
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								}
							}
							// The loading dialog is dismissed on every ending: after the second
							// reply, or straight after a failed upload.
							LoadingDialog.dismissDialog();
						}
					});
				}else{
					if(getActivity() != null) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
					LoadingDialog.dismissDialog();
				}
			}
		});
		
	}

	@Override
	public void onGenderChoose(int gender) {
		// Any value other than 0 is treated as male, e.g. 1 shows the male string.
		String fgender = getString(R.string.male);
		if(gender == 0){
			fgender = getString(R.string.female);
		}else{
			fgender = getString(R.string.male);
		}
		// The old label text is kept so it can be restored if the server rejects the change.
		final String oldGender = mGenderTv.getText().toString();
		final String newGender = fgender;
		mGenderTv.setText(fgender);
		// Sends the new gender with the stored nickname and birthday, since modifyAccountInfo
		// always takes all three.
		AppServer.getInstance().modifyAccountInfo(fgender, mAccount.getNickname(), mAccount.getBirthday(), new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object obj) {
				if(code == 1){
					mAccount.setGender(newGender);
				}else{
					if(getActivity() != null) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
					// On failure the label is rolled back and AccountInfo is left unchanged.
					mGenderTv.setText(oldGender);
				}
			}
		});
	}
}
