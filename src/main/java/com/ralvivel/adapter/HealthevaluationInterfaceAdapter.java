/*
 * Lists the answer choices of one TestInfo question, each row a text and a CheckBox. Checked state
 * lives in the static isSelected map keyed by choice id, so every instance of this adapter shares
 * it. The constructor sets this question's ids to false, and updateChoice clears them again when
 * the question's choosetype is "1".
 */
package com.ralvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.TestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthevaluationInterfaceAdapter extends BaseAdapter{
	
	private String choicetype;
	private LayoutInflater inflater = null;
	private TestInfo.Questions question = new TestInfo.Questions();
	private List<TestInfo.Questions.Answer> answerlist = new ArrayList<>();
	private Context context;
	/**用来控制CheckBox的选中状况*/ 
    public static HashMap<Integer,Boolean> isSelected = new HashMap<>(); 
    public static HashMap<Integer,Integer> answerScore = new HashMap<>();  
    public static HashMap<Integer,String> qidscore = new HashMap<>();  
    private int temp = -1;
    /**
     * answerlist becomes the question's own list, held by reference; question must be non-null.
     */
    public HealthevaluationInterfaceAdapter(Context context,TestInfo.Questions question){
    	this.context = context;
    	this.question = question;
    	inflater = LayoutInflater.from(context);
    	answerlist = question.getAnswer_List();
    	// Because the map is static and keyed only by choice id, two questions with the same ids
    	// overwrite each other's entries.
    	for (int i = 0; i < answerlist.size(); i++) {  
            isSelected.put(answerlist.get(i).getChoiceid(),false);  
        }  
    }

	@Override
	public int getCount() {
		return answerlist.size();
	}

	@Override
	public Object getItem(int position) {
		return answerlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;  
		if(convertView == null){  
			convertView=inflater.inflate(R.layout.healthdatabank_choice_item, null);  
			holder=new ViewHolder();
			holder.tv= (TextView) convertView.findViewById(R.id.healthdatabank_tvname);
	        holder.chb=(CheckBox) convertView.findViewById(R.id.healthdatabank_chb);  
	        convertView.setTag(holder);  
		}else{  
			   holder=(ViewHolder) convertView.getTag();  
		}  
		
		holder.tv.setText(answerlist.get(position).getChoice());
		// The CheckBox's view id becomes the choice id, so the box can be looked up by that id.
		holder.chb.setId(answerlist.get(position).getChoiceid());
	     // The listener does nothing, so setChecked below changes the box without touching
	     // isSelected.
	     holder.chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		}); 
	      // get returns a Boolean that is unboxed. The constructor put every id of answerlist, so
	      // each lookup here finds an entry.
	      holder.chb.setChecked(isSelected.get(answerlist.get(position).getChoiceid()));  
		return convertView;
	}
	 public static class ViewHolder{
		 
		 public TextView tv;
		 public CheckBox chb;
	 }

	public List<TestInfo.Questions.Answer> getAnswerList(){
		return this.answerlist;
	}
	
	public void updateChoice(){
		if(question.getChoosetype().equals("1")){
			for (int i = 0; i < answerlist.size(); i++) {  
	            isSelected.put(answerlist.get(i).getChoiceid(),false); 
	            
	        } 
			notifyDataSetChanged();
		}
	}
	
}
