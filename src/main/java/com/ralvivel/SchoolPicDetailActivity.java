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

import java.util.List;

/**
 * 园所图片大图: the pictures of extra pic_url_list, one per page, starting at extra index; swiping
 * moves between them.
 */
public class SchoolPicDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_pic_detail);

		((TextView) findViewById(R.id.header_title)).setText(R.string.jylx_t8);
		findViewById(R.id.left_btn).setBackgroundResource(R.drawable.back);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		final List<String> urls = getIntent().getStringArrayListExtra("pic_url_list");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls == null ? 0 : urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(SchoolPicDetailActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageUtils.getInstance(SchoolPicDetailActivity.this).loadImage(urls.get(position), iv);
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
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
