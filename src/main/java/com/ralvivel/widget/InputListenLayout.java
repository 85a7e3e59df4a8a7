/*
 * Declares a RelativeLayout subclass with a listener interface for the soft keyboard being shown
 * and hidden; it lays out its children exactly as RelativeLayout does.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出与收起的布局。
 */
public class InputListenLayout extends RelativeLayout {

	/** 软键盘弹出、收起 */
	public interface OnInputKeyboardShownListener {
		void onInputKeyboardShown();

		void onInputKeyboardHiden();
	}

	public InputListenLayout(Context context) {
		super(context);
	}

	public InputListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
