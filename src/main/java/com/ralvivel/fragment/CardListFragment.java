/*
 * Shows the card pictures as pages of a ViewPager with a circle page indicator. onCreateView
 * builds the header, pager and adapter, and onActivityCreated then opens a loading dialog and
 * calls loadData. The loadData callback stores the returned SchoolPicInfo list in mList and
 * notifies the adapter. The adapter reads mList through getPicCount and getView, so it reports
 * zero pages until a successful response arrives.
 */
package com.ralvivel.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.R;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.SchoolPicInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class CardListFragment extends BaseIndexFragment implements View.OnClickListener {
	/**
	 * Returned by getFragmentId, so the title-button listener can tell which screen sent a click.
	 */
	public static final int FRAGMENT_ID = 15;
	
	protected ViewPager mPager;
	protected CirclePageIndicator mIndicator;
	protected PicDetailAdapter mAdapter;
	private List<SchoolPicInfo> mList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layout_card, null);
		TextView title = (TextView)layout.findViewById(R.id.header_title);
		title.setText(R.string.cardlist_title);
		// Only the left header button is used here; it gets the drawer background and is routed to
		// the inherited onClick.
		layout.findViewById(R.id.right_btn).setVisibility(View.GONE);
		Button backBtn = (Button)layout.findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setText("");
		backBtn.setOnClickListener(this);
		mPager = (ViewPager)layout.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator)layout.findViewById(R.id.indicator);
		
		mAdapter = new PicDetailAdapter(getActivity());
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadingDialog.showDialog(getActivity(), "成长卡片");
		loadData();
	}
	
	/**
	 * Pages are plain views added to the container. instantiateItem returns that same view as the
	 * page key, which is why isViewFromObject can compare by identity and destroyItem can cast the
	 * key back to a View.
	 */
	class PicDetailAdapter extends PagerAdapter {
		private Context mContext;
		
		public PicDetailAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return getPicCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
			View v = getView(container, position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
	}
	
	protected int getPicCount(){
		return mList == null ? 0 : mList.size();
	}
	
	/**
	 * Builds a new ImageView for each instantiated page and hands that page's picture url to
	 * ImageUtils; every callback of the loading listener is empty. Needs mList to hold an element
	 * at position, which holds because the pager only asks for positions below getPicCount.
	 */
	protected View getView(ViewGroup container, int position){
		String url = mList.get(position).getPicurl();
		ImageView iv = new ImageView(getActivity());
		ImageUtils.getInstance(getActivity()).loadImage(url, iv, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		return iv;
	}
	
	protected void loadData() {
		// Requests the card list for the current account's user id. A callback type of 1 is taken
		// as success, with obj holding the list, and any other type shows the message in a toast.
		AppServer.getInstance().getCardList(AppServer.getInstance().getAccountInfo().getUserid(), "", new OnAppRequestListener() {

			@Override
			public void onAppRequest(int type, String message, Object obj) {
				// The user may have left the screen while the request ran.
				if (getActivity() == null) {
					return;
				}
				if (type == 1) {
					mList = (List<SchoolPicInfo>)obj;
					mAdapter.notifyDataSetChanged();
				}else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				// Closes the loading dialog opened in onActivityCreated after either the success
				// or the failure branch.
				LoadingDialog.dismissDialog();
			}
			
		});
	}
	
	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}
	
}
