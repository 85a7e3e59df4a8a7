/*
 * Draws a row of equally weighted star images that can optionally be tapped, and reports the
 * tapped rating to a listener. The star count comes from XML or setNumStars, and updateView
 * rebuilds the children as unlit stars with ids 0 to count-1. Each star's tag holds 1 when lit and
 * 0 when not; getStars counts these tags, and setStars and onTouch write them. Touch acts only
 * when enabled and only on ACTION_DOWN.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvivel.R;

public class StarRatingBar extends LinearLayout implements View.OnTouchListener {
	private Context mContext;
	private int mNumStars = 0;
	private boolean mTouchEnabled = false;
	private OnRatingListener mRatingListener;

	public interface OnRatingListener {
		public void onRating(int rating);
	}

	public StarRatingBar(Context context) {
		this(context, null);
	}

	public StarRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		mContext = context;
		if(attrs != null) { // 读取配置属性
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StarRatingBar);
			mNumStars = ta.getInt(R.styleable.StarRatingBar_starCount, 0);
			mTouchEnabled = ta.getBoolean(R.styleable.StarRatingBar_touchEnabled, false);
			ta.recycle();
		}

		if (mNumStars > 0) {
			updateView();
		}
	}

	public void setNumStars(int num) {
		mNumStars = num;
		if (mNumStars > 0) {
			updateView();
		}
	}

	public void setOnRatingListener(OnRatingListener listener) {
		mRatingListener = listener;
	}

	public void setTouchEnabled(boolean enable) {
		mTouchEnabled = enable;
	}

	/**
	 * Lights the first stars children and clears the rest. It relies on updateView having built
	 * mNumStars children first.
	 */
	public void setStars(int stars) {
		for (int i = 0; i < mNumStars; ++i) {
			ImageView iv = (ImageView) getChildAt(i);
			if (i < stars) {
				iv.setImageResource(R.drawable.star_s);
				iv.setTag(1);
			} else {
				iv.setImageResource(R.drawable.star_n);
				iv.setTag(0);
			}
		}
	}

	public int getStars() {
		int count = 0;
		for (int i = 0; i < mNumStars; ++i) {
			ImageView iv = (ImageView) getChildAt(i);
			if ((Integer) iv.getTag() == 1) {
				++count;
			}
		}

		return count;
	}

	public void updateView() {
		removeAllViews();

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < mNumStars; ++i) {
			ImageView v = new ImageView(mContext);
			v.setLayoutParams(params);
			v.setImageResource(R.drawable.star_n);
			v.setOnTouchListener(this);
			v.setId(i);
			v.setTag(0);
			addView(v);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mTouchEnabled || event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}

		// A child's id is its position. Tapping the third star (index 2) lights stars 0 to 2,
		// clears the others and reports 3.
		int index = v.getId();
		int stars = index + 1;
		ImageView iv = null;
		for (int i = 0; i < mNumStars; ++i) {
			iv = (ImageView) getChildAt(i);
			if (i <= index && index > 0) {
				iv.setImageResource(R.drawable.star_s);
				iv.setTag(1);
			} else if (i > index) {
				iv.setImageResource(R.drawable.star_n);
				iv.setTag(0);
			}

			// 当只评1星时
			if (index == 0 && i == 0 && getStars() < 2) {
				if ((Integer) iv.getTag() == 1) {
					iv.setImageResource(R.drawable.star_n);
					iv.setTag(0);
					stars = 0;
				} else {
					iv.setImageResource(R.drawable.star_s);
					iv.setTag(1);
				}
			}
		}

		if (mRatingListener != null) {
			mRatingListener.onRating(stars);
		}

		return false;
	}
}
