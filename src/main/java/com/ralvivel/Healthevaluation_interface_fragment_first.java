/*
 * Shows one question at a time from the TestInfo in its arguments: the title, the instruction and
 * a list of answers. The activity calls onMainAction with a page index to swap in another
 * question, so that call needs onCreateView to have found the views first. Each tap on an answer
 * records its tick state, weight and question/choice pair in static maps keyed by choiceid. Those
 * maps outlive page changes and are read when the activity submits.
 */
package com.ralvivel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.adapter.HealthevaluationInterfaceAdapter;
import com.ralvivel.fragment.BaseIndexFragment;
import com.ralvivel.server.bean.TestInfo;

public class Healthevaluation_interface_fragment_first extends BaseIndexFragment implements Healthevaluation_interface.OnMainListener {
	private TextView tvy;
	private ListView lv;
	private TextView desc;
	private HealthevaluationInterfaceAdapter adapter;
	private ImageView iv;
	private TestInfo ti;

	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}

	public static final int FRAGMENT_ID = 120;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "list_text" argument must be set before the fragment is added, as the activity does
		// in onCreate.
		ti = (TestInfo) this.getArguments().getSerializable("list_text");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.healthevaluation_interface_fragment, null);

		tvy = (TextView) view.findViewById(R.id.healthevaluation_ineterface_fragment_tvy);
		desc = (TextView) view.findViewById(R.id.healthevaluation_desc);

		// 获取ListView控件
		lv = (ListView) view.findViewById(R.id.healthevaluation_ineterface_fragment_lv);

		// 设置适配器

		tvy.setText(ti.getQuestions_List().get(0).getTitle());
		desc.setText("说明:" + ti.getQuestions_List().get(0).getInstruction());

		adapter = new HealthevaluationInterfaceAdapter(getActivity(), ti.getQuestions_List().get(0));

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listItemClickListener);

		return view;
	}

	@Override
	public void onMainAction(int index) {
		tvy.setText(ti.getQuestions_List().get(index).getTitle());
		desc.setText("说明：" + ti.getQuestions_List().get(index).getInstruction());
		// A new adapter is built for each page. Ticks survive page changes only because they are
		// kept in the static maps, not in the adapter.
		adapter = new HealthevaluationInterfaceAdapter(getActivity(), ti.getQuestions_List().get(index));
		lv.setAdapter(adapter);

	}

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// 当选择指定某个item的时候关闭所有的id状态

			adapter.updateChoice();
			HealthevaluationInterfaceAdapter.ViewHolder holder = (HealthevaluationInterfaceAdapter.ViewHolder) view.getTag();
			// The new checkbox state is what gets stored in isSelected below. Tapping a ticked
			// answer again stores false, which the result screen treats as not chosen.
			holder.chb.toggle(); // 在每次获取点击的item时改变它的状态

			Healthevaluation_interface.weightResult.put(adapter.getAnswerList().get(position).getChoiceid(), adapter
					.getAnswerList().get(position).getWeight());

			HealthevaluationInterfaceAdapter.isSelected.put(adapter.getAnswerList().get(position).getChoiceid(),
					holder.chb.isChecked());
			HealthevaluationInterfaceAdapter.answerScore.put(adapter.getAnswerList().get(position).getChoiceid(),
					adapter.getAnswerList().get(position).getWeight());

			// Stores "questionid=choiceid", such as "3=7", which the activity joins with "$" on
			// submit.
			HealthevaluationInterfaceAdapter.qidscore.put(
					adapter.getAnswerList().get(position).getChoiceid(),
					adapter.getAnswerList().get(position).getQuestionid() + "="
							+ adapter.getAnswerList().get(position).getChoiceid());
		}
	};
}
