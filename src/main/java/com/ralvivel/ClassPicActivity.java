/*
 * Lists the photos of one album page by page on top of BasePicActivity. onCreate sets the "title"
 * extra as the header, reads "albumid", and loads page 1 behind a loading dialog. Each reply goes
 * through updateList, which fills the inherited adapter. It also keeps two parallel lists, of
 * larger-image URLs and of captions, in the same order as the items. A tap opens
 * ClassPicDetailActivity with both lists, the tapped position and the title.
 */
package com.ralvivel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.ClassPhotoInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册界面
 */
public class ClassPicActivity extends BasePicActivity {

	protected AccountInfo mAccount;

	protected List<String> mBigPicUrls = new ArrayList<String>();

	private List<String> mBigPicDecs = new ArrayList<String>();

	private String mAlbumid;

	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitle = getIntent().getStringExtra("title");
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(mTitle);
		// Long album names are kept to one line of at most 300 px and cut with an ellipsis.
		titleTv.setMaxWidth(300);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setSingleLine();

		mAccount = AppServer.getInstance().getAccountInfo();

		mAlbumid = getIntent().getStringExtra("albumid");

		mAccount = AppServer.getInstance().getAccountInfo();

		LoadingDialog.showDialog(this, R.string.loading);

		loadData(1);
	}

	@Override
	protected void updateItemView(ImageView iv, TextView tv, int position,
			List list) {
		ClassPhotoInfo info = (ClassPhotoInfo) list.get(position);
		ImageUtils.getInstance(this).loadImage(info.getPicurl(), iv);
		tv.setText(info.getDesc());
	}

	@Override
	protected void loadData(final int page) {
		AppServer.getInstance().getPhotoList(mAccount.getUserid(), mAlbumid,
				page, new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String errorMsg,
							Object result) {
						// Code 1 means success. An empty or null page shows a toast and reports 1
						// and then 0 to mPullPage.
						if (code == 1) {
							mPullPage.onLoadPageFinished(1, page);
							List<ClassPhotoInfo> list = (List<ClassPhotoInfo>) result;
							if (null == list || list.size() == 0) {
								Toast.makeText(ClassPicActivity.this,
										R.string.no_more_data,
										Toast.LENGTH_SHORT).show();
								mPullPage.onLoadPageFinished(0, page);
							}
							// A null list leaves the adapter and URL lists as they were. An empty
							// page 1 clears them all.
							if (list != null) {
								updateList(page, list);
							}
						} else {
							mPullPage.onLoadPageFinished(0, page);
							Toast.makeText(ClassPicActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
						}

						// The loading dialog is dismissed on both the success and error paths.
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * Page 1 clears and refills the URL and caption lists and replaces the adapter data; later
	 * pages append to both. For example, "p_small.jpg" is stored as "p_middle.jpg". List indexes
	 * match adapter positions only while pages arrive in order.
	 */
	protected void updateList(final int page, final List<ClassPhotoInfo> list) {
		if (page > 1) {
			for (ClassPhotoInfo info : list) {
				String url = info.getPicurl().replace("_small", "_middle");
				mBigPicUrls.add(url);
				mBigPicDecs.add(info.getDesc());
			}
			mAdapter.addData(list);
		} else {
			mBigPicUrls.clear();
			mBigPicDecs.clear();
			for (ClassPhotoInfo info : list) {
				String url = info.getPicurl().replace("_small", "_middle");
				mBigPicUrls.add(url);
				mBigPicDecs.add(info.getDesc());
			}
			mAdapter.setData(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		Intent in = new Intent(this, ClassPicDetailActivity.class);
		// The casts hold because both fields are created as ArrayList.
		in.putStringArrayListExtra("pic_dec_list", (ArrayList) mBigPicDecs);
		in.putStringArrayListExtra("pic_url_list", (ArrayList) mBigPicUrls);
		in.putExtra("index", position);
		in.putExtra("title", mTitle);
		startActivity(in);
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
