/*
 * Shows the home feed as a pull-to-refresh list with an avatar header above the rows, and opens a
 * matching screen when a feed row is tapped. Page 1 is fetched when the activity is created while
 * the list is empty, on every resume, when the diary screen returns, and on each push message.
 * Later pages arrive through WrapPullPage's onLoadPage callback. Fetched rows pass through
 * loadData into the inner HomeAdapter, which reads and replaces the fragment's mList, so the
 * adapter and the click handler work on the same rows. A successful first page is cached offline
 * and read back when a request fails. The static mAccount is set in onCreateView and must be set
 * before any load or click.
 */
package com.ralvivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.ralvivel.ClassPicActivity;
import com.ralvivel.DiaryDetailActivity;
import com.ralvivel.GcpjActivity;
import com.ralvivel.MainApplication;
import com.ralvivel.MessageReceiver;
import com.ralvivel.MyjbActivity;
import com.ralvivel.R;
import com.ralvivel.SchoolPicActivity;
import com.ralvivel.SendMessageActivity;
import com.ralvivel.WebActivity;
import com.ralvivel.YebxActivity;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.HomeInfo;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.OfflineDataHelper;
import com.ralvivel.utils.SharedPreferencesHelper;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.HomeHeaderView;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.MyDialog;
import com.ralvivel.widget.ReviewListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IndexFragment extends BaseIndexFragment implements WrapPullPage.OnPullPageListener,
		AdapterView.OnItemClickListener, MessageReceiver.OnReceiveMessageListener {
	public static final int FRAGMENT_ID = 10;
	
	/**
	 * Values matched against HomeInfo.getTag() in onItemClick to choose the target screen. getView
	 * also checks TAG_GRRJ, whose rows show the like and review counts.
	 */
	private static final int TAG_YSTZ = 1;
	/**
	 * The numbers must match what the server puts in HomeInfo.getTag(). A row whose tag matches
	 * none of them is shown but ignores taps.
	 */
	private static final int TAG_YEBX = 2;
	private static final int TAG_MYJB = 3;
	private static final int TAG_GCPJ = 4;
	private static final int TAG_ZYJY = 5;
	private static final int TAG_BJXC = 6;
	private static final int TAG_GRRJ = 7;
	private static final int TAG_BJGG = 8;	
	private static final int TAG_JXAP = 9;
	private static final int TAG_ACMS = 10;//我要反馈
	
	/**
	 * The list view wraps a ListView reached through getRefreshableView(). Header views and the
	 * divider are set on that inner view.
	 */
	private PullToRefreshListView mHomeList;
	private HomeAdapter mAdapter;
	private Button mDrawerBtn;
	/**
	 * Held in a field so the dialog's own button listener can dismiss it.
	 */
	private MyDialog myDialog;
	private Button mFriendBtn;
	/**
	 * Static, and replaced on each onCreateView. loadData, onItemClick and the diary extras all
	 * read user, kindergarten, class and gbid ids from it.
	 */
	public static AccountInfo mAccount;
	/**
	 * Shared with HomeAdapter, which assigns it in setData and appends to it in addData. Stays
	 * null until the first successful load or offline read.
	 */
	public List<HomeInfo> mList;

	private WrapPullPage mWrapPullPage;
	private HomeHeaderView mHeaderView;
	

	/**
	 * Clears the left button's text and gives it a drawer icon. Both header buttons report to this
	 * fragment's click handler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_index, null);
		((TextView) layout.findViewById(R.id.header_title)).setText(R.string.home_title);
		mDrawerBtn = (Button) layout.findViewById(R.id.left_btn);
		mDrawerBtn.setText("");
		mDrawerBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		mFriendBtn = (Button) layout.findViewById(R.id.right_btn);

		mDrawerBtn.setOnClickListener(this);
		mFriendBtn.setOnClickListener(this);

		mAccount = AppServer.getInstance().getAccountInfo();
		
		mHomeList = (PullToRefreshListView) layout.findViewById(R.id.home_list);
		mHomeList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mHomeList.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		mHomeList.getRefreshableView().setOnItemClickListener(this);
		// The avatar header is added before the adapter is set in onActivityCreated. It takes a
		// list position of its own ahead of the feed rows.
		mHeaderView = new HomeHeaderView(getActivity());
		mHeaderView.setAvatar(mAccount.getHeadpic());
		mHomeList.getRefreshableView().addHeaderView(mHeaderView);

		return layout;
	}
	
	/**
	 * Attaches the adapter, wires paging, may show the upgrade dialog, and starts the first load.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new HomeAdapter(getActivity());
		
		mHomeList.setAdapter(mAdapter);
		
		mWrapPullPage = new WrapPullPage(getActivity(), mHomeList);
		mWrapPullPage.setOnPullPageListener(this);
		// The "isupdate" preference defaults to 0. The dialog appears only when the value is 1 and
		// the checked package is not installed.
		int isupdate = SharedPreferencesHelper.getInstance(getActivity()).getInt("isupdate", 0);

		if(!isAvailable(getActivity(), "com.yey.kindergaten")){
			if(isupdate==1){
				showTextDialog("升级提示",
					"我爱宝贝手机客户端全面升级，更名为时光树;"
					+ "优化了多项功能和全新的页面体验，更方便地了解孩子在园学习生活状态，促进家园之间更好的沟通。 ");
			}
		}

		// Skips the request when rows are already held, for example after the view is recreated
		// while mList still has data.
		if (mList == null || mList.isEmpty()) {
			loadData(1);
		}
	}
	
	/**
	 * Checks whether an app is installed by scanning every installed package and comparing names
	 * without regard to case. Returns false when nothing matches.
	 */
	private boolean isAvailable(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
         
        for(int i=0;i<pinfo.size();i++){
                      
             if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
              return true;
        }
        return false;     
   }

	private void showTextDialog(String title, String content) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textview, null);
        TextView textView = (TextView) v.findViewById(R.id.textv_content);
        textView.setText(content);
        // The positive button opens the download page in a browser and then dismisses the dialog.
        // The other label is passed as the dialog's second button.
        myDialog = new MyDialog(getActivity(), title, v, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //没有安在应用
            	Uri uri = Uri.parse("http://download.example/");
            	startActivity(new Intent(Intent.ACTION_VIEW, uri));
            	myDialog.dismiss();
            }
        }, "马上去下载", "以后更新");
        // Tapping outside does not close the dialog, so one of its buttons must be used.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }
	
	@Override
	public void onResume() {
		// Taken back on each return: a chat screen takes the one push listener while it is open.
		MessageReceiver.setOnReceiveMessageListener(this);
		// Page 1 is reloaded every time the fragment returns to the foreground, which refreshes
		// the feed after any other screen closes.
		loadData(1);
		super.onResume();
	}

	/**
	 * Requests one page of feed rows for the current account. Page 1 replaces the rows and
	 * refreshes the offline cache; a higher page appends. The loading dialog is dismissed in every
	 * branch.
	 */
	private void loadData(final int page) {
		AppServer.getInstance().getHomeInfo(mAccount.getUserid(), mAccount.getKid(),
				mAccount.getCid(), page, new OnAppRequestListener() {
					
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						// A code of 1 means success. Any other code shows the server message and
						// falls back to cached rows.
						if (code == 1) {
							List<HomeInfo> list = (List<HomeInfo>) obj;
							// An empty page reports 0 to WrapPullPage and leaves the rows as they
							// were. The toast is skipped once the fragment is detached.
							if(list == null || list.size() == 0) {
								if(getActivity() != null) {
									Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
								}
								mWrapPullPage.onLoadPageFinished(0, page);
							} else {
								// For example, page 3 appends its rows after pages 1 and 2. Page 1
								// replaces the rows, so a pull-to-refresh drops any later pages
								// already loaded.
								if(page > 1){
									mAdapter.addData(list);
								}else{
									mAdapter.setData(list);
									OfflineDataHelper.getInstance(MainApplication.getInstance()).writeIndexData(list);
								}
								mWrapPullPage.onLoadPageFinished(1, page);
							}
						} else {
							mWrapPullPage.onLoadPageFinished(0, page);
							Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
							// The cached rows replace the current ones when they are read back,
							// even after a later page failed.
							OfflineDataHelper.getInstance(MainApplication.getInstance()).readIndexData(new OfflineDataHelper.OnReadIndexDataListener() {
								@Override
								public void onReadIndexData(List<HomeInfo> list) {
									mAdapter.setData(list);
								}
							});
						}
						LoadingDialog.dismissDialog();
					}
				});
	}
	
	@Override
	public void onLoadPage(int page) {
		loadData(page);
	}
	
	/**
	 * Maps a tapped row's tag to a target screen. Most screens get either the row's tagvalue or
	 * the account's gbid as an extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first two list positions are not feed rows. Position 2 maps to adapter item 0, and
		// position 5 maps to item 3.
		if(position >= 2) {
			HomeInfo info = (HomeInfo) mAdapter.getItem(position - 2);
			switch (info.getTag()) {
			case TAG_YSTZ:
				Intent in = new Intent(getActivity(), WebActivity.class);
				in.putExtra("title", getString(R.string.tongzhi_title));
				in.putExtra("url", info.getTagvalue());
				startActivity(in);
				break;
			case TAG_YEBX:
				Intent in2 = new Intent(getActivity(), YebxActivity.class);
				in2.putExtra("gbid", mAccount.getGbid());
				startActivity(in2);
				break;
			case TAG_MYJB:
				Intent in3 = new Intent(getActivity(), MyjbActivity.class);
				in3.putExtra("gbid", mAccount.getGbid());
				startActivity(in3);
				break;
			case TAG_GCPJ:
				Intent in4 = new Intent(getActivity(), GcpjActivity.class);
				in4.putExtra("gbid", mAccount.getGbid());
				startActivity(in4);
				break;
			case TAG_ZYJY:
				Intent in5 = new Intent(getActivity(), SchoolPicActivity.class);
				in5.putExtra("gbid", mAccount.getGbid());
				startActivity(in5);
				break;
			case TAG_BJXC:
				Intent in6 = new Intent(getActivity(), ClassPicActivity.class);
				in6.putExtra("albumid", info.getTagvalue());
				startActivity(in6);
				break;
			case TAG_GRRJ:
				Intent in7 = new Intent(getActivity(), DiaryDetailActivity.class);
				in7.putExtra("diaryid", info.getTagvalue());
				in7.putExtra("uid", mAccount.getUserid());
				// Request code 1 makes onActivityResult reload page 1 when the diary screen
				// closes, so like and review counts are refreshed.
				startActivityForResult(in7, 1);
				break;
			case TAG_BJGG:
				Intent in8 = new Intent(getActivity(), WebActivity.class);
				in8.putExtra("title", getString(R.string.banji_title));
				in8.putExtra("url", info.getTagvalue());
				startActivity(in8);
				break;
			case TAG_JXAP:
				Intent in9 = new Intent(getActivity(), WebActivity.class);
				in9.putExtra("title", getString(R.string.anpai_title));
				in9.putExtra("url", info.getTagvalue());
				startActivity(in9);
				break;
			case TAG_ACMS://我要反馈
				// tagvalue is read as comma-separated parts and must contain at least one comma.
				// The uid is the text before the first comma; the name is the text after the last
				// comma. For "12,x,Ann" this gives uid "12" and name "Ann".
				String tagvalue=info.getTagvalue();
				String uid = tagvalue.substring(0,tagvalue.indexOf(","));
				String uname = tagvalue.substring(tagvalue.lastIndexOf(",")+1);
				Intent in10 = new Intent (getActivity(),SendMessageActivity.class);				
				in10.putExtra("uid", uid);
				in10.putExtra("uname", uname);
				startActivity(in10);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Any result code triggers the reload, including a cancelled diary screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			loadData(1);
		}
	}
			
	/**
	 * Binds feed rows to recycled item views. Data lives in the outer mList rather than in the
	 * adapter.
	 */
	class HomeAdapter extends BaseAdapter {
		/**
		 * Indexed by HomeInfo.getType(), so every type must be 0 to 3.
		 */
		int[] mIconRes = {R.drawable.shouye_inform, R.drawable.shouye_yey,
				R.drawable.shouye_teacher, R.drawable.shouye_friend };

		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * The position of the row whose audio is playing, or -1 when none is. Rebinding uses it to
		 * show the playing icon on only that row.
		 */
		private int mCurPlayvoicePos = -1;

		public HomeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		/**
		 * Replaces the shared list reference without copying it.
		 */
		public void setData(List<HomeInfo> list) {
			mList = list;
			notifyDataSetChanged();
		}

		/**
		 * Appends in place to whatever list object mList currently holds, or adopts the new list
		 * if none exists yet.
		 */
		public void addData(List<HomeInfo> list) {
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
			return mList == null ? null : mList.get(position);
		}

		/**
		 * Every row reports id 0. Clicks are resolved by position, not by id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated view and kept in a ViewHolder on its
			// tag. Recycled views reuse them, so every visibility set below must cover both
			// branches.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_item, null);
				holder = new ViewHolder();
				holder.mIcon = (ImageView) convertView.findViewById(R.id.item_icon);
				holder.mTitle = (TextView) convertView.findViewById(R.id.item_title);
				// The title view is always hidden.
				holder.mTitle.setVisibility(View.GONE);
				holder.mText = (TextView) convertView.findViewById(R.id.item_text);
				holder.mAudio = (Button) convertView.findViewById(R.id.item_audio);
				holder.mTime = (TextView) convertView.findViewById(R.id.item_time);
				holder.mZanTv = (TextView) convertView.findViewById(R.id.zan_tv);
				holder.mPlTv = (TextView) convertView.findViewById(R.id.pl_tv);
				holder.mImage = (ImageView) convertView.findViewById(R.id.item_image);
				holder.mZanView = convertView.findViewById(R.id.zan_layout);
				holder.mUserName = (TextView) convertView.findViewById(R.id.username);
				holder.mReviewList = (ReviewListView) convertView.findViewById(R.id.review_list);
				holder.mCommentView = convertView.findViewById(R.id.comment);
				holder.mNewFlag = (TextView) convertView.findViewById(R.id.new_flag);
				holder.mPlLine = convertView.findViewById(R.id.pl_line);
				holder.mZanPlView = convertView.findViewById(R.id.zan_pl_view);

				holder.mVoiceView = convertView.findViewById(R.id.edit_voice_view);
				holder.mVoiceStop = (ImageView) convertView.findViewById(R.id.edit_voice_stop);
				holder.mVoiceProgressbar = (ProgressBar) convertView.findViewById(R.id.edit_voice_progress);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HomeInfo info = mList.get(position);
			holder.mIcon.setImageResource(mIconRes[info.getType()]);

			if(info.getTag()==TAG_GRRJ){//个人日记
				holder.mZanPlView.setVisibility(View.VISIBLE);//赞 评布局 显示
				holder.mZanTv.setText("("+info.getZancnt()+")");//赞 数量
				holder.mPlTv.setText("("+info.getReviewcnt()+")");//评论数量
			}else{
				holder.mZanPlView.setVisibility(View.GONE);//赞 评布局 隐藏				
			}
			if(info.getIsnew() == 1){
				holder.mNewFlag.setVisibility(View.VISIBLE);
			}else{
				holder.mNewFlag.setVisibility(View.GONE);
			}
			
			

			if (info.getCon() != null && info.getCon().length() > 0) {
				holder.mText.setVisibility(View.VISIBLE);
				holder.mText.setText(info.getCon());
			} else {
				holder.mText.setVisibility(View.GONE);
			}

			holder.mTime.setText(info.getDate());

			if (info.getImg() != null && info.getImg().length() > 0) {
				// Clears the old bitmap first, so a recycled view does not show the previous row's
				// image while the new one loads.
				holder.mImage.setImageBitmap(null);
				holder.mImage.setVisibility(View.VISIBLE);
				ImageUtils.getInstance(mContext).loadImage(info.getImg(), holder.mImage,
						false);
			} else {
				holder.mImage.setVisibility(View.GONE);
			}

			if (info.getSnd() != null && info.getSnd().length() > 0) {
				holder.mAudio.setVisibility(View.VISIBLE);
				final Button voicePlay = holder.mAudio;
				final String audioUrl = info.getSnd();
				// The duration arrives through a callback and is shown as seconds followed by a
				// double quote, so 5 becomes 5".
				AudioHelper.getInstance(mContext).getAudioDuration(info.getSnd(), new AudioHelper.OnGetAudioDuration() {
					@Override
					public void onGetDuration(int time) {
						voicePlay.setText(time+"\"");
					}
				});

				// The button's tag holds 1 while its audio plays and 0 otherwise. The click
				// handler reads the tag to toggle between play and stop.
				if(mCurPlayvoicePos == position) {
					voicePlay.setTag(1);
					voicePlay.setBackgroundResource(R.drawable.list_voice_s);
				} else {
					voicePlay.setTag(0);
					voicePlay.setBackgroundResource(R.drawable.list_voice);
				}
				// Starting playback records this row's position. Completion, error (state 0) or a
				// second tap resets the button and sets the position back to -1.
				voicePlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int tag = (Integer) voicePlay.getTag();
						if (tag == 0) {
							voicePlay.setTag(1);
							voicePlay.setBackgroundResource(R.drawable.list_voice_s);
							mCurPlayvoicePos = position;
							AudioHelper.getInstance(mContext).playRecord(audioUrl, new AudioHelper.OnPlayCompletionListener() {
								@Override
								public void onPlayCompletion(int state) {
									if(state == 0) {
										Toast.makeText(mContext, R.string.play_error, Toast.LENGTH_SHORT).show();
									}
									voicePlay.setTag(0);
									voicePlay.setBackgroundResource(R.drawable.list_voice);
									mCurPlayvoicePos = -1;
								}
							}, null);
						} else {
							voicePlay.setTag(0);
							voicePlay.setBackgroundResource(R.drawable.list_voice);
							AudioHelper.getInstance(mContext).stopPlaying();
							mCurPlayvoicePos = -1;
						}
						// Rebinds every row, so any other row's button falls back to the idle
						// icon.
						mAdapter.notifyDataSetChanged();
					}
				});
			} else {
				holder.mAudio.setVisibility(View.GONE);
				holder.mVoiceView.setVisibility(View.GONE);
			}
			// The comment area is shown when there is a like list or at least one review. The
			// dividing line appears only when both are present.
			boolean haveZan = false;
			holder.mPlLine.setVisibility(View.GONE);
			if(info.getZanlist() != null && info.getZanlist().length() > 0) {
				holder.mCommentView.setVisibility(View.VISIBLE);
				holder.mZanView.setVisibility(View.VISIBLE);
				holder.mUserName.setText(info.getZanlist());
				haveZan = true;
			} else {
				holder.mZanView.setVisibility(View.GONE);
				holder.mCommentView.setVisibility(View.GONE);
			}
			// Cleared on each bind so a recycled view keeps no reviews from an earlier row.
			holder.mReviewList.clearData();
			if(info.getReview() != null && info.getReview().size() > 0) {
				holder.mCommentView.setVisibility(View.VISIBLE);
				List<String> contentList = new ArrayList<String>();
				for(HomeInfo.HomeInfoReview item: info.getReview()) {
					// Each review line is author and text joined by a comma, so author "A" and
					// text "hi" give "A,hi".
					String content = item.getAuthor() + "," + item.getCon();
					contentList.add(content);
				}
				holder.mReviewList.setData(contentList);
				if(haveZan)holder.mPlLine.setVisibility(View.VISIBLE);
			} else if(!haveZan) {
				holder.mCommentView.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Compares only WEEK_OF_YEAR, counted from Monday, for now and for the given date. A date
		 * in the same numbered week of another year also returns true.
		 */
		private boolean isInWeek(Date date) {
			Calendar c = Calendar.getInstance();
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.setTimeInMillis(System.currentTimeMillis());
			int nowWeek = c.get(Calendar.WEEK_OF_YEAR);
			c.setTime(date);
			int tarWeek = c.get(Calendar.WEEK_OF_YEAR);
			return nowWeek == tarWeek;
		}

		/**
		 * Caches one row's child views. It is created once per inflated view.
		 */
		class ViewHolder {
			public ImageView mIcon;
			public TextView mTitle;
			public TextView mText;
			public Button mAudio;
			public TextView mTime;
			public TextView mZanTv;
			public TextView mPlTv;
			public ImageView mImage;
			public View mZanView;
			public TextView mUserName;
			public ReviewListView mReviewList;
			public View mCommentView;
			public TextView mNewFlag;
			public View mPlLine;
			public View mZanPlView;
			public View mVoiceView;
			public ImageView mVoiceStop;
			public ProgressBar mVoiceProgressbar;
		}
	}

	/**
	 * Returns this fragment's fixed id, 10.
	 */
	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}

	/**
	 * Every push message, whatever its code, is logged and reloads page 1.
	 */
	@Override
	public void onReceiveMessage(String uid, String msgCode, String message) {
		System.out.println("uid-->" + uid + "/****/msgCode--->" + msgCode + "/****/message--->" + message);
		loadData(1);
	}
}
