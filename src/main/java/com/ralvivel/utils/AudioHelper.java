/*
 * Records microphone audio to AMR-NB files in the cache directory and plays local files or URLs
 * through one shared MediaPlayer, reporting every result on the main thread. mRecorder and mPlayer
 * each hold at most one live object, and starting either a recording or a playback first stops any
 * current playback. Every MediaPlayer callback compares its own player with mPlayer, so events
 * from a player that has since been replaced or stopped are dropped. Duration lookups run on a
 * separate thread with their own player and post the answer back to the main handler.
 */
package com.ralvivel.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 录音（AMR）与播放（本地文件或网址）。回调都在主线程。
 */
public class AudioHelper {
	public interface OnRecordCompletionListener {
		void onRecordCompletion(String path);
	}

	/** flag 为 1 表示播放完毕，0 表示出错 */
	public interface OnPlayCompletionListener {
		void onPlayCompletion(int flag);
	}

	public interface OnPlayProgressListener {
		void onPlayProgress(MediaPlayer mp);
	}

	/** time 为时长，单位秒 */
	public interface OnGetAudioDuration {
		void onGetDuration(int time);
	}

	/**
	 * Delay in milliseconds between progress callbacks, so a playing clip reports about ten times
	 * a second.
	 */
	private static final int PROGRESS_INTERVAL = 100;
	private static AudioHelper mInstance;
	/**
	 * Bound to the main looper, so progress polls and duration results reach listeners on the UI
	 * thread whatever thread posted them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnRecordCompletionListener mRecordListener;
	private MediaRecorder mRecorder;
	private String mRecordPath;
	private MediaPlayer mPlayer;

	public static synchronized AudioHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AudioHelper();
		}
		return mInstance;
	}

	public void setOnRecordCompletionListener(OnRecordCompletionListener l) {
		mRecordListener = l;
	}

	public void startRecord(Activity activity) {
		stopPlaying();
		releaseRecorder();
		// The file name is the current time in milliseconds, so each recording gets its own file.
		mRecordPath = AppUtils.getCacheDir() + System.currentTimeMillis() + ".amr";
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// If any setup step throws, the half-built recorder is released and the path cleared,
			// so a later finishRecord reports nothing.
			releaseRecorder();
			mRecordPath = null;
		}
	}

	public void cancelRecord() {
		releaseRecorder();
		if (mRecordPath != null) {
			new File(mRecordPath).delete();
			mRecordPath = null;
		}
	}

	public void finishRecord() {
		// Captured before releasing, because releaseRecorder nulls mRecorder; finishing without a
		// running recorder must not report a file.
		boolean recording = mRecorder != null;
		releaseRecorder();
		String path = mRecordPath;
		mRecordPath = null;
		if (recording && path != null && new File(path).exists() && mRecordListener != null) {
			mRecordListener.onRecordCompletion(path);
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时 stop 会失败
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void playRecord(String path, final OnPlayCompletionListener completion,
			final OnPlayProgressListener progress) {
		stopPlaying();
		final MediaPlayer mp = new MediaPlayer();
		// Stored before any listener can fire, so the identity checks below see this player as the
		// current one.
		mPlayer = mp;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				finishPlaying(mp, completion, 1);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				finishPlaying(mp, completion, 0);
				return true;
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				// Prepare is asynchronous; if stopPlaying or a newer playRecord ran in the
				// meantime, this player is already released and must not start.
				if (mPlayer != mp) {
					return;
				}
				mp.start();
				if (progress != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The poll re-posts itself every PROGRESS_INTERVAL ms and ends by
							// itself once the player stops or is replaced.
							if (mPlayer == mp && mp.isPlaying()) {
								progress.onPlayProgress(mp);
								mHandler.postDelayed(this, PROGRESS_INTERVAL);
							}
						}
					});
				}
			}
		});
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (Exception e) {
			// A bad path or source fails synchronously here and is reported as flag 0, the same
			// way a playback error is.
			finishPlaying(mp, completion, 0);
		}
	}

	private void finishPlaying(MediaPlayer mp, OnPlayCompletionListener completion, int flag) {
		// A stale player from an earlier playRecord is ignored, so the newer playback's listener
		// is never told about the old one.
		if (mPlayer != mp) {
			return;
		}
		stopPlaying();
		if (completion != null) {
			completion.onPlayCompletion(flag);
		}
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			MediaPlayer mp = mPlayer;
			// Cleared before stop and release, so callbacks triggered during teardown fail the
			// mPlayer identity checks.
			mPlayer = null;
			try {
				mp.stop();
			} catch (IllegalStateException e) {
				// 尚未开始播放
			}
			mp.release();
		}
	}

	/** 在后台读出音频时长（秒，向上取整），回调在主线程 */
	public void getAudioDuration(final String path, final OnGetAudioDuration l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(path);
					mp.prepare();
					// Rounds milliseconds up: 1 ms gives 1 s, 1000 ms gives 1 s and 1001 ms gives
					// 2 s.
					final int seconds = (mp.getDuration() + 999) / 1000;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							l.onGetDuration(seconds);
						}
					});
				} catch (Exception e) {
					// 无法读取时不显示时长
				} finally {
					mp.release();
				}
			}
		}).start();
	}
}
