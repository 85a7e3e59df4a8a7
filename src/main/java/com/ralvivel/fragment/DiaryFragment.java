/*
 * Shows the diary tab: a pull-to-refresh list of diary entries fetched page by page from the
 * server for the current account, with the account avatar in a list header and a pager of
 * background templates laid over the list. onActivityCreated opens a loading dialog and fetches
 * page 1, and the page wrapper calls onLoadPage for later pages. Each result goes through loadData
 * into DiaryAdapter, which replaces the rows for page 1 and appends rows for later pages. Opening
 * an entry or choosing a template both start an activity with request code 1, and returning from
 * either reloads page 1. The template overlay's visibility is shared state: the add button shows
 * it, while the back key and a template tap hide it.
 */
package com.ralvivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.DiaryDetailActivity;
import com.ralvivel.DiaryEditActivity;
import com.ralvivel.MainApplication;
import com.ralvivel.R;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.DiaryHomeInfo;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.OfflineDataHelper;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.HomeHeaderView;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.ReviewListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Both header buttons use this fragment as their click listener, so their clicks arrive in
 * onClick, which hands each click to the base class before handling the right button itself.
 */
public class DiaryFragment extends BaseIndexFragment implements AdapterView.OnItemClickListener, WrapPullPage.OnPullPageListener {

    public static final int FRAGMENT_ID = 11;

    private PullToRefreshListView mHomeList;
    private WrapPullPage mWrapPullPage;
    private HomeHeaderView mHeaderView;
    private DiaryAdapter mAdapter;
    
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    
    /**
     * Overlay holding the template pager and indicator; its visibility is read and changed by
     * onClick, onKeyDown and the pager pages.
     */
    private View mDiaryBgView;
    
    /**
     * Read once when the view is built and dereferenced right away for the avatar, so an account
     * must already be available at that point; it supplies the user id and gbid for every request
     * and the uid extra for the detail screen.
     */
    private AccountInfo mAccount;
    
