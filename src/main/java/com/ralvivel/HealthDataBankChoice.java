/*
 * Shows the detail entries of the DiseasesInfo passed in the launching intent as a checkable list
 * and records each tap as a state of 1 (checked) or 0 (unchecked) on the entry itself. On confirm,
 * saveData sends every entry's state to the server and joins the checked names into one string.
 * That string and the DiseasesInfo are then returned to the caller. The back button just closes
 * the screen without sending anything.
 */
package com.ralvivel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.DiseasesInfo;
import com.ralvivel.widget.grouplistview.HealthdatabankAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * <p>
 * Title:宝宝健康数据库选择
 * </p>
 */
public class HealthDataBankChoice extends BaseActivity {
	@ViewInject(R.id.left_btn)
	Button btn;
    @ViewInject(R.id.header_title)
    TextView header_title;
    @ViewInject(R.id.healthdatabank_choice_lv)
    ListView lv;
    @ViewInject(R.id.right_btn)
    Button Rbtn;
  
    private HealthdatabankAdapter adapter;
    /**
     * Stays null until saveData runs on confirm.
     */
    private StringBuffer name;
    private ArrayList<String> list=new ArrayList<String>();
    private DiseasesInfo df=new DiseasesInfo();
    private ArrayList<DiseasesInfo.Diseadetail> dt=new ArrayList<DiseasesInfo.Diseadetail>();
   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.healthdatabank_choice);			
		ViewUtils.inject(this);
		initView();		
	}
	private void initView() {
		// The launching intent must carry a DiseasesInfo under the key "df", or the calls below
		// fail.
		df=(DiseasesInfo) this.getIntent().getExtras().getSerializable("df");	
	    dt=(ArrayList<DiseasesInfo.Diseadetail>) df.getDetail();
		header_title.setText(df.getTitle());
		Rbtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
		Rbtn.setText("确定");
		// The adapter is given dt, the list the click listener updates, so notifyDataSetChanged
		// redraws the new states.
		adapter=new HealthdatabankAdapter(this,dt);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the adapter storing a Holder as each row's tag.
				HealthdatabankAdapter.Holder holder = (HealthdatabankAdapter.Holder) view.getTag();
				holder.chb.toggle();
				// The state copies the checkbox after the toggle, and saveData reads this state.
				if(holder.chb.isChecked()){
					dt.get(position).setState(1);
				}else{
					dt.get(position).setState(0);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@OnClick({ R.id.left_btn, R.id.right_btn })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
            // saveData builds name, so it has to run before name.toString() below.
            saveData();			
			Intent result = new Intent();
			result.putExtra("name", name.toString());
			result.putExtra("df", df);
			setResult(RESULT_CANCELED, result);
			finish();
			break;
		}
	}
	/**
	 * For entries A, B, C with states 1, 0, 1, name becomes "A C " with a trailing space, and
	 * three requests are sent. Unchecked entries are sent too, with "0". The requests are
	 * asynchronous, so the result is returned without waiting for them.
	 */
	private void saveData() {
		name=new StringBuffer();
		for(int i=0;i<dt.size();i++){
			if(dt.get(i).getState()==1){
				name.append(dt.get(i).getName());
				name.append(" ");
			}
			// Concatenating with "" turns the int state into the string "1" or "0".
			AppServer.getInstance().saveDiseasesVaccine(dt.get(i).getHid(),""+dt.get(i).getState(),
	    			new OnAppRequestListener() {			
					@Override
					public void onAppRequest(int httpCode, String errorCode,
							Object obj) {	
					System.out.println("iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii");
		}
			});
		}
	}
}
