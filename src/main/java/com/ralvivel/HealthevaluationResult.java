/*
 * Shows the outcome of a health evaluation: the account's username, gender and Cname, a rounded
 * avatar, the answers that were ticked, and the summary text for the score. onCreate reads three
 * intent extras (the score, the TestInfo and the choice map). initView then binds the adapter to
 * the shared answerList and starts the avatar load, and loadData fills that list and picks the
 * summary. If the choice map arrives empty, every choiceid in the TestInfo result list is first
 * marked as chosen, so loadData shows those answers instead. The left button goes back to the
 * evaluation list, and the right one restarts the questions.
 */
package com.ralvivel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.adapter.HealthevaluationInterfaceAdapter;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.TestInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.ImageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthevaluationResult extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.result_name)
	TextView tv_name;
	@ViewInject(R.id.result_sex)
	TextView tv_sex;
	@ViewInject(R.id.result_grade)
	TextView tv_grade;
	@ViewInject(R.id.result_age)
	TextView tv_age;
	@ViewInject(R.id.result_iv)
	ImageView iv;

	@ViewInject(R.id.health_result_summary)
	private TextView summary;
	@ViewInject(R.id.lv_health_result)
	ListView lv;
	private Button btn;
	@ViewInject(R.id.right_btn)
	Button btnRight;
	private int score = 0;
	private TestInfo info;
	private int loadAvatarTimes;
	private HashMap<Integer, Boolean> select = null;
	private AccountInfo ai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.healthevaluation_result);
		ViewUtils.inject(this);

		// right_btn is the same view as btnRight, so it is hidden here and then shown again below
		// with a new background, label and listener; the later settings win.
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		btn = (Button) findViewById(R.id.left_btn);
		btn.setOnClickListener(this);

		btnRight.setBackgroundResource(R.drawable.small_bluebtn_selector);
		btnRight.setText("重新测评");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		// The question screen puts these three extras on a successful submit. The score is copied
		// into the TestInfo weight, so a restart from this screen carries it along in the same
		// object.
		score = getIntent().getExtras().getInt("health_score_text");
		info = (TestInfo) getIntent().getSerializableExtra("list_text");
		info.setWeight(score);
		select = (HashMap<Integer, Boolean>) getIntent().getSerializableExtra(
				"key_text_choice");
		// With an empty map, each choiceid of the result list is set to true, which makes loadData
		// select exactly those answers.
		if (select.isEmpty()) {
			for (int i = 0; i < info.getResult_List().size(); i++) {
				TestInfo.hc_result result = info.getResult_List().get(i);
				select.put(result.getChoiceid(), true);
			}
		}
		initView();
		loadData();

	}

	/**
	 * AnswerAdapter keeps this same list object. loadData fills it after initView has set the
	 * adapter, and both run in onCreate.
	 */
	private List<TestInfo.Questions.Answer> answerList = new ArrayList<TestInfo.Questions.Answer>();

	/**
	 * The adapter is set before loadData fills answerList, and the list view shows the rows once
	 * it lays out. When the account info is null, the labels and the avatar keep their layout
	 * contents.
	 */
	public void initView() {
		ai = AppServer.getInstance().getAccountInfo();
		AnswerAdapter answerAdapter = new AnswerAdapter(this, answerList);
		lv.setAdapter(answerAdapter);
		if (ai != null) {
			tv_name.setText(ai.getUsername());
			tv_sex.setText(ai.getGender());
			tv_grade.setText(ai.getCname());
		}

		if (ai != null) {
			ImageUtils.getInstance(this).loadImage(ai.getHeadpic(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed or cancelled load retries the same URL, now passing iv, up
							// to five more times. After the fifth retry the counter resets to 0,
							// so a later failure starts a new round of five.
							if (loadAvatarTimes < 5) {
								loadAvatarTimes++;
								ImageUtils
										.getInstance(HealthevaluationResult.this)
										.loadImage(ai.getHeadpic(), iv, this);
							} else {
								loadAvatarTimes = 0;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							if (bitmap != null) {
								// The radius is half the shorter side: a 120x80 bitmap gives 80,
								// so radius 40 is passed to roundBitmap.
								int radius = bitmap.getHeight() < bitmap
										.getWidth() ? bitmap.getHeight()
										: bitmap.getWidth();
								radius = radius / 2;
								Bitmap bmp = AppUtils
										.roundBitmap(bitmap, radius);
								iv.setImageBitmap(bmp);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							if (loadAvatarTimes < 5) {
								loadAvatarTimes++;
								ImageUtils
										.getInstance(HealthevaluationResult.this)
										.loadImage(ai.getHeadpic(), iv, this);
							} else {
								loadAvatarTimes = 0;
							}
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		Intent testintent;
		Bundle bundle;
		switch (v.getId()) {
		// Opens a fresh evaluation list and closes this screen, so Back does not return here.
		case R.id.left_btn:
			i = new Intent(this, Healthevaluation.class);
			startActivity(i);
			finish();
			break;
		case R.id.right_btn:
			// Clears the static tick map so the restarted questions begin with nothing ticked.
			// This screen is not finished and stays on the back stack.
			HealthevaluationInterfaceAdapter.isSelected.clear();
			testintent = new Intent(this, Healthevaluation_interface.class);
			bundle = new Bundle();
			bundle.putSerializable("list_text", info);
			testintent.putExtras(bundle);
			startActivity(testintent);
			break;
		default:
			break;
		}

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// An answer is kept only when its choiceid is in the map, mapped to true, and its title is
		// non-empty. A choice unticked by a second tap is stored as false and is skipped.
		List<TestInfo.Questions> qlist = info.getQuestions_List();
		for (int j = 0; j < qlist.size(); j++) {
			List<TestInfo.Questions.Answer> alist = qlist.get(j)
					.getAnswer_List();
			for (int i = 0; i < alist.size(); i++) {

				if (select.containsKey(alist.get(i).getChoiceid())) {

					String title = alist.get(i).getTitle();

					Boolean chosen = select.get(alist.get(i).getChoiceid());
					if (title != null && !title.equals("") && chosen) {

						answerList.add(alist.get(i));
					}

				}
			}
		}
		// The total is the score extra: the points of the ticked choices, or the stored score.
		int sum = score;

		// Each range is checked inclusively, and where ranges overlap the last match sets the
		// text. With score 12 and ranges 0–10 and 11–20, the second range is picked; with no match
		// the summary keeps its layout text.
		for (int i = 0; i < info.getResult_module_List().size(); i++) {

			TestInfo.Result result = info.getResult_module_List().get(i);
			if (sum >= result.getLowerscore()
					&& sum <= result.getUpperscore()) {
				summary.setText(result.getInstruction());
			}

		}

	}

	/**
	 * Adapter over the list passed in, which is the activity's answerList; each row shows the
	 * title, content and result of one chosen answer.
	 */
	class AnswerAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<TestInfo> mList;
		private Context mcontext;
		private List<TestInfo.Questions.Answer> answerList;
		private HashMap<Integer, Boolean> select;

		public AnswerAdapter(Context context, List<TestInfo.Questions.Answer> aList) {
			mcontext = context;
			answerList = aList;
			mInflater = LayoutInflater.from(mcontext);

		}

		public void addData(List<TestInfo.Questions.Answer> aList) {

			answerList.clear();
			answerList = aList;
			notifyDataSetChanged();
		}

		public int getCount() {
			return answerList == null ? 0 : answerList.size();
		}

		public Object getItem(int position) {
			return answerList == null ? null : answerList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * Rows are recycled. A new row is inflated and its views are cached in a ViewHolder tag,
		 * while a reused row takes the holder from its tag. Both kinds get every field set again,
		 * so no old text remains.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.healthevaluation_result_lv_item, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.lv_health_result_lv_item_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.lv_health_result_lv_item_content);
				holder.result = (TextView) convertView
						.findViewById(R.id.lv_health_result_lv_item_result);

				holder.ll_title = (LinearLayout) convertView
						.findViewById(R.id.ll_title);

				convertView.setTag(holder);

			} else {// 有直接获得VIewHolder
				holder = (ViewHolder) convertView.getTag();

			}

			TestInfo.Questions.Answer answer = answerList.get(position);
			holder.title.setText(answer.getTitle());
			holder.ll_title.setBackgroundColor(getResources().getColor(
					R.color.health_result_title_tv_color));
			holder.content.setText(answer.getContent());
			holder.result.setText(answer.getResult());

			return convertView;
		}

		int colors[] = {
				R.color.health_result_title_tv_color,
				Color.WHITE,
				R.color.health_result_result_tv_color
		};

		class ViewHolder {
			public TextView title;
			public TextView content;
			public TextView result;
			public LinearLayout ll_title;

		}

	}
}
