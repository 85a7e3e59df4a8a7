/*
 * Moves, scales and taps an image from touch events. One finger translates the view, a second
 * finger starts a pinch that scales it between 1x and 4x, and an up event with no movement beyond
 * the slop counts as a tap. Translation is bounded by the screen sizes passed to the setters, and
 * the bound grows with the current scale.
 */
package com.ralvivel.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 查看大图：单指拖动，双指缩放，轻点回调 OnTouchClickListener。
 */
public class DragImageView extends ImageView {
	public interface OnTouchClickListener {
		void onTouchClick(View v);
	}

	/**
	 * Pixels a finger may drift from the down point and still count as a tap.
	 */
	private static final int TAP_SLOP = 10;
	private Activity mActivity;
	private int screen_W, screen_H;
	private OnTouchClickListener mClickListener;
	private float mDownX, mDownY, mLastX, mLastY, mStartDist, mStartScale = 1;
	private boolean mMoved;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int w) {
		screen_W = w;
	}

	public void setScreen_H(int h) {
		screen_H = h;
	}

	public void setOnTouchClickListener(OnTouchClickListener l) {
		mClickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = e.getRawX();
			mDownY = mLastY = e.getRawY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDist = distance(e);
			mStartScale = getScaleX();
			// A pinch never counts as a tap, even if the fingers barely move.
			mMoved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() > 1 && mStartDist > 0) {
				// Scale follows the finger spread relative to the pinch start and is clamped to
				// 1..4; starting at 2x, doubling the spread gives 4x.
				float scale = Math.max(1f, Math.min(4f, mStartScale * distance(e) / mStartDist));
				setScaleX(scale);
				setScaleY(scale);
			} else {
				if (Math.abs(e.getRawX() - mDownX) > TAP_SLOP || Math.abs(e.getRawY() - mDownY) > TAP_SLOP) {
					mMoved = true;
				}
				// Raw coordinates are used because the view itself moves, which would shift any
				// coordinates local to it.
				setTranslationX(bound(getTranslationX() + e.getRawX() - mLastX, screen_W));
				setTranslationY(bound(getTranslationY() + e.getRawY() - mLastY, screen_H));
			}
			mLastX = e.getRawX();
			mLastY = e.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && mClickListener != null) {
				mClickListener.onTouchClick(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 拖动不超出屏幕（放大后可移动的范围随缩放变大） */
	private float bound(float t, int screen) {
		// Until a screen size is set, max is 0 and translation is unbounded; with a width of 1080
		// at scale 2, the view may move up to 1080 px either way.
		float max = screen * getScaleX() / 2;
		return max <= 0 ? t : Math.max(-max, Math.min(max, t));
	}

	private static float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
