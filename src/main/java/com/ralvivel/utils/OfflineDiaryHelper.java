/*
 * Keeps diaries written without a connection in a content provider table and later posts them to
 * the server. writeOfflineDiary inserts one row per diary on a new thread. sendDiary calls
 * readOfflineDiary, which on its own thread loads one user's rows into OfflineDiaryInfo objects,
 * hands them to a listener and then deletes those rows. The isDiarySend flag makes a read that
 * starts while another is running return at once. clearOfflineDiary removes the rows of every
 * user.
 */
package com.ralvivel.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.OfflineDiaryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 园记本地存储暂存器
 * 
 * @package com.ralvivel.utils
 * @class OfflineDiaryHelper
 */
public class OfflineDiaryHelper {

	public static final String OFFLINE_DIARY_UID = "offline_diary_uid";
	public static final String OFFLINE_DIARY_GBID = "offline_diary_gbid";
	public static final String OFFLINE_DIARY_DATE = "offlien_diary_date";
	public static final String OFFLINE_DIARY_SHARE = "offline_diary_share";
	public static final String OFFLINE_DIARY_BG = "offline_diary_bg";
	public static final String OFFLINE_DIARY_TEXT = "offline_diary_text";
	public static final String OFFLINE_DIARY_IMAGE = "offline_diary_image";
	public static final String OFFLINE_DIARY_AUDIO = "offline_diary_audio";

	private Context mContext;
	private Handler mHandler;

	private static OfflineDiaryHelper mInstance;

