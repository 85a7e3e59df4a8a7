/*
 * Shows the album pictures for the account's cid in a two-column pull-to-refresh grid that loads
 * page by page. onActivityCreated reads the account and loads page 1, and WrapPullPage calls
 * onLoadPage for further pages. Each response replaces the adapter data for page 1 or appends to
 * it for later pages. updateItemView fills each cell with the cover image and a counted title, and
 * tapping a cell opens ClassPicActivity for that album.
 */
package com.ralvivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralvivel.ClassPicActivity;
import com.ralvivel.R;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.ClassPicInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.LoadingDialog;

import java.util.List;

public class ClassPicFragment extends BaseIndexFragment implements WrapPullPage.OnPullPageListener,AdapterView.OnItemClickListener {
	public static final int FRAGMENT_ID = 14;
	
	private PullToRefreshGridView mClassPicGrid;
	protected WrapPullPage mPullPage;
	protected ClassPicAdapter mAdapter;
	private AccountInfo mAccount;
	private int maxCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layout_pic, null);
		TextView title = (TextView)layout.findViewById(R.id.header_title);
		title.setText(R.string.classpic_title);
		layout.findViewById(R.id.right_btn).setVisibility(View.GONE);
		Button backBtn = (Button)layout.findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setText("");
		backBtn.setOnClickListener(this);
		
		mClassPicGrid = (PullToRefreshGridView)layout.findViewById(R.id.pic_grid);
		mClassPicGrid.getRefreshableView().setNumColumns(2);
		mClassPicGrid.getRefreshableView().setVerticalSpacing(10);
		mClassPicGrid.getRefreshableView().setHorizontalSpacing(20);
		mClassPicGrid.getRefreshableView().setOnItemClickListener(this);
		
		// The page helper gets the grid and this fragment as its listener, so it can call
		// onLoadPage and is told each result through onLoadPageFinished.
		mPullPage = new WrapPullPage(getActivity(), mClassPicGrid);
		mPullPage.setOnPullPageListener(this);

		mAdapter = new ClassPicAdapter(getActivity());
		mClassPicGrid.setAdapter(mAdapter);
		
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mAccount must be set before loadData, since every request reads its user id and cid.
		mAccount = AppServer.getInstance().getAccountInfo();
		LoadingDialog.showDialog(getActivity(), R.string.loading);
		loadData(1);
	}

	@Override
	public void onLoadPage(int page) {
		loadData(page);
	}

	protected void updateItemView(ImageView iv, TextView tv, int position, List list) {
		ClassPicInfo info = (ClassPicInfo)list.get(position);
		// The label is the title followed by the picture count in parentheses: title Spring with
		// pcount 12 gives Spring(12).
		String title = info.getTitle() + "(" + info.getPcount() + ")";
	
		ImageUtils.getInstance(getActivity()).loadImage(info.getPicurl(), iv);
		
		tv.setText(title);
	}
	
	protected void loadData(final int page) {
		AppServer.getInstance().getClassPic(mAccount.getUserid(), mAccount.getCid(), page, new OnAppRequestListener() {

			@Override
			public void onAppRequest(int type, String message, Object obj) {
				if (type == 1) {
					// onLoadPageFinished gets 1 with the page number on success and 0 on failure,
					// so the page helper learns the outcome of each request.
					mPullPage.onLoadPageFinished(1, page);
					List<ClassPicInfo> list = (List<ClassPicInfo>)obj;
					maxCount = list.size(); 
					// later pages are appended, the first page replaces the data
					if (page > 1) {
						mAdapter.addData(list);
					}else {
						mAdapter.setData(list);
					}
				}else {
					// A null message skips the toast, but the page helper is still told the load
					// failed.
					if (message != null) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
					mPullPage.onLoadPageFinished(0, page);
				}
				LoadingDialog.dismissDialog();
			}
			
		});
	}

	class ClassPicAdapter extends BaseAdapter {

		private List mList;
		private LayoutInflater mInflater;
		
		public ClassPicAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setData(List list) {
			mList = list;
			notifyDataSetChanged();
		}
		
		/**
		 * If nothing is held yet, the given list becomes the backing list. Otherwise its items are
		 * appended, so page 3 follows pages 1 and 2 in one list.
		 */
		public void addData(List list) {
			if (mList != null) {
				mList.addAll(list);
			}else {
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
			// Returns null while no data is loaded; onItemClick casts whatever comes back to
			// ClassPicInfo.
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pic_item, null);
				holder = new ViewHolder();
				holder.mImage = (ImageView)convertView.findViewById(R.id.item_image);
				holder.mTitle = (TextView)convertView.findViewById(R.id.item_title);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Binding is left to the fragment's updateItemView, which receives the adapter's own
			// list and the position to read from it.
			updateItemView(holder.mImage, holder.mTitle, position, mList);
			return convertView;
		}
		
		class ViewHolder {
			public ImageView mImage;
			public TextView mTitle;
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item's album id and title go to ClassPicActivity as the albumid and title
		// extras.
		ClassPicInfo info = (ClassPicInfo)mAdapter.getItem(position);
		Intent in = new Intent(getActivity(), ClassPicActivity.class);
		in.putExtra("albumid", info.getAlbumid());
		in.putExtra("title", info.getTitle());
		startActivity(in);
	}
	
	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}
	
}
