/*
 * Shows the term report for the logged-in account. initView first sizes the bar and line charts
 * from the screen width, fills the name, gender and cname fields from the account and starts the
 * avatar load. The avatar is cut to a circle, and a failed or cancelled load is retried a limited
 * number of times. initData then requests the report and, on success, passes its weight list to
 * the bar chart and its height list to the line chart. It also passes the health info list to the
 * list adapter and the summary index to the circular progress bar. The right header button is
 * hidden and the left one closes the screen.
 */
package com.ralvivel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.adapter.HealthevaluationReportItem;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.TermReportInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.BarChart;
import com.ralvivel.widget.CircleProgressBar;
import com.ralvivel.widget.LineChart;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 健康测评学期报告
 *
 */
public class HealthevaluationReport extends BaseActivity {
	@ViewInject(R.id.left_btn)
	Button btn;
	@ViewInject(R.id.header_title)
	TextView header_title;
	@ViewInject(R.id.right_btn)
	Button right_btn;
	@ViewInject(R.id.healthevaluation_report_lv)
	ListView lv;
	
	@ViewInject(R.id.healthevaluation_report_tv)
	TextView tv_report;
	@ViewInject(R.id.healthevaluation_report_term)
	TextView tv_term;
	@ViewInject(R.id.healthevaluation_report_name)
	TextView tv_name;
	@ViewInject(R.id.healthevaluation_report_sex)
	TextView tv_sex;
	@ViewInject(R.id.healthevaluation_report_age)
	TextView tv_age;
	@ViewInject(R.id.healthevaluation_report_iv)
	ImageView iv;
	@ViewInject(R.id.healthevaluation_report_ll)
	LinearLayout lal;
	@ViewInject(R.id.healthevaluation_report_layoutl)
	LinearLayout lall;
	
	
	private BarChart drawbarchart;
	private LineChart drawlinechart;
	private CircleProgressBar progressBar;

	private int width;
	private Canvas canvas;
	private HealthevaluationReportItem adapter;
	private HealthevaluationReportItem madapter;
	private int i;
	private TermReportInfo termReport = new TermReportInfo();
	private ArrayList<TermReportInfo.Healthinfolist> list = new ArrayList<TermReportInfo.Healthinfolist>();
	private ArrayList<TermReportInfo.Myheightlist> heightList = new ArrayList<TermReportInfo.Myheightlist>();
	private ArrayList<TermReportInfo.Myweightlist> weightList = new ArrayList<TermReportInfo.Myweightlist>();
	private AccountInfo ai;
	private LineChart lc;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthevaluation_report);
		ViewUtils.inject(this);
		WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Display width in pixels; for example, 1080 gives 135 for each chart's x offset and width
		// below.
		width = wm.getDefaultDisplay().getWidth();
		// initView must run first, because the initData callback uses drawbarchart, drawlinechart,
		// adapter and progressBar.
		initView();		
	
		initData();
	}

	

	private void initData() {
		
		// The request uses the current account's userid and cname. Any response code other than 1
		// is ignored, so the screen keeps its initial empty content.
		AppServer.getInstance().getTermReportList(AppServer.getInstance().getAccountInfo().getUserid(), AppServer.getInstance().getAccountInfo().getCname(), new OnAppRequestListener() {

			@Override
			public void onAppRequest(int code, String message, Object obj) {
				// Code 1 means success. The bar chart gets the weight list and the line chart the
				// height list.
				if(code==1){
					termReport = (TermReportInfo) obj; 
					// These lists replace the empty ones created with the fields. The adapter was
					// built with the old list, so addData is needed to show the new rows.
					list = termReport.getMyhealthinfolist();
					heightList = termReport.getHeightlist();
					weightList = termReport.getWeightlist();
					drawbarchart.setHeightlist(weightList);
					drawlinechart.setYlist(heightList);
					// postInvalidate schedules a redraw that may be requested from any thread, so
					// the new lists are drawn even if this callback is not on the UI thread.
					drawlinechart.postInvalidate();
					drawbarchart.postInvalidate();
					adapter.addData(list);
					tv_report.setText(termReport.getReport());
					tv_term.setText(termReport.getTerm());
					// sumindex must parse as a float: null throws NullPointerException and
					// non-numeric text throws NumberFormatException.
					progressBar.setProgress(Float.parseFloat(termReport.getSumindex()));
					
				}
			}
		});
	}

	private void initView() {
		progressBar=(CircleProgressBar)findViewById(R.id.circleProgressbar);
		header_title.setText("学期报告");
		 canvas = new Canvas();
		 adapter = new HealthevaluationReportItem(this, list);
		 lv.setAdapter(adapter);
		 drawbarchart = (BarChart) findViewById(R.id.newbarchart);
		 // Both charts get the same geometry: x offset and width of one eighth of the screen
		 // width, with y 20 and height 30.
		 drawbarchart.setX(width/8);
		 drawbarchart.setY(20);
		 drawbarchart.setWidth(width/8);
		 drawbarchart.setHeight(30);
		 
		 drawlinechart = (LineChart) findViewById(R.id.newlinechart);
		 drawlinechart.setX(width/8);
		 drawlinechart.setY(20);
		 drawlinechart.setWidth(width/8);
		 drawlinechart.setHeight(30);
		 right_btn.setVisibility(View.GONE);
		 ai = AppServer.getInstance().getAccountInfo();
		 tv_name.setText(ai.getUsername());
		 tv_sex.setText(ai.getGender());
		 tv_age.setText(ai.getCname());
		 
		 if(ai!=null)
				ImageUtils.getInstance(this).loadImage(ai.getHeadpic(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// Failed and cancelled loads share one counter and pass this same listener
						// back in. That allows up to five retries, six attempts in all, before the
						// counter resets to 0 for a later load.
						if (loadAvatarTimes < 5) {
							loadAvatarTimes++;
							ImageUtils.getInstance(HealthevaluationReport.this).loadImage(ai.getHeadpic(), iv, this);
						} else {
							loadAvatarTimes = 0;
						}
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
						if (loadedImage != null) {
							Bitmap bmp;
							int h;
							// Uses the shorter side for the corner radius; a 200×300 image gives h
							// = 200 and a radius of 100, a full circle on the shorter side.
							if(loadedImage.getHeight()<loadedImage.getWidth()){
								h = loadedImage.getHeight();
							}else{
								h = loadedImage.getWidth();
							}
							bmp = AppUtils.roundBitmap(loadedImage,
									h / 2);
							iv.setImageBitmap(bmp);
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						if (loadAvatarTimes < 5) {
							loadAvatarTimes++;
							ImageUtils.getInstance(HealthevaluationReport.this).loadImage(ai.getHeadpic(), iv, this);
						} else {
							loadAvatarTimes = 0;
						}
						
					}
				});
	}

	@OnClick( {R.id.left_btn})
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Retry count for the avatar load; it starts at 0 and returns to 0 once retries run out.
	 */
	private int loadAvatarTimes;

	
}
