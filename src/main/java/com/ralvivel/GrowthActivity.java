/*
 * Shows the signed-in user's growth records as a height chart, a weight chart and an editable
 * record list, with one fragment at a time in R.id.content. onCreate builds all three fragments,
 * shows the height one and calls InitData, which fetches GrowthInfo once and hands it to each
 * fragment's setMylist. Each fragment caches that data and applies it when its view is created, or
 * at once if its view already exists, so the fetch may finish before or after the views appear.
 * isShowRecordFragment tells the back key and the left button whether to return to the height
 * chart or to finish the activity. Saving a record posts it to AppServer, fetches the data again
 * and refreshes all three fragments.
 */
package com.ralvivel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.adapter.GrowthFragmentRecordAdapter;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.GrowthInfo;
import com.ralvivel.widget.DrawGrowthHeight;
import com.ralvivel.widget.DrawGrowthWeight;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.ScrollViewWithListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GrowthActivity extends FragmentActivity implements View.OnClickListener {

	Button backBtn, rightBtn;
	LinearLayout linearLayout;
	TextView heightTv, weightTv;
	HeightFragment heightFragment;
	WeightFragment weightFragment;
	RecordFragment recordFragment;
	/**
	 * True only while the record fragment is shown. The set*Fragment methods set it, and onClick
	 * and onKeyDown read it.
	 */
	public Boolean isShowRecordFragment;
	public int initw;
	/**
	 * The latest successful load. It is null until the first fetch returns 1, which is why
	 * setRecordFragment checks it.
	 */
	public GrowthInfo growthInfo;
	/**
	 * Screen width and height in pixels, read once in onCreate. Both charts take them, and the
	 * chart area height is derived from h.
	 */
	public int w, h;
	/**
	 * Username put in front of each chart title's content text.
	 */
	public String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built and added below, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_growth_main);
		
		heightFragment = new HeightFragment();
		weightFragment = new WeightFragment();
		recordFragment = new RecordFragment();
		
		w = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		h = this.getWindowManager().getDefaultDisplay()
				.getHeight();
	
		backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
		rightBtn.setText("记录");
		rightBtn.setOnClickListener(this);
		
		heightTv = (TextView) findViewById(R.id.tab1);
		heightTv.setOnClickListener(this);
		weightTv = (TextView) findViewById(R.id.tab2);
		weightTv.setOnClickListener(this);
		
		isShowRecordFragment = false;
		weightTv.setVisibility(View.VISIBLE);
		heightTv.setVisibility(View.VISIBLE);
		heightTv.setBackgroundColor(Color.WHITE);
		weightTv.setBackgroundColor(0xffeeeeee);
		heightTv.setTextColor(0xff278575);	
		weightTv.setTextColor(0xff5D5D5D);
		linearLayout = (LinearLayout) findViewById(R.id.activity_growth_bg);
		AccountInfo accountInfo= AppServer.getInstance().getAccountInfo();
		name=accountInfo.getUsername();

		// Only this first fragment is added. Every later switch replaces whatever sits in the same
		// container.
		getSupportFragmentManager().beginTransaction().add(R.id.content, heightFragment)
				.commit();
		// The fetch can finish before or after the height fragment's view is created.
		// HeightFragment.setMylist handles both cases through its null checks.
		InitData();
	}
	/**
	 * Loads the growth data once and pushes the same lists into all three fragments, whether or
	 * not their views exist yet. Only RequestCode 1 fills them; the loading dialog closes either way.
	 */
	public void InitData(){
		LoadingDialog.showDialog(this, R.string.loading);
		AppServer.getInstance().getGrowthIndex(new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int RequestCode, String RequestMethod,
					Object t) {
				if(RequestCode==1){
					growthInfo=(GrowthInfo) t;		
					heightFragment.setMylist(growthInfo.getMylist(),growthInfo.getIsolist(), growthInfo.getContent());	
					weightFragment.setMylist(growthInfo.getMylist(),growthInfo.getIsolist(), growthInfo.getContent());
					recordFragment.setMylist(growthInfo.getMylist());
				}
				LoadingDialog.dismissDialog();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// The left button acts like the back key: it leaves the record screen, or it finishes
			// the activity from either chart.
			if (isShowRecordFragment == true) {
				setHeightFragment();
			} else {
				finish();
			}
			break;
		case R.id.right_btn:
			setRecordFragment();
			break;
		case R.id.tab1:
			setHeightFragment();
			break;
		case R.id.tab2:
			setWeightFragment();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowRecordFragment == true) {
				setHeightFragment();
			} else {
				finish();
			}
			// The back key is consumed in both branches, so the default handling never also
			// finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks the height tab as selected (white background, highlight text) and the weight tab as
	 * unselected (grey). It reuses the same HeightFragment instance, so its cached lists survive
	 * the switch and onCreateView rebuilds the chart from them.
	 */
	public void setHeightFragment() {
		linearLayout.setBackgroundColor(0xffeeeeee);
		heightTv.setTextColor(0xff278575);
		weightTv.setTextColor(0xff5D5D5D);
		isShowRecordFragment = false;
		weightTv.setVisibility(View.VISIBLE);
		heightTv.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		heightTv.setBackgroundColor(Color.WHITE);
		weightTv.setBackgroundColor(0xffeeeeee);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, heightFragment).commit();
	}

	/**
	 * Mirror of setHeightFragment with the two tabs swapped. It reuses the single WeightFragment
	 * instance and its cached data.
	 */
	public void setWeightFragment() {
		linearLayout.setBackgroundColor(0xffeeeeee);
		weightTv.setTextColor(0xff278575);
		heightTv.setTextColor(0xff5D5D5D);
		isShowRecordFragment = false;
		weightTv.setVisibility(View.VISIBLE);
		heightTv.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		weightTv.setBackgroundColor(Color.WHITE);
		heightTv.setBackgroundColor(0xffeeeeee);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, weightFragment).commit();
	}

	/**
	 * Hides both tabs and the right button, so only the left button leads back from the record
	 * screen.
	 */
	public void setRecordFragment() {
		linearLayout.setBackgroundColor(Color.WHITE);
		isShowRecordFragment = true;
		weightTv.setVisibility(View.GONE);
		heightTv.setVisibility(View.GONE);
		rightBtn.setVisibility(View.GONE);
		// A new instance each time gives a fresh form. Reassigning the field also means later
		// refreshes from InitData or save reach the fragment that is actually shown.
		recordFragment=new RecordFragment();
		// Seeds the new fragment with the data already loaded. If nothing has loaded yet, its list
		// stays empty until a reload calls setMylist.
		if(growthInfo!=null){recordFragment.setMylist(growthInfo.getMylist());}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, recordFragment).commit();
	}
	
	class HeightFragment extends Fragment {

		public DrawGrowthHeight drawGrowthHeight;
		public TextView titleTextview;
		public LinearLayout layout;
		public List<GrowthInfo.MyGrowth> mylist;
		List<GrowthInfo.NormalGrow> isolist;
		String content;
		public HeightFragment() {
			super();		
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_growth_height,
					container, false);
			titleTextview = (TextView) view
					.findViewById(R.id.growth_heighttitle);
			// The title is filled only if content has already arrived. Otherwise setMylist fills
			// it later.
			if(content!=null)
				titleTextview.setText(GrowthActivity.this.name + content);

			layout = (LinearLayout) view.findViewById(R.id.fragment_addheightly);
			// A new chart view is made on every view creation, because replace throws away the
			// previous view.
			drawGrowthHeight = new DrawGrowthHeight(GrowthActivity.this);	
			drawGrowthHeight.setW(w,h);
			// With no cached records the chart gets only its size. Data is pushed later through
			// setMylist.
			if(mylist!=null&&mylist.size()>0)
				drawGrowthHeight.initData(mylist,isolist, w,h);
			// Sizes the chart container from the screen height. For example, h = 1920 gives 1920 *
			// 3 / 5 = 1152 pixels.
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.height = h * 3 / 5;// 图表区域高度为屏幕高度的3/5
			layout.setLayoutParams(lp);
			layout.addView(drawGrowthHeight);

			return view;
		}
		/**
		 * Stores the lists for the next onCreateView. If the chart already exists, it reloads it
		 * and posts a redraw, since this may be called from the request callback.
		 */
		public void setMylist(List<GrowthInfo.MyGrowth> mylist,List<GrowthInfo.NormalGrow> isolist,String content){
			this.mylist=mylist;
			this.isolist=isolist;
			this.content=content;
			if(drawGrowthHeight!=null){
				drawGrowthHeight.initData(mylist,isolist, w,h);
				drawGrowthHeight.postInvalidate();
			}	
			if(titleTextview!=null&&content!=null){
				titleTextview.setText(GrowthActivity.this.name + content);
			}
		}
	}

	@SuppressLint("ValidFragment")
	class WeightFragment extends Fragment {

		public DrawGrowthWeight drawGrowthWeight;
		public TextView titleTextview;
		public LinearLayout layout;
		public List<GrowthInfo.MyGrowth> mylist;
		List<GrowthInfo.NormalGrow> isolist;
		String content;
		public WeightFragment() {
			super();		
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_growth_weight,
					container, false);
			titleTextview = (TextView) view
					.findViewById(R.id.growth_weighttitle);
			if(content!=null)
				titleTextview.setText(GrowthActivity.this.name + content);
			// Like the height fragment, a fresh chart view is built each time the view is created.
			drawGrowthWeight = new DrawGrowthWeight(GrowthActivity.this);
			
			layout = (LinearLayout) view.findViewById(R.id.fragment_addweightly);
			drawGrowthWeight.setW(w,h);
			if(mylist!=null&&mylist.size()>0)
				drawGrowthWeight.initData(mylist,isolist ,w,h);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.height = h * 3 / 5;// 图表区域高度为屏幕高度的3/5
			layout.setLayoutParams(lp);
			layout.addView(drawGrowthWeight);

			return view;
		}
		/**
		 * Unlike HeightFragment.setMylist, this does not touch the title. A new content value
		 * shows up only when the view is next created.
		 */
		public void setMylist(List<GrowthInfo.MyGrowth> mylist,List<GrowthInfo.NormalGrow> isolist,String content){
			this.mylist=mylist;
			this.isolist=isolist;
			this.content=content;
			if(drawGrowthWeight!=null){
				drawGrowthWeight.initData(mylist,isolist ,w,h);
				drawGrowthWeight.postInvalidate();
			}	
		}
	}

	class RecordFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
		/**
		 * Never null. setMylist clears and refills this same list instead of replacing it, and it
		 * is the instance handed to the adapter in onCreateView.
		 */
		List<GrowthInfo.MyGrowth> mylist=new ArrayList<GrowthInfo.MyGrowth>();
		ScrollViewWithListView listview;
		GrowthFragmentRecordAdapter growthFragmentRecordAdapter;
		EditText editTextDate,editTextHeight,editTextWeight;
		Button saveButton;
		String flag;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			flag="0";//0是不用修改直接保存，1是要有个修改提醒
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_growth_recod,
					container, false);			
			listview = (ScrollViewWithListView) view.findViewById(R.id.fgr_listview);	
			saveButton=(Button) view.findViewById(R.id.record_savebt);
			saveButton.setOnClickListener(this);
			// The date field is prefilled with today as year/month/day separated by slashes. The
			// user may edit it, and it is sent untrimmed.
			SimpleDateFormat sf=new SimpleDateFormat("yyyy/MM/dd");
			String time=sf.format(new Date());
			editTextDate=(EditText) view.findViewById(R.id.record_dataet);
			editTextHeight=(EditText) view.findViewById(R.id.record_heightet);
			editTextWeight=(EditText) view.findViewById(R.id.record_weightet);
			editTextDate.setText(time);
			editTextHeight.setText("");
			editTextWeight.setText("");
			if(mylist!=null){
				growthFragmentRecordAdapter=new GrowthFragmentRecordAdapter(getActivity(), mylist);
				listview.setAdapter(growthFragmentRecordAdapter);
			}	
			listview.setOnItemClickListener(this);
			return view;
		}
		
		/**
		 * The first row is a synthetic header holding the column labels for height, weight and
		 * date, followed by the server records. For example, three records give four rows. With a
		 * null list only the header row remains.
		 */
		public void setMylist(List<GrowthInfo.MyGrowth> mylist){
			GrowthInfo.MyGrowth t=new GrowthInfo.MyGrowth();
			t.setHeight("身高");
			t.setWeight("体重");
			t.setIndate("日期");
			this.mylist.clear();
			this.mylist.add(t);
			if(mylist!=null){this.mylist.addAll(mylist);}	
			// The adapter exists only after onCreateView, so before that the refilled list is just
			// waiting to be shown.
			if(growthFragmentRecordAdapter!=null){growthFragmentRecordAdapter.notifyDataSetChanged();}
		}
		/**
		 * A refused save shows a failure toast. After a saved one the growth data is fetched again
		 * and all three fragments are refreshed. The toast appears only when that reload returns 1.
		 */
		public void save(String date,String height,String weight){
			AppServer.getInstance().saveGrowthIndex(date, height, weight, new OnAppRequestListener() {
				
				@Override
				public void onAppRequest(int RequestCode, String RequestMethod,
						Object t) {
					if(RequestCode!=1){
						Toast.makeText(GrowthActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// The reload runs only after the save returned 1, so the charts and the list
					// always reflect the server's state rather than the typed values.
					AppServer.getInstance().getGrowthIndex(new OnAppRequestListener() {
						
						@Override
						public void onAppRequest(int RequestCode,
								String RequestMethod, Object t) {
							if(RequestCode==1){
								growthInfo=(GrowthInfo) t;		
								heightFragment.setMylist(growthInfo.getMylist(),growthInfo.getIsolist(), growthInfo.getContent());	
								weightFragment.setMylist(growthInfo.getMylist(),growthInfo.getIsolist(), growthInfo.getContent());
								// This goes through the activity's field, which points at the
								// record fragment most recently created by setRecordFragment.
								recordFragment.setMylist(growthInfo.getMylist());
								if(flag.equals("0"))
									Toast.makeText(GrowthActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.record_savebt:
				// Height and weight are trimmed and must be non-empty. Each missing value shows
				// its own toast and stops the save.
				final String date=editTextDate.getText().toString();
				final String height=editTextHeight.getText().toString().trim();
				final String weight=editTextWeight.getText().toString().trim();
				if(height==null||height.equals("")){
					Toast.makeText(getActivity(), "保存失败，请输入身高", Toast.LENGTH_SHORT).show();
					break;
				}			
				if(weight==null||weight.equals("")){
					Toast.makeText(getActivity(), "保存失败，请输入体重", Toast.LENGTH_SHORT).show();
					break;
				}
				// When flag is "0" the record is saved at once. Any other value asks for
				// confirmation first, and confirming saves and resets flag to "0".
				if(flag.equals("0"))
					save(date,height,weight);
				else 
					new AlertDialog.Builder(GrowthActivity.this)
						.setMessage("是否修改数据")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
									save(date,height,weight);
									flag="0";
								}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {}
						}).show();
				break;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
		
		
	}
	
}
