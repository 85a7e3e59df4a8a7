/*
 * Base class whose only addition is showToast, a short-duration toast of the given text shown from
 * this activity.
 */
package com.ralvivel;

import android.app.Activity;
import android.widget.Toast;

/**
 * 健康模块页面的基类：提供 showToast。
 */
public class BaseActivity extends Activity {

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
