/*
 * Shows MyjbInfo records fetched from AppServer for mAccount's user and mGbid, one record at a
 * time, across two tabs. The first tab shows the record's getChildpic image and getTeaword text.
 * The second shows the parword and myword texts, either read-only or in an editor. All three inner
 * fragments share the same record, which is pushed to each through setDataInfo whenever the shown
 * index changes. The title-bar button switches the second tab between viewing and editing; while
 * editing, a press writes both texts into the cached list, sends them to the server and puts the
 * read-only fragment back.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.MyjbInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PicDetailDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyjbActivity extends BaseTabsActivity {

	/**
	 * Records from the last successful getMyjb response; null until then, so every handler that
	 * indexes it first checks for null or empty.
	 */
	private List<MyjbInfo> mMyjbList;
	/**
	 * One instance of each fragment lives for the whole activity, so a record set on one persists
	 * across tab switches and edit toggles.
	 */
	private JinbuZyFragment mZyFragment;
	private JinbuZjFragment mZjFragment;
	private JinbuEditFragment mEditFragment;

	private Button mEditBtn;
	/**
	 * True while the editor stands in place of the read-only fragment; it decides what the edit
	 * button does and which fragment getTab2Fragment returns.
	 */
	private boolean mIsEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate, so getTab1Fragment and getTab2Fragment never return null,
		// even if the base class calls them during its own onCreate.
		mZyFragment = new JinbuZyFragment();
		mZjFragment = new JinbuZjFragment();
		mEditFragment = new JinbuEditFragment();
		super.onCreate(savedInstanceState);

		mEditBtn = (Button) findViewById(R.id.right_btn);
		mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
		mEditBtn.setText(R.string.edit);
		mEditBtn.setOnClickListener(this);
		// Hidden until onTabChanged reports the second tab.
		mEditBtn.setVisibility(View.GONE);

		mTimeBar.setVisibility(View.VISIBLE);

		// The callback dismisses this dialog on both success and failure.
		LoadingDialog.showDialog(this, R.string.loading);
		// 获取数据
		AppServer.getInstance().getMyjb(mAccount.getUserid(), mGbid,
				new OnAppRequestListener() {

					@Override
					public void onAppRequest(int result, String err, Object obj) {
						// A result of 1 means obj carries the list; any other value only shows err
						// as a toast.
						if (result == 1) {
							mMyjbList = (List<MyjbInfo>) obj;
							// The base class field gets the same list object, so both names refer
							// to one list.
							mInfoList = mMyjbList;
							// On an empty or null list the title and fragments stay as they were,
							// and arrow and edit clicks are ignored further down.
							if(mMyjbList == null || mMyjbList.size() <= 0){
								
							}else{
							// A fresh load always starts at the first record and pushes it to all
							// three fragments, so whichever one is shown later already holds it.
							mBarIndex = 0;
							mBarTitle.setText(mMyjbList.get(mBarIndex)
									.getTitle());
							mZyFragment.setDataInfo(mMyjbList.get(mBarIndex));
							mZjFragment.setDataInfo(mMyjbList.get(mBarIndex));
							mEditFragment.setDataInfo(mMyjbList.get(mBarIndex));
							}

						} else {
							Toast.makeText(MyjbActivity.this, err,
									Toast.LENGTH_SHORT).show();
						}
						LoadingDialog.dismissDialog();
					}

				});

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.jylx_t2);
	}

	@Override
	protected Fragment getTab1Fragment() {
		return mZyFragment;
	}

	@Override
	protected Fragment getTab2Fragment() {
		// Chosen from mIsEdit at the time of the call.
		return mIsEdit ? mEditFragment : mZjFragment;
	}

	@Override
	protected void onTabChanged(int position) {
		// The edit button is visible only while the second tab is selected; any other position
		// leaves it unchanged.
		if (position == TAB1) {
			mEditBtn.setVisibility(View.GONE);
		} else if (position == TAB2) {
			mEditBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, so in the arrow cases below mBarIndex is read after it has
		// handled the click.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_btn:
			// With no records there is nothing to edit or save, so the click does nothing.
			if (mMyjbList == null || mMyjbList.size() == 0) {
				break;
			}
			if (mIsEdit) {
				String parwords = mEditFragment.getParentsWords();
				String mywords = mEditFragment.getChildrenWords();
				// If both texts are empty or null, the editor stays open and only a toast appears;
				// one non-empty text is enough to save.
				if ((parwords == null || parwords.length() == 0)
						&& (mywords == null || mywords.length() == 0)) {
					Toast.makeText(this, R.string.content_no_edit,
							Toast.LENGTH_SHORT).show();
				} else {
					// The cached record is updated before the request is sent, and a failed save
					// only shows a toast, so the list keeps the edited texts either way.
					mMyjbList.get(mBarIndex).setParword(parwords);
					mMyjbList.get(mBarIndex).setMyword(mywords);
					// 保存编辑并返回到自记状态
					AppServer.getInstance().saveMyjb(
							mAccount.getUserid(),
							mGbid,
							mMyjbList.get(mBarIndex).getDiaryid(),
							parwords,
							mywords,
							new OnAppRequestListener() {

								@Override
								public void onAppRequest(int result,
										String err, Object obj) {
									if (result != 1) {
										Toast.makeText(MyjbActivity.this, err,
												Toast.LENGTH_SHORT).show();
									}
								}

							});
					// This record holds only the two texts, because JinbuZjFragment shows
					// nothing else. The view switches back without waiting for the save response.
					MyjbInfo info = new MyjbInfo();
					info.setParword(parwords);
					info.setMyword(mywords);
					mZjFragment.setDataInfo(info);
					// Putting back the read-only fragment, the edit label, the blue background and
					// the time bar undoes exactly what entering edit mode changed.
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content,
									mZjFragment)
							.commit();
					mEditBtn.setText(R.string.edit);
					mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
					mIsEdit = false;
					mTimeBar.setVisibility(View.VISIBLE);
				}
			} else {
				// Entering edit mode: the editor already holds the current record through
				// setDataInfo, so it opens filled with the stored texts.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content,
								mEditFragment).commit();
				mEditBtn.setText(R.string.save);
				mEditBtn.setBackgroundResource(R.drawable.small_orangebtn_selector);
				mIsEdit = true;
				mTimeBar.setVisibility(View.GONE);
			}
			break;

		case R.id.bar_left_arrow:
		case R.id.bar_right_arrow:
			// Same empty-list guard as the edit button; otherwise the entry at mBarIndex goes to
			// the title and to all three fragments.
			if(mMyjbList == null || mMyjbList.size() == 0){
			}else{
			MyjbInfo info = mMyjbList.get(mBarIndex);
			mBarTitle.setText(info.getTitle());
			mZyFragment.setDataInfo(info);
			mZjFragment.setDataInfo(info);
			mEditFragment.setDataInfo(info);
			}
			break;
		}
	}

	/**
	 * Holds the record being shown; subclasses override setDataInfo so their views also refresh
	 * once those views exist.
	 */
	abstract class JinbuBaseFragment extends Fragment {
		protected MyjbInfo mInfo;

		public void setDataInfo(MyjbInfo info) {
			mInfo = info;
		}
	}

	/**
	 * Before onCreateView has run, setDataInfo only stores the record, and onActivityCreated fills
	 * the views from it later.
	 */
	class JinbuZyFragment extends JinbuBaseFragment {

		private ImageView mJinbuImage;
		private PicDetailDialog mPicDetailDlg;
		private TextView mJinbuText;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_myjb_zy, null);
			mJinbuImage = (ImageView) v.findViewById(R.id.jinbu_image);
			mJinbuText = (TextView) v.findViewById(R.id.jinbu_text);
			mPicDetailDlg = new PicDetailDialog(getActivity());
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (mInfo != null) {
				ImageUtils.getInstance(
						getActivity())
						.loadImage(mInfo.getChildpic(), mJinbuImage);
				mJinbuText.setText(mInfo.getTeaword());
			}
		}

		@Override
		public void setDataInfo(MyjbInfo info) {
			super.setDataInfo(info);
			if (mJinbuImage != null) {
				ImageUtils.getInstance(
						getActivity())
						.loadImage(info.getChildpic(), mJinbuImage);
				// Example: a getChildpic value ending in name_small.jpg opens name_big.jpg in the
				// detail dialog. The listener is replaced on every call, so it opens the latest
				// record's picture.
				final String bigPic = info.getChildpic().replace("_small", "_big");
				mJinbuImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPicDetailDlg.showDialog(bigPic);
					}
				});
				mJinbuText.setText(info.getTeaword());
			}
		}

	}

	/**
	 * Read-only view of the parword and myword texts, using the same fill-later pattern as
	 * JinbuZyFragment.
	 */
	class JinbuZjFragment extends JinbuBaseFragment {

		private TextView mParentsWords, mChildrenWords;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_myjb_zj, null);
			mChildrenWords = (TextView) v
					.findViewById(R.id.jinbu_children_words);
			mParentsWords = (TextView) v.findViewById(R.id.jinbu_parents_words);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (mInfo != null) {
				mParentsWords.setText(mInfo.getParword());
				mChildrenWords.setText(mInfo.getMyword());
			}
		}

		public String getChildrenWords() {
			return mChildrenWords.getText().toString();
		}

		public String getParentsWords() {
			return mParentsWords.getText().toString();
		}

		@Override
		public void setDataInfo(MyjbInfo info) {
			super.setDataInfo(info);
			if (mParentsWords != null) {
				// Reads mInfo, which super.setDataInfo has just set to info; checking
				// mParentsWords alone covers both views because onCreateView finds them together.
				mParentsWords.setText(mInfo.getParword());
				mChildrenWords.setText(mInfo.getMyword());
			}
		}

	}

	/**
	 * Editor for the same two texts; MyjbActivity reads them back through getParentsWords and
	 * getChildrenWords when saving.
	 */
	class JinbuEditFragment extends JinbuBaseFragment  {

		private EditText mParentsWordsEt, mChildrenWordsEt;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_myjb_edit, null);
			mChildrenWordsEt = (EditText) v
					.findViewById(R.id.children_words_et);
			mParentsWordsEt = (EditText) v.findViewById(R.id.parents_words_et);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// These texts are set before the watchers are added, so filling from mInfo here skips
			// the 200-character check.
			if (mInfo != null) {
				mParentsWordsEt.setText(mInfo.getParword());
				mChildrenWordsEt.setText(mInfo.getMyword());
			}
			
			// temp keeps the CharSequence passed to beforeTextChanged; when its length is over
			// 200, the range from one before the selection start to the selection end is deleted,
			// the text is set back and the cursor goes to the old selection end.
			mParentsWordsEt.addTextChangedListener(new TextWatcher() {

				private CharSequence temp = "";
				private int editStart;
				private int editEnd;
				@Override
				public void beforeTextChanged(CharSequence s, int arg1,
						int arg2, int arg3) {
					temp = s;
				}

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2,
						int arg3) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					editStart = mParentsWordsEt.getSelectionStart();
					editEnd = mParentsWordsEt.getSelectionEnd();
					if (temp.length() > 200) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editEnd;
						mParentsWordsEt.setText(s);
						mParentsWordsEt.setSelection(tempSelection);
					}

				}
			});
			
			// Same length rule as above, applied to mChildrenWordsEt.
			mChildrenWordsEt.addTextChangedListener(new TextWatcher() {

				private CharSequence temp = "";
				private int editStart;
				private int editEnd;
				@Override
				public void beforeTextChanged(CharSequence s, int arg1,
						int arg2, int arg3) {
					temp = s;
				}

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2,
						int arg3) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					editStart = mChildrenWordsEt.getSelectionStart();
					editEnd = mChildrenWordsEt.getSelectionEnd();
					if (temp.length() > 200) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editEnd;
						mChildrenWordsEt.setText(s);
						mChildrenWordsEt.setSelection(tempSelection);
					}

				}
			});

		}

		public String getChildrenWords() {
			return mChildrenWordsEt.getText().toString();
		}

		public String getParentsWords() {
			return mParentsWordsEt.getText().toString();
		}

		@Override
		public void setDataInfo(MyjbInfo info) {
			super.setDataInfo(info);
			// These setText calls run after onActivityCreated has added the watchers, so they pass
			// through the length check.
			if (mParentsWordsEt != null) {
				mParentsWordsEt.setText(mInfo.getParword());
				mChildrenWordsEt.setText(mInfo.getMyword());
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so the analytics agent records how long this screen stays in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
