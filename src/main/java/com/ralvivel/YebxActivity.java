/*
 * Loads a list of YebxInfo records from AppServer and shows one at a time in two tabs: tab 1 shows
 * the Teapoint/Teaword fields and tab 2 the Parpoint/Parword fields. The Par comment and eight
 * star scores on tab 2 can be edited and saved back. onCreate loads the list and gives the item at
 * mBarIndex to three fragments, which each hold it through YebxBaseFragment; the bar arrows give
 * them another item. The right button toggles mIsEdit: the first press swaps the edit fragment
 * into R.id.content. The second press reads the editor's text and stars, joins the stars into a
 * comma string, updates the list entry, posts it to the server and swaps the Par view back. Star
 * strings are always split and read by index 0 to 7 in one fixed order.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.YebxInfo;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.StarRatingBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class YebxActivity extends BaseTabsActivity {
    /**
     * Comment length in characters above which the edit box's watcher shows a toast; typing past
     * it is warned about, and the text is kept.
     */
    private static final int CHARS_LIMIT = 200;

    private Button mEditBtn;
    /**
     * Items from the last successful load, and null until then; onCreate also hands the same list
     * to the base class as mInfoList. A save writes the edited Par fields back into the entry at
     * mBarIndex.
     */
    private List<YebxInfo> mYebxList;
    /**
     * mZyFragment is built with mode 0 and reads Tea fields; mZjFragment is built with mode 1 and
     * reads Par fields.
     */
    private PingjiaFragment mZyFragment, mZjFragment;
    /**
     * Replaced by a new instance each time the bar arrows move to another item.
     */
    private PingjiaEditFragment mEditFragment;
    /**
     * True while the edit fragment fills R.id.content; getTab2Fragment and the right button both
     * branch on it.
     */
    private boolean mIsEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so getTab1Fragment and getTab2Fragment have fragments to
        // return from then on.
        mZyFragment = new PingjiaFragment(0);
        mZjFragment = new PingjiaFragment(1);
        mEditFragment = new PingjiaEditFragment();

        super.onCreate(savedInstanceState);

        // The button starts hidden; onTabChanged shows it only on the second tab.
        mEditBtn = (Button) findViewById(R.id.right_btn);
        mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
        mEditBtn.setText(R.string.edit);
        mEditBtn.setOnClickListener(this);
        mEditBtn.setVisibility(View.GONE);

        mTimeBar.setVisibility(View.VISIBLE);
        // Dismissed in the callback on both success and failure.
        LoadingDialog.showDialog(this, R.string.loading);
        AppServer.getInstance().getYebxInfo(mAccount.getUserid(), mGbid,
            new OnAppRequestListener() {
                @Override
                public void onAppRequest(int state, String msg, Object obj) {
                    // State 1 means success, and obj is then the item list. Any other state shows
                    // msg as a toast and leaves mYebxList unchanged.
                    if(state == 1) {
                        mYebxList = (List<YebxInfo>)obj;
                        mInfoList = mYebxList;
                        if(mYebxList != null && mYebxList.size() > 0) {
                            // A null or empty list leaves the title and fragments unset, and the
                            // arrow and edit handlers then do nothing.
                            mBarIndex = 0;
                            mBarTitle.setText(mYebxList.get(mBarIndex).getTitle());
                            mZyFragment.setDataInfo(mYebxList.get(mBarIndex));
                            mZjFragment.setDataInfo(mYebxList.get(mBarIndex));
                            mEditFragment.setDataInfo(mYebxList.get(mBarIndex));
                        }
                    } else {
                        Toast.makeText(YebxActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    LoadingDialog.dismissDialog();
                }
            }
        );
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so the mBarIndex read below is whatever value it leaves after
        // an arrow press.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.bar_left_arrow:
            case R.id.bar_right_arrow:
                // Before a load brings items, or after one fails or brings none, there is no item
                // to show.
                if(mYebxList == null || mYebxList.size() == 0) {
                    break;
                }
                // Each arrow press refreshes the title and both view fragments from the item now
                // at mBarIndex.
                YebxInfo yebxInfo = mYebxList.get(mBarIndex);
                mBarTitle.setText(yebxInfo.getTitle());
                mZyFragment.setDataInfo(yebxInfo);
                mZjFragment.setDataInfo(yebxInfo);
                // A fresh edit fragment is made for each item, so the one shown on the next edit
                // press has no views yet and fills them from this item in onActivityCreated.
                mEditFragment = new PingjiaEditFragment();
                mEditFragment.setDataInfo(yebxInfo);
                break;

            case R.id.right_btn:
                // Likewise there is no item to edit or save.
                if(mYebxList == null || mYebxList.size() == 0) {
                    break;
                }
                if(!mIsEdit) {
                    // Seeds the editor from what the Par tab currently shows; after a save, that
                    // is the new YebxInfo built below rather than the list entry.
                    mEditFragment.setDataInfo(mZjFragment.getDataInfo());
                    // commit is asynchronous, so the edit fragment's views exist only once the
                    // transaction runs; the save branch reads them on a later press.
                    getSupportFragmentManager().beginTransaction().
                        replace(R.id.content, mEditFragment).
                        commit();
                    mEditBtn.setText(R.string.save);
                    mEditBtn.setBackgroundResource(R.drawable.small_orangebtn_selector);
                    mIsEdit = true;
                    // The time bar is hidden while editing and shown again after a successful
                    // save.
                    mTimeBar.setVisibility(View.GONE);
                } else {
                    // Reads the comment and all eight star counts from the editor; these getters
                    // need its views to exist.
                    String parword = mEditFragment.getPingjia();
                    int jcpoint = mEditFragment.getJincanStars();
                    int hdpoint = mEditFragment.getHuodongStars();
                    int qxpoint = mEditFragment.getQingxuStars();
                    int dlpoint = mEditFragment.getDuanlianStars();
                    int smpoint = mEditFragment.getShuimianStars();
                    int lmpoint = mEditFragment.getLimaoStars();
                    int tspoint = mEditFragment.getTingshuoStars();
                    int wspoint = mEditFragment.getWeishengStars();
                    // Stars are joined in a fixed order,
                    // jincan,huodong,qingxu,duanlian,shuimian,limao,tingshuo,weisheng, e.g.
                    // "3,4,5,2,3,4,5,5". PingjiaEditFragment reads indices 0 to 7 in this same
                    // order.
                    String parpoint = jcpoint+","+hdpoint+","+qxpoint+","
                            +dlpoint+","+smpoint+","+lmpoint+","+tspoint+","+wspoint;
                    // An empty comment shows content_no_edit and stays in edit mode without
                    // saving, even if stars were changed.
                    if(parword != null && parword.length() != 0) {
                        // The list entry is updated before the server replies; a failed save only
                        // shows msg as a toast, and the local change stays.
                        mYebxList.get(mBarIndex).setParpoint(parpoint);
                        mYebxList.get(mBarIndex).setParword(parword);

                        AppServer.getInstance().saveYebxInfo(
                                mAccount.getUserid(), mGbid, mYebxList.get(mBarIndex).getDiaryid(),
                                parpoint, parword, new OnAppRequestListener() {
                            @Override
                            public void onAppRequest(int state, String msg, Object obj) {
                                if(state != 1) {
                                    Toast.makeText(YebxActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The Par tab gets a new object that carries only parpoint and parword;
                        // mode 1 reads no other field.
                        YebxInfo info = new YebxInfo();
                        info.setParpoint(parpoint);
                        info.setParword(parword);

                        mZjFragment.setDataInfo(info);
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.content, mZjFragment).
                                commit();
                        // Restores the button to its starting text and blue background, the same
                        // as in onCreate.
                        mEditBtn.setText(R.string.edit);
                        mEditBtn.setBackgroundResource(R.drawable.small_bluebtn_selector);
                        mIsEdit = false;
                        mTimeBar.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, R.string.content_no_edit, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.jylx_t1);
    }

    @Override
    protected Fragment getTab1Fragment() {
        return mZyFragment;
    }

    @Override
    protected Fragment getTab2Fragment() {
        // While editing, tab 2 returns the edit fragment, so switching tabs and back keeps the
        // editor.
        return mIsEdit? mEditFragment : mZjFragment;
    }

    @Override
    protected void onTabChanged(int index) {
        // The edit button appears only on the second tab, the one whose data it edits.
        if(index == TAB1) {
            mEditBtn.setVisibility(View.GONE);
        } else if(index == TAB2){
            mEditBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the YebxInfo a fragment shows; subclasses override setDataInfo to also push it into
     * their views once those exist.
     */
    abstract class YebxBaseFragment extends Fragment {
        protected YebxInfo mInfo;
        public void setDataInfo(YebxInfo info) {
            mInfo = info;
        }

        public YebxInfo getDataInfo(){
            return mInfo;
        }
    }

    /**
     * Read-only view of one item's comment and eight star scores; mode 0 uses the Tea fields and
     * laoshipingyu title, and any other mode uses the Par fields and jiazhangpingyu.
     */
    class PingjiaFragment extends YebxBaseFragment {
        private int mTab;
        private TextView mPingyuText, mPingyuTitle;
        private StarRatingBar mJincanRatingBar, mHuodongRatingBar,
            mQingxuRatingBar, mDuanlianRatingBar, mShuimianRatingBar,
                mLimaoRatingBar, mTingshuoBar,
                mWeishengBar;

        public PingjiaFragment(int tab) {
            mTab = tab;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_yebx, null);
            mPingyuTitle = (TextView) v.findViewById(R.id.pingyu_title);
            mPingyuText = (TextView) v.findViewById(R.id.pingyu_text);

            mJincanRatingBar = (StarRatingBar) v.findViewById(R.id.jincan_ratingbar);
            mHuodongRatingBar = (StarRatingBar) v.findViewById(R.id.huodong_ratingbar);
            mQingxuRatingBar = (StarRatingBar) v.findViewById(R.id.qingxu_ratingbar);
            mDuanlianRatingBar = (StarRatingBar) v.findViewById(R.id.duanlian_ratingbar);
            mShuimianRatingBar = (StarRatingBar) v.findViewById(R.id.shuimian_ratingbar);
            mLimaoRatingBar = (StarRatingBar) v.findViewById(R.id.limao_ratingbar);
            mTingshuoBar = (StarRatingBar) v.findViewById(R.id.tingshuo_ratingbar);
            mWeishengBar = (StarRatingBar) v.findViewById(R.id.weisheng_ratingbar);

            return v;
        }

        /**
         * Applies an mInfo that was set before the view existed. With no mInfo the comment is
         * empty and the stars are left untouched.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String point[] = null;
            String word = "";
            if(mTab == 0) {
                mPingyuTitle.setText(R.string.laoshipingyu);
                if(mInfo != null) {
                    word = mInfo.getTeaword();
                    point = mInfo.getTeapoint().split(",");
                }
            } else {
                mPingyuTitle.setText(R.string.jiazhangpingyu);
                if(mInfo != null) {
                    word = mInfo.getParword();
                    point = mInfo.getParpoint().split(",");
                }
            }
            mPingyuText.setText(word);
            // The point string must hold at least eight comma-separated integers, such as
            // "3,4,5,2,3,4,5,5"; fewer entries throw ArrayIndexOutOfBoundsException and a
            // non-number throws NumberFormatException here.
            if(point != null) {
                mJincanRatingBar.setStars(Integer.valueOf(point[0]));
                mHuodongRatingBar.setStars(Integer.valueOf(point[1]));
                mQingxuRatingBar.setStars(Integer.valueOf(point[2]));
                mDuanlianRatingBar.setStars(Integer.valueOf(point[3]));
                mShuimianRatingBar.setStars(Integer.valueOf(point[4]));
                mLimaoRatingBar.setStars(Integer.valueOf(point[5]));
                mTingshuoBar.setStars(Integer.valueOf(point[6]));
                mWeishengBar.setStars(Integer.valueOf(point[7]));
            }

        }

        /**
         * Stores info, then updates the views at once if onCreateView has run, which mPingyuText
         * being set shows; otherwise onActivityCreated applies it later. info must not be null.
         */
        @Override
        public void setDataInfo(YebxInfo info) {
            super.setDataInfo(info);
            String point[] = null;
            String word = null;
            if(mTab == 0) {
                point = info.getTeapoint().split(",");
                word = info.getTeaword();
            } else if(mTab == 1){
                point = info.getParpoint().split(",");
                word = info.getParword();
            }
            if(mPingyuText != null) {
                mPingyuText.setText(word);
                mJincanRatingBar.setStars(Integer.valueOf(point[0]));
                mHuodongRatingBar.setStars(Integer.valueOf(point[1]));
                mQingxuRatingBar.setStars(Integer.valueOf(point[2]));
                mDuanlianRatingBar.setStars(Integer.valueOf(point[3]));
                mShuimianRatingBar.setStars(Integer.valueOf(point[4]));
                mLimaoRatingBar.setStars(Integer.valueOf(point[5]));
                mTingshuoBar.setStars(Integer.valueOf(point[6]));
                mWeishengBar.setStars(Integer.valueOf(point[7]));
            }
        }
    }

    /**
     * Editor for the Par comment and the eight star scores. Its getters read the current input and
     * need onCreateView to have run.
     */
    class PingjiaEditFragment extends YebxBaseFragment {
        private EditText mPingjiaEt;
        private StarRatingBar mJincanRatingBar, mHuodongRatingBar,
                mQingxuRatingBar, mDuanlianRatingBar, mShuimianRatingBar,
                mLimaoRatingBar, mTingshuoBar,
                mWeishengBar;

        PingjiaEditFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_yebx_edit, null);

            mPingjiaEt = (EditText) v.findViewById(R.id.edit);
            mJincanRatingBar = (StarRatingBar) v.findViewById(R.id.jincan_ratingbar);
            mHuodongRatingBar = (StarRatingBar) v.findViewById(R.id.huodong_ratingbar);
            mQingxuRatingBar = (StarRatingBar) v.findViewById(R.id.qingxu_ratingbar);
            mDuanlianRatingBar = (StarRatingBar) v.findViewById(R.id.duanlian_ratingbar);
            mShuimianRatingBar = (StarRatingBar) v.findViewById(R.id.shuimian_ratingbar);
            mLimaoRatingBar = (StarRatingBar) v.findViewById(R.id.limao_ratingbar);
            mTingshuoBar = (StarRatingBar) v.findViewById(R.id.tingshuo_ratingbar);
            mWeishengBar = (StarRatingBar) v.findViewById(R.id.weisheng_ratingbar);

            // Touch is enabled only here, so the user can change stars in the editor; the view
            // fragment leaves its bars as set.
            mJincanRatingBar.setTouchEnabled(true);
            mHuodongRatingBar.setTouchEnabled(true);
            mQingxuRatingBar.setTouchEnabled(true);
            mDuanlianRatingBar.setTouchEnabled(true);
            mShuimianRatingBar.setTouchEnabled(true);
            mLimaoRatingBar.setTouchEnabled(true);
            mTingshuoBar.setTouchEnabled(true);
            mWeishengBar.setTouchEnabled(true);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String point[] = null;
            String word = "";
            if(mInfo != null) {
                word = mInfo.getParword();
                point = mInfo.getParpoint().split(",");
            }
            // The watcher is added before setText, so loading a comment longer than CHARS_LIMIT
            // also shows the toast. With a limit of 200, typing the 201st character brings the
            // toast and the text is kept.
            mPingjiaEt.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int editStart ;
                private int editEnd ;
                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                              int arg3) {
                    temp = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > CHARS_LIMIT) {
                        Toast.makeText(YebxActivity.this, "输入长度不能超过200字",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            mPingjiaEt.setText(word);

            // Puts the cursor after the loaded comment, at 12 for a 12-character comment.
            mPingjiaEt.setSelection(word.length());
            if(point != null) {
                mJincanRatingBar.setStars(Integer.valueOf(point[0]));
                mHuodongRatingBar.setStars(Integer.valueOf(point[1]));
                mQingxuRatingBar.setStars(Integer.valueOf(point[2]));
                mDuanlianRatingBar.setStars(Integer.valueOf(point[3]));
                mShuimianRatingBar.setStars(Integer.valueOf(point[4]));
                mLimaoRatingBar.setStars(Integer.valueOf(point[5]));
                mTingshuoBar.setStars(Integer.valueOf(point[6]));
                mWeishengBar.setStars(Integer.valueOf(point[7]));
            }
        }

        @Override
        public void setDataInfo(YebxInfo info) {
            super.setDataInfo(info);
            // Same eight-entry split as the view fragment, always on the Par fields; the views
            // change now only if mPingjiaEt exists.
            String point[] = info.getParpoint().split(",");
            String word = info.getParword();
            if(mPingjiaEt != null) {
                mPingjiaEt.setText(word);
                mJincanRatingBar.setStars(Integer.valueOf(point[0]));
                mHuodongRatingBar.setStars(Integer.valueOf(point[1]));
                mQingxuRatingBar.setStars(Integer.valueOf(point[2]));
                mDuanlianRatingBar.setStars(Integer.valueOf(point[3]));
                mShuimianRatingBar.setStars(Integer.valueOf(point[4]));
                mLimaoRatingBar.setStars(Integer.valueOf(point[5]));
                mTingshuoBar.setStars(Integer.valueOf(point[6]));
                mWeishengBar.setStars(Integer.valueOf(point[7]));
            }
        }

        /**
         * Returns the whole edit text; the save branch treats an empty result as nothing to save.
         */
        public String getPingjia() {
            return mPingjiaEt.getText().toString();
        }
        public int getJincanStars() {
            return mJincanRatingBar.getStars();
        }
        public int getHuodongStars() {
            return mHuodongRatingBar.getStars();
        }

        public int getQingxuStars() {
            return mQingxuRatingBar.getStars();
        }

        public int getDuanlianStars() {
            return mDuanlianRatingBar.getStars();
        }

        public int getShuimianStars() {
            return mShuimianRatingBar.getStars();
        }

        public int getLimaoStars() {
            return mLimaoRatingBar.getStars();
        }

        public int getTingshuoStars() {
            return mTingshuoBar.getStars();
        }

        public int getWeishengStars() {
            return mWeishengBar.getStars();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics: each onResume report here is matched by onPause below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
