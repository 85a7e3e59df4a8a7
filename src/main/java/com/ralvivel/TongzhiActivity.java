/*
 * Shows a paged list of notices for the signed-in account, below a header that carries the
 * account's kindergarten name and a background fetched from the server. onCreate builds the list,
 * attaches the header and a WrapPullPage, then shows a loading dialog and requests page 1. Later
 * pages arrive through onLoadPage, which WrapPullPage calls with the page to fetch. Each loadData
 * reply reports success or failure back to WrapPullPage, replaces the adapter's rows for page 1 or
 * appends them for later pages, and closes the loading dialog. Tapping a notice row opens
 * WebActivity on that notice's getH5url value.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.HeaderBgInfo;
import com.ralvivel.server.bean.KindergartenHome;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.KindergartenHeaderView;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.ReviewListView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class TongzhiActivity extends Activity  implements View.OnClickListener, WrapPullPage.OnPullPageListener, AdapterView.OnItemClickListener{
	
	private PullToRefreshListView mHomeList;
	protected HomeAdapter mAdapter;
	protected WrapPullPage 	mWrapPullPage;
	
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	
	private AccountInfo mAccount;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_index);
        
        ((TextView)findViewById(R.id.header_title)).setText(R.string.tongzhi_title);
        
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        
        // The account is read once here and reused by every loadData call; its name and ids feed
        // both the header request and the notice requests.
        mAccount	= AppServer.getInstance().getAccountInfo();
        
        mHomeList	= (PullToRefreshListView)findViewById(R.id.home_list);
        mHomeList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        mHomeList.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        
        final KindergartenHeaderView	header	= new KindergartenHeaderView(this);
        header.setHeaderText(mAccount.getKname());
        
        // The background request runs independently of the notice list; on any ret other than 1
        // the header background is simply left unset and no error is shown.
        AppServer.getInstance().getHeaderBg(mAccount.getAccount(), new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int ret, String errMsg, Object data) {
				if(ret == 1){
					HeaderBgInfo	bgInfo	= (HeaderBgInfo) data;
					header.setHeaderBg(bgInfo.getYeytoppic());
				}
			}
		});
        // The header is added to the ListView's own header area, above the notices, which is why
        // onItemClick offsets positions.
        mHomeList.getRefreshableView().addHeaderView(header);
        mHomeList.getRefreshableView().setOnItemClickListener(this);
        
        mAdapter	= new HomeAdapter(this);
        mHomeList.setAdapter(mAdapter);
        
        // WrapPullPage turns pull gestures into page requests through onLoadPage and expects each
        // outcome back through onLoadPageFinished.
        mWrapPullPage	= new WrapPullPage(this, mHomeList);
        mWrapPullPage.setOnPullPageListener(this);
        
        LoadingDialog.showDialog(this, R.string.loading);
        loadData(1);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.left_btn){
			finish();
		}
	}
	@Override
	public void onLoadPage(int nextPage) {
		loadData(nextPage);
	}
	
	/**
	 * Fetches one page of notices; page 1 means a fresh load and any higher page means an append.
	 */
	protected void loadData(final int page){
		AppServer.getInstance().getKindergartenHome(mAccount.getUserid(), mAccount.getKid(), page, new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int ret, String errMsg, Object data) {
				if(ret == 1){
					// Passing 1 marks this page as loaded so WrapPullPage can advance; the error
					// branch passes 0 for the same page.
					mWrapPullPage.onLoadPageFinished(1, page);

					@SuppressWarnings("unchecked")
					List<KindergartenHome>	homeList	= (List<KindergartenHome>) data;
					// Example: reloading page 1 replaces every row, while page 3 adds its notices
					// after those of pages 1 and 2.
					if(page > 1){
						mAdapter.addData(homeList);
					}else{
						mAdapter.setData(homeList);
					}
				}else{
					Toast.makeText(TongzhiActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					mWrapPullPage.onLoadPageFinished(0, page);
				}
				
				// Dismissed on both branches, so the dialog shown in onCreate also closes when the
				// first request fails.
				LoadingDialog.dismissDialog();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions 0 and 1 are treated as header rows; position 2 maps to adapter item 0, and
		// position 5 to item 3.
		if(position >= 2){
			KindergartenHome	home	= (KindergartenHome) mAdapter.getItem(position - 2);
			
			Intent	intent	= new Intent(this, WebActivity.class);
			intent.putExtra("title", getString(R.string.tongzhi_title));
			intent.putExtra("url", home.getH5url());
			startActivity(intent);
		}
	}
	
	/**
	 * Holds the notice list; setData swaps in a new list, addData appends to the current one, and
	 * both refresh the ListView.
	 */
	class HomeAdapter extends BaseAdapter{
		private LayoutInflater	mInflater;
		private List<KindergartenHome>	mList;
		private Context mContext;
		
		public HomeAdapter(Context context){
			this.mInflater	= LayoutInflater.from(context);
			this.mContext	= context;
		}
		
		public void setData(List<KindergartenHome> list){
			this.mList	= list;
			notifyDataSetChanged();
		}
		
		/**
		 * addAll changes the list object handed to an earlier setData or addData call, so the
		 * adapter shares it with that caller; with no list yet, the incoming list is adopted as
		 * is.
		 */
		public void addData(List<KindergartenHome> list){
			if(this.mList != null){
				this.mList.addAll(list);
			}else{
				this.mList	= list;
			}
			
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Before the first successful load there is no list, so the adapter reports zero rows.
			return mList == null ? 0 : mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Rows are recycled through a ViewHolder stored as the view's tag; for each position only
		 * the content text and the date are written.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder	holder;
			if(convertView == null){
				convertView	= mInflater.inflate(R.layout.home_item, null);
				holder	= new ViewHolder();
				holder.mIcon	= (ImageView) convertView.findViewById(R.id.item_icon);
				holder.mTitle	= (TextView) convertView.findViewById(R.id.item_title);
				// The title, and the zan_pl_view block below, are hidden once at inflation; a
				// recycled row keeps that state, so nothing resets them per bind.
				holder.mTitle.setVisibility(View.GONE);
				holder.mText	= (TextView) convertView.findViewById(R.id.item_text);
				holder.mAudio	= (Button) convertView.findViewById(R.id.item_audio);
				holder.mTime	= (TextView) convertView.findViewById(R.id.item_time);
				holder.mImage	= (ImageView) convertView.findViewById(R.id.item_image);
				holder.mZanView		= convertView.findViewById(R.id.zan_layout);
				holder.mUserName	= (TextView) convertView.findViewById(R.id.username);
				holder.mReviewList	= (ReviewListView) convertView.findViewById(R.id.review_list);
				holder.mCommentView	= convertView.findViewById(R.id.comment);
				holder.mNewFlag		= (TextView) convertView.findViewById(R.id.new_flag);
				
				convertView.findViewById(R.id.zan_pl_view).setVisibility(View.GONE);
				
				convertView.setTag(holder);
			}else{
				holder	= (ViewHolder) convertView.getTag();
			}
			
			KindergartenHome	home	= mList.get(position);
			// A notice without content hides the text view, so a reused row shows no earlier text.
			if(home.getCon() != null && home.getCon().length() > 0){
				holder.mText.setVisibility(View.VISIBLE);
				holder.mText.setText(home.getCon());
			}else{
				holder.mText.setVisibility(View.GONE);
			}
			holder.mTime.setText(home.getDate());
			
			return convertView;
		}
		
		class ViewHolder{
			public ImageView	mIcon;
			public TextView		mTitle;
			public TextView		mText;
			public Button		mAudio;
			public TextView		mTime;
			public ImageView	mImage;
			
			public View		mZanView;
			public TextView	mNewFlag;
			public TextView	mUserName;
			public ReviewListView	mReviewList;
			public View	mCommentView;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
