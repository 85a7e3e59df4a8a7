/*
 * Runs the question pages of one evaluation and submits them. onCreate reads the TestInfo and adds
 * one fragment that shows a single question; the last and next buttons change the page index and
 * tell the fragment through OnMainListener. Choices are kept in static maps of
 * HealthevaluationInterfaceAdapter keyed by choiceid, not here. On submit those maps give the
 * answer string and score sent to AppServer, and success opens HealthevaluationResult with the
 * same TestInfo, the score and the tick map.
 */
package com.ralvivel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ralvivel.adapter.HealthevaluationInterfaceAdapter;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.TestInfo;
import com.ralvivel.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Healthevaluation_interface extends SherlockFragmentActivity
		implements View.OnClickListener {

	/**
	 * Static map of choiceid to weight, written by the fragment on every tap. It outlives this
	 * activity and is never cleared; the result screen takes its total from the score instead.
	 */
	public static HashMap<Integer, Integer> weightResult = new HashMap<Integer, Integer>();
	private Button btn;
	private TestInfo tInfo = null;
	private int index = 0;// 初始化页
	private int titleCount = 0;// 最后一页的索引

	private Button sumbtn;
	private Button btnlast;
	private Button btnnext;
	public List<Fragment> fragments = new ArrayList<Fragment>();// 保存fragment的数组
	Healthevaluation_interface_fragment_first fragment_first = new Healthevaluation_interface_fragment_first();

	public interface OnMainListener {
		public void onMainAction(int index);
	}

	private OnMainListener mainListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The question fragment is built and added below, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.healthevaluation_interface);
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
		rightBtn.setText("提交评测");
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);

		// 初始化视图
		initView();
		tInfo = (TestInfo) getIntent().getSerializableExtra("list_text");

		// The index of the last question: five questions give 4.
		titleCount = tInfo.getQuestions_List().size() - 1;

		// 把fragment添加到界面
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("list_text", tInfo);
		fragment_first.setArguments(bundle);
		ft.add(R.id.realtabcontent, fragment_first);
		fragments.add(fragment_first);
		ft.commit();

	}

	private void initView() {

		btnlast = (Button) findViewById(R.id.last);
		btnlast.setOnClickListener(this);
		btnlast.setVisibility(View.GONE);
		btnnext = (Button) findViewById(R.id.next);
		btnnext.setOnClickListener(this);

		btn = (Button) findViewById(R.id.left_btn);
		btn.setOnClickListener(this);

		sumbtn = (Button) findViewById(R.id.sumbtn);
		sumbtn.setOnClickListener(this);

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			// The most recently attached fragment becomes the listener. Any fragment that doesn't
			// implement OnMainListener makes attaching throw ClassCastException.
			mainListener = (OnMainListener) fragment;
		} catch (Exception e) {
			throw new ClassCastException(toString()
					+ " must implementOnMainListener");
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sumbtn:
			Set<Map.Entry<Integer, Boolean>> select = HealthevaluationInterfaceAdapter.isSelected
					.entrySet();
			Iterator<Map.Entry<Integer, Boolean>> it = select.iterator();

			int score = 0;
			StringBuffer sb = new StringBuffer();
			// Only ticked entries count: each one adds its "questionid=choiceid" string plus "$",
			// and adds its weight to the score. Ticks 3=7 (weight 2) and 4=9 (weight 5) give
			// "3=7$4=9$" and score 7, in HashMap iteration order.
			while (it.hasNext()) {

				Map.Entry<Integer, Boolean> me = it.next();
				if (me.getValue().equals(true)) {

					sb.append(HealthevaluationInterfaceAdapter.qidscore.get(me
							.getKey()) + "$");
					int s = HealthevaluationInterfaceAdapter.answerScore.get(me
							.getKey());
					score += s;
				}

			}
			String aids = "";
			// Drops the trailing "$". With nothing ticked, aids stays empty and the score is 0.
			if (!sb.toString().equals("")) {
				aids = sb.toString().substring(0, sb.toString().length() - 1);
			}
			final int newscore = score;
			// The dialog stays up until the server callback dismisses it, whatever code comes
			// back.
			LoadingDialog.showDialog(this, R.string.loading);
			AppServer.getInstance().saveQuestion(tInfo.getTestid(), aids,
					String.valueOf(score), new OnAppRequestListener() {

						@Override
						public void onAppRequest(int code, String message,
								Object obj) {
							LoadingDialog.dismissDialog();

							// Only code 1 counts as success. The result screen gets the tick map
							// itself, and this activity finishes so Back skips the questions; on
							// any other code a toast shows and the page stays.
							if(code==1){
								Toast.makeText(Healthevaluation_interface.this, "成功", Toast.LENGTH_SHORT).show();
								Intent result = new Intent(Healthevaluation_interface.this,
										HealthevaluationResult.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("list_text", tInfo);
								bundle.putInt("health_score_text", newscore);
								bundle.putSerializable("key_text_choice",
										HealthevaluationInterfaceAdapter.isSelected);
								result.putExtras(bundle);
								startActivity(result);
								finish();
							}else{
								Toast.makeText(Healthevaluation_interface.this, "失败", Toast.LENGTH_SHORT).show();
							}

						}
					});

			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.last:
			// At index 0 nothing changes, but the fragment is still told to show page 0. Stepping
			// back to 0 hides the last button.
			if (index != 0) {
				if (index - 1 == 0) {
					btnlast.setVisibility(View.GONE);
				}

				index--;
				btnnext.setVisibility(View.VISIBLE);
			}
			mainListener.onMainAction(index);
			break;
		case R.id.next:
			// On reaching the last index, next and last are hidden and only the submit button
			// remains. With titleCount 4, a tap at index 3 moves to 4 and shows submit.
			if (index < titleCount) {
				btnlast.setVisibility(View.VISIBLE);
				if (index + 1 == titleCount) {
					btnnext.setVisibility(View.GONE);
					btnlast.setVisibility(View.GONE);
					sumbtn.setVisibility(View.VISIBLE);

				}

				index++;

			}
			mainListener.onMainAction(index);

			break;

		}

	}
}
