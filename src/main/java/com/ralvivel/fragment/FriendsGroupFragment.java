/*
 * Shows a paged feed of friends' diary entries in a pull-to-refresh list, with a header avatar
 * view above the rows. The first page loads when the activity is created, under a loading dialog,
 * and later pages arrive through WrapPullPage's onLoadPage callback. Every load goes through
 * loadData: page 1 replaces the adapter's list and is written to the offline cache, later pages
 * are appended, and a failed request fills the list from that cache. Tapping a row opens its diary
 * detail, and coming back from it reloads page 1. Rows can play a voice clip and send a like, and
 * a like updates its row in place.
 */
package com.ralvivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ralvivel.DiaryDetailActivity;
import com.ralvivel.FriendsListActivity;
import com.ralvivel.MainApplication;
import com.ralvivel.R;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.FriendsGroupInfo;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.OfflineDataHelper;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.HomeHeaderView;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.ReviewListView;

import java.util.ArrayList;
import java.util.List;

public class FriendsGroupFragment extends BaseIndexFragment implements
		WrapPullPage.OnPullPageListener, AdapterView.OnItemClickListener {

	public static final int FRAGMENT_ID = 13;
	private HomeHeaderView mHeaderView;
	private PullToRefreshListView mHomeList;
	private GroupAdapter mAdapter;
	private WrapPullPage mWrapPullPage;
	/**
	 * Read once in onCreateView and used for the user id of every request and the username added
	 * to a like list. It is dereferenced at once, so account info must be set before this
	 * fragment's view is created.
	 */
	private AccountInfo mAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_friendsgroup, null);

		((TextView) layout.findViewById(R.id.header_title))
				.setText(R.string.friend_title);

		// Both header buttons call this fragment's onClick, which passes the click to the base
		// class first and handles only right_btn itself.
		layout.findViewById(R.id.right_btn).setOnClickListener(this);

		Button backBtn = (Button) layout.findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setText("");
		backBtn.setOnClickListener(this);

		mAccount = AppServer.getInstance().getAccountInfo();

		mHomeList = (PullToRefreshListView) layout.findViewById(R.id.home_list);
		mHomeList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mHomeList.getRefreshableView().setDividerHeight(1);

		mHeaderView = new HomeHeaderView(getActivity());
		mHeaderView.setAvatar(mAccount.getHeadpic());
		// With this header in the list, data rows no longer start at list position 0, which is why
		// onItemClick subtracts an offset.
		mHomeList.getRefreshableView().addHeaderView(mHeaderView);

		mWrapPullPage = new WrapPullPage(getActivity(), mHomeList);
		mWrapPullPage.setOnPullPageListener(this);
		mHomeList.getRefreshableView().setOnItemClickListener(this);

		mAdapter = new GroupAdapter(getActivity());
		// The adapter starts with no list, so getCount is 0 and the list is empty until the first
		// response arrives.
		mHomeList.getRefreshableView().setAdapter(mAdapter);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The dialog is shown only for this first load and is closed at the end of the loadData
		// callback.
		LoadingDialog.showDialog(getActivity(), R.string.loading);

		loadData(1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.right_btn) {
			Intent in = new Intent(getActivity(), FriendsListActivity.class);
			startActivity(in);
		}
	}

	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are not adapter rows. For example, list position 5 maps to adapter
		// item 3.
		if (position >= 2) {
			Intent in = new Intent(getActivity(), DiaryDetailActivity.class);
			FriendsGroupInfo info = (FriendsGroupInfo) mAdapter
					.getItem(position - 2);
			// Request code 1 here is the code that onActivityResult checks before it reloads.
			in.putExtra("edit_none", true);
			in.putExtra("diaryid", info.getDiaryid());
			in.putExtra("uid", info.getUserid());
			startActivityForResult(in, 1);
		}
	}

	@Override
	public void onLoadPage(int page) {
		loadData(page);
	}

	private void loadData(final int page) {
		AppServer.getInstance().getFriendsGroupHome(mAccount.getUserid(), page,
				new OnAppRequestListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onAppRequest(int msgcode, String msg, Object obj) {

						// The response can arrive after the fragment has been detached, and then
						// no view or toast may be touched.
						if (getActivity() == null) {
							return;
						}

						// Only msgcode 1 counts as success. Any other code takes the failure path.
						if (msgcode == 1) {

							final List<FriendsGroupInfo> list = (List<FriendsGroupInfo>) obj;

							if (list == null || list.size() == 0) {

								Toast.makeText(MainApplication.getInstance(),
										R.string.no_more_data,
										Toast.LENGTH_SHORT).show();

								// WrapPullPage is told 1 when rows arrived and 0 when none did or
								// the request failed.
								mWrapPullPage.onLoadPageFinished(0, page);
							} else {

								// Page 1 means a first load or a refresh, so it replaces the rows
								// and updates the cache. The cache therefore holds only the latest
								// first page.
								if (page > 1) {
									mAdapter.addData(list);
								} else {

									mAdapter.setData(list);
									OfflineDataHelper.getInstance(
											MainApplication.getInstance())
											.writeFriendsGroupData(list);
								}

								mWrapPullPage.onLoadPageFinished(1, page);
							}

						} else {

							mWrapPullPage.onLoadPageFinished(0, page);
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();

							// Fall back to the cached list when the request fails
							OfflineDataHelper.getInstance(
									MainApplication.getInstance())
									.readFriendsGroupData(
											new OfflineDataHelper.OnReadFriendsDataListener() {

												@Override
												public void onReadFriendsData(
														List<FriendsGroupInfo> list) {

													// This runs after a failed request for any page,
													// including later ones, and the cached list replaces
													// whatever rows were shown.
													mAdapter.setData(list);
												}
											});
						}

						// Runs after every response, success or failure, that reaches the attached
						// fragment, so the dialog from the first load is closed.
						LoadingDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored, so any return from the detail screen reloads page 1 and picks up
		// changes made there.
		if (requestCode == 1) {
			loadData(1);
		}
	}

	/**
	 * This is an inner class, so it can reach mAccount and mAdapter of the fragment.
	 */
	class GroupAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<FriendsGroupInfo> mList;
		/**
		 * Holds the adapter position of the row whose clip is playing, or -1 when none is playing.
		 * getView reads it so that recycled views show the right state.
		 */
		private int mCurPlayvoicePos = -1;

		public GroupAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<FriendsGroupInfo> list) {
			// The list is kept by reference, so a later addData appends into this same list
			// object.
			mList = list;
			notifyDataSetChanged();
		}

		public void addData(List<FriendsGroupInfo> list) {
			if (mList != null) {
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

		@Override
		public long getItemId(int position) {
			// Every id is 0. Row clicks use the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			// A new row view is inflated and its child views are looked up only once. After that
			// the holder travels in the view's tag and is reused.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.friendsgroup_item,
						null);

				holder = new ViewHolder();
				holder.mItemAvatar = (ImageView) convertView
						.findViewById(R.id.item_avatar);
				holder.mItemTitle = (TextView) convertView
						.findViewById(R.id.item_title);

				holder.mVoiceView = convertView
						.findViewById(R.id.edit_voice_view);

				holder.mVoiceStop = (ImageView) convertView
						.findViewById(R.id.edit_voice_stop);
				holder.mVoiceProgressbar = (ProgressBar) convertView
						.findViewById(R.id.edit_voice_progress);

				holder.mItemText = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.mItemImage = (ImageView) convertView
						.findViewById(R.id.item_image);

				holder.mItemAudio = (Button) convertView
						.findViewById(R.id.item_audio);

				holder.mItemTime = (TextView) convertView
						.findViewById(R.id.item_time);

				holder.mZanItem = convertView.findViewById(R.id.zan_item);
				holder.mZanTv = (TextView) convertView.findViewById(R.id.zan_tv);
				holder.mPlTv = (TextView) convertView.findViewById(R.id.pl_tv);

				holder.mCommentView = convertView.findViewById(R.id.comment);
				holder.mZanView = convertView.findViewById(R.id.zan_layout);
				holder.mUserName = (TextView) convertView
						.findViewById(R.id.username);

				holder.mReviewList = (ReviewListView) convertView
						.findViewById(R.id.review_list);

				holder.mPlLine = convertView.findViewById(R.id.pl_line);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// mList is non-null here, because getCount returns 0 while it is null.
			final FriendsGroupInfo info = mList.get(position);
			holder.mItemTitle.setText(info.getUname());
			holder.mZanTv.setText("(" + info.getZancnt() + ")");
			holder.mPlTv.setText("(" + info.getReviewcnt() + ")");

			if (info.getCon() != null && info.getCon().length() > 0) {
				holder.mItemText.setVisibility(View.VISIBLE);
				holder.mItemText.setText(info.getCon());
			} else {
				holder.mItemText.setVisibility(View.GONE);
			}

			holder.mItemTime.setText(info.getDate());

			if (info.getImg() != null && info.getImg().length() > 0) {

				// Clearing the bitmap first keeps a recycled view from showing the previous row's
				// image while the new one loads.
				holder.mItemImage.setImageBitmap(null);
				holder.mItemImage.setVisibility(View.VISIBLE);
				ImageUtils.getInstance(mContext).loadImage(info.getImg(),
						holder.mItemImage, false);
			} else {
				holder.mItemImage.setVisibility(View.GONE);
			}

			ImageUtils
					.getInstance(mContext)
					.loadImage(info.getHeadpic(), R.drawable.default_avatar,
							holder.mItemAvatar, false);

			if (info.getSnd() != null && info.getSnd().length() > 0) {
				holder.mItemAudio.setVisibility(View.VISIBLE);

				final Button voicePlay = holder.mItemAudio;
				final String audioUrl = info.getSnd();
				AudioHelper.getInstance(mContext).getAudioDuration(
						info.getSnd(), new AudioHelper.OnGetAudioDuration() {

							@Override
							public void onGetDuration(int time) {
								// The duration is shown followed by a double-quote mark, for
								// example 12 becomes 12".
								voicePlay.setText(time + "\"");
							}
						});

				// Tag 1 marks the item whose voice is currently playing
				if (mCurPlayvoicePos == position) {
					voicePlay.setTag(1);
					voicePlay.setBackgroundResource(R.drawable.list_voice_s);
				} else {
					voicePlay.setTag(0);
					voicePlay.setBackgroundResource(R.drawable.list_voice);
				}

				voicePlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Tag 0 starts playback and tag 1 stops it.
						int tag = (Integer) voicePlay.getTag();

						if (tag == 0) {
							voicePlay.setTag(1);
							voicePlay
									.setBackgroundResource(R.drawable.list_voice_s);
							mCurPlayvoicePos = position;
							AudioHelper.getInstance(mContext).playRecord(
									audioUrl,
									new AudioHelper.OnPlayCompletionListener() {

										@Override
										public void onPlayCompletion(int flag) {
											// A flag of 0 only adds an error toast. In every case
											// the button resets and no row stays marked as
											// playing.
											if (flag == 0) {
												Toast.makeText(mContext,
														R.string.play_error,
														Toast.LENGTH_SHORT)
														.show();
											}

											voicePlay.setTag(0);
											voicePlay
													.setBackgroundResource(R.drawable.list_voice);
											mCurPlayvoicePos = -1;
										}
									}, null);
						} else {
							voicePlay.setTag(0);
							voicePlay
									.setBackgroundResource(R.drawable.list_voice);
							AudioHelper.getInstance(mContext).stopPlaying();
							mCurPlayvoicePos = -1;
						}

						// Rebinding all rows moves the playing state to the right row. For
						// example, if row 2 is playing and row 4 is tapped, mCurPlayvoicePos
						// becomes 4 and row 2 is redrawn with tag 0.
						mAdapter.notifyDataSetChanged();
					}
				});
			} else {
				holder.mItemAudio.setVisibility(View.GONE);
			}

			// Final copies let the like callback update this row's views.
			final TextView zanTv = holder.mZanTv;
			final TextView zanUser = holder.mUserName;
			final View zanView = holder.mZanView;
			final View commentView = holder.mCommentView;

			holder.mZanItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppServer.getInstance().friendsGroupZan(
							mAccount.getUserid(), info.getDiaryid(),
							new OnAppRequestListener() {

								@Override
								public void onAppRequest(int msgcode,
										String msg, Object obj) {
									if (msgcode == 1) {
										// A "-1" result shows only zan_tip1 and changes nothing.
										// Any other successful result updates the row locally
										// without a reload. obj must be non-null when msgcode is
										// 1.
										if (obj.equals("-1")) {
											Toast.makeText(mContext,
													R.string.zan_tip1,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mContext,
													R.string.zan_tip,
													Toast.LENGTH_SHORT).show();

											// The like count is raised by one and the username is
											// appended to the comma-separated list, for example
											// "u1" becomes "u1,u2".
											info.setZancnt(info.getZancnt() + 1);
											zanTv.setText("(" + info.getZancnt()
													+ ")");
											String zanlist = info.getZanlist();

											if (zanlist != null && zanlist.length() > 0) {
												zanlist = zanlist
														+ ","
														+ mAccount
																.getUsername();
											} else {
												zanlist = mAccount
														.getUsername();
											}

											info.setZanlist(zanlist);
											zanUser.setText(zanlist);

											commentView.setVisibility(View.VISIBLE);
											zanView.setVisibility(View.VISIBLE);
										}
									} else {
										Toast.makeText(mContext, msg,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			});

			// The comment area shows when there are likes, reviews or both. The pl_line separator
			// shows only when both are present.
			boolean haveZan = false;
			holder.mPlLine.setVisibility(View.GONE);

			if (info.getZanlist() != null && info.getZanlist().length() > 0) {
				holder.mCommentView.setVisibility(View.VISIBLE);
				holder.mZanView.setVisibility(View.VISIBLE);
				holder.mUserName.setText(info.getZanlist());
				haveZan = true;
			} else {

				holder.mZanView.setVisibility(View.GONE);
				holder.mCommentView.setVisibility(View.GONE);
			}

			// Clearing first stops a recycled row from keeping the previous item's reviews.
			holder.mReviewList.clearData();
			if (info.getReview() != null && info.getReview().size() > 0) {
				holder.mCommentView.setVisibility(View.VISIBLE);

				List<String> contentList = new ArrayList<String>();

				for (FriendsGroupInfo.FriendsGroupReview item : info.getReview()) {
					// Each review is shown as author and content joined by a comma.
					String content = item.getAuthor() + "," + item.getCon();
					contentList.add(content);
				}

				holder.mReviewList.setData(contentList);

				if (haveZan) {
					holder.mPlLine.setVisibility(View.VISIBLE);
				}
			} else {
				if (!haveZan) {
					holder.mCommentView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHolder {

			public ImageView mItemAvatar;
			public TextView mItemTitle;
			public Button mItemAudio;
			public TextView mItemTime;
			public TextView mItemText;
			public ImageView mItemImage;
			public TextView mUserName;
			public TextView mPlTv;
			public TextView mZanTv;
			public ReviewListView mReviewList;
			public View mCommentView;
			public View mZanView;
			public View mZanItem;
			public View mPlLine;

			public View mVoiceView;
			public ImageView mVoiceStop;
			public ProgressBar mVoiceProgressbar;
		}

	}
}
