/*
 * Shows one video's picture, title and lecturer, two swipeable pages for its description and
 * direction text, and a play button that hands the video's mp4 address to an external player. The
 * VideoBean comes from the intent extras or, failing that, from the application. It is kept in a
 * static field because the two nested static page fragments read it in onCreateView, so it must be
 * set in onCreate before the pager builds its pages. The radio group and the pager drive each
 * other, and a sliding indicator follows the pager's scroll.
 */
package com.ralvivel.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivel.MainApplication;
import com.ralvivel.R;
import com.ralvivel.adapter.FragmentAdapter;
import com.ralvivel.server.bean.VideoBean;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.NetworkMonitor;
import com.ralvivel.utils.WrapPullPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看视频页面
 */
public class WatchVideoFragment extends FragmentActivity implements
		WrapPullPage.OnPullPageListener, View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	FragmentAdapter fragAdapter;
	protected WrapPullPage mPullPage;
	/**
	 * Shared with ProDescFragment and TeacDescFragment, which reach the bean only through this
	 * field; it keeps its value across instances of this activity until the next one overwrites
	 * it.
	 */
	private static VideoBean bean;
	private TextView showteacher_tv;
	private TextView showtitle_tv;
	private ImageView showvideo_iv;
	private ImageView clickplay_btn;
	private RadioGroup radioGroup = null;
	private RadioButton radioButton1 = null;
	private RadioButton radioButton2 = null;
	private ProDescFragment proFragment;
	private TeacDescFragment teaFragment;
	private ViewPager viewpager;
	private TextView smovetv = null;
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	public int state;
	public int theposition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.watch_fragment);
		initView();
		TextView title = (TextView) findViewById(R.id.header_title);
		// A bean in the extras takes priority and overwrites the application's copy. The stored
		// bean is used only when no bean arrived with the intent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("videobean") != null) {
			bean = (VideoBean) bundle.getSerializable("videobean");
			MainApplication.getInstance().setBean(bean);
		}
		if (bean == null) {
			bean = MainApplication.getInstance().getBean();
		}
		// A vtype of "1" picks the expert video header, and any other value picks the micro video
		// header.
		if(bean.getVtype().equals("1")){
			title.setText("专家视频");
		}else{
			title.setText("微视频");
		}
		showViews();
	}

	// 加载更多数据
	public void onLoadPage(int page) {

	}

	@Override
	protected void onResumeFragments() {
		System.out.println("xixiixi");
		// A static field starts out null in a new process, so the application's stored bean is
		// taken again before the fragments resume.
		if (bean == null) {
			bean = MainApplication.getInstance().getBean();
		}
		// 不支持横屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResumeFragments();
	}

	private void initView() {
		showvideo_iv = (ImageView) findViewById(R.id.id_show_video_iv);
		showvideo_iv.setAdjustViewBounds(true);
		showvideo_iv.setScaleType(ImageView.ScaleType.FIT_XY);
		showtitle_tv = (TextView) findViewById(R.id.id_show_title_tv);
		showteacher_tv = (TextView) findViewById(R.id.id_show_teacher_tv);
		clickplay_btn = (ImageView) findViewById(R.id.id_click_play_btn);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton1.setTextColor(getResources().getColor(R.color.apptheme));
		radioButton2 = (RadioButton) findViewById(R.id.radioButton3);
		smovetv = (TextView) findViewById(R.id.smovetextview);

		radioGroup.setOnCheckedChangeListener(this);
		proFragment = new ProDescFragment();
		teaFragment = new TeacDescFragment();
		// This order fixes the mapping used by onPageSelected and onCheckedChanged: position 0 is
		// the description page tied to radioButton1, and position 1 is the direction page tied to
		// the button with id radioButton3.
		fragmentList.add(proFragment);
		fragmentList.add(teaFragment);
		viewpager = (ViewPager) findViewById(R.id.id_show_content_fl);
		fragAdapter = new FragmentAdapter(getSupportFragmentManager(),
				fragmentList);
		viewpager.setAdapter(fragAdapter);
		viewpager.setOnPageChangeListener(this);

		findViewById(R.id.right_btn).setVisibility(View.GONE);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

	}

	/**
	 * 显示视频详细 图片 标题 主讲老师
	 */
	private void showViews() {
		ImageUtils.getInstance(this).loadImage(bean.getMobilepicurl(),showvideo_iv, false);
		showtitle_tv.setText(bean.getTitle());
		showteacher_tv.setText("讲师： " + bean.getAuthor());
		clickplay_btn.setOnClickListener(this);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.left_btn:

			finish();
			break;
		case R.id.id_click_play_btn:
			// The MIME type comes from the URL's extension. For example, a URL ending in ".mp4"
			// gives "mp4" and then "video/mp4". An unknown extension yields null, which leaves the
			// intent with no type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(bean
					.getMp4url());
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// The confirmation dialog appears only on a connected non-Wi-Fi network while
			// FmxtFragment.isShow is true and FmxtFragment.appshow is false. In every other case
			// playback starts at once.
			if (NetworkMonitor.getInstance(this).isNetworkConnected()
					&& !NetworkMonitor.getInstance(this).isWifi()
					&& FmxtFragment.isShow && !FmxtFragment.appshow) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.video_not_wifi_tip)
						.setTitle(R.string.tip)
						.setPositiveButton("继续观看",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Clearing this shared flag makes later plays on mobile
										// data skip the dialog until something sets the flag
										// again.
										FmxtFragment.isShow = false;
										Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
										mediaIntent.setDataAndType(Uri.parse(bean.getMp4url()), mimeType);
										startActivity(mediaIntent);
									}
								});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling closes the whole detail screen, not only the dialog.
						finish();
					}
				});
				dialog.create();
				dialog.show();
			} else {
				Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
				mediaIntent.setDataAndType(Uri.parse(bean.getMp4url()), mimeType);
				startActivity(mediaIntent);
			}
			break;
		}
	}

	/**
	 * Turns full-width characters into their ASCII forms. The ideographic space 12288 becomes
	 * space 32, and each char from 65281 to 65374 is shifted down by 65248 into 33 to 126, so
	 * 65313 becomes 65, which is 'A'. Every other char is left as it is.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	@SuppressLint("ValidFragment")
	public static class ProDescFragment extends Fragment {

		@SuppressLint("ValidFragment")
		public ProDescFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.video_show_desc_fragmen,
					null);
			TextView showcontent_tv = (TextView) layout
					.findViewById(R.id.id_show_content_tv);
			// Reads the activity's static bean, so the page shows whichever bean was set last when
			// this view is created.
			String description = bean.getDescribe();
			showcontent_tv.setText(description);
			return layout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

		}

	}

	@SuppressLint("ValidFragment")
	public static class TeacDescFragment extends Fragment {
		@SuppressLint("ValidFragment")
		public TeacDescFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.video_show_desc_fragmen,
					null);
			TextView showcontent_tv = (TextView) layout
					.findViewById(R.id.id_show_content_tv);
			// The direction text is reformatted in three steps. First, each run of these spaces
			// gets a line break and indent after it. Next, full-width commas become ASCII commas.
			// Last, the first inserted break is folded back into plain spaces. With text of the
			// form A, run, B, run, C, this keeps A and B on one line and moves C to the next.
			String direction = bean.getDirection();
			showcontent_tv.setText(direction
					.replaceAll("      ", "      \n       ").replaceAll("，",
							",").replaceFirst("      \n       ", "        "));
			return layout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; it must stay paired with the call in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPageScrollStateChanged(int scrollState) {
		
	}

	/**
	 * The indicator's parent is scrolled by the page position measured in indicator widths. For
	 * example, position 0 with offset 0.5 and a 200 px indicator gives 100, and scrollTo(-100, y)
	 * moves the indicator 100 px right, halfway to the second tab.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 指示条跟随页面滑动
		int offset = (int) ((position + positionOffset) * smovetv.getWidth());
		((View) smovetv.getParent()).scrollTo(-offset, smovetv.getScrollY());
	}

	/**
	 * Checking a button here fires onCheckedChanged, which finds the pager already on that page
	 * and leaves it alone, so the two listeners do not call each other in a loop. Text colours are
	 * swapped so that the selected tab uses the theme colour.
	 */
	@Override
	public void onPageSelected(int position) {
		if(position==0){
			radioButton1.setChecked(true);
			radioButton1.setTextColor(getResources().getColor(R.color.apptheme));
			radioButton2.setTextColor(getResources().getColor(R.color.video_desc_color));
		}else if(position==1){
			radioButton2.setChecked(true);
			radioButton1.setTextColor(getResources().getColor(R.color.video_desc_color));
			radioButton2.setTextColor(getResources().getColor(R.color.apptheme));
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The pager is moved only when it is not already on the chosen page; any checked id other
		// than the two listed does nothing.
		int current = viewpager.getCurrentItem();
		switch(checkedId){
		case R.id.radioButton1:
			if(current!=0){
				viewpager.setCurrentItem(0);
			}
			break;
			
		case R.id.radioButton3:
			if(current!=1){
				viewpager.setCurrentItem(1);
			}
			break;
		}
	}


}
