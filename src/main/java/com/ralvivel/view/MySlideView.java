/*
 * Hosts a center panel that slides left to uncover a right panel whose width is rightScale times
 * the view width, moved either by dragging or by a stepped animation. Touches are intercepted once
 * horizontal motion passes the touch slop; onTouchEvent then moves the center through scrollMove,
 * and on release resetScrollX chooses to open or close. Each showRightView or hideRightView call
 * moves one step and posts message 1001 to the supplied handler; a further step happens only after
 * updateRightView sets bFlag again. The handler and delegate must be set before use, since these
 * paths call them without null checks.
 */
package com.ralvivel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ralvivel.R;

public class MySlideView extends FrameLayout {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private static final String TAG = MySlideView.class.getSimpleName();

	View slide_center;
	View slide_right;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	Handler handler;
	/**
	 * Fraction of this view's measured width given to the right panel; if it is left at 0, the
	 * panel is measured to zero width.
	 */
	float rightScale;
	boolean bDrawLeft = false;
	boolean bDrawRight = false;
	boolean bCenter = true;
	boolean bShowLeft = false;
	boolean bShowRight = false;
	/**
	 * Gate allowing one animation step; each step clears it, and only updateRightView sets it
	 * again.
	 */
	boolean bFlag = true;
	/**
	 * True once an open or close animation has reached its end; updateRightView stops stepping
	 * while it is set, and openRight, closeRight, closeRightByLogin and a drag release clear it.
	 */
	boolean bEnd = false;
	private Rect slide_left_clipRect;
	int selectViewId;
	private Drawable drawable;
	public int mTouchState = TOUCH_STATE_REST;
	boolean bSingleTap;
	boolean bLeftShade = true;
	boolean bRightShade = true;
	/**
	 * Set only by closeRightByLogin and cleared before the callback, so hideRightViewEnd fires
	 * once when that hide finishes.
	 */
	boolean isCallHideRightViewEnd = false;

	public interface SlideViewDelegate {

		public void openRightViewEnd();

		public void hideRightViewEnd();

		public void showShareView();
	}

	SlideViewDelegate slideViewDelegate;

	public MySlideView(Context context) {
		super(context);
		init();
	}

	public MySlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// ViewGroups are marked will-not-draw by default; this clears that flag.
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		slide_left_clipRect = new Rect();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setRightScale(float _r) {
		this.rightScale = _r;
	}

	public void setSlideViewDelegate(SlideViewDelegate slideViewDelegate) {
		this.slideViewDelegate = slideViewDelegate;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both children are found by id in the inflated layout; layout_center must exist because
		// measuring and layout use it without a null check. The right panel starts hidden until an
		// open animation finishes.
		slide_center = findViewById(R.id.layout_center);
		slide_right = findViewById(R.id.layout_right);
		if (slide_right != null) {
			slide_right.setVisibility(View.INVISIBLE);
		}
	}

	public void selectLeftView(int viewId) {
		this.selectViewId = viewId;

	}

	public void showShareView() {
		slideViewDelegate.showShareView();

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if (slide_right != null) {
			// The right panel is pinned to the right edge at its measured size.
			int r_w = slide_right.getMeasuredWidth();
			int r_h = slide_right.getMeasuredHeight();
			int r_left = w - r_w;
			slide_right.layout(r_left, 0, w, r_h);
		}

		// The center keeps its current left offset instead of 0, so a re-layout does not snap an
		// open or half-dragged panel back.
		int c_w = slide_center.getMeasuredWidth();
		int c_h = slide_center.getMeasuredHeight();
		int c_left = slide_center.getLeft();
		slide_center.layout(c_left, 0, c_left + c_w, c_h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setParams(slide_center, true);
		setParams(slide_right, true);

		// This view takes its size from the center panel; the right panel is then measured exactly
		// to rightScale of that width and to the full height, e.g. 1080 px at 0.75 gives an 810 px
		// panel.
		slide_center.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(slide_center.getMeasuredWidth(),
				slide_center.getMeasuredHeight());
		if (slide_right != null) {
			int r_w = MeasureSpec.makeMeasureSpec(
					(int) (getMeasuredWidth() * rightScale),
					MeasureSpec.EXACTLY);
			int r_h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
					MeasureSpec.EXACTLY);
			slide_right.measure(r_w, r_h);
		}

	}

