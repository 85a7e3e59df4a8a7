/*
 * Shows the list of health tests and routes each one to its instruction dialog, test page or
 * result page. On start it requests test version records from the server and reconciles them with
 * a local TextVersion table. It then requests test content for the collected ids, caches that
 * content as JSON under key_healthText and fills the list. When no ids are collected and the cache
 * holds JSON, the list is filled from the cache instead. The tilist field is shared by the network
 * callbacks, the item click handler and the row buttons, which index into it by position.
 * onNewIntent requests content again for every locally stored id.
 */
package com.ralvivel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvivel.adapter.HealthevaluationInterfaceAdapter;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.TestInfo;
import com.ralvivel.server.bean.TextVersion;
import com.ralvivel.utils.GsonUtil;
import com.ralvivel.utils.LocalData;
import com.ralvivel.widget.LoadingDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 健康测评
 * 
 */
public class Healthevaluation extends BaseActivity {
	/**
	 * Tests currently shown; it must hold the same entries, in the same order, as the adapter's
	 * list, because clicks look items up here by position.
	 */
	private List<TestInfo> tilist = new ArrayList<TestInfo>();
	/**
	 * Version records from the last successful version request, replaced as a whole on each
	 * response.
	 */
	private List<TextVersion> tvList = new ArrayList<TextVersion>();
	private TestAdapter testAdapter = null;
	
	@ViewInject(R.id.healthevaluation_btnf)
	Button btnf;
	@ViewInject(R.id.healthevaluation_btns)
	Button btns;
	@ViewInject(R.id.healthevaluation_btnt)
	Button btnt;
	@ViewInject(R.id.healthevaluation_btnfo)
	Button btnfo;
	
	@ViewInject(R.id.lv_test)
	ListView lv_test;

