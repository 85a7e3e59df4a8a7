/*
 * Shows a class page: a header with a class picture and notice text above a list of teachers with
 * name, job and phone. onCreate builds the list and header, then requests the class info for the
 * signed-in user and the "gbid" extra behind a loading dialog. The callback fills the header,
 * makes a tap on the picture open a larger version, passes the items to WdbjAdapter, and closes
 * the dialog. The back button is the only click the activity handles itself.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.MyClassInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PicDetailDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 班级宣言
 */
public class BjxyActivity extends Activity implements View.OnClickListener {

	private AccountInfo mAccount;

	private ListView mList;

	private WdbjAdapter mAdapter;

	private ImageView mHeaderImage;

	private TextView mClassWords;

	private PicDetailDialog mPicDetailDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdbj);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.jylx_t6);

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);

		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mPicDetailDlg = new PicDetailDialog(this);

		mList = (ListView) findViewById(R.id.teacher_list);
		// The header is added before setAdapter, which older platform versions require for
		// addHeaderView.
		View header = getLayoutInflater().inflate(R.layout.wdbj_header, null);
		mHeaderImage = (ImageView) header.findViewById(R.id.header_image);
		mClassWords = (TextView) header.findViewById(R.id.class_words);
		mList.addHeaderView(header);
		mAdapter = new WdbjAdapter(this);
		mList.setAdapter(mAdapter);

		mAccount = AppServer.getInstance().getAccountInfo();

		String gbid = getIntent().getStringExtra("gbid");
		LoadingDialog.showDialog(this, R.string.loading);
		AppServer.getInstance().getMyClass(mAccount.getUserid(), gbid,
				new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String errorMsg,
							Object result) {

						// The request code and error message are not checked here; the result is
						// read directly as the class info.
						MyClassInfo info = (MyClassInfo) result;

						String bjxypath = info.mClassPic;
						String words = info.mClassNotice;

						// A null or empty picture path shows the bundled default image instead.
						if (bjxypath != null && !bjxypath.equals("")) {
							ImageUtils.getInstance(BjxyActivity.this)
									.loadImage(info.mClassPic, mHeaderImage);
						} else {
							mHeaderImage
									.setImageResource(R.drawable.default_xuanyan);
						}

						// The larger image URL swaps "_small" for "_big", so "a_small.jpg" becomes
						// "a_big.jpg"; a path without "_small" is unchanged. Only a null path
						// disables the tap.
						final String bigPic = bjxypath == null ? null
								: bjxypath.replace("_small", "_big");

						// Setting the listener again replaces any earlier one, so only the latest
						// reply's picture is opened.
						mHeaderImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (bigPic != null) {
									mPicDetailDlg.showDialog(bigPic);
								}
							}
						});

						// An empty or missing notice shows a fixed placeholder text instead.
						if (words != null && !words.equals("")) {
							mClassWords.setText(info.mClassNotice);
						} else {
							mClassWords.setText("老师还没填写内容....");
						}

						// The adapter keeps this list reference and refreshes the rows.
						mAdapter.setData(info.mItems);

						// The dialog closes only after every view has been updated from the reply.
						LoadingDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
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

	/**
	 * List rows for the teacher items. The count is 0 until setData is called. getItem returns
	 * null and every id is 0, so rows are known only by position.
	 */
	class WdbjAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private List<MyClassInfo.MyClassItem> mList;

		public WdbjAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setData(List<MyClassInfo.MyClassItem> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their child views cached in the tag; recycled rows
			// reuse the cache and skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wdbj_item, null);

				holder = new ViewHolder();
				holder.mImage = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.mPhoneNumber = (TextView) convertView
						.findViewById(R.id.phone_number);

				holder.mJobName = (TextView) convertView.findViewById(R.id.job);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Header rows are not counted here, so position indexes mList directly.
			MyClassInfo.MyClassItem item = mList.get(position);
			holder.mTitle.setText(item.getTeaname());
			holder.mJobName.setText(item.getJob());
			holder.mPhoneNumber.setText(item.getTel());
			return convertView;
		}

		class ViewHolder {
			public ImageView mImage;

			public TextView mTitle;

			public TextView mPhoneNumber;

			public TextView mJobName;
		}
	}

}
