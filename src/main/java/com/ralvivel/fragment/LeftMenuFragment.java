/*
 * Shows a side menu whose header holds the account's avatar and nickname and whose rows come from
 * two parallel arrays of icon and title resources. When the host activity is created, the list
 * gets its adapter and the avatar is fetched with a bounded retry. The health row is dropped if
 * the account's health flag is zero. A row tap is passed on only as its list position to the one
 * registered listener. onUpdate later refreshes the avatar and nickname from IndexFragment's
 * static account.
 */
package com.ralvivel.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.ImageGetter;
import com.ralvivel.utils.ImageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 左边侧滑表
 */
public class LeftMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static LeftMenuFragment newInstance() {
		return new LeftMenuFragment();
	}

	private ImageView mAvatarIv;

	private TextView mUserName;

	private ListView mLmList;

	private LmAdapter mAdapter;

	private OnLeftMenuClickListener mMenuClickListener;

	/**
	 * Each ITEM_ value equals a row position in the full eleven-row menu; once the health row is
	 * removed, later rows move up by one, so position 6 is then the reader row.
	 */
	public static final int ITEM_HOME = 0;

	public static final int ITEM_DIARY = 1;

	public static final int ITEM_FAMILY = 2;

	public static final int ITEM_FRIEND = 3;

	public static final int ITEM_CLASSPIC = 4;

	public static final int ITEM_CARD = 5;

	public static final int ITEM_HEALTH = 6;
	public static final int ITEM_PREADER = 7;
	public static final int ITEM_VIDEO = 8;

	public static final int ITEM_MY = 9;
	public static final int ITEM_SET = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_left_menu, null);
		mAvatarIv = (ImageView) layout.findViewById(R.id.avatar);
		mUserName = (TextView) layout.findViewById(R.id.username);
		mLmList = (ListView) layout.findViewById(R.id.lm_list);
		mLmList.setOnItemClickListener(this);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new LmAdapter(getActivity());
		mLmList.setAdapter(mAdapter);
		AccountInfo ai = AppServer.getInstance().getAccountInfo();
		// With no account the flag counts as zero, so the health row is removed as well.
		int healthvip = ai != null ? ai.getHealthvip() : 0;
		if (ai != null) {
			ImageUtils.getInstance(getActivity()).loadImage(
					ai.getHeadpic(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// retry up to 5 times, then reset the counter
							if(loadAvatarTimes<5){
								// A failure within the limit bumps the shared counter and reissues
								// the same load with this listener, so one failing URL gets six
								// attempts: the first plus five retries.
								loadAvatarTimes++;
								ImageUtils.getInstance(getActivity()).loadImage(
										ai.getHeadpic(),
										mAvatarIv, this);
							}else{
								// After the last retry the counter returns to zero, so a later
								// load starts with a full set of retries.
								loadAvatarTimes = 0;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							// Takes the shorter side and halves it before rounding; a 200x120
							// bitmap gives 120, then 60 as the value passed to roundBitmap.
							if (bitmap != null) {
								int diameter;
								if (bitmap.getHeight() < bitmap.getWidth()) {
									diameter = bitmap.getHeight();
								} else {
									diameter = bitmap.getWidth();
								}
								diameter = diameter / 2;
								Bitmap bmp = AppUtils.roundBitmap(bitmap,
										diameter);
								mAvatarIv.setImageBitmap(bmp);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							// A cancelled load is retried the same way as a failure and uses the
							// same counter.
							if(loadAvatarTimes<5){
								loadAvatarTimes++;
								ImageUtils.getInstance(getActivity()).loadImage(
										ai.getHeadpic(),
										mAvatarIv, this);
							}else{
								loadAvatarTimes = 0;
							}
						}
					});
		}

		// removeHealth notifies the attached list, so it redraws with ten rows.
		if (healthvip == 0) {
			mAdapter.removeHealth();
		}
	}
/**
 * Counts avatar retries for both the failure and the cancel callbacks.
 */
private int loadAvatarTimes = 0;
	/**
	 * One position indexes both mIconRes and mTitleRes, so the two arrays must keep the same
	 * length and order.
	 */
	class LmAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public int[] mIconRes = { R.drawable.shouyech_home,
				R.drawable.shouyech_diary, R.drawable.shouyech_fm,
				R.drawable.shouyech_friend, R.drawable.shouyech_pic,
				R.drawable.shouyech_card, R.drawable.family_health,
				R.drawable.parent_reader, R.drawable.shouyech_tv,
				R.drawable.shouyech_sc, R.drawable.shouyech_set };

		public int[] mTitleRes = { R.string.lm_home, R.string.lm_diary,
				R.string.lm_family, R.string.lm_friend, R.string.lm_classpic,
				R.string.lm_card, R.string.lm_health, R.string.lm_preader,
				R.string.lm_video, R.string.lm_my, R.string.lm_set };

		public LmAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTitleRes.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the position alone identifies a row.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.left_menu_item, null);
				holder = new ViewHolder();
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mIcon.setImageResource(mIconRes[position]);
			holder.mTitle.setText(mTitleRes[position]);
			return convertView;
		}

		class ViewHolder {
			public ImageView mIcon;
			public TextView mTitle;
		}

		/**
		 * Replaces both arrays with copies that leave out the health icon and title and keep every
		 * other row in order.
		 */
		public void removeHealth() {
			mIconRes = new int[] { R.drawable.shouyech_home,
					R.drawable.shouyech_diary, R.drawable.shouyech_fm,
					R.drawable.shouyech_friend, R.drawable.shouyech_pic,
					R.drawable.shouyech_card, R.drawable.parent_reader,
					R.drawable.shouyech_tv, R.drawable.shouyech_sc,
					R.drawable.shouyech_set };
			mTitleRes = new int[] { R.string.lm_home, R.string.lm_diary,
					R.string.lm_family, R.string.lm_friend,
					R.string.lm_classpic, R.string.lm_card,
					R.string.lm_preader, R.string.lm_video, R.string.lm_my,
					R.string.lm_set };
			notifyDataSetChanged();
		}

	}

	/**
	 * Loads the avatar through ImageGetter with no retry, rounds it as onLoadingComplete does, and
	 * sets the nickname at once; IndexFragment.mAccount must be set before this call.
	 */
	public void onUpdate() {
		ImageGetter.getInstance().getImage(
				IndexFragment.mAccount.getHeadpic(),
				new ImageGetter.OnImageGetterListener() {
					@Override
					public void onImageGetter(String url, BitmapDrawable drawable) {
						if (drawable != null) {
							Bitmap bitmap = drawable.getBitmap();
							int diameter;
							if (bitmap.getHeight() < bitmap.getWidth()) {
								diameter = bitmap.getHeight();
							} else {
								diameter = bitmap.getWidth();
							}
							diameter = diameter / 2;
							Bitmap bmp = AppUtils.roundBitmap(bitmap, diameter);
							mAvatarIv.setImageBitmap(bmp);
						} else {
							// A missing drawable leaves the current avatar in place and only
							// prints a console line.
							System.out.println("lai lai lai");
						}
					}
				});
		mUserName.setText(IndexFragment.mAccount.getNickname());
	}

	/**
	 * Holds one listener; a later call replaces it, and null stops forwarding.
	 */
	public void setOnMenuClickListener(OnLeftMenuClickListener l) {
		this.mMenuClickListener = l;
	}

	public interface OnLeftMenuClickListener {
		public void onLeftMenuClick(int id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mMenuClickListener != null) {
			mMenuClickListener.onLeftMenuClick(position);
		}
	}

}
