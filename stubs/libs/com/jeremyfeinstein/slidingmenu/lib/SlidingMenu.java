// Stand-in for the SlidingMenu library (not served by any registry): a frame holding the menu
// ("behind") under the content ("above"). No dragging or animation: the menu starts closed,
// toggle() opens it (menu shown, content hidden) or closes it, and calls the listeners at once.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int LEFT = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mShowing = false;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;
	// Stored only; this stand-in draws no shadow or fade and takes no touches.
	private int mShadowDrawableRes;
	private int mShadowWidthRes;
	private int mBehindOffsetRes;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private int mMode;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the menu view into the behind container, replacing any earlier one. */
	public void setMenu(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the content view into the above container, replacing any earlier one. */
	public void setContent(View v, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(v, params);
	}

	/** Opens the menu if it is closed, else closes it. */
	public void toggle() {
		if (mShowing) {
			mShowing = false;
			mBehind.setVisibility(View.GONE);
			mAbove.setVisibility(View.VISIBLE);
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		} else {
			mShowing = true;
			mBehind.setVisibility(View.VISIBLE);
			mAbove.setVisibility(View.INVISIBLE);
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawableRes = resId;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidthRes = resId;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffsetRes = resId;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setMode(int mode) {
		mMode = mode;
	}
}
