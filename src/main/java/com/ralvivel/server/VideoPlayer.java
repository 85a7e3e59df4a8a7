/*
 * The constructor creates the MediaPlayer and starts async preparation. Every control waits for
 * the onPrepared callback, and the progress loop runs only while playing.
 */
package com.ralvivel.server;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * 在 SurfaceView 上播放网络视频的 MediaPlayer，播放时 SeekBar 跟随进度。
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

	public interface OnPreparedPlayerListener {
		void onPreparedPlayer();
	}

	private MediaPlayer mMediaPlayer;
	private SeekBar mSeekBar;
	private OnPreparedPlayerListener mListener;
	/**
	 * Set once onPrepared fires; until then play and seekTo do nothing, and getDuration returns 0.
	 */
	private boolean mPrepared;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** 每秒把播放进度写到 SeekBar 上 */
	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			int duration = getDuration();
			if (duration > 0) {
				// Scales the position to the bar's range in long arithmetic: 30000 ms of a 120000
				// ms clip with max 100 gives 25.
				mSeekBar.setProgress((int) ((long) mMediaPlayer.getCurrentPosition() * mSeekBar.getMax() / duration));
			}
			// After pause, the next run sees that playback has stopped and does not reschedule,
			// which ends the loop.
			if (mMediaPlayer.isPlaying()) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public VideoPlayer(SurfaceView surfaceView, SeekBar seekBar, String url, OnPreparedPlayerListener listener) {
		mSeekBar = seekBar;
		mListener = listener;
		surfaceView.getHolder().addCallback(this);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// If the source cannot be set, onPrepared never fires and every control stays a no-op.
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mListener != null) {
			mListener.onPreparedPlayer();
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void play() {
		if (mPrepared) {
			mMediaPlayer.start();
			// Removing the pending task first keeps repeated play calls from starting two update
			// loops.
			mHandler.removeCallbacks(mProgressTask);
			mHandler.post(mProgressTask);
		}
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/** 总时长（毫秒），准备好之前为 0 */
	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is attached when the surface appears and detached again in surfaceDestroyed.
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 画面没有了就停下播放
		pause();
		mMediaPlayer.setDisplay(null);
	}
}
