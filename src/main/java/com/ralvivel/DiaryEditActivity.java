/*
 * Builds the screen that creates or edits one baby diary entry, with a date, text of at most 500
 * characters, one picture, one voice recording, a background and a public or private flag, then
 * saves it to the server or queues it offline. The intent extras seed the fields. Touch listeners
 * on the record and play buttons drive AudioHelper, and onRecordCompletion and onActivityResult
 * feed back new local audio and image paths. On save, saveDiary chains the image upload, then the
 * audio upload, then saveText, so each step can use the remote URL returned by the one before it.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.OfflineDiaryInfo;
import com.ralvivel.utils.AppConstants;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.NetworkMonitor;
import com.ralvivel.utils.OfflineDiaryHelper;
import com.ralvivel.utils.SharedPreferencesHelper;
import com.ralvivel.widget.InputListenLayout;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 宝宝日记编辑界面 
 */
public class DiaryEditActivity extends Activity implements View.OnClickListener, AudioHelper.OnRecordCompletionListener,
		InputListenLayout.OnInputKeyboardShownListener {
	/**
	 * activity模式：<br>
	 * FLAG_NEW: 新建日记
	 * FLAG_EXPLORE：浏览日记<br>
	 */
	public static final int FLAG_NEW = 1;
	public static final int FLAG_EXPLORE = 2;

	/**
	 * Result codes start at 1, the same value as Activity.RESULT_FIRST_USER, so none clashes with
	 * RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	public static final int RESULT_DELETE = 1;
	public static final int RESULT_SAVE = 2;
	public static final int RESULT_NEWSAVE = 3;
	/**
	 * Maximum number of characters the text watcher in init lets the diary text keep.
	 */
	private static final int CHARS_LIMIT = 500;

	/**
	 * One day in milliseconds, 86,400,000, used by the left and right arrows to step the date.
	 */
	private static final int DAY_MILLIS = 24 * 60 * 60 * 1000;

	private TextView mTitleTv;
	private RadioButton mPublicRb;
	private RadioButton mPrivateRb;
	private View mBackground;
	private EditText mDiaryEdit;
	private Button mSpeekBtn, mEditVoiceBtn;
	private ImageView mDiaryImage, mEditVoiceStop, mVoicePlay, mRecordTip;

	/** 编辑语音条模块 */
	private View mEditVoiceView;
	private ProgressBar mEditVoiceProgress;

	private View mContentView;

	private AccountInfo mAccount;
	private SimpleDateFormat mSdf;
	private String mDate;

	/**
	 * A non-null local path marks a new picture or recording that saveDiary must upload first; the
	 * remote fields hold URLs the server already has, either passed in or returned by an upload.
	 */
	private String mImagePath = null;
	private String mAudioPath = null;
	private String mImageRemotePath = null;
	private String mAudioRemotePath = null;
	/**
	 * "0" marks a diary the server does not know yet; saveText replaces it with the id the server
	 * returns, and the left button sends a delete request only for any other value.
	 */
	private String mDiaryId = "0";

	private int mActivityFlag = FLAG_NEW; // activity flag
	/**
	 * Set only through the two radio listeners; sent to the server and the offline store as 1 for
	 * public and 0 for private.
	 */
	private boolean mIsShared = true;
	private int mShare;

	/**
	 * Index into AppConstants.mDiaryBgRes.
	 */
	private int mBgIndex;
	/**
	 * Touch-down Y shared by the record and play buttons; an upward slide of more than 30 pixels
	 * from it cancels a recording or deletes the stored audio.
	 */
	private float mOriginY;
	private int mVoicePlayClickDura = 0;
	private Handler mHandler = new Handler();
	/**
	 * Runs one second after a press on the play icon; switching the tip to INVISIBLE marks the
	 * press as held long enough, and the play icon's touch listener reads that state to delete the
	 * audio on a slide up or a cancel.
	 */
	private Runnable mVoicePlayLong = new Runnable() {
		@Override
		public void run() {
			mRecordTip.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * True while the record button sits at its first position; moveSpeekBtn animates only from
	 * that state, so repeated recordings do not push the button further left.
	 */
	private boolean mIsSpeekReverse = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated root is kept in mContentView.
		mContentView = getLayoutInflater().inflate(R.layout.activity_diaryedit, null);
		setContentView(mContentView);

		init();
		showFirstTip();
	}

	/**
	 * Binds views and listeners, then reads the intent extras diary_date, diaryid, image_url,
	 * text, audio_url, activity_flag, bg_index and share to fill the screen.
	 */
	private void init() {
		mTitleTv = (TextView) findViewById(R.id.header_title);
		Button leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		findViewById(R.id.left_arrow).setOnClickListener(this);
		findViewById(R.id.right_arrow).setOnClickListener(this);

		findViewById(R.id.right_btn).setOnClickListener(this);

		mAccount = AppServer.getInstance().getAccountInfo();
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mDate = mSdf.format(new Date(System.currentTimeMillis()));
		// mDate keeps the "yyyy-MM-dd HH:mm" pattern; a passed diary_date must contain a space, or
		// the substring below throws.
		if (getIntent().getStringExtra("diary_date") != null && getIntent().getStringExtra("diary_date").length() > 0) {
			mDate = getIntent().getStringExtra("diary_date");
		}
		// The title shows only the part before the first space, the yyyy-MM-dd day.
		String d = mDate.substring(0, mDate.indexOf(" "));
		mTitleTv.setText(d);

		mBackground = findViewById(R.id.scroll);
		mDiaryImage = (ImageView) findViewById(R.id.diary_image);
		mDiaryEdit = (EditText) findViewById(R.id.diary_edit);
		mSpeekBtn = (Button) findViewById(R.id.speek_btn);

		mEditVoiceBtn = (Button) findViewById(R.id.edit_voice_btn);
		mEditVoiceBtn.setVisibility(View.GONE);
		mEditVoiceView = findViewById(R.id.edit_voice_view);
		mEditVoiceStop = (ImageView) findViewById(R.id.edit_voice_stop);
		mEditVoiceProgress = (ProgressBar) findViewById(R.id.edit_voice_progress);
		mPublicRb = (RadioButton) findViewById(R.id.public_rb);
		mPrivateRb = (RadioButton) findViewById(R.id.private_rb);

		mVoicePlay = (ImageView) findViewById(R.id.voice_play);
		mVoicePlay.setTag(0);
		// The tip's visibility acts as the state: GONE is idle, VISIBLE is set by the long click,
		// and INVISIBLE means the one-second hold has passed.
		mVoicePlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mOriginY = event.getY();
					mHandler.postDelayed(mVoicePlayLong, 1000); // 按住1秒后显示删除提示
					Log.i("event", "down y:" + event.getY());
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:// 滑动
					Log.i("event", "move y:" + event.getY());
					// The slide deletes only after the hold; an early slide just stops the pending
					// runnable, so the tip never arms during that press.
					if (mOriginY - event.getY() > 30) {
						if (mRecordTip.getVisibility() == View.INVISIBLE) {
							mAudioPath = null;
							mAudioRemotePath = null;
							mRecordTip.setVisibility(View.GONE);

							// 录音按钮移回原位
							reverseSpeekBtn();

							Toast.makeText(DiaryEditActivity.this, "已删除录音文件", Toast.LENGTH_SHORT).show();
						} else {
							mHandler.removeCallbacks(mVoicePlayLong);
						}
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					Log.i("event", "cancel y:" + event.getY());
					// A cancelled gesture after the hold has the same effect as the slide: both
					// audio paths are cleared and the record button moves back.
					if (mRecordTip.getVisibility() == View.INVISIBLE) { // 长按后取消，删除录音并恢复设置
						mRecordTip.setVisibility(View.GONE);

						mAudioRemotePath = null;
						mAudioPath = null;

						reverseSpeekBtn();

						Toast.makeText(DiaryEditActivity.this, "已删除录音文件", Toast.LENGTH_SHORT).show();
					}
					mHandler.removeCallbacks(mVoicePlayLong);
					break;
				// Every release hides the tip, drops the pending runnable and toggles playback
				// through voicePlayClick.
				case MotionEvent.ACTION_UP:
					Log.i("event", "up y:" + event.getY());
					mRecordTip.setVisibility(View.GONE);
					mHandler.removeCallbacks(mVoicePlayLong);
					voicePlayClick();
					break;
				}
				return result;
			}
		});

		mVoicePlay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mRecordTip.setVisibility(View.VISIBLE);
				return false;
			}
		});
		mDiaryImage.setOnClickListener(this);
		mRecordTip = (ImageView) findViewById(R.id.record_tip);
		// Before each change the text is kept in temp; when its length is over CHARS_LIMIT, the
		// character before the cursor is removed and the text is set again, with the cursor
		// restored to the old selection end.
		mDiaryEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;

			private int editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mDiaryEdit.getSelectionStart();
				editEnd = mDiaryEdit.getSelectionEnd();
				if (temp.length() > CHARS_LIMIT) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editEnd;
					mDiaryEdit.setText(s);
					mDiaryEdit.setSelection(tempSelection);// 恢复光标位置
				}
			}
		});

		// A non-empty diaryid means an existing diary; its remote image, text and audio are shown
		// without setting the local paths, so a save does not upload them again.
		mDiaryId = getIntent().getStringExtra("diaryid");// 编辑日志的id
		if (mDiaryId != null && mDiaryId.length() != 0) {
			mImageRemotePath = getIntent().getStringExtra("image_url");
			if (mImageRemotePath != null && mImageRemotePath.length() > 0) {
				ImageUtils.getInstance(this).loadImage(mImageRemotePath, mDiaryImage);
			}

			String text = getIntent().getStringExtra("text");
			if (text != null) {
				mDiaryEdit.setText(text);
			}

			mAudioRemotePath = getIntent().getStringExtra("audio_url");
			if (mAudioRemotePath != null && mAudioRemotePath.length() > 0) {
				// The button width is zero before layout, so the slide waits for the first global
				// layout; the listener removes itself so it runs once.
				mSpeekBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						AppUtils.removeOnGlobalLayoutListener(mSpeekBtn, this);
						moveSpeekBtn();
					}
				});

				mVoicePlay.setVisibility(View.VISIBLE);
			}

		} else {
			mDiaryId = "0";
		}

		// Only FLAG_NEW restyles the left button as a back button; in other modes it deletes the
		// diary.
		mActivityFlag = getIntent().getIntExtra("activity_flag", FLAG_NEW);
		mBgIndex = getIntent().getIntExtra("bg_index", 0);
		// bg_index is 0-based here because it indexes mDiaryBgRes, and an out-of-range value
		// throws. The server and the offline store receive it plus one.
		mBackground.setBackgroundResource(AppConstants.mDiaryBgRes[mBgIndex]);

		if (mActivityFlag == FLAG_NEW) {
			leftBtn.setBackgroundResource(R.drawable.back);
			leftBtn.setText(R.string.back);
		}

		// Down starts recording and up finishes it; a slide up or a cancel drops it. A finished
		// recording comes back through onRecordCompletion.
		mSpeekBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mSpeekBtn.setBackgroundResource(R.drawable.speek_s);
					mOriginY = event.getY();
					startRecord();
					Log.i("event", "down y:" + event.getY());
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:// 滑动
					Log.i("event", "move y:" + event.getY());
					// An upward move of more than 30 pixels, for example from y 120 to y 80,
					// cancels the recording.
					if (mOriginY - event.getY() > 30) {
						cancelRecord();
						mSpeekBtn.setBackgroundResource(R.drawable.speek_n);
						mRecordTip.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					Log.i("event", "cancel y:" + event.getY());
					cancelRecord();
					mSpeekBtn.setBackgroundResource(R.drawable.speek_n);
					mRecordTip.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					Log.i("event", "up y:" + event.getY());
					mSpeekBtn.setBackgroundResource(R.drawable.speek_n);
					finishRecord();
					break;
				}
				return result;
			}
		});

		// This activity receives AudioHelper's record-completion callbacks in onRecordCompletion.
		AudioHelper.getInstance(this).setOnRecordCompletionListener(this);

		mEditVoiceBtn.setOnClickListener(this);
		mEditVoiceStop.setOnClickListener(this);

		// Each radio listener updates mIsShared only when checked, and also switches its own text
		// colour between the selected and normal colours.
		mPublicRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mIsShared = true;
					mPublicRb.setTextColor(getResources().getColor(R.color.check_text_s));
				} else {
					mPublicRb.setTextColor(getResources().getColor(R.color.check_text_n));
				}
			}
		});

		mPrivateRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mIsShared = false;
					mPrivateRb.setTextColor(getResources().getColor(R.color.check_text_s));
				} else {
					mPrivateRb.setTextColor(getResources().getColor(R.color.check_text_n));
				}
			}
		});

		// share 1, the default, checks Public; any other value checks Private. Setting the checked
		// state runs the listeners above, which sets mIsShared.
		mShare = getIntent().getIntExtra("share", 1);
		if (mShare == 1) {
			mPublicRb.setChecked(true);
			mPrivateRb.setChecked(false);
		} else {
			mPublicRb.setChecked(false);
			mPrivateRb.setChecked(true);
		}
	}

	/**
	 * 第一次编辑日记提示
	 */
	private void showFirstTip() {
		// The flag defaults to true, so the tip shows on the first open only and is turned off
		// right after being shown.
		boolean isFirst = SharedPreferencesHelper.getInstance(this).getBoolean("first_edit_diary", true);
		if (isFirst) {
			new AlertDialog.Builder(this).setMessage(R.string.diary_first_tip).setTitle(R.string.tip)
					.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					}).create().show();

			SharedPreferencesHelper.getInstance(this).setBoolean("first_edit_diary", false);
		}
	}

	private void startRecord() {
		AudioHelper.getInstance(this).startRecord(this);
	}

	/**
	 * Drops only the recording in progress; the diary's earlier audio stays.
	 */
	private void cancelRecord() {
		AudioHelper.getInstance(this).cancelRecord();
	}

	private void finishRecord() {
		AudioHelper.getInstance(this).finishRecord();
	}

	/**
	 * The play icon's tag holds 0 when idle and 1 while playing; a second press stops playback and
	 * resets the icon.
	 */
	private void voicePlayClick() {
		int tag = (Integer) mVoicePlay.getTag();
		if (tag == 0) {
			mVoicePlay.setTag(1);
			mVoicePlay.setImageResource(R.drawable.voice_s);
			// A new local recording is played in preference to the remote one; with both null the
			// icon still switches to its playing image, but nothing plays.
			if (mAudioPath != null) {
				AudioHelper.getInstance(this).playRecord(mAudioPath, new AudioHelper.OnPlayCompletionListener() {

					// A completion value of 0 means playback failed; every completion resets the
					// tag and the idle icon.
					@Override
					public void onPlayCompletion(int value) {
						if (value == 0) {
							Toast.makeText(DiaryEditActivity.this, R.string.play_error, Toast.LENGTH_SHORT).show();
						}
						mVoicePlay.setTag(0);
						mVoicePlay.setImageResource(R.drawable.voice);
					}
				}, null);
			} else if (mAudioRemotePath != null) {
				AudioHelper.getInstance(this).playRecord(mAudioRemotePath, new AudioHelper.OnPlayCompletionListener() {
					@Override
					public void onPlayCompletion(int value) {
						if (value == 0) {
							Toast.makeText(DiaryEditActivity.this, R.string.play_error, Toast.LENGTH_SHORT).show();
						}
						mVoicePlay.setTag(0);
						mVoicePlay.setImageResource(R.drawable.voice);
					}
				}, null);
			}
		} else {
			mVoicePlay.setTag(0);
			mVoicePlay.setImageResource(R.drawable.voice);
			AudioHelper.getInstance(this).stopPlaying();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.diary_image:
			// PhotoDialog starts the camera or picker, and the result comes back in
			// onActivityResult as CAPTURE_REQUEST or PICK_REQUEST.
			new PhotoDialog(this).show();
			break;
		case R.id.edit_voice_stop:
			mEditVoiceBtn.setVisibility(View.VISIBLE);
			mEditVoiceView.setVisibility(View.GONE);
			AudioHelper.getInstance(this).stopPlaying();
			break;

		// Plays only the local recording while showing a progress bar; the bar and the button swap
		// back on completion or when edit_voice_stop is pressed.
		case R.id.edit_voice_btn:
			mEditVoiceBtn.setVisibility(View.GONE);
			mEditVoiceView.setVisibility(View.VISIBLE);
			mEditVoiceProgress.setProgress(0);
			AudioHelper.getInstance(this).playRecord(mAudioPath, new AudioHelper.OnPlayCompletionListener() {

				@Override
				public void onPlayCompletion(int value) {
					if (value == 0) {
						Toast.makeText(DiaryEditActivity.this, R.string.play_error, Toast.LENGTH_SHORT).show();
					}
					mEditVoiceBtn.setVisibility(View.VISIBLE);
					mEditVoiceView.setVisibility(View.GONE);
				}
			}, new AudioHelper.OnPlayProgressListener() {

				@Override
				public void onPlayProgress(MediaPlayer mp) {
					int i = mEditVoiceProgress.getProgress();
					// Each progress callback adds 50000 divided by the duration in milliseconds,
					// so a 10,000 ms clip adds 5 per callback.
					i = i + 50000 / mp.getDuration();
					mEditVoiceProgress.setProgress(i);
				}
			});
			break;

		case R.id.voice_play:
			voicePlayClick();
			break;

		case R.id.left_btn:
			// The delete request is not awaited: the screen finishes at once, and only a failure
			// reply shows a toast.
			if (!mDiaryId.equals("0")) {
				// 删除
				AppServer.getInstance().deleteDiary(mAccount.getUserid(), mAccount.getGbid(), mDiaryId,
						new OnAppRequestListener() {
							@Override
							public void onAppRequest(int code, String msg, Object data) {
								if (code != 1) {
									Toast.makeText(DiaryEditActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}
						});
			}

			// RESULT_DELETE is returned only outside FLAG_NEW, where this button deletes rather
			// than goes back.
			if (mActivityFlag != FLAG_NEW) {
				setResult(RESULT_DELETE);
			}
			finish();
			break;

		case R.id.left_arrow:
			try {
				// Parses the current date, moves it one day back, and keeps the time of day. A
				// parse failure is only logged, and the date stays the same.
				Date d = mSdf.parse(mDate);
				long time = d.getTime() - DAY_MILLIS;
				mDate = mSdf.format(new Date(time));
				String dstr = mDate.substring(0, mDate.indexOf(" "));
				mTitleTv.setText(dstr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		case R.id.right_arrow:
			try {
				Date d = mSdf.parse(mDate);
				// Same as the left arrow, but one day forward.
				long time = d.getTime() + DAY_MILLIS;
				mDate = mSdf.format(new Date(time));
				String dstr = mDate.substring(0, mDate.indexOf(" "));
				mTitleTv.setText(dstr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		// Offline saves store the local files still to upload, with the diary's id and the remote
		// URLs it already had, and need no loading dialog.
		case R.id.right_btn:
			// With a network connection the diary is uploaded now; without one it is written
			// through OfflineDiaryHelper, and the screen stays open.
			if (NetworkMonitor.getInstance(this).isNetworkConnected()) {
				saveDiary();
			} else {
				Toast.makeText(this, R.string.offline_diary, Toast.LENGTH_SHORT).show();
				OfflineDiaryInfo offlineDiaryInfo = new OfflineDiaryInfo();
				offlineDiaryInfo.mUid  = mAccount.getUserid();
				offlineDiaryInfo.mGbid = mAccount.getGbid();
				offlineDiaryInfo.mDate = mDate;
				offlineDiaryInfo.mShare = mIsShared ? 1 : 0;
				// Background index is 1-based
				offlineDiaryInfo.mBg   = mBgIndex + 1;
				offlineDiaryInfo.mDiaryText = mDiaryEdit.getText().toString();
				offlineDiaryInfo.mDiaryImage = mImagePath;
				offlineDiaryInfo.mDiaryAudio = mAudioPath;
				offlineDiaryInfo.mDiaryId = mDiaryId;
				offlineDiaryInfo.mDiaryImageUrl = mImageRemotePath;
				offlineDiaryInfo.mDiaryAudioUrl = mAudioRemotePath;
				OfflineDiaryHelper.getInstance(this).writeOfflineDiary(offlineDiaryInfo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads the local recording; on success it stores the returned URL and goes on to saveText,
	 * and on failure it shows the message and closes the loading dialog that saveDiary opened.
	 */
	private void saveAudio() {
		AppServer.getInstance().postDiaryAudio(mAudioPath, new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String msg, Object data) {
				if (code == 1) {
					mAudioRemotePath = (String) data;
					saveText();
				} else {
					Toast.makeText(DiaryEditActivity.this, msg, Toast.LENGTH_SHORT).show();
					LoadingDialog.dismissDialog();
				}
			}
		});
	}

	/**
	 * Sends every field, with the background as mBgIndex + 1. On success it returns the saved id
	 * to the caller and finishes. It closes the loading dialog whether the request succeeds or
	 * fails.
	 */
	private void saveText() {
		AppServer.getInstance().saveDiary(mAccount.getUserid(), mAccount.getGbid(), mDate, mIsShared ? 1 : 0,
				mDiaryId, mBgIndex + 1, mDiaryEdit.getText().toString(), mImageRemotePath, mAudioRemotePath,
				new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String msg, Object data) {
						if (code == 1) {
							mDiaryId = (String) data;

							// A new diary returns RESULT_NEWSAVE and an edited one returns
							// RESULT_SAVE; both carry the saved id in the diaryid extra.
							if (mActivityFlag == FLAG_NEW) {
								Intent in = new Intent();
								in.putExtra("diaryid", mDiaryId);
								setResult(RESULT_NEWSAVE, in);// 返回新保存diaryId
							} else {
								Intent in = new Intent();
								in.putExtra("diaryid", mDiaryId);
								setResult(RESULT_SAVE, in);
							}

							finish();
						} else {
							Toast.makeText(DiaryEditActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * Uploads run one after another, image then audio then text, because saveText needs both
	 * remote URLs. Each branch opens the loading dialog before its first request. A diary with a
	 * kept remote image and no new audio goes straight to saveText.
	 */
	private void saveDiary() {
		if (mImagePath != null) {// 新增图片
			LoadingDialog.showDialog(this, R.string.saving_diary);
			AppServer.getInstance().postDiaryImage(mImagePath, new OnAppRequestListener() {
				@Override
				public void onAppRequest(int code, String msg, Object data) {
					if (code == 1) {
						mImageRemotePath = (String) data;
						if (mAudioPath != null) {
							saveAudio();
						} else {
							saveText();
						}
					} else {
						Toast.makeText(DiaryEditActivity.this, msg, Toast.LENGTH_SHORT).show();
						LoadingDialog.dismissDialog();
					}

				}
			});
		} else if (mImageRemotePath != null) {// 原有的图片
			LoadingDialog.showDialog(this, R.string.saving_diary);
			if (mAudioPath != null) {// 新音频
				saveAudio();
			} else {
				saveText();
			}
		} else if (mAudioPath != null) {// 新音频
			LoadingDialog.showDialog(this, R.string.saving_diary);
			saveAudio();
		} else if (mAudioRemotePath != null) {// 存在过音频
			LoadingDialog.showDialog(this, R.string.saving_diary);
			saveText();
		} else if (mDiaryEdit.length() > 0) {// 存在过文本
			LoadingDialog.showDialog(this, R.string.saving_diary);
			saveText();
		} else {
			// 表明没有任何信息可以记录
			Toast.makeText(this, R.string.diary_no_edit, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 reads capture.jpg from the cache dir and rotates it by the degree returned by
		// AppUtils.readPictureDegree. Request 2 decodes the picked content URI. Each picture is
		// saved under its own time-based name, so a diary kept offline keeps its own picture.
		if (requestCode == PhotoDialog.CAPTURE_REQUEST) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				File f = new File(AppUtils.getCacheDir(), "capture.jpg");
				if (f.exists()) {
					String imgPath = f.getAbsolutePath();
					int degree = AppUtils.readPictureDegree(imgPath);
					// The capture is scaled with the bounds 1024 and 768, then turned by the
					// degree read from the file.
					Bitmap bmp = AppUtils.scaleBitmap(imgPath, 1024, 768);
					String newImagePath = AppUtils.getCacheDir() + "diary" + System.currentTimeMillis() + ".jpg";
					Bitmap newBmp = AppUtils.rotateBitmap(degree, bmp);
					AppUtils.saveBitmap(newBmp, newImagePath);
					// Setting mImagePath marks the picture as new, so the next save uploads it
					// before the text.
					mImagePath = newImagePath;
					AppUtils.setImageFitBitmap(mDiaryImage, newBmp);
				}
				break;
			default:
				break;
			}
		} else if (requestCode == PhotoDialog.PICK_REQUEST) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Uri uri = data.getData();
				try {
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// An inSampleSize of 4 decodes the picked image at a quarter of its width and
					// height, one sixteenth of the pixels, before it is scaled with the bounds
					// 1024 and 768.
					bitmapOptions.inSampleSize = 4;
					Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null,
							bitmapOptions);

					bmp = AppUtils.scaleBitmap(bmp, 1024.0F, 768.0F);
					String newImagePath = AppUtils.getCacheDir() + "diary" + System.currentTimeMillis() + ".jpg";
					AppUtils.saveBitmap(bmp, newImagePath);
					mImagePath = newImagePath;
					AppUtils.setImageFitBitmap(mDiaryImage, bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onInputKeyboardShown() {

	}

	/**
	 * Hiding the keyboard also hides the voice-edit button.
	 */
	@Override
	public void onInputKeyboardHiden() {
		mEditVoiceBtn.setVisibility(View.GONE);

	}

	/**
	 * Called by AudioHelper when a recording finishes: it keeps the file as the new local audio,
	 * shows the idle play icon and moves the record button aside.
	 */
	@Override
	public void onRecordCompletion(String fileName) {
		mSpeekBtn.setBackgroundResource(R.drawable.speek_n);
		mAudioPath = fileName;

		mVoicePlay.setVisibility(View.VISIBLE);
		mVoicePlay.setTag(0);

		moveSpeekBtn();
	}

	/**
	 * Slides the record button left by half its width over 300 ms; a 200-pixel button ends at
	 * translationX -100. Before Ice Cream Sandwich the view is wrapped in AnimatorProxy, because
	 * the translationX property is missing there.
	 */
	private void moveSpeekBtn() {
		if (mIsSpeekReverse) {
			ObjectAnimator animator;

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				AnimatorProxy proxy = AnimatorProxy.wrap(mSpeekBtn);
				animator = ObjectAnimator.ofFloat(proxy, "translationX",-mSpeekBtn.getWidth()/2);
			}else {
				animator = ObjectAnimator.ofFloat(mSpeekBtn, "translationX", -mSpeekBtn.getWidth()/2);
			}
			animator.setDuration(300);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
			mIsSpeekReverse = false;
		}
	}

	/**
	 * Clears the moved state, hides the play icon and animates the button back to translationX 0
	 * over 300 ms.
	 */
	private void reverseSpeekBtn(){
		mIsSpeekReverse = true;
		mVoicePlay.setVisibility(View.GONE);
		AnimatorProxy proxy = AnimatorProxy.wrap(mSpeekBtn);
		ObjectAnimator animator = ObjectAnimator.ofFloat(proxy,"translationX",0);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}


    @Override
    public void onResume() {
    	// The resume and pause calls are paired so the Umeng analytics agent can record this
    	// screen's sessions.
    	super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
