/*
 * Inflates the kindergarten header layout into this frame and lets callers set its title text and
 * load its background image by URL through ImageUtils.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.utils.ImageUtils;

public class KindergartenHeaderView extends FrameLayout {

	private Context mContext;
	private ImageView mBackgroundIv;
	private TextView mHeaderTv;

	public KindergartenHeaderView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.kindergarten_header, this);
		// Both views are looked up once here and reused by the setters.
		mHeaderTv = (TextView) findViewById(R.id.head_title);
		mBackgroundIv = (ImageView) findViewById(R.id.header);
	}
	
	public void setHeaderBg(String bgUrl) {
		ImageUtils.getInstance(mContext).loadImage(bgUrl, mBackgroundIv);
	}
	
	public void setHeaderText(String text) {
		mHeaderTv.setText(text);
	}
	
}