	private void setParams(View view, boolean bMatch) {

		// Null views are skipped, so a layout without the right panel still measures.
		if (view != null) {
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			if (params == null) {
				if (bMatch)
					params = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
				else
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT);
			} else {
				if (bMatch) {
					params.width = LayoutParams.MATCH_PARENT;
					params.height = LayoutParams.MATCH_PARENT;
				} else {
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.MATCH_PARENT;
				}
			}
		}
	}

	/**
	 * Advances the animation by one step in the direction given by bShowRight, unless it has
	 * already ended, and forces right-then-center drawing.
	 */
	public void updateRightView() {

		bDrawRight = true;
		invalidate();

		if(bEnd==false){
			bFlag = true;
			if (bShowRight)
				showRightView();
			else
				hideRightView();
		}
	}

	public void showRightView() {

		bShowRight = true;
		bDrawLeft = false;

		int nLeft = slide_center.getLeft();
		// Step size is 16/300 of the panel width, rounded: a 300 px panel moves 16 px per step, so
		// 18 steps reach -288 and a 19th is clamped to -300, with one step every 16 ms.
		float nDiv = (slide_right.getWidth() * 16.0f / 300);
		if (nLeft > -slide_right.getWidth() && bFlag) {
			bFlag = false;
			nLeft -= (int) (nDiv + 0.5f);
			nLeft = (nLeft <= -slide_right.getWidth()) ? -slide_right.getWidth()
					: nLeft;

			slide_center.layout(nLeft, 0, nLeft + slide_center.getWidth(),
					slide_center.getHeight());

			long now = SystemClock.uptimeMillis();
			handler.removeMessages(1001);
			handler.sendMessageAtTime(handler.obtainMessage(1001), now + 16);

		} else {
			// Reached when the panel is fully open or when stepping is blocked; the panel is made
			// visible only here, and then the delegate is told.
			slide_right.setVisibility(View.VISIBLE);
			bEnd=true;
			slideViewDelegate.openRightViewEnd();
		}
	}

	public void hideRightView() {
		bShowRight = false;
		bDrawLeft = false;
		int nleft = slide_center.getLeft();
		float nDiv = (slide_right.getWidth() * 16.0f / 300);
		// Uses the same step size as opening, clamped at 0.
		if (nleft < 0 && bFlag) {
			bFlag = false;
			nleft += (int) (nDiv + 0.5f);
			nleft = (nleft >= 0) ? 0 : nleft;
			slide_center.layout(nleft, 0, nleft + slide_center.getWidth(),
					slide_center.getHeight());

			long now = SystemClock.uptimeMillis();
			handler.removeMessages(1001);
			handler.sendMessageAtTime(handler.obtainMessage(1001), now + 16);
		} else {
			slide_right.setVisibility(View.INVISIBLE);
			bEnd=true;
			if(isCallHideRightViewEnd){
				isCallHideRightViewEnd = false;
				slideViewDelegate.hideRightViewEnd();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long drawingTime = getDrawingTime();
		// The right panel is drawn first and the center over it, so the sliding center uncovers
		// the panel underneath.
		if (bDrawRight) {
			drawChild(canvas, slide_right, drawingTime);
			drawChild(canvas, slide_center, drawingTime);
		} else
			super.dispatchDraw(canvas);
	}

	/**
	 * True when the center sits at its rest position, a left offset of 0.
	 */
	public boolean showLeftState() {
		if (slide_center.getLeft() == 0)
			return true;
		return false;
	}

	public boolean showRightState() {
		if (slide_center.getLeft() == 0)
			return true;
		return false;
	}

	public void openRight() {
		bEnd = false;
		showRightView();
	}

	public void closeRight() {
		bEnd = false;
		hideRightView();
	}

	public void closeRightByLogin(){
		bEnd = false;
		isCallHideRightViewEnd = true;
		hideRightView();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
		 * 关键程序! 我们需要一个标志来记录当前控件的状态 只有两种状态：静止或者正在滚动
		 */

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);

			boolean xMoved = xDiff > mTouchSlop;// 横向滑动距离是否大于系统识别的滑动
			final boolean yMoved = yDiff > mTouchSlop;

			if (yMoved && yDiff >= xDiff) {
				// 当Y方向的位移大于X方向的位移时，我们认为当前是希望控件以下的控件滚动
				mTouchState = TOUCH_STATE_REST;

			} else if (xMoved) {// 当X方向位移大于Y方向位移的时候，我们认为当前控件可以滚动
				mTouchState = TOUCH_STATE_SCROLLING;
				return true;

			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchState = TOUCH_STATE_REST;
			// A press left of the right panel while it is open is claimed here, so a tap on the
			// shifted center closes the panel instead of reaching its content.
			if (ev.getRawX() <= slide_right.getLeft() && slide_center.getLeft() < 0
					&& bShowRight) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;

		default:
			break;
		}

		// Outside the handled cases, events are claimed only while a horizontal scroll is in
		// progress.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getRawX();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			boolean xMoved = xDiff > mTouchSlop;// 横向滑动距离是否大于系统识别的滑动
			if (xMoved) {
				
				bSingleTap = false;
				int deltaX = (int) (x - mLastMotionX);
				scrollMove(deltaX);
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			bSingleTap = true;
			break;
		case MotionEvent.ACTION_UP:

			// bSingleTap stays true only if no move passed the slop after the press.
			if (bSingleTap) {

				if (x <= slide_right.getLeft()
						&& slide_center.getLeft() < 0 && bShowRight) {
					bEnd = false;
					hideRightView();
				}

			} else {

				resetScrollX();
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}
		return true;
	}

	private void scrollMove(int deltaX) {

		int newLeft;
		int nScrollX = slide_center.getLeft();
		// Keeps the center's left edge within minus the right panel width and 0. With a 300 px
		// panel, left -100 and delta +150 gives 0, and left -100 and delta -300 gives -300.
		int dx = deltaX + nScrollX;
		if (deltaX > 0) {
			// 向右移动
			if (nScrollX >= 0) {
				newLeft = 0;
			} else {
				if (dx >= 0) {
					newLeft = 0;
				} else {
					newLeft = dx;
				}
			}
		} else {
			// 向左移动
			if (nScrollX > 0) {
				if (dx <= 0) {
					newLeft = 0;
				} else {
					newLeft = dx;
				}
			} else {
				if (dx <= -slide_right.getWidth()) {
					newLeft = -slide_right.getWidth();
				} else {
					newLeft = dx;
				}
			}
		}

		slide_center.layout(newLeft, slide_center.getTop(), newLeft
				+ slide_center.getWidth(), slide_center.getBottom());
		// Any offset to the left switches drawing to right-then-center so that the panel shows
		// through.
		if (newLeft < 0) {
			bDrawLeft = false;
			bDrawRight = true;
		}
		invalidate();// 刷新画面
	}

	private void resetScrollX() {
		bEnd = false;
		int nScrollX = slide_center.getLeft();
		if (nScrollX < 0) {

			// Released past 40 percent of the center width, the panel opens, otherwise it closes:
			// with a 1080 px center, a left of -500 opens and -300 closes. At left 0 nothing is
			// animated.
			if (Math.abs(nScrollX) >= slide_center.getWidth() * 0.4) {
				showRightView();
			} else {
				hideRightView();
			}
		}
	}

}
