/*
 * Shows the signed-in account's profile fields and a list of disease entries loaded from
 * AppServer. The views are bound by xUtils annotations, and initView then fills the header, the
 * profile texts and an adapter before initData fetches the list. Tapping a row opens
 * HealthDataBankChoice with that entry. Its returned entry replaces the one at the remembered
 * position and the list is refreshed. The avatar is loaded by URL, rounded using half its shorter
 * side, and retried a limited number of times when it fails or is cancelled.
 */
package com.ralvivel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.adapter.HealthDataBankAdapter;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.DiseasesInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class HealthDataBank extends BaseActivity{
	@ViewInject(R.id.left_btn)
	Button btn;
	@ViewInject(R.id.right_btn)
	Button right_btn;
	@ViewInject(R.id.header_title)
	TextView header_title;
	@ViewInject(R.id.healthdatabank_lv)
	ListView lv;
	@ViewInject(R.id.healthdatabank_name)
	TextView tvname;
	@ViewInject(R.id.healthdatabank_sex)
	TextView tvsex;
	@ViewInject(R.id.healthdatabank_grade)
	TextView tvgrade;
	@ViewInject(R.id.healthdatabank_date)
	TextView tvdate;
	@ViewInject(R.id.healthdatabank_iv)
	ImageView iv;
	@ViewInject(R.id.healthdatabank_ll_sick)
	LinearLayout ll_sick;
	private HealthDataBankAdapter adapter;
	private AccountInfo ai;
	private int diseaseCount;
	/**
	 * diseaseCount is still 0 when this initializer runs, so the array starts empty and initData
	 * replaces it after a successful load.
	 */
	private DiseasesInfo[] diseases=new DiseasesInfo[diseaseCount];


	/**
	 * Counts avatar reload attempts after failed or cancelled loads.
	 */
	private int loadAvatarTimes;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthdatabank_main);
		// Injection has to come before initView, because the annotated fields stay null until it
		// runs.
		ViewUtils.inject(this);
		initView();
		initData();
		
	}
	
	private void initData(){
		LoadingDialog.showDialog(this,
				R.string.loading	
				);
		AppServer.getInstance().getDiseasesList(new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int RequestCode, String RequestMethod,
					Object t) {			
				if(RequestCode==1){
					// The field keeps the loaded array so that item clicks and result handling
					// index the same entries the adapter received.
					diseases=(DiseasesInfo[]) t;
					adapter.addData(diseases);
				}
				LoadingDialog.dismissDialog();
			}
		});
	}
	
	private void initView(){
		right_btn.setVisibility(View.GONE);
		header_title.setText("健康资料");
		ai=AppServer.getInstance().getAccountInfo();
		tvname.setText(ai.getUsername());
		tvsex.setText(ai.getGender());
		tvgrade.setText(ai.getCname());
		tvdate.setText(ai.getBirthday());
		adapter=new HealthDataBankAdapter(this,diseases);
		lv.setAdapter(adapter);
		if(ai!=null){
			// This first request passes no target view. onLoadingComplete sets iv itself, while
			// the retries pass iv directly.
			ImageUtils.getInstance(this).loadImage(ai.getHeadpic(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// Allows up to five retries. For example, after five failed reloads the count
					// is 5, so the next failure resets it to 0 and loads nothing more.
					if(loadAvatarTimes<5)
					{
						loadAvatarTimes++;
						ImageUtils.getInstance(HealthDataBank.this).loadImage(ai.getHeadpic(), iv, this);
					}else{
						loadAvatarTimes = 0;
					}
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(loadedImage!=null){
						// ds is the shorter side. A 300x200 image gives ds = 200, and half of it,
						// 100, is passed to roundBitmap.
						int ds;
						if(loadedImage.getHeight()<loadedImage.getWidth())
							ds=loadedImage.getHeight();
						else
							ds=loadedImage.getWidth();
						Bitmap bitmap =AppUtils.roundBitmap(loadedImage,ds/2);
						iv.setImageBitmap(bitmap);

					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if(loadAvatarTimes<5)
					{
						loadAvatarTimes++;
						ImageUtils.getInstance(HealthDataBank.this).loadImage(ai.getHeadpic(), iv, this);
					}else{
						loadAvatarTimes = 0;
					}
				}
			});
		}
	}
	@OnClick({ R.id.left_btn })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	private int selectedPosition;
	@OnItemClick(R.id.healthdatabank_lv)
	public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id){
		Intent i=new Intent(HealthDataBank.this,HealthDataBankChoice.class);		
		i.putExtra("df", diseases[position]);
		startActivityForResult(i, 0);
		// Remembers which slot to overwrite when HealthDataBankChoice returns with request code 0.
		selectedPosition=position;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {	

		// HealthDataBankChoice answers with RESULT_CANCELED too, so only a non-null data intent
		// marks a real answer.
		if (requestCode == 0 && resultCode == RESULT_CANCELED)
		{
			if(intent!=null){
				// The returned "df" entry replaces the clicked slot, and its description is then
				// set from the "name" extra before the list is redrawn.
				diseases[selectedPosition]=(DiseasesInfo) intent.getExtras().get("df");
				diseases[selectedPosition].setDescipt(intent.getExtras().getString("name"));
				adapter.notifyDataSetChanged();			
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
