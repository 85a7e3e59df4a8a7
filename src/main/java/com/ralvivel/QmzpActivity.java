/*
 * Shows one record, fetched by user id and mGbid, in two tabs. Tab 1 is a read-only summary of
 * measurements and remarks; tab 2 shows the child's and parents' words and can switch to an
 * editor. onCreate fetches a single QmzpInfo and hands the same object to all three inner
 * fragments through setDataInfo. The right header button is visible only on tab 2 and toggles
 * between the display and edit fragments. That toggle is tracked by mIsEdit, which also decides
 * what getTab2Fragment returns. Each fragment accepts its data whether it arrives before or after
 * its views exist.
 */
package com.ralvivel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.QmzpInfo;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class QmzpActivity extends BaseTabsActivity{
	
	private LinearLayout tabTitle;
	private QmzpZyFragment mZyFragment;
	private QmzpZjFragment mZjFragment;
	private QmzpEditFragment mEditFragment;
	private Button mEditBtn;
	/**
	 * True while tab 2 shows the editor; during that time the header button reads save instead of
	 * edit.
	 */
	private boolean mIsEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built before super.onCreate so that getTab1Fragment and
		// getTab2Fragment never return null if the base setup asks for them during that call.
		mZyFragment = new QmzpZyFragment();
		mZjFragment = new QmzpZjFragment();
		mEditFragment = new QmzpEditFragment();
		super.onCreate(savedInstanceState);
		tabTitle=(LinearLayout) findViewById(R.id.tabs);
		RelativeLayout.LayoutParams rp =new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.setMargins(0, 10, 0, 0);
		tabTitle.setLayoutParams(rp);
		tabTitle.setBackgroundColor(android.R.color.transparent);
		tabTitle.setPadding(0, 10, 0, 0);
		mEditBtn = (Button) findViewById(R.id.right_btn);
		mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
		mEditBtn.setText(R.string.edit);
		mEditBtn.setOnClickListener(this);
		// Hidden at start because tab 1 is shown first; onTabChanged shows it again on tab 2.
		mEditBtn.setVisibility(View.GONE);
		mTimeBar.setVisibility(View.GONE);
		
		LoadingDialog.showDialog(this, R.string.loading);
		AppServer.getInstance().getQmzp(mAccount.getUserid(), mGbid, new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int code, String msg, Object obj) {
				// On code 1 the same QmzpInfo instance is shared by all three fragments. The
				// dialog is dismissed on both outcomes.
				if (code == 1) {
					QmzpInfo info = (QmzpInfo) obj;
					mZyFragment.setDataInfo(info);
					mZjFragment.setDataInfo(info);
					mEditFragment.setDataInfo(info);
				} else {
					Toast.makeText(QmzpActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				LoadingDialog.dismissDialog();
			}
		});
		
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.jylx_t5);
	}

	@Override
	protected Fragment getTab1Fragment() {
		return mZyFragment;
	}

	@Override
	protected Fragment getTab2Fragment() {
		// Picks the editor or the read-only view according to mIsEdit, so the base class gets
		// whichever one matches the button state.
		return mIsEdit ? mEditFragment:mZjFragment;
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first so the base class still handles its own clicks before the edit
		// toggle is checked.
		super.onClick(v);
		if(v.getId() == R.id.right_btn) {
			if(mIsEdit) {
				final String parwords = mEditFragment.getParentsWords();
				final String mywords = mEditFragment.getChildrenWords();
				// Saving is refused only when both texts are empty, and the activity then stays in
				// edit mode.
				if((parwords==null || parwords.length()==0) && (mywords==null || mywords.length()==0)){
					Toast.makeText(this, R.string.content_no_edit, Toast.LENGTH_SHORT).show();
				}else{
					// The save is sent without waiting for the reply, and the display below is
					// updated right away. A failure only shows the server message, while the
					// edited text stays on screen.
					AppServer.getInstance().saveQmzp(mAccount.getUserid(), mGbid, mywords, parwords, new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String msg, Object obj) {
							if (code != 1) {
								Toast.makeText(QmzpActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}
					});
					// Builds a fresh QmzpInfo holding just the two texts for the display fragment.
					// From here on, the display no longer shares the object the other two
					// fragments hold.
					QmzpInfo info = new QmzpInfo();
					info.setMyword(mEditFragment.getChildrenWords());
					info.setParentword(mEditFragment.getParentsWords());
					mZjFragment.setDataInfo(info);
					getSupportFragmentManager().beginTransaction().replace(R.id.content, mZjFragment).commit();
					mEditBtn.setText(R.string.edit);
					mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
					mIsEdit = false;
				}
				
			} 
			else {
				// Entering edit mode swaps the editor into R.id.content and turns the button into
				// an orange save button.
				getSupportFragmentManager().beginTransaction().replace(R.id.content, mEditFragment).commit();
				mEditBtn.setText(R.string.save);
				mEditBtn.setBackgroundResource(R.drawable.small_orangebtn_selector);
				mIsEdit = true;
			}
		}
	}
	
	@Override
	protected void onTabChanged(int tabIndex) {
		if(tabIndex == TAB1){
			mEditBtn.setVisibility(View.GONE);
		} else if (tabIndex == TAB2) {
			mEditBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Base for the three tab fragments, which stores the QmzpInfo. Subclasses override setDataInfo
	 * to also fill their views when those already exist, and fill them in onActivityCreated when
	 * the data came first.
	 */
	abstract class QmzpBaseFragment extends Fragment {
		protected QmzpInfo mInfo;
		
		public void setDataInfo(QmzpInfo info) {
			mInfo = info;
		}
		
	}
	class QmzpZyFragment extends QmzpBaseFragment {
		private TextView mShengaoNumber;
		private TextView mTizhongNumber;
		private TextView mShiliNumber;
		private TextView mXuesesuNumber;
		private TextView mJuchiNumber;
		private TextView mDoctorWords;
		private TextView mTeacherWords;
		private LinearLayout mHealthLayout;
		private TextView textword;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.fragment_qmzp_zy, null);
			mShengaoNumber  = (TextView) layout.findViewById(R.id.shengao_number);
			mTizhongNumber = (TextView) layout.findViewById(R.id.tizhong_number);
			mShiliNumber = (TextView) layout.findViewById(R.id.shili_number);
			mXuesesuNumber = (TextView) layout.findViewById(R.id.xuesesu_number);
			mJuchiNumber = (TextView) layout.findViewById(R.id.juchi_number);
			mDoctorWords = (TextView) layout.findViewById(R.id.doctor_words);
			mTeacherWords = (TextView) layout.findViewById(R.id.teacher_words);
			mHealthLayout = (LinearLayout) layout.findViewById(R.id.healthlayout);
			textword = (TextView) layout.findViewById(R.id.textword);
		
			return layout;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Covers data that arrived before the view was built; setDataInfo covers the opposite
			// order.
			if(mInfo != null) {
				// Type "1" hides the health block, its label and the doctor's remarks; any other
				// type shows them.
				if(mInfo.getType().equals("1")){
					mHealthLayout.setVisibility(View.GONE);
					textword.setVisibility(View.GONE);
					mDoctorWords.setVisibility(View.GONE);
				}else{
					mHealthLayout.setVisibility(View.VISIBLE);
					textword.setVisibility(View.VISIBLE);
					mDoctorWords.setVisibility(View.VISIBLE);
				}
				mShengaoNumber.setText(mInfo.getHeight());
				mTizhongNumber.setText(mInfo.getWeight());
				mShiliNumber.setText(mInfo.getEye());
				mXuesesuNumber.setText(mInfo.getBlood());
				mJuchiNumber.setText(mInfo.getTooth());
				mDoctorWords.setText(mInfo.getDoctorword());
				// The teacher field is filled from getTeapoint, not from getTeacherword.
				mTeacherWords.setText(mInfo.getTeapoint());
				System.out.println("mInfo.getTeacherword()---"+mInfo.getTeacherword());
			}
		}
		
		@Override
		public void setDataInfo(QmzpInfo info) {
			super.setDataInfo(info);
			// mShengaoNumber is non-null only after onCreateView has run, so it serves as the
			// marker that all views are inflated.
			if(mShengaoNumber != null) {
				if(mInfo.getType().equals("1")){
					System.out.println("1111111111111111111");
					mHealthLayout.setVisibility(View.GONE);
					textword.setVisibility(View.GONE);
					mDoctorWords.setVisibility(View.GONE);
				}else{
					System.out.println("00000000000000000000");
					mHealthLayout.setVisibility(View.VISIBLE);
					textword.setVisibility(View.VISIBLE);
					mDoctorWords.setVisibility(View.VISIBLE);
				}
				mShengaoNumber.setText(mInfo.getHeight());
				mTizhongNumber.setText(mInfo.getWeight());
				mShiliNumber.setText(mInfo.getEye());
				mXuesesuNumber.setText(mInfo.getBlood());
				mJuchiNumber.setText(mInfo.getTooth());
				mDoctorWords.setText(mInfo.getDoctorword());
				mTeacherWords.setText(mInfo.getTeapoint());
			}
		}
	}

	class QmzpZjFragment extends QmzpBaseFragment {
		private TextView mParentsWords;
		private TextView mMyselfWords;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.fragment_qmzp_zj, null);
			mParentsWords = (TextView) layout.findViewById(R.id.parents_words);
			mMyselfWords = (TextView) layout.findViewById(R.id.myself_words);
			return layout;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if(mInfo != null) {
				mMyselfWords.setText(mInfo.getMyword());
				mParentsWords.setText(mInfo.getParentword());
			}
		}
		
		@Override
		public void setDataInfo(QmzpInfo info) {
			super.setDataInfo(info);
			// Fills the texts only once onCreateView has set the views; otherwise
			// onActivityCreated fills them later.
			if(mMyselfWords != null) {
				mMyselfWords.setText(mInfo.getMyword());
				mParentsWords.setText(mInfo.getParentword());
			}
		}
		
	}
	
	class QmzpEditFragment extends QmzpBaseFragment {
		private EditText mChildrenWordsEt;
		private EditText mParentsWordsEt;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.fragment_qmzp_edit, null);
			mChildrenWordsEt = (EditText) layout.findViewById(R.id.myself_words_et);
			mParentsWordsEt = (EditText) layout.findViewById(R.id.parents_words_et);
		
			return layout;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if(mInfo != null) {
				mChildrenWordsEt.setText(mInfo.getMyword());
				mParentsWordsEt.setText(mInfo.getParentword());
			}
			// The watchers are attached after the initial text is set, so filling in the stored
			// words is never trimmed. Each field is capped at 200 characters the same way as the
			// nickname editor, by deleting from one before the selection start up to the selection
			// end.
			mParentsWordsEt.addTextChangedListener(new TextWatcher() {

				private CharSequence temp;
	            private int editStart ;
	            private int editEnd ;
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	                temp = s;
	            }
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                 
	            }
	            public void afterTextChanged(Editable s) {
	                 
	                editStart = mParentsWordsEt.getSelectionStart();
	                editEnd = mParentsWordsEt.getSelectionEnd();
	                if (temp.length() > 200) {
	                    s.delete(editStart-1, editEnd);
	                    int tempSelection = editEnd;
	                    mParentsWordsEt.setText(s);
	                    mParentsWordsEt.setSelection(tempSelection);
	                }
				}
			});
			mChildrenWordsEt.addTextChangedListener(new TextWatcher() { 

				private CharSequence temp;
	            private int editStart ;
	            private int editEnd ;
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	                temp = s;
	            }
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                 
	            }
	            public void afterTextChanged(Editable s) {
	                 
	                editStart = mChildrenWordsEt.getSelectionStart();
	                editEnd = mChildrenWordsEt.getSelectionEnd();
	                if (temp.length() > 200) {
	                    s.delete(editStart-1, editEnd);
	                    int tempSelection = editEnd;
	                    mChildrenWordsEt.setText(s);
	                    mChildrenWordsEt.setSelection(tempSelection);
	                }
				}
			});
		}
		
		@Override
		public void setDataInfo(QmzpInfo info) {
			super.setDataInfo(info);
			if(mChildrenWordsEt != null) {
				mChildrenWordsEt.setText(mInfo.getMyword());
				mParentsWordsEt.setText(mInfo.getParentword());
			}
		}
		
		/**
		 * Reads the EditText directly, so onCreateView must have run first. getText().toString()
		 * gives an empty string rather than null for an empty field.
		 */
		public String getChildrenWords() {
			return mChildrenWordsEt.getText().toString();
		}
		
		public String getParentsWords() {
			return mParentsWordsEt.getText().toString();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