	private  AccountInfo mAccount;
	@ViewInject(R.id.left_btn)
	Button btn;
	@ViewInject(R.id.right_btn)
	Button btnright;
	@ViewInject(R.id.header_title)
	TextView header_title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthevaluation);
		ViewUtils.inject(this);
		initView();
		loadData();

	}

	private void initView() {
		
		btnright.setBackgroundResource(R.drawable.small_bluebtn_selector);
		btnright.setText("学期报告");
		header_title.setText("健康测评");
	
		
		// The adapter starts with no list, so getCount returns 0 until addData is first called.
		testAdapter = new TestAdapter(this);
		lv_test.setAdapter(testAdapter);
		
	}
	@OnItemClick(R.id.lv_test)
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final TestInfo t = tilist.get(position);
		// A score of zero or below marks a test not yet taken, so this branch shows a dialog
		// with the test's instruction whose confirm button opens the test page. A positive score
		// opens the test page directly. A null or non-numeric score makes parseInt throw.
		if(Integer.parseInt(t.getScore())==0||Integer.parseInt(t.getScore())<=0){
			AlertDialog.Builder builder = new AlertDialog.Builder(Healthevaluation.this);
			builder.setMessage(t.getInstruction());
			builder.setTitle(t.getTestcontent());
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// isSelected is a static collection on HealthevaluationInterfaceAdapter; it is
					// emptied before each launch so the test page starts with no selections.
					HealthevaluationInterfaceAdapter.isSelected.clear();
					Intent i = new Intent(Healthevaluation.this,
							Healthevaluation_interface.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list_text", t);
					i.putExtras(bundle);
					startActivity(i);
					
				}
			});
			builder.create().show();
		}else{
			HealthevaluationInterfaceAdapter.isSelected.clear();
			Intent i = new Intent(Healthevaluation.this,
					Healthevaluation_interface.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list_text", tilist.get(position));
			i.putExtras(bundle);
			startActivity(i);
		}
		
	}
	
	/**
	 * One handler serves all six buttons, told apart by view id.
	 */
	@OnClick({ R.id.healthevaluation_btnf, R.id.healthevaluation_btns,
			R.id.healthevaluation_btnt, R.id.healthevaluation_btnfo, R.id.left_btn,R.id.right_btn })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.healthevaluation_btnf:
			AlertDialog.Builder builder = new AlertDialog.Builder(Healthevaluation.this);
			  builder.setTitle("生活信息");
			  builder.setMessage("测试.....");
			  AlertDialog dlg = builder.create();
			  dlg.show();
			
			break;
		case R.id.healthevaluation_btns:
			// This button and the next two open the test page without a list_text extra, unlike
			// taps on list rows.
			Intent i = new Intent(Healthevaluation.this,
					Healthevaluation_interface.class);
			startActivity(i);
			break;

		case R.id.healthevaluation_btnt:
			Intent e = new Intent(Healthevaluation.this,
					Healthevaluation_interface.class);
			startActivity(e);
			break;
		case R.id.healthevaluation_btnfo:
			Intent f = new Intent(Healthevaluation.this,
					Healthevaluation_interface.class);
			startActivity(f);
			break;
		case R.id.left_btn:
			finish();
			break;
			
		case R.id.right_btn:// 报告
			Intent d = new Intent(Healthevaluation.this,HealthevaluationReport.class);
			startActivity(d);
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// The dialog is dismissed in the getTextList callback, on the cached-JSON path in
		// getVersion, or when the version request fails.
		LoadingDialog.showDialog(this, R.string.loading);
		//更新測評
		getVersion();
	}
	
	/**
	 * Binds each TestInfo to a row holding a title and a button whose label and action depend on
	 * the test's score.
	 */
	class TestAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<TestInfo> mList;

		public TestAdapter(Context context) {

			mInflater = LayoutInflater.from(context);

		}

		/**
		 * 设置数据
		 * 
		 * @param list
		 *            测评题目list
		 */
		public void setData(List<TestInfo> list) {
			// Keeps the caller's list by reference instead of copying it.
			this.mList = list;
			this.notifyDataSetChanged();
		}

		/**
		 * 清空适配器 重新添加题目List
		 * 
		 * @param list
		 */
		public void addData(List<TestInfo> list) {
			// The first call adopts the passed list itself, so mList and tilist become the same
			// object. Later calls clear and refill that first object, so mList keeps its identity
			// even when tilist is reassigned.
			if (mList != null) {
				mList.clear();
				mList.addAll(list);
			} else {
				mList = list;
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			// A null list counts as empty, so the ListView can be attached before any data
			// arrives.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {

				view = mInflater.inflate(R.layout.healthevaluation_text_lv_item,
						null);
				holder = new ViewHolder();
				holder.title = (TextView) view
						.findViewById(R.id.hl_text_tv_name);
				holder.btn_text = (TextView) view.findViewById(R.id.hl_text_btn_name);

				view.setTag(holder);// 设置缓存

			} else {
				holder = (ViewHolder) view.getTag();

			}
			final TestInfo info = mList.get(position);
			// A recycled row may come from a taken test, so the label and the flag start untaken.
			holder.btn_text.setText(R.string.health_start_test);
			holder.istest=false;
			if(info!=null){
				
				// A null or empty score leaves the row untaken. For example "85" parses to 85 > 0,
				// which gives the view-result label and tested = true, while "0" keeps the start
				// label.
				String score = info.getScore();
				if(score!=null&&!score.equals("")){
					int scount = Integer.parseInt(score);
					if(scount>0){
						holder.btn_text.setText("查看结果");
						holder.istest=true;
					}
				}
			}
			// Copied into a local so the listener uses the flag as set during this bind.
			boolean tested = holder.istest;
			
			holder.title.setText(info.getTestcontent());
			holder.btn_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the result page with the test, its score as an int and the emptied
					// isSelected collection, then finishes this list screen.
					if(tested){
						//查看结果
						Intent result = new Intent(Healthevaluation.this, HealthevaluationResult.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list_text", info);
						bundle.putInt("health_score_text",Integer.parseInt(info.getScore()));
						HealthevaluationInterfaceAdapter.isSelected.clear();
						bundle.putSerializable("key_text_choice",HealthevaluationInterfaceAdapter.isSelected);
						result.putExtras(bundle);
						startActivity(result);
						finish();
					}else{
						// Mirrors onItemClick: a positive score opens the test page directly, and
						// any other score shows the instruction dialog first.
						if(Integer.parseInt(info.getScore())!=0&&Integer.parseInt(info.getScore())>0){
							HealthevaluationInterfaceAdapter.isSelected.clear();
							Intent i = new Intent(Healthevaluation.this,
									Healthevaluation_interface.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("list_text", tilist.get(position));
							i.putExtras(bundle);
							startActivity(i);
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(Healthevaluation.this);
							builder.setMessage(info.getInstruction());
							builder.setTitle(info.getTestcontent());
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									HealthevaluationInterfaceAdapter.isSelected.clear();
									Intent i = new Intent(Healthevaluation.this,
											Healthevaluation_interface.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("list_text", info);
									i.putExtras(bundle);
									startActivity(i);
									
								}
							});
							builder.create().show();
						}
					}
				}
			});
			return view;
		}

		/**
		 * Cached in the row view's tag so a recycled row skips the findViewById lookups; istest is
		 * recomputed on every bind.
		 */
		class ViewHolder {
			public TextView title;
			public TextView btn_text;//按钮
			public  boolean istest;
		}

		@Override
		public boolean isEnabled(int position) {

			return true;
		}

	}
	/**
	 * Refreshes versions, then decides whether test content must be fetched or can come from the
	 * JSON cache.
	 */
	public void getVersion(){
	AppServer.getInstance().getTestVersionList(new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int responseCode, String message, Object result) {
				// Only response code 1 is handled. Any other code leaves the list unchanged and
				// closes the loading dialog.
				if(responseCode == 1){
					StringBuilder tid = new StringBuilder();
					// An unchecked cast: the listener receives a plain Object, which this callback
					// treats as a list of TextVersion.
					tvList = (List<TextVersion>) result;
					try {
						//获取本地所有数据
						List<TextVersion> tv = LocalData.getdb(Healthevaluation.this).findAll(TextVersion.class);
					//有查询 到本地没有创建表的情况  
						if(tv!=null&&tv.size()!=0){
							// Each server record is handled in one of three ways. A missing local
							// record is saved, a changed version is updated, and an unchanged one
							// is left alone. All three cases append the id, so ids 3 and 7 give
							// "3,7,".
							for(TextVersion ts : tvList){
								TextVersion localTV = LocalData.getdb(Healthevaluation.this).findById(TextVersion.class, ts.getTestid());
								
								if(localTV !=null ){
		
									if(!localTV.getVersion().equals(ts.getVersion())){
										tid.append(ts.getTestid()+",");//需要更新请求接口的id
										LocalData.getdb(Healthevaluation.this).saveOrUpdate(ts);//更新数据库中版本号
									}else{
										tid.append(ts.getTestid()+",");//需要请求接口的id
									}
		
								} else { // 不存在,则添加到数据库
									LocalData.getdb(Healthevaluation.this).save(ts);
									tid.append(ts.getTestid()+",");//需要请求接口的id
								}
							}
							// Every loop pass appends to tid, so it is empty only when the server
							// returned no version records.
							if(tid.toString().equals("")){
								//不需要更新题目
								String json = LocalData.getNetInfo(Healthevaluation.this, "key_healthText");
								// With no cached JSON, ids are gathered from all local records
								// instead of the server list.
								if(json==null){
									//为空重新加载一遍所有题目
									for(TextVersion ts : tv){//所有的tid
										tid.append(ts.getTestid()+",");//需要更新请求接口的id
									}
									// Drops the trailing comma, turning "3,7," into "3,7" for the
									// request.
									String newtids = tid.toString().substring(0, tid.toString().length() - 1);
									getTextList(newtids);
									LoadingDialog.dismissDialog();
									return;
								}
								Gson gson = new Gson();
								// Arrays.asList is fixed-size, so the result is wrapped in an
								// ArrayList; otherwise tilist.clear() on a later load would throw.
								TestInfo[] ti = gson.fromJson(json, TestInfo[].class);
								// If the adapter still shares this object, clearing it also
								// empties the adapter's list until addData refills it.
								tilist.clear();
								tilist= new ArrayList<TestInfo>(Arrays.asList(ti));
								testAdapter.addData(tilist);
								LoadingDialog.dismissDialog();
								return;
							}
							String newtids = tid.toString().substring(0, tid.toString().length() - 1);
							getTextList(newtids);
						}else{
							//没有创建表
							//创建表然后一个个加入到数据库
							DbUtils.create(Healthevaluation.this);
							// With no local records, every server record is stored and every id is
							// requested.
							LocalData.getdb(Healthevaluation.this).saveAll(tvList);
							for(TextVersion tvr : tvList){
								tid.append(tvr.getTestid()+",");
							}
							String newtids = tid.toString().substring(0, tid.toString().length() - 1);
							getTextList(newtids);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					showToast("加载题目失败");
					LoadingDialog.dismissDialog();
				}
			}
		});
	}
	
	/**
	 * Takes ids joined by commas. On success it replaces tilist, writes the JSON cache that
	 * getVersion reads and refreshes the adapter. The loading dialog is dismissed whether or not
	 * the request succeeds.
	 */
	public void getTextList(String tid){
		AppServer.getInstance().getTestList(tid, new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int responseCode, String message, Object result) {
				if(responseCode == 1){
					tilist = (List<TestInfo>) result;
					String json = GsonUtil.listToJson(tilist);
					LocalData.saveNetInfo(Healthevaluation.this, json, "key_healthText");
					testAdapter.addData(tilist);
				}else{
					showToast("加载题目失败");
				}
				LoadingDialog.dismissDialog();
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//刷新id
		try {
			StringBuilder tid = new StringBuilder();
			// Looking up each local record by its own id finds it, so every stored id ends up in
			// the request.
			List<TextVersion> tv = LocalData.getdb(Healthevaluation.this).findAll(TextVersion.class);
			for(TextVersion ts : tv){
				TextVersion localTV = LocalData.getdb(Healthevaluation.this).findById(TextVersion.class, ts.getTestid());
				if(localTV !=null ){
					tid.append(ts.getTestid()+",");//需要更新请求接口的id
				}
			}
			String newtids = tid.toString().substring(0, tid.toString().length() - 1);
			getTextList(newtids);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