	/**
	 * Creates the shared helper on the first call only. Any later call ignores its context, and
	 * all callers share the one isDiarySend flag.
	 */
	public static OfflineDiaryHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OfflineDiaryHelper(context);
		}
		return mInstance;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the first construction must happen on
	 * a thread that has one, such as the main thread. Holding the application context keeps the
	 * shared instance from retaining an Activity.
	 */
	public OfflineDiaryHelper(Context context) {
		mHandler = new Handler();
		mContext = context.getApplicationContext();
	}

	/** 清空离线发送园记本地暂存数据 */
	public void clearOfflineDiary() {
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_offline_edit_diary");
		// With no selection the delete matches every row, so drafts of all users are removed, not
		// just one uid's.
		cr.delete(uri, null, null);
	}

	/**
	 * True while a read-and-delete pass runs. It is one field for all uids, so while it is set a
	 * read for any user is skipped.
	 */
	private boolean isDiarySend;

	/**
	 * 读取离线发送园记本地暂存数据
	 * 
	 * @param uid
	 *            用户UID
	 * @param listener
	 *            读取数据结果监听器 (加载本地缓存的园记对象数组)
	 */
	public void readOfflineDiary(final String uid, final OnReadOfflineDiaryListener listener) {
		new Thread() {

			@Override
			public void run() {

				// A skipped call returns without calling its listener, so that caller gets no
				// callback at all, not even null.
				if (isDiarySend == true) {
					return;
				}

				isDiarySend = true;

				ContentResolver cr = mContext.getContentResolver();
				Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_offline_edit_diary");
				Cursor cursor = cr.query(uri, null, "_uid=?", new String[] { uid }, null);

				// Stays null when the query returns no cursor or no rows, so listeners get null,
				// never an empty list.
				List<OfflineDiaryInfo> diaryList = null;

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						diaryList = new ArrayList<OfflineDiaryInfo>();
						cursor.moveToFirst();
						do {
							OfflineDiaryInfo info = new OfflineDiaryInfo();
							info.mUid = cursor.getString(cursor.getColumnIndex("_uid"));
							info.mGbid = cursor.getString(cursor.getColumnIndex("_gbid"));
							// getColumnIndex returns -1 for a missing column, but
							// getColumnIndexOrThrow throws IllegalArgumentException, so a table
							// without _share fails here.
							info.mShare = cursor.getInt(cursor.getColumnIndexOrThrow("_share"));
							info.mBg = cursor.getInt(cursor.getColumnIndex("_bg"));
							info.mDate = cursor.getString(cursor.getColumnIndex("_date"));
							info.mDiaryText = cursor.getString(cursor.getColumnIndex("_con"));
							info.mDiaryImage = cursor.getString(cursor.getColumnIndex("_img"));
							info.mDiaryAudio = cursor.getString(cursor.getColumnIndex("_snd"));
							info.mDiaryId = cursor.getString(cursor.getColumnIndex("_diaryid"));
							info.mDiaryImageUrl = cursor.getString(cursor.getColumnIndex("_img_url"));
							info.mDiaryAudioUrl = cursor.getString(cursor.getColumnIndex("_snd_url"));
							diaryList.add(info);
						} while (cursor.moveToNext());
					}

					cursor.close();
				}

				// The listener runs synchronously on this background thread. It must not touch
				// views directly, and the delete below waits until it returns.
				if (listener != null) {
					listener.onReadOfflineDiary(diaryList);
				}

				// This uid's rows are deleted as soon as the listener returns, without waiting for any
				// upload it starts. The list handed to the listener is then the only copy.
				cr.delete(uri, "_uid=?", new String[] { uid });

				isDiarySend = false;

			}
		}.start();
	}

	/**
	 * 写入离线发送园记本地暂存数据
	 * 
	 * @param info
	 *            离线发送园记信息对象
	 */
	public void writeOfflineDiary(final OfflineDiaryInfo info) {
		// The insert runs on a new thread and this method returns before it finishes, so a read
		// started right after may not see the row.
		new Thread() {

			@Override
			public void run() {
				ContentResolver cr = mContext.getContentResolver();
				Uri uri = Uri.parse("content://com.kinderarten.provider/kindergarten_offline_edit_diary");
				ContentValues values = new ContentValues();
				// These column names must match the ones read in readOfflineDiary. mBg and mShare
				// are stored as integers and the rest as strings.
				values.put("_uid", info.mUid);
				values.put("_gbid", info.mGbid);
				values.put("_con", info.mDiaryText);
				values.put("_img", info.mDiaryImage);
				values.put("_snd", info.mDiaryAudio);
				values.put("_date", info.mDate);
				values.put("_bg", info.mBg);
				values.put("_share", info.mShare);
				values.put("_diaryid", info.mDiaryId);
				values.put("_img_url", info.mDiaryImageUrl);
				values.put("_snd_url", info.mDiaryAudioUrl);
				cr.insert(uri, values);
			}

		}.start();
	}

	/** 执行离线发送园记内容指令 */
	public void sendDiary(String uid) {
		// Each stored diary is posted again: image upload first, then audio, then saveDiary under
		// its stored id ("0" creates it) with whatever URLs came back. Media that was not uploaded,
		// or whose upload's status is not 1, keeps the URL the diary already had (null if none).
		readOfflineDiary(uid, new OnReadOfflineDiaryListener() {

			// Called on the read thread before the rows are deleted. Each AppServer call here only
			// starts a request, and its result arrives later in the given listener.
			public void onReadOfflineDiary(List<OfflineDiaryInfo> diaryList) {
				if (diaryList != null) {
					for (final OfflineDiaryInfo info : diaryList) {
						// Branch order decides the path. Any entry with an image takes the image
						// path, which also handles audio. Entries without new media are saved only
						// when the text is non-empty or the diary already had media, and the rest
						// are skipped.
						if (info.mDiaryImage != null && info.mDiaryImage.length() > 0) {
							AppServer.getInstance().postDiaryImage(info.mDiaryImage, new OnAppRequestListener() {
								public void onAppRequest(int status, String result, Object obj) {
									String imageUrl = info.mDiaryImageUrl;
									if (status == AppServer.REQUEST_SUCCESS) {
										imageUrl = (String) obj;
									}
									// Copied into a final local so the nested audio callback can
									// read the chosen image URL.
									final String fImageUrl = imageUrl;

									// When a diary has both image and audio, the audio upload
									// starts only inside the image callback. The two uploads
									// therefore run one after the other, and saveDiary is called
									// once.
									if (info.mDiaryAudio != null && info.mDiaryAudio.length() > 0) {
										AppServer.getInstance().postDiaryAudio(info.mDiaryAudio,
												new OnAppRequestListener() {

													public void onAppRequest(int status, String result, Object obj) {
														String url = info.mDiaryAudioUrl;
														if (status == AppServer.REQUEST_SUCCESS) {
															url = (String) obj;
														}

														AppServer.getInstance().saveDiary(info.mUid, info.mGbid,
																info.mDate, info.mShare, info.mDiaryId, info.mBg,
																info.mDiaryText, fImageUrl, url, null);
													}
												});
									} else {
										AppServer.getInstance().saveDiary(info.mUid, info.mGbid, info.mDate,
												info.mShare, info.mDiaryId, info.mBg, info.mDiaryText, fImageUrl,
												info.mDiaryAudioUrl, null);
									}
								}
							});
						} else if (info.mDiaryAudio != null && info.mDiaryAudio.length() > 0) {
							AppServer.getInstance().postDiaryAudio(info.mDiaryAudio, new OnAppRequestListener() {

								public void onAppRequest(int status, String result, Object obj) {
									String url = info.mDiaryAudioUrl;
									if (status == AppServer.REQUEST_SUCCESS) {
										url = (String) obj;
									}
									AppServer.getInstance().saveDiary(info.mUid, info.mGbid, info.mDate, info.mShare,
											info.mDiaryId, info.mBg, info.mDiaryText, info.mDiaryImageUrl, url, null);
								}
							});
						} else if (info.mDiaryText != null && info.mDiaryText.length() > 0
								|| info.mDiaryImageUrl != null || info.mDiaryAudioUrl != null) {
							AppServer.getInstance().saveDiary(info.mUid, info.mGbid, info.mDate, info.mShare,
									info.mDiaryId, info.mBg, info.mDiaryText, info.mDiaryImageUrl, info.mDiaryAudioUrl, null);
						}
					}
				}
			}
		});
	}

	/** 读取离线发送园记本地暂存数据监听器 */
	public interface OnReadOfflineDiaryListener {
		/**
		 * diaryList is null when the user has no stored rows.
		 */
		public void onReadOfflineDiary(List<OfflineDiaryInfo> diaryList);
	}

}