    private DiaryBgAdapter mBgAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_diary, null);
        ((TextView)layout.findViewById(R.id.header_title)).setText(R.string.diary_title);
        
        Button leftBtn = (Button)layout.findViewById(R.id.left_btn);
        leftBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
        // Clearing the text leaves only the drawer background drawable visible on the left button.
        leftBtn.setText("");
        leftBtn.setOnClickListener(this);
        Button rightBtn = (Button)layout.findViewById(R.id.right_btn);
        rightBtn.setBackgroundResource(R.drawable.add);
        rightBtn.setOnClickListener(this);
        
        mAccount = AppServer.getInstance().getAccountInfo();
        mHomeList = (PullToRefreshListView)layout.findViewById(R.id.home_list);
        // A transparent cache hint and divider let the fragment background show through while
        // scrolling and draw the rows without separators.
        mHomeList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        mHomeList.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));   
        mHeaderView = new HomeHeaderView(getActivity());
        mHeaderView.setAvatar(mAccount.getHeadpic());
        // The header goes in before setAdapter, which older ListView versions require for header
        // views; it also shifts entry positions, which onItemClick accounts for.
        mHomeList.getRefreshableView().addHeaderView(mHeaderView);
        // The wrapper drives paging: it calls onLoadPage with a page number, and each load must
        // end with onLoadPageFinished so the pull state is released.
        mWrapPullPage = new WrapPullPage(getActivity(), mHomeList);
        mWrapPullPage.setOnPullPageListener(this);
        mHomeList.getRefreshableView().setOnItemClickListener(this);
        mAdapter = new DiaryAdapter(getActivity());
        mHomeList.getRefreshableView().setAdapter(mAdapter);
        
        mDiaryBgView = layout.findViewById(R.id.diary_bg);
        mPager = (ViewPager)layout.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)layout.findViewById(R.id.indicator);
        mIndicator.setFillColor(getResources().getColor(R.color.blue1));
        mIndicator.setPageColor(Color.WHITE);
        mIndicator.setStrokeColor(Color.TRANSPARENT);
        mBgAdapter = new DiaryBgAdapter(getActivity());
        mPager.setAdapter(mBgAdapter);
        // CirclePageIndicator needs the pager to have its adapter already, so setAdapter has to
        // come before this call.
        mIndicator.setViewPager(mPager);
        
        return layout;
    }

    /**
     * Consumes the back key only while the template overlay is showing, hiding it and returning
     * true; any other key, or back with the overlay hidden or not yet created, returns false so
     * the caller handles it as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && mDiaryBgView != null && mDiaryBgView.getVisibility() == View.VISIBLE) {
            mDiaryBgView.setVisibility(View.GONE);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This dialog is dismissed at the end of the loadData callback, on both the success and
        // failure paths.
        LoadingDialog.showDialog(getActivity(), R.string.loading);
        loadData(1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right (add) button only reveals the template picker; a template tap then hides it
        // and opens the editor.
        if(v.getId() == R.id.right_btn) {
            mDiaryBgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getFragmentId() {
        return FRAGMENT_ID;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first two list positions are treated as header rows and ignored; for an entry the
        // adapter index is position minus 2, so tapping position 5 opens adapter item 3.
        if(position >= 2) {
            Intent in = new Intent(getActivity(), DiaryDetailActivity.class);
            DiaryHomeInfo info = (DiaryHomeInfo)mAdapter.getItem(position - 2);
            // getItem returns null only when no list has been set, in which case the detail screen
            // is started without a diaryid; the uid is added either way.
            if(info != null) {
                in.putExtra("diaryid", info.getDiaryid());
            }
            in.putExtra("uid", mAccount.getUserid());
            // Uses the same request code 1 as the template editor, so onActivityResult refreshes
            // the list after either screen returns.
            startActivityForResult(in, 1);  
        }
    }

    @Override
    public void onLoadPage(int page) {
        loadData(page);
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 whatever the result code, so any return with request code 1 replaces the
        // rows with a fresh first page.
        if(requestCode == 1) {
            loadData(1);
        }
    }

    /**
     * State 1 is handled as success with obj as the entry list. A non-empty list is appended for
     * page 2 or higher, or for page 1 replaces the rows and is saved offline; an empty or null
     * list shows a "no more data" toast. Any other state shows the error and puts the saved
     * offline list in place of the rows, even when a later page failed. Each branch reports back
     * to the page wrapper.
     */
    private void loadData(final int page) {
        AppServer.getInstance().getDiaryHome(mAccount.getUserid(), mAccount.getGbid(), page, new OnAppRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onAppRequest(int state, String error, Object obj) {
                // The reply can arrive after the fragment has been detached; returning here also
                // skips the dialog dismissal at the end.
                if(getActivity() == null) {
                    return;
                }
                if(state == 1) {
                    List<DiaryHomeInfo> list = (List<DiaryHomeInfo>)obj;
                    if(list != null && list.size() != 0) {
                        if(page > 1) {
                            mAdapter.addData(list);
                        } else {
                            mAdapter.setData(list);
                            // Only a first page is written offline, so the cache holds the most
                            // recent first page that loaded.
                            OfflineDataHelper.getInstance(getActivity()).writeDiaryData(list);
                        }
                        mWrapPullPage.onLoadPageFinished(1, page);
                    } else {
                        Toast.makeText(MainApplication.getInstance(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        mWrapPullPage.onLoadPageFinished(0, page);
                    }
                } else {
                    mWrapPullPage.onLoadPageFinished(0, page);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    
                    OfflineDataHelper.getInstance(getActivity()).readDiaryData(new OfflineDataHelper.OnReadDiaryDataListener() {
                        @Override
                        public void onReadDiaryData(List<DiaryHomeInfo> list) {
                            // The cached list may be null or empty; getCount then reports 0 rows.
                            mAdapter.setData(list);
                        }
                    });
                }
                // Reached on every path while the fragment is attached, so the loading dialog opened
                // in onActivityCreated is closed whether the request succeeds or fails.
                LoadingDialog.dismissDialog();
            }
        });
    }
    
    /**
     * Binds entries to recycled rows and keeps the playback state for voice clips, so a row
     * scrolled back into view still shows whether its clip is playing.
     */
    class DiaryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private List<DiaryHomeInfo> mList;
        /**
         * Adapter position of the row whose clip is playing, or -1 when none is; only one position
         * is tracked, so starting a clip in another row moves it there.
         */
        private int mCurPlayvoicePos=-1;
        private int audiotime;

        public DiaryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        /**
         * Keeps the given list object itself rather than copying it, so a later addData appends
         * into that same list.
         */
        public void setData(List<DiaryHomeInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }
        
        /**
         * If no list is set yet, the first appended page becomes the list.
         */
        public void addData(List<DiaryHomeInfo> list) {
            if(mList != null) {
                mList.addAll(list);
            } else {
                mList = list;
            }
            notifyDataSetChanged();
        }
        

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null before any data is set; otherwise the position must be within
            // 0..getCount()-1, or List.get throws.
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick uses only the position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its child views are looked up once, then cached in a
            // ViewHolder stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.diary_item, null);
                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.mVoiceView=convertView.findViewById(R.id.edit_voice_view);
                holder.mVoiceStop=(ImageView) convertView.findViewById(R.id.edit_voice_stop);
                holder.mVoiceProgressbar=(ProgressBar) convertView.findViewById(R.id.edit_voice_progress);
                holder.mText = (TextView) convertView.findViewById(R.id.item_text);
                holder.mAudio = (Button) convertView.findViewById(R.id.item_audio);
                holder.mTime = (TextView) convertView.findViewById(R.id.item_time);
                holder.mImage = (ImageView) convertView.findViewById(R.id.item_image);
                holder.mZanTv = (TextView) convertView.findViewById(R.id.zan_tv);
                holder.mPlTv = (TextView) convertView.findViewById(R.id.pl_tv);
                holder.mZanView =  convertView.findViewById(R.id.zan_layout);
                holder.mUserName = (TextView)convertView.findViewById(R.id.username);
                holder.mReviewList = (ReviewListView)convertView.findViewById(R.id.review_list);
                holder.mCommentView = convertView.findViewById(R.id.comment);
                holder.mPlLine = convertView.findViewById(R.id.pl_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every visible part is set on both branches below, because a recycled row still
            // carries the visibility, text and listeners of the entry it showed before.
            DiaryHomeInfo info = mList.get(position);
            holder.mZanTv.setText("("+info.getZancnt()+")");
            holder.mPlTv.setText("("+info.getReviewcnt()+")");
            if(info.getCon() != null && info.getCon().length() > 0) {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setText(info.getCon());
            } else {
                holder.mText.setVisibility(View.GONE);
            }
            
            holder.mTime.setText(info.getDate());
            
            if(info.getImg() != null && info.getImg().length() > 0) {
                // Clearing the bitmap first stops a recycled row from showing its previous image
                // until the asynchronous load completes.
                holder.mImage.setImageBitmap(null);
                holder.mImage.setVisibility(View.VISIBLE);
                ImageUtils.getInstance(mContext).loadImage(info.getImg(), holder.mImage, false);
            } else {
                holder.mImage.setVisibility(View.GONE);
            }
            
            if(info.getSnd() != null && info.getSnd().length() > 0) {
                holder.mAudio.setVisibility(View.VISIBLE);
                final Button  voicePlay=holder.mAudio;
                final String audioUrl=info.getSnd();

                //计算语音的时间
                AudioHelper.getInstance(mContext).getAudioDuration(info.getSnd(), new AudioHelper.OnGetAudioDuration() {
                    @Override
                    public void onGetDuration(int time) {
                        audiotime=time;
                        System.out.println("录音的时间 :"+audiotime);
                        voicePlay.setText(time + "\"");
                    }
                });

                // The button tag records the playing state: 1 for playing and 0 for idle. It is
                // restored from mCurPlayvoicePos so a rebound row shows the right icon, and the
                // click listener reads it to decide between play and stop.
                if (mCurPlayvoicePos==position) {
                    voicePlay.setTag(1);
                    System.out.println("mCurPlay"+mCurPlayvoicePos);
                    voicePlay.setBackgroundResource(R.drawable.list_voice_s);
                }else {
                    voicePlay.setTag(0);
                    voicePlay.setBackgroundResource(R.drawable.list_voice);
                }
                //设置语音监听
                voicePlay.setOnClickListener(new View.OnClickListener() {
                   @Override
                    public void onClick(View view) {
                        //点击 判断tag 如果是0 则播放
                     int state= (Integer)voicePlay.getTag();
                       if (state==0) {
                           voicePlay.setTag(1);
                           voicePlay.setBackgroundResource(R.drawable.list_voice_s);

                           //语音播放 向工具类里面处理
                           mCurPlayvoicePos=position;
                           AudioHelper.getInstance(mContext).playRecord(audioUrl, new AudioHelper.OnPlayCompletionListener() {
                               @Override
                               public void onPlayCompletion(int state) {
                                   // A completion state of 0 shows a playback error; in every case
                                   // the button returns to idle and no row is marked playing.
                                   if (state == 0) {
                                       Toast.makeText(mContext, R.string.play_error, Toast.LENGTH_SHORT).show();
                                   }
                                   voicePlay.setTag(0);
                                   voicePlay.setBackgroundResource(R.drawable.list_voice);
                                   mCurPlayvoicePos=-1;
                               }
                           },null);

                        }//状态1 则 停止
                       else {
                           voicePlay.setTag(0);
                           voicePlay.setBackgroundResource(R.drawable.list_voice);
                           // A tap while playing stops the audio and clears the playing position,
                           // without waiting for a completion callback.
                           AudioHelper.getInstance(mContext).stopPlaying();
                           mCurPlayvoicePos=-1;
                       }
                    }
                });
            } else {
                holder.mAudio.setVisibility(View.GONE);
            }
            // The comment block is shown when the entry has likes or reviews, and the divider
            // between the likes line and the reviews only when it has both; with likes but no
            // reviews the block shows and the divider stays hidden, and with neither the block is
            // hidden.
            boolean showZanInfo = false;
            holder.mPlLine.setVisibility(View.GONE);
            if(info.getZanlist() != null && info.getZanlist().length() > 0) {
                holder.mCommentView.setVisibility(View.VISIBLE);
                holder.mZanView.setVisibility(View.VISIBLE);
                holder.mUserName.setText(info.getZanlist());
                showZanInfo = true;
            } else {
                holder.mZanView.setVisibility(View.GONE);
                holder.mCommentView.setVisibility(View.GONE);
            }
        
            // Clears the reviews left from the entry this recycled row showed before, so a row
            // without reviews shows none.
            holder.mReviewList.clearData();
            if(info.getReview() != null && info.getReview().size() > 0) {
                holder.mCommentView.setVisibility(View.VISIBLE);
                List<String> contentList = new ArrayList<String>();
                for (DiaryHomeInfo.DiaryHomeReview item : info.getReview()) {
                    // Each review becomes one line in the form author,content.
                    String content = item.getAuthor() + "," + item.getCon();
                    contentList.add(content);
                }
                holder.mReviewList.setData(contentList);
                if(showZanInfo) {
                    holder.mPlLine.setVisibility(View.VISIBLE);
                }
            } else if(!showZanInfo) {
                holder.mCommentView.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        /**
         * Cached child views of one row, so rebinding does not repeat the findViewById lookups.
         */
        class ViewHolder {
            public ImageView mIcon;
            public TextView mUserName;
            // 赞和评论的view
            public View mCommentView;
            public View mZanView;
            public TextView mZanTv;
            public TextView mPlTv;
            public ReviewListView mReviewList;
            public View mVoiceView;
            public ImageView mVoiceStop;
            public ProgressBar mVoiceProgressbar;

            public TextView mText;
            public Button mAudio;
            public TextView mTime;
            public ImageView mImage;
            public View mPlLine;
        }
    }
    
    
    /**
     * Supplies one page per template image; tapping a page hides the overlay and opens the editor
     * with that page's index as bg_index.
     */
    class DiaryBgAdapter extends PagerAdapter {
        private Context mContext;
            
        /**
         * The array order sets the index passed to the editor: the first drawable is bg_index 0
         * and the sixth is 5.
         */
        int[] mDiaryBg = new int[] {
            R.drawable.diary_template1,
            R.drawable.diary_template2,
            R.drawable.diary_template3,
            R.drawable.diary_template4,
            R.drawable.diary_template5,
            R.drawable.diary_template6,
        };
        
        public DiaryBgAdapter(Context context) {
           mContext = context;
        }

        @Override
        public int getCount() {
            return mDiaryBg.length;
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so a simple identity check
            // is enough to match them.
            return view == o;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new page view is inflated on each call and added to the container; destroyItem
            // removes that same view when the pager drops the page.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.diary_bg_layout, null);
            ImageView iv = (ImageView)layout.findViewById(R.id.diary_bg_image);
            iv.setImageResource(mDiaryBg[position]);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay is hidden before the editor starts, so the list is showing when
                    // the user comes back and onActivityResult reloads page 1.
                    mDiaryBgView.setVisibility(View.GONE);
                    Intent in = new Intent(mContext, DiaryEditActivity.class);
                    in.putExtra("bg_index", position);//模板的位置
                    in.putExtra("activity_flag", 1);//上个页面表示为 fragment
                    startActivityForResult(in,1);//不能用startActivity(in) 要有请求码
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
    
}
