/*
 * Pages through a server list of school pictures shown through the BasePicActivity adapter, each
 * as a thumbnail with its description. loadData requests a page by user id and gbid. updateList
 * then either replaces or extends both the adapter and a parallel list of large-image URLs, so a
 * tapped position indexes the same entry in both. Tapping opens SchoolPicDetailActivity with the
 * whole URL list and the tapped index.
 */
package com.ralvivel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.SchoolPicInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolPicActivity extends BasePicActivity {
	protected AccountInfo mAccount;
	protected String mGbid;
	/**
	 * Large-image URLs, one per adapter item and in the same order; onItemClick relies on this.
	 */
	protected List<String> mBigPicUrls = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText(R.string.jylx_t8);
		mAccount = AppServer.getInstance().getAccountInfo();
		mGbid = getIntent().getStringExtra("gbid");
		LoadingDialog.showDialog(this, R.string.loading);
		// The first page is 1, and updateList treats any page above 1 as an append.
		loadData(1);
	}
	
	@Override
	protected void updateItemView(ImageView iv, TextView tv, int position, List list) {
		SchoolPicInfo item = (SchoolPicInfo) list.get(position);
		ImageUtils.getInstance(this).loadImage(item.getPicurl(), iv);
		tv.setText(item.getDesc());
	}

	@Override
	protected void loadData(final int page) {
		AppServer.getInstance().getZyjy(mAccount.getUserid(), mGbid, page, new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int requestCode, String msg, Object obj) {
				if (requestCode == 1) {
					// Success is reported first, and an empty or null page then reports 0 for the
					// same page. A non-null empty list still reaches updateList, so an empty page
					// 1 clears the shown items.
					mPullPage.onLoadPageFinished(1, page);
					List<SchoolPicInfo> list = (List<SchoolPicInfo>) obj;
					if (list == null || list.size() == 0) {
						Toast.makeText(SchoolPicActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
						mPullPage.onLoadPageFinished(0, page);
					}
					if (list != null) {
						updateList(page, list);
					}
				} else {
					Toast.makeText(SchoolPicActivity.this, msg, Toast.LENGTH_SHORT).show();
					mPullPage.onLoadPageFinished(0, page);
				}
				LoadingDialog.dismissDialog();
			}
		});
	}

	// Keeps the large-image URLs in step with the adapter's items
	protected void updateList(int page, List<SchoolPicInfo> list) {
		if (page > 1) {
			for(SchoolPicInfo info : list) {
				// Derives the large image by replacing every "_small" in the thumbnail URL with
				// "_big", so x_small.jpg becomes x_big.jpg.
				String url = info.getPicurl().replace("_small", "_big");
				mBigPicUrls.add(url);
			}
			mAdapter.addData(list);
		} else {
			mBigPicUrls.clear();
			for(SchoolPicInfo info : list) {
				String url = info.getPicurl().replace("_small", "_big");
				mBigPicUrls.add(url);
			}
			mAdapter.setData(list);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(SchoolPicActivity.this, SchoolPicDetailActivity.class);
		// The cast holds because the field is created as an ArrayList and is not reassigned in
		// this class.
		in.putStringArrayListExtra("pic_url_list", (ArrayList<String>) mBigPicUrls);
		in.putExtra("index", position);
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
