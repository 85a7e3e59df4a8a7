/*
 * Shows the morning-check detail for one day. The day string from the intent becomes the header.
 * MymorningCheckDetailAdapter binds a fixed list of 13 row labels to a MorningCheckInfo, and the
 * fetched record's content fills the title view.
 */
package com.ralvivel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.MorningCheckInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.widget.grouplistview.MymorningCheckDetailAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class MymorningCheckDetail extends BaseActivity {
	@ViewInject(R.id.left_btn)
	Button btn;
	@ViewInject(R.id.right_btn)
	Button right_btn;
	@ViewInject(R.id.header_title)
	TextView head_title;
	@ViewInject(R.id.mymorningcheck_detail_title)
	TextView tv_title;
	@ViewInject(R.id.mymorningcheck_detail_lv)
	ListView lv;
	private MymorningCheckDetailAdapter adapter;
	private ArrayList<String> list = new ArrayList<String>();
	private String day;
	private MorningCheckInfo mc = new MorningCheckInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymorningcheck_detail);
		// Injection must come after setContentView, because the annotated ids are looked up in
		// that layout.
		ViewUtils.inject(this);
		initView();

	}

	private void initView() {
		list.add("入园");
		list.add("离园");
		list.add("体温");
		list.add("家长带回");
		list.add("服药提醒");
		list.add("咳嗽");
		list.add("喉咙发炎");
		list.add("流鼻涕");
		list.add("皮疹");
		list.add("腹泻");
		list.add("红眼病");
		list.add("剪指甲");
		list.add("重点观察");
		// The day extra is required; MymorningCheck puts it there when a grid cell is tapped.
		day = getIntent().getExtras().getString("day");
		//标题
		head_title.setText(day);
		initData();

		// The adapter starts with the empty MorningCheckInfo built when the field was initialised;
		// on success the callback passes the fetched record to it through addData.
		adapter = new MymorningCheckDetailAdapter(this,mc,list);
		lv.setAdapter(adapter);
		// 设置列表的高度
		AppUtils.setListViewHeightBasedOnChildren(lv);
		right_btn.setVisibility(View.GONE);
	}
    private void initData(){
    	// 从网上获取数据
    			AppServer.getInstance().getMorningCheckDetail(day,
    					new OnAppRequestListener() {
    						@Override
    						public void onAppRequest(int result, String err,
    								Object obj) {
    							if (result == 1) {
    								mc = (MorningCheckInfo) obj;	
    								adapter.addData(mc);
    								tv_title.setText(mc.getContent());
    								tv_title.setFocusable(true);
    								tv_title.setFocusableInTouchMode(true);
    								tv_title.requestFocus();
    								
    							}
    						}
    					});    	
    }
	@OnClick({ R.id.left_btn})
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// The back button opens a new MymorningCheck instead of finishing this screen.
			Intent i=new Intent(MymorningCheckDetail.this,MymorningCheck.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

}
