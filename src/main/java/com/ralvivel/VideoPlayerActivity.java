/*
 * Plays the video whose url arrives in the intent on a SurfaceView, with a play/pause button and a
 * SeekBar. A cancelable progress dialog stays up until VideoPlayer reports readiness through
 * onPreparedPlayer. The bar position is turned into a playback time on every change, and the
 * player seeks only when the user lets go of the bar.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.ralvivel.server.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoPlayer.OnPreparedPlayerListener{
	
	private SurfaceView mSurfaceView;
	private VideoPlayer mPlayer;
	private SeekBar	mSeekBar;
	private Button	mPlayBtn;
	private int mSeekProgress;
	
	private String	mVideoUrl;
	private ProgressDialog mPDialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        
        mVideoUrl		= getIntent().getStringExtra("url");
        mSurfaceView	= (SurfaceView) findViewById(R.id.surface);
        mSeekBar		= (SeekBar) findViewById(R.id.seekbar);
        mPlayBtn		= (Button) findViewById(R.id.play_btn);
        mPlayBtn.setOnClickListener(this);
        
        mSeekBar.setOnSeekBarChangeListener(this);
        
        mPDialog	= new ProgressDialog(this);
        mPDialog.setCancelable(true);
        mPDialog.show();
        
        mPlayer = new VideoPlayer(mSurfaceView, mSeekBar, mVideoUrl, this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.play_btn){
			// The label shows the action the next tap will take: pausing shows the play label,
			// starting shows the pause label.
			if(mPlayer.isPlaying()){
				mPlayBtn.setText("播放");
				mPlayer.pause();
			}else{
				mPlayBtn.setText("暂停");
				mPlayer.play();
			}
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Converts bar progress to player time: with max 100, duration 60000 and progress 25 this
		// gives 25 * 60000 / 100 = 15000; multiplying first keeps the fraction that dividing first
		// would drop.
		mSeekProgress	= progress * mPlayer.getDuration() / seekBar.getMax();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mPlayer.seekTo(mSeekProgress);
	}
	
	@Override
	public void onPreparedPlayer() {
		mPDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
