/*
 * Pages through the photo URLs from the "pic_url_list" extra in a ViewPager, starting at "index".
 * The caption under the pager follows the page from "pic_dec_list". Each page is a fresh ImageView
 * filled by ImageUtils and removed again when the pager drops it. MobclickAgent is told of resume
 * and pause.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivel.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 班级相册大图：左右滑动浏览照片，下方显示当前照片的描述
 * （extras pic_url_list, pic_dec_list, index, title）。
 */
public class ClassPicDetailActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ArrayList<String> mPicUrls;
	private ArrayList<String> mPicDecs;
	private TextView mDescTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_pic_detail);

		((TextView) findViewById(R.id.header_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mPicUrls = getIntent().getStringArrayListExtra("pic_url_list");
		mPicDecs = getIntent().getStringArrayListExtra("pic_dec_list");
		mDescTv = (TextView) findViewById(R.id.pic_desc);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PicAdapter());
		pager.setOnPageChangeListener(this);
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		// Called directly so the caption is set for the starting page whether or not the pager
		// reports that first selection.
		onPageSelected(index);
	}

	class PicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A missing URL list gives zero pages instead of failing.
			return mPicUrls == null ? 0 : mPicUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned from instantiateItem is the view itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ClassPicDetailActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageUtils.getInstance(ClassPicDetailActivity.this).loadImage(mPicUrls.get(position), iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Descriptions are optional per photo: a missing or shorter list gives an empty caption,
		// e.g. three URLs and two descriptions leave the third page blank.
		mDescTv.setText(mPicDecs != null && position < mPicDecs.size() ? mPicDecs.get(position) : "");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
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
