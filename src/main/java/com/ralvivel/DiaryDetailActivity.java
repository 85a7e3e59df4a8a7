/*
 * Shows one diary entry fetched from the server by the "uid" and "diaryid" intent extras, and lets
 * the user play its audio, enlarge its image, read its text full-screen, toggle the likes panel,
 * open comments or open the editor. onCreate binds the views in initView and then calls loadData,
 * whose callback hands the DiaryDetailInfo to updateView. A nonzero source fills a fixed mobile
 * layout, while source zero goes through buildDiary, which adds one view per item to a container.
 * Both paths store the text, image URL, audio URL, date, background and share values in fields
 * that the edit button packs into the editor intent, and results from the editor or the comment
 * screen call loadData again.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.DiaryDetailInfo;
import com.ralvivel.utils.AppConstants;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PicDetailDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DiaryDetailActivity extends Activity implements
		View.OnClickListener {
	
	public static final int EDIT_NONE = 1;
	/**
	 * Item type codes compared with DiaryDetailItem.getType(); updateView and buildDiary skip any
	 * other value.
	 */
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_IMAGE = 2;
	private static final int TYPE_AUDIO = 3;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int COMMENT_REQUEST = 2;
	private static final int EDIT_REQUEST = 1;
	
	
	private String mDiaryId;
	private String mUid;
	
	private ImageView mDiaryIv;
	private TextView mDiaryTv;
	
	private TextView mAudioTv;
	private String mAudioUrl;
	
	private View mMainContent,mDiaryMobile,mDiaryPc;
	
	private TextView mSingleAudioText,mSingleAudioInfo;
	
	private LinearLayout mContent;
	
	private TextView mTimeText;
	private TextView mZanTv;
	private TextView mZanTv1;
	private TextView mZanInfo;
	
	private TextView mCommentTv;
	private View mZanLayout;
	
	private View mSingleAudio;
	private Button mSingleAudioBtn;
	
	private ProgressBar mProgress;
	
	private View mZanItem;
	private View mCommentItem;
	
	private Button mEditBtn;
	private PicDetailDialog mPicDetailDlg;
	/**
	 * One-based background index from the diary: it selects mDiaryBgRes[mBg - 1] and is sent to
	 * the editor as the zero-based "bg_index".
	 */
	private int mBg = 1;
	/**
	 * These hold the last image URL, text and date seen while building the page; the edit intent
	 * forwards them, so with several items of one type only the last one reaches the editor.
	 */
	private String mImageUrl = null;
	private String mDiaryText = null;
	private String mDiaryDate = "";
	private TextView mDiaryTime;
	
	/**
	 * Set only on the mobile path, so it stays 0 for PC diaries, which cannot be edited anyway.
	 */
	private int mShare;
	/**
	 * Set to true by the source-zero path and never reset; the edit button checks it and refuses
	 * to open the editor.
	 */
	private boolean mIsFromPc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diarydetail);
		((TextView) findViewById(R.id.header_title)).setText(R.string.diary_title);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		
		mEditBtn = (Button) findViewById(R.id.right_btn);
		mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
		mEditBtn.setText(R.string.edit);
		mEditBtn.setOnClickListener(this);
		
		mDiaryId = getIntent().getStringExtra("diaryid");
		mUid = getIntent().getStringExtra("uid");

		// Created before loadData runs because the image click handlers built in updateView and
		// buildDiary call showDialog on it.
		mPicDetailDlg = new PicDetailDialog(this);
		initView();
		
		// Runs after initView because the server callback writes into the views bound there.
		loadData();
	}

	private void initView() {
		mMainContent = findViewById(R.id.main_content);
		mDiaryPc = findViewById(R.id.scroll);
		
		mTimeText = (TextView) findViewById(R.id.time_tv);
		mZanTv = (TextView) findViewById(R.id.zan_tv);
		mZanTv1 = (TextView) findViewById(R.id.zan_tv1);
		mZanInfo = (TextView) findViewById(R.id.zan_info);
		mCommentTv = (TextView) findViewById(R.id.comment_tv);
		mZanLayout = findViewById(R.id.zan_layout);
		mZanItem = findViewById(R.id.zan_item);
		mCommentItem = findViewById(R.id.comment_item);
		
		mContent = (LinearLayout) findViewById(R.id.content);
		
		mZanItem.setOnClickListener(this);
		mCommentItem.setOnClickListener(this);
		
		mDiaryMobile = findViewById(R.id.diary_mobile);
		mDiaryIv = (ImageView) findViewById(R.id.diary_image);
		mDiaryTv = (TextView) findViewById(R.id.diary_text);
		mAudioTv = (TextView) findViewById(R.id.diary_audio);
		
		mDiaryTime = (TextView) findViewById(R.id.diary_time);
		
		mDiaryTv.setOnClickListener(this);
		
		mSingleAudio = findViewById(R.id.diary_single_audio);
		mSingleAudioBtn = (Button) findViewById(R.id.single_audio_image);
		mSingleAudioBtn.setOnClickListener(this);
		mSingleAudioText = (TextView) findViewById(R.id.single_audio_text);
		mSingleAudioInfo = (TextView) findViewById(R.id.single_audio_info);

		// Hides the edit button only when the caller passes true; the default false keeps it
		// visible.
		boolean editNone = getIntent().getBooleanExtra("edit_none", false);
		if (editNone) {
			mEditBtn.setVisibility(View.GONE);
		}
		
		mProgress = (ProgressBar) findViewById(R.id.loading_progress);
	}

	private void updateView(DiaryDetailInfo diary) {
		mDiaryDate = diary.getDate();
		mBg = diary.getBg();
		// getBg() is one-based, so a bg of 3 selects index 2; a value of 0 or one past the array's
		// length throws.
		mMainContent.setBackgroundResource(AppConstants.mDiaryBgRes[diary.getBg() - 1]);
		if (diary.getSrc() != 0){ //手机
			mDiaryMobile.setVisibility(View.VISIBLE);
			mDiaryPc.setVisibility(View.GONE);
			
			mDiaryTime.setText(diary.getDate());
			
			// Resets the fields before scanning the items so a reload does not keep the previous
			// diary's values; text becomes "" rather than null so the length() check after the
			// loop cannot throw.
			mDiaryText = "";
			mDiaryIv.setVisibility(View.GONE);
			mDiaryTv.setVisibility(View.GONE);
			mAudioTv.setVisibility(View.GONE);
			mAudioTv.setText("");
			mImageUrl = null;
			mAudioUrl = null;
			
			mShare = diary.getShare(); //共享信息
			
			// Each item type has only one view here, so a later item of the same type overwrites
			// what an earlier one set.
			for (DiaryDetailInfo.DiaryDetailItem item : diary.getKv()) {
				switch (item.getType()) {
				case TYPE_TEXT:
					mDiaryTv.setVisibility(View.VISIBLE);
					mDiaryText = item.getValue();
					mDiaryTv.setText(mDiaryText);
					break;
				case TYPE_IMAGE:
					mDiaryIv.setVisibility(View.VISIBLE);
					// The spinner is hidden only in onLoadingComplete; after a failed or cancelled
					// load it stays visible.
					mProgress.setVisibility(View.VISIBLE);
					mImageUrl = item.getValue();
					ImageUtils.getInstance(DiaryDetailActivity.this).loadImage(item.getValue(), mDiaryIv,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mProgress.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
					
					// Derives the large image URL by replacing "_small" with "_big", so
					// "a_small.jpg" becomes "a_big.jpg"; a URL without "_small" is passed on
					// unchanged.
					final String bigPicUrl = item.getValue().replace("_small", "_big");
					mDiaryIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPicDetailDlg.showDialog(bigPicUrl);
						}
					});
					break;
				case TYPE_AUDIO:
					// mDiaryDate must match "yyyy-MM-dd HH:mm"; if it does not, the exception is
					// logged and the info label keeps its earlier text.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						Date date = formatter.parse(mDiaryDate);
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd号 HH点mm分");
						mSingleAudioInfo.setText(formatter1.format(date)+"录音记录");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mAudioTv.setVisibility(View.VISIBLE);
					// The Integer tag records play state, 0 stopped and 1 playing, and the click
					// handler reads it back with a cast.
					mAudioTv.setTag(0);
					final String audioUrl = item.getValue();
					mAudioUrl = audioUrl;
					
					// This loading dialog is dismissed only when the duration callback fires.
					LoadingDialog.showDialog(DiaryDetailActivity.this, R.string.loading);
					AudioHelper.getInstance(this).getAudioDuration(mAudioUrl, new AudioHelper.OnGetAudioDuration() {
						@Override
						public void onGetDuration(int time) {
							// The duration is shown with a trailing double quote, so 12 displays
							// as 12".
							mAudioTv.setText(time + "\"");
							mSingleAudioText.setText(time + "\"");
							LoadingDialog.dismissDialog();
						}
					});
					
					mAudioTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tag of 1 means audio is playing, so a click stops it; otherwise
							// playback starts and the tag becomes 1 until the completion callback
							// sets the icon and tag back, with state 0 also showing a play error
							// toast.
							int play = (Integer) v.getTag();
							if (play == 1) {
								mAudioTv.setTag(0);
								mAudioTv.setBackgroundResource(R.drawable.voice);
								AudioHelper.getInstance(DiaryDetailActivity.this).stopPlaying();
							} else {
								mAudioTv.setTag(1);
								mAudioTv.setBackgroundResource(R.drawable.voice_s);
								AudioHelper.getInstance(DiaryDetailActivity.this).playRecord(audioUrl,
										new AudioHelper.OnPlayCompletionListener() {
											@Override
											public void onPlayCompletion(int state) {
												if (state == 0) {
													Toast.makeText(
															DiaryDetailActivity.this,
															R.string.play_error,
															Toast.LENGTH_SHORT).show();
												}
												mAudioTv.setBackgroundResource(R.drawable.voice);
												mAudioTv.setTag(0);
											}
										}, null);
							}
						}
					});
					
					//独语视图播放按钮
					mSingleAudioBtn.setTag(0);
					// The same play and stop toggle for the large button in the audio-only view,
					// driven by its own tag.
					mSingleAudioBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int play = (Integer) v.getTag();
							if (play == 1) {
								mSingleAudioBtn.setTag(0);
								mSingleAudioBtn.setBackgroundResource(R.drawable.voice_big_n);
								AudioHelper.getInstance(DiaryDetailActivity.this).stopPlaying();
							} else {
								mSingleAudioBtn.setTag(1);
								mSingleAudioBtn.setBackgroundResource(R.drawable.voice_big_s);
								AudioHelper.getInstance(DiaryDetailActivity.this).playRecord(audioUrl,
										new AudioHelper.OnPlayCompletionListener() {
											@Override
											public void onPlayCompletion(int state) {
												if (state == 0) {
													Toast.makeText(
															DiaryDetailActivity.this,
															R.string.play_error,
															Toast.LENGTH_SHORT).show();
												}
												mSingleAudioBtn.setBackgroundResource(R.drawable.voice_big_n);
												mSingleAudioBtn.setTag(0);
											}
										}, null);
							}
						}
					});
					break;
				default:
					break;
				}
			}
			
			if (mImageUrl == null && mDiaryText.length() == 0 && mAudioUrl != null) { //只有语音时，单独显示录音视图
				mDiaryMobile.setVisibility(View.GONE);
				mSingleAudio.setVisibility(View.VISIBLE);
				mSingleAudioInfo.setVisibility(View.VISIBLE);
			}
		}
		else{
			// Source zero takes the PC layout; the container is emptied first so a reload does not
			// add the items a second time.
			mDiaryMobile.setVisibility(View.GONE);
			mDiaryPc.setVisibility(View.VISIBLE);
			mContent.removeAllViews();
			mIsFromPc = true;
			buildDiary(diary.getKv());
		}
		
		// The time, like count and comment count are filled on both paths; with 4 likes the second
		// label reads "赞(4)".
		mTimeText.setText(diary.getDate());
		mZanTv.setText(String.valueOf(diary.getZancnt()));
		mZanTv1.setText("赞(" + diary.getZancnt() + ")");
		mZanInfo.setText(diary.getZanlist());
		mCommentTv.setText(String.valueOf(diary.getReviewcnt()));
	}

	/**
	 * Builds the PC layout by adding a text, image or audio view to mContent for each item in list
	 * order, and records the values the edit and single-audio logic read later.
	 */
	private void buildDiary(List<DiaryDetailInfo.DiaryDetailItem> detailList) {
		int audioNum = 0;
		for (DiaryDetailInfo.DiaryDetailItem item : detailList) {
			switch (item.getType()) {
			case TYPE_TEXT:
				TextView text = new TextView(this);
				text.setText(item.getValue());
				text.setPadding(0, 5, 0, 5);
				text.setTextSize(16);
				text.setTextColor(getResources().getColor(R.color.item_text));
				// mDiaryTv now points to the latest generated view, which has no click listener,
				// so tapping it does not open the full-text screen.
				mDiaryTv = text;
				mDiaryText = item.getValue();
				mContent.addView(text);
				break;
			case TYPE_IMAGE:
				final ImageView iv = new ImageView(this);
				iv.setPadding(0, 5, 0, 5);
				mContent.addView(iv);
				mImageUrl = item.getValue();
				final String imgUrl = item.getValue();
				ImageUtils.getInstance(DiaryDetailActivity.this)
						.loadImage(imgUrl,iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String bigUrl = imgUrl.replace("_small", "_big");
						mPicDetailDlg.showDialog(bigUrl);
					}
				});
				break;
			case TYPE_AUDIO:
				final ImageView voice = new ImageView(this);
				LinearLayout.LayoutParams voiceParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				voiceParams.gravity = Gravity.RIGHT;
				voiceParams.topMargin = 5;
				voiceParams.bottomMargin = 5;
				voiceParams.rightMargin = 8;
				// Counts audio items; only the first binds the large single-audio button, and the
				// total decides whether the audio-only view replaces the list.
				audioNum++;
				
				voice.setBackgroundResource(R.drawable.voice);
				voice.setLayoutParams(voiceParams);
				voice.setTag(0);
				final String audioUrl = item.getValue();
				mAudioUrl= audioUrl;
				voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int play = (Integer) v.getTag();
						if (play == 1) {
							v.setTag(0);
							v.setBackgroundResource(R.drawable.voice);
							AudioHelper.getInstance(DiaryDetailActivity.this).stopPlaying();
						} else {
							v.setTag(1);
							v.setBackgroundResource(R.drawable.voice_s);
							AudioHelper.getInstance(DiaryDetailActivity.this).playRecord(audioUrl,
									new AudioHelper.OnPlayCompletionListener() {
										@Override
										public void onPlayCompletion(int state) {
											if (state == 0) {
												Toast.makeText(
														DiaryDetailActivity.this,
														R.string.play_error,
														Toast.LENGTH_SHORT)
														.show();
											}
											voice.setBackgroundResource(R.drawable.voice);
											voice.setTag(0);
										}
									}, null);
						}
					}
				});
				
				mContent.addView(voice);
				// The large button plays only the first audio item's URL.
				if (audioNum == 1) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						Date date = formatter.parse(mDiaryDate);
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd号 HH点mm分");
						mSingleAudioInfo.setText(formatter1.format(date)+"录音记录");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mSingleAudioBtn.setTag(0);
					mSingleAudioBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int play = (Integer) v.getTag();
							if (play == 1) {
								mSingleAudioBtn.setTag(0);
								mSingleAudioBtn.setBackgroundResource(R.drawable.voice_big_n);
								AudioHelper.getInstance(DiaryDetailActivity.this).stopPlaying();
							} else {
								mSingleAudioBtn.setTag(1);
								mSingleAudioBtn.setBackgroundResource(R.drawable.voice_big_s);
								AudioHelper.getInstance(DiaryDetailActivity.this).playRecord(audioUrl,
										new AudioHelper.OnPlayCompletionListener() {
											@Override
											public void onPlayCompletion(int state) {
												if (state == 0) {
													Toast.makeText(
															DiaryDetailActivity.this,
															R.string.play_error,
															Toast.LENGTH_SHORT).show();
												}
												mSingleAudioBtn.setBackgroundResource(R.drawable.voice_big_n);
												mSingleAudioBtn.setTag(0);
											}
										}, null);
							}
						}
					});
				}
				break;
			}
		}
		
		
		// The null check is needed because this path does not reset mDiaryText; one audio item
		// with no text or image switches to the audio-only view, while two audio items keep the
		// list.
		if(mImageUrl == null && (mDiaryText == null || mDiaryText.length() == 0) && audioNum == 1)//只有一段语音时，单独显示录音视图
		{
			mDiaryPc.setVisibility(View.GONE);
			mSingleAudio.setVisibility(View.VISIBLE);
			mSingleAudioInfo.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Requests the diary; code 1 passes the data to updateView, any other code shows the server
	 * message, and the loading dialog is dismissed in both cases.
	 */
	private void loadData() {
		LoadingDialog.showDialog(DiaryDetailActivity.this, R.string.loading);
		AppServer.getInstance()
				.getDiaryDetail(mUid, mDiaryId, new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String msg, Object data) {
						if (code == 1) {
							updateView((DiaryDetailInfo) data);
						} else {
							Toast.makeText(DiaryDetailActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Back first closes the likes panel if it is open; only otherwise does it stop audio
			// and close the screen.
			if(mZanLayout.getVisibility() == View.VISIBLE)
			{
				mZanLayout.setVisibility(View.GONE);
				break;
			}
			AudioHelper.getInstance(this).stopPlaying();
			finish();
			break;
		case R.id.right_btn:
			// Only diaries from the mobile path can be edited; PC diaries show a toast instead.
			if(mIsFromPc){  //如果是PC日记，则不能编辑
				Toast.makeText(DiaryDetailActivity.this, R.string.cannt_edit_diary, Toast.LENGTH_SHORT).show();
				break;
			}
			Intent in = new Intent(this, DiaryEditActivity.class);
			System.out.println("保存日记点击事件！"+mDiaryText+"mDiaryDate"+mImageUrl+"mImageUrl"+mDiaryId+"日记id");
			in.putExtra("text", mDiaryText);
			in.putExtra("image_url", mImageUrl);
			in.putExtra("audio_url", mAudioUrl);
			in.putExtra("diaryid", mDiaryId);
			in.putExtra("activity_flag", DiaryEditActivity.FLAG_EXPLORE);
			// Converts the one-based background back to the editor's zero-based index.
			in.putExtra("bg_index", mBg - 1);
			in.putExtra("diary_date", mDiaryDate);
			in.putExtra("share", mShare);
			startActivityForResult(in, EDIT_REQUEST);
			break;
		// Toggles the likes panel between visible and hidden.
		case R.id.zan_item:
			if(mZanLayout.getVisibility() == View.GONE)
			{
				mZanLayout.setVisibility(View.VISIBLE);
				
			}else{
				mZanLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.diary_text:
			Intent textIn = new Intent(this, DiaryTextActivity.class);
			textIn.putExtra("text", mDiaryText);
			startActivity(textIn);
			break;
		case R.id.comment_item:
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("uid", mUid);
			intent.putExtra("diaryid", mDiaryId);
			startActivityForResult(intent, COMMENT_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the header back button: closes an open likes panel first, otherwise stops audio
		// and leaves.
		if(mZanLayout.getVisibility() == View.VISIBLE)
		{
			mZanLayout.setVisibility(View.GONE);
			
		}else{
			AudioHelper.getInstance(this).stopPlaying();
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EDIT_REQUEST) {
			if (resultCode == DiaryEditActivity.RESULT_SAVE) {
				// The editor returns the diary id, which replaces the current one before the page
				// reloads.
				mDiaryId = data.getStringExtra("diaryid");
				loadData();
			} else if (resultCode == DiaryEditActivity.RESULT_DELETE) {
				// The diary was deleted, so this screen closes.
				finish();
			}else if (requestCode == 3) {
				mDiaryId = data.getStringExtra("diaryid");
				loadData();
			}
		} else if (requestCode == COMMENT_REQUEST) {
			// Reloads after the comment screen whatever its result, so the counts are refreshed.
			loadData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent onResume and onPause are called as a pair for session analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
