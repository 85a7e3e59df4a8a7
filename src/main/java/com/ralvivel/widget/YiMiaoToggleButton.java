/*
 * Draws an on/off slide switch from three bitmaps: an off background, an on background and a knob.
 * NowChoose holds the state, and touch events move NowX. On release or cancel, which side of the
 * half-width mark the position falls on picks the new state. The change listener fires if one is
 * set and the state changed, then invalidate makes onDraw repaint. setCheck sets the state
 * directly without calling the listener. The on background's width serves as the track width.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvivel.R;

public class YiMiaoToggleButton extends View implements View.OnTouchListener {
	private boolean NowChoose = true;
	private Bitmap bg_on, bg_off, slip_btn;
	private float DownX = 0.0f, NowX = 0.0f;
	private float jiliH;
	private boolean isChgLsnOn = false;

	public YiMiaoToggleButton(Context context) {
		super(context);
		init();
	}

	public YiMiaoToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public YiMiaoToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.yimiaoyellow);
		bg_on  = BitmapFactory.decodeResource(getResources(), R.drawable.yimiaogreen);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.yimiaobut);
		// Backgrounds are drawn one pixel lower than the knob, which is drawn at y 0.
		jiliH = 1;
		setOnTouchListener(this);
	}

	// 绘制背景和滑块
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();//new出来一个画笔
		float x;
		if (NowX < (bg_on.getWidth() / 2)) {
			x = NowX - (slip_btn.getWidth() / 2);
			canvas.drawBitmap(bg_off, 0, jiliH, paint);
		} else {
			x = bg_on.getWidth() - (slip_btn.getWidth() / 2);
			canvas.drawBitmap(bg_on, 0, jiliH, paint);
		}

		// This block runs after the NowX one and paints over it, so the visible background and
		// knob position follow NowChoose alone.
		if (NowChoose) {
			x = bg_on.getWidth() - (slip_btn.getWidth() / 2);
			canvas.drawBitmap(bg_on, 0, jiliH, paint);
		} else {
			x = -1;
			canvas.drawBitmap(bg_off, 0, jiliH, paint);
		}
		// Keeps the knob within the track. With a 100 px track and a 40 px knob, "on" gives x =
		// 80, clamped to 61, and "off" gives -1.
		if (x < 0) {
			x = -1;
		} else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
			x = bg_on.getWidth() - slip_btn.getWidth() + 1;
		}

		canvas.drawBitmap(slip_btn, x, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// A press beyond the background's right or bottom edge is declined, which leaves the
			// event to the view's own onTouchEvent.
			if ((event.getX() > bg_on.getWidth()) || (event.getY() > bg_on.getHeight())) {
				return false;
			}
			DownX = event.getX();
			NowX = DownX;
			break;
		case MotionEvent.ACTION_MOVE:
			NowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:

			boolean LastChoose = NowChoose;
			// The half width uses integer division. On a 100 px track, releasing at x 70 turns the
			// switch on, and releasing at 30 turns it off.
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				NowX = bg_on.getWidth() - (slip_btn.getWidth() / 2);
				NowChoose = true;
			} else {
				NowX = NowX - (slip_btn.getWidth() / 2);
				NowChoose = false;
			}
			if (isChgLsnOn && (LastChoose != NowChoose))
				ChgLsn.OnChanged(NowChoose);
			break;
		case MotionEvent.ACTION_CANCEL://event被取消一定会触发
			boolean choose = NowChoose;
			// A cancel has no release point, so the last tracked NowX decides the state.
			if (NowX >= (bg_on.getWidth() / 2)) {
				NowX = bg_on.getWidth() - (slip_btn.getWidth() / 2);
				NowChoose = true;
			} else {
				NowX = NowX - (slip_btn.getWidth() / 2);
				NowChoose = false;
			}
			if (isChgLsnOn && (choose != NowChoose)) {
				ChgLsn.OnChanged(NowChoose);
			}
			break;
		default:
			break;
		}
		//设置当前能调用onDraw(canvas canvas)方法 
		invalidate();
		return true;
	}

	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		ChgLsn = l;
	}

	public void setCheck(boolean isChecked) {
		NowChoose = isChecked;
	}

	public void setCheck(int isChecked){
		if(isChecked==0){
			NowChoose = false;
		}
		else{
			NowChoose = true;
		}
		
	}
	private OnChangedListener ChgLsn;

	public interface OnChangedListener {
		public abstract void OnChanged(boolean CheckState);
	}
}
