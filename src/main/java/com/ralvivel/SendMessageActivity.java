/*
 * Runs a one-to-one chat screen with the user whose id and name arrive as the "uid" and "uname"
 * intent extras, showing text, face codes, images and voice clips in a pull-to-refresh list.
 * Messages come from two sources: pages read through OfflineDataHelper, which are prepended, and
 * the server list from AppServer, which is appended and also written offline. Each outgoing
 * message is first written offline and added to the shared mList so it shows at once, then sent to
 * the server. Images and audio are uploaded first, and the returned URL is what the server message
 * carries. The inner MessageAdapter renders mList, and PhizAdapter builds the face picker that
 * feeds face codes into the edit box.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.MessageReceiver.OnReceiveMessageListener;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.MessageInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.utils.AudioHelper.OnPlayCompletionListener;
import com.ralvivel.utils.AudioHelper.OnRecordCompletionListener;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.utils.OfflineDataHelper;
import com.ralvivel.utils.OfflineDataHelper.OnReadMessageDataListener;
import com.ralvivel.utils.SharedPreferencesHelper;
import com.ralvivel.widget.PhotoDialog;
import com.ralvivel.widget.PicDetailDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener, voice-record completion callback, push-message listener and
 * pull-to-refresh listener, so all of these callbacks share the fields below.
 */
public class SendMessageActivity extends Activity implements OnClickListener,
		OnRecordCompletionListener, OnReceiveMessageListener,
		OnRefreshListener<ListView> {
	/**
	 * Assets folder holding the face images; files are opened as "phiz/<name>".
	 */
	private static final String PHIZ_ASSETS_DIR = "phiz";
	private static final int INPUT_TEXT = 1;
	private static final int INPUT_AUDIO = 2;
	/**
	 * Which input row is shown; the screen starts in voice mode and onClick toggles between the
	 * two values.
	 */
	private int mInputType = INPUT_AUDIO;
	/**
	 * Message type codes kept in MessageInfo.msgtype. Types 1–3 are the values passed to the
	 * server. Types 4 and 5 appear in locally stored messages, where con holds a file path or an
	 * asset name instead of a URL.
	 */
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_IMAGE = 2;
	private static final int TYPE_AUDIO = 3;
	private static final int TYPE_LOCAL_IMAGE = 4;
	private static final int TYPE_LOCAL_PHIZ = 5;

	/**
	 * Face image file names, matched by index with mPhizText, so both arrays must stay the same
	 * length and in the same order.
	 */
	private String[] mPhizList = { "1.png", "2.png", "3.png", "4.png",
			"5.png", "6.png", "7.png", "8.png", "9.png", "10.png", "11.png",
			"12.png", "13.png", "14.png", "15.png", "16.png", "17.png",
			"18.png", "19.png", "20.png", "21.png", "22.png", "23.png",
			"24.png", "25.png", "26.png", "27.png" };
	/**
	 * Text codes typed into messages. Entry i is drawn with image mPhizList[i]; for example "[生气]"
	 * at index 2 maps to "3.png".
	 */
	private String[] mPhizText = new String[] { "[呵呵]", "[吃西瓜]", "[生气]",
			"[快乐]", "[忘词]", "[听歌]", "[惊讶]", "[嘟嘴]", "[不好意思]", "[刷牙]",
			"[害羞]", "[咦]", "[好累啊]", "[抱歉]", "[鬼脸]", "[听我说]", "[潜水]",
			"[做运动]", "[唱歌]", "[棒棒糖]", "[糗大了]", "[享受]", "[饿了]", "[坏笑]",
			"[奋斗]", "[发呆]", "[吃]" };

	private MessageAdapter mMsgAdapter;
	private PhizAdapter mPhizAdapter;
	/**
	 * Message rows shown by MessageAdapter, oldest first; it stays null until the first message
	 * arrives, and the adapter's getCount returns 0 for that case.
	 */
	private List<MessageInfo> mList;
	private AccountInfo mAccount;
	private String mToUid;
	private PullToRefreshListView mMessageList;
	/**
	 * Format of MessageInfo.adate. It is used both to stamp outgoing messages and to parse dates
	 * in getView, so the two must keep the same pattern.
	 */
	private SimpleDateFormat mSdf;
	private View mToolsView, mPhizView;
	private Button mAddBtn, mInputBtn, mRecordBtn, mSendBtn, mFaceBtn,
			mImageBtn;
	private EditText mEdit;
	private View mImageTools;
	private ViewPager mPhizPager;
	private ImageView mRecordTip;
	/**
	 * Y position of the finger when recording started, used to detect an upward slide that cancels
	 * the recording.
	 */
	private float mOriginY;
	/**
	 * Number of offline pages already loaded; getLocalMessage requests page mPage + 1 and only
	 * advances this when that page had rows.
	 */
	private int mPage = 0;
	private PicDetailDialog mPicDetailDlg;

	/**
	 * Sets the header from the intent extras and wires the list and its adapter. It then loads
	 * offline history and asks the server for new messages, and registers for pushed messages.
	 * mSdf is created before the loads because the adapter's getView and the send paths both use
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmsg);
		TextView title = (TextView) findViewById(R.id.header_title);
		String uname = getIntent().getStringExtra("uname");
		title.setText(uname);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mToUid = getIntent().getStringExtra("uid");
		mAccount = AppServer.getInstance().getAccountInfo();

		initView();

		// Transcript mode keeps the list scrolled to the newest row whenever the adapter adds
		// data.
		mMessageList.getRefreshableView().setDividerHeight(0);
		mMessageList.getRefreshableView().setTranscriptMode(
				ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mMessageList.setOnRefreshListener(this);
		// Only the start (top) loading layout is relabelled, because pulling down here loads older
		// offline messages rather than refreshing.
		mMessageList
				.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_load_message));
		mMessageList.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.loading_message));
		mMessageList.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.release_load_message));
		mMsgAdapter = new MessageAdapter(this);
		mMessageList.getRefreshableView().setAdapter(mMsgAdapter);
		mMessageList.getRefreshableView().smoothScrollToPosition(
				mMessageList.getRefreshableView().getLastVisiblePosition());

		mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Offline history is requested before the server fetch; getLocalMessage prepends its pages
		// and getFriendMessage appends.
		getLocalMessage();
		getFriendMessage();
		MessageReceiver.setOnReceiveMessageListener(this);
		mPicDetailDlg = new PicDetailDialog(this);
	}

	/**
	 * Looks up every widget, attaches the face pager and its indicator, and installs the
	 * listeners. The listeners are press-to-talk on the record button and a text watcher that
	 * enables Send only while the edit box is non-empty.
	 */
	private void initView() {
		mMessageList = (PullToRefreshListView) findViewById(R.id.msg_list);
		mAddBtn = (Button) findViewById(R.id.sendmsg_add);
		mInputBtn = (Button) findViewById(R.id.sendmsg_input);
		mRecordBtn = (Button) findViewById(R.id.record_btn);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mEdit = (EditText) findViewById(R.id.edit);
		mFaceBtn = (Button) findViewById(R.id.face_btn);
		mImageBtn = (Button) findViewById(R.id.image_btn);
		mToolsView = findViewById(R.id.tool);
		mImageTools = findViewById(R.id.image_tool);
		mRecordTip = (ImageView) findViewById(R.id.record_tip);
		mPhizView = findViewById(R.id.phiz);
		mPhizPager = (ViewPager) findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPhizAdapter = new PhizAdapter(this);
		mPhizPager.setAdapter(mPhizAdapter);
		indicator.setFillColor(Color.WHITE);
		indicator.setStrokeColor(Color.WHITE);
		indicator.setViewPager(mPhizPager);

		mAddBtn.setOnClickListener(this);
		mInputBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mFaceBtn.setOnClickListener(this);
		mImageBtn.setOnClickListener(this);
		// The activity receives finished recordings through onRecordCompletion, which passes the
		// file path to sendAudio.
		AudioHelper.getInstance(this).setOnRecordCompletionListener(this);
		mRecordBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Press-to-talk: pressing starts recording, and lifting the finger finishes it.
				// Sliding more than 30 pixels upward, or a cancelled gesture, discards it. Each
				// ending path restores the button's idle look and hides the recording tip.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					mRecordBtn.setBackgroundResource(R.drawable.sendmsg_record_n);
					mRecordBtn.setText(R.string.press_speek);
					mRecordTip.setVisibility(View.GONE);
					finishRecord();
					break;
				case MotionEvent.ACTION_DOWN:
					mRecordBtn.setBackgroundResource(R.drawable.sendmsg_record_s);
					mRecordBtn.setText(R.string.release_over);
					mOriginY = event.getY();
					startRecord();
					// Returning true for ACTION_DOWN is what makes the view receive the following
					// MOVE and UP events for this gesture.
					return true;
				case MotionEvent.ACTION_MOVE:
					// sliding up while recording cancels it
					if (mOriginY - event.getY() > 30) {
						cancelRecord();
						mRecordBtn
								.setBackgroundResource(R.drawable.sendmsg_record_n);
						mRecordBtn.setText(R.string.press_speek);
						mRecordTip.setVisibility(View.GONE);
					}
					break;
				// A cancelled gesture, such as one taken over by a parent view, is treated like
				// sliding away: the clip is discarded.
				case MotionEvent.ACTION_CANCEL:
					cancelRecord();
					mRecordBtn.setBackgroundResource(R.drawable.sendmsg_record_n);
					mRecordBtn.setText(R.string.press_speek);
					mRecordTip.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
		// Keeps Send disabled and grayed while the box is empty, so the Send button never sends an
		// empty string.
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEdit.length() > 0) {
					mSendBtn.setEnabled(true);
					mSendBtn.setTextColor(getResources().getColor(
							R.color.item_text));
				} else {
					mSendBtn.setEnabled(false);
					mSendBtn.setTextColor(getResources().getColor(
							R.color.gray_text));
				}

			}
		});

	}

	private void startRecord() {
		AudioHelper.getInstance(this).startRecord(this);
	}

	private void cancelRecord() {
		AudioHelper.getInstance(this).cancelRecord();
	}

	private void finishRecord() {
		AudioHelper.getInstance(this).finishRecord();
	}

	/**
	 * Dispatches the header back button and the input-bar buttons. The "add" button toggles the
	 * tools panel and hides the face panel when the tools open. The face button only shows the
	 * face panel, and the image button opens PhotoDialog, whose result comes back in
	 * onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.sendmsg_input:
			if (mInputType == INPUT_AUDIO) {
				switchEditText();
			} else if (mInputType == INPUT_TEXT) {
				switchAudio();
			}
			break;
		case R.id.sendmsg_add:
			if (mToolsView.getVisibility() == View.VISIBLE) {
				mToolsView.setVisibility(View.GONE);
			} else {
				mToolsView.setVisibility(View.VISIBLE);
				mPhizView.setVisibility(View.GONE);
			}
			break;
		case R.id.send_btn:
			// sendText reads the edit box itself for the server copy, so the box is cleared only
			// after the call returns.
			sendText(mEdit.getText().toString());
			mEdit.setText("");
			break;
		case R.id.face_btn:
			mPhizView.setVisibility(View.VISIBLE);
			break;
		case R.id.image_btn:
			PhotoDialog pd = new PhotoDialog(this);
			pd.show();
			break;
		}
	}

	/**
	 * Switches to keyboard input: shows the edit box and Send, hides the record button, and
	 * changes the toggle icon to the voice one.
	 */
	private void switchEditText() {
		mInputType = INPUT_TEXT;
		mInputBtn.setBackgroundResource(R.drawable.sendmsg_audio_selector);
		mRecordBtn.setVisibility(View.GONE);
		mEdit.setVisibility(View.VISIBLE);
		mSendBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches back to voice input; the inverse of switchEditText.
	 */
	private void switchAudio() {
		mInputType = INPUT_AUDIO;
		mInputBtn.setBackgroundResource(R.drawable.sendmsg_keyboard_selector);
		mRecordBtn.setVisibility(View.VISIBLE);
		mEdit.setVisibility(View.GONE);
		mSendBtn.setVisibility(View.GONE);
	}

	/**
	 * Builds a local text message stamped with the current time and the account's id and avatar.
	 * It stores it offline, appends it to the list, then sends the edit box text to the server as
	 * type 1; the server callback ignores the result.
	 */
	private void sendText(String text) {
		MessageInfo msg = new MessageInfo();
		msg.setUserid(mAccount.getUserid());
		msg.setMsgtype(TYPE_TEXT);
		try {
			// stored URL-encoded like the fetched messages, which getView decodes
			msg.setCon(URLEncoder.encode(text, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		msg.setHeadpic(mAccount.getHeadpic());
		// Example: a message sent at 3:05:09 pm gets adate "yyyy/MM/dd 15:05:09", which getView
		// later parses back with the same mSdf.
		msg.setAdate(mSdf.format(new Date(System.currentTimeMillis())));
		OfflineDataHelper.getInstance(this).writeMessageData(msg,
				mAccount.getUserid(), mToUid);
		mMsgAdapter.addData(msg);
		AppServer.getInstance().sendFriendsMessage(mAccount.getUserid(), mToUid,
				mEdit.getText().toString(), TYPE_TEXT,
				new OnAppRequestListener() {

					@Override
					public void onAppRequest(int code, String message,
							Object obj) {

					}
				});

	}

	/**
	 * Shows and stores the image at once as a local image message (type 4) that holds the file
	 * path. It then uploads the file. Only when the upload callback returns code 1 is a server
	 * message of type 2 sent with the returned URL, and a toast shows any failure message from
	 * either step.
	 */
	private void sendImage(final String imgPath) {
		MessageInfo msg = new MessageInfo();
		msg.setUserid(mAccount.getUserid());
		msg.setMsgtype(TYPE_LOCAL_IMAGE);
		msg.setCon(imgPath);
		msg.setHeadpic(mAccount.getHeadpic());
		msg.setAdate(mSdf.format(new Date(System.currentTimeMillis())));
		OfflineDataHelper.getInstance(this).writeMessageData(msg,
				mAccount.getUserid(), mToUid);
		mMsgAdapter.addData(msg);
		// The server callback's obj is cast to String and used as the image URL for the follow-up
		// message.
		AppServer.getInstance().postMsgImage(imgPath,
				new OnAppRequestListener() {

					@Override
					public void onAppRequest(int code, String message,
							Object obj) {
						if (code == 1) {
							String url = (String) obj;
							AppServer.getInstance().sendFriendsMessage(
									mAccount.getUserid(), mToUid, url,
									TYPE_IMAGE, new OnAppRequestListener() {

										@Override
										public void onAppRequest(int code,
												String message, Object obj) {
											if (code != 1) {
												Toast.makeText(
														SendMessageActivity.this,
														message,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						} else {
							Toast.makeText(SendMessageActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Same two-step flow as sendImage for a finished voice recording. Here the local record keeps
	 * type 3 with the file path, so the adapter plays it from the path while the server receives
	 * the uploaded URL.
	 */
	private void sendAudio(final String path) {
		MessageInfo msg = new MessageInfo();
		msg.setUserid(mAccount.getUserid());
		msg.setMsgtype(TYPE_AUDIO);
		msg.setCon(path);
		msg.setHeadpic(mAccount.getHeadpic());
		msg.setAdate(mSdf.format(new Date(System.currentTimeMillis())));
		OfflineDataHelper.getInstance(this).writeMessageData(msg,
				mAccount.getUserid(), mToUid);
		mMsgAdapter.addData(msg);
		AppServer.getInstance().postMsgAudio(path,
				new OnAppRequestListener() {

					@Override
					public void onAppRequest(int code, String message,
							Object obj) {
						if (code == 1) {
							String url = (String) obj;
							AppServer.getInstance().sendFriendsMessage(
									mAccount.getUserid(), mToUid, url,
									TYPE_AUDIO, new OnAppRequestListener() {

										@Override
										public void onAppRequest(int code,
												String message, Object obj) {
											if (code != 1) {
												Toast.makeText(
														SendMessageActivity.this,
														message,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						} else {
							Toast.makeText(SendMessageActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Reads the next older page of the offline conversation and prepends it. An empty or null page
	 * leaves mPage unchanged, so a later pull asks for the same page again. The refresh spinner is
	 * stopped in every case.
	 */
	private void getLocalMessage() {
		OfflineDataHelper.getInstance(this).readMessageData(
				mAccount.getUserid(), mToUid, mPage + 1,
				new OnReadMessageDataListener() {

					@Override
					public void onReadMessageData(List<MessageInfo> list) {
						if (list != null && list.size() > 0) {
							mMsgAdapter.addOldData(list);
							++mPage;
						}
						mMessageList.onRefreshComplete();
					}
				});
	}

	/**
	 * Fetches this conversation from the server. On code 1 the returned list is written offline
	 * and then appended to the adapter; any other code shows the server's message as a toast.
	 */
	private void getFriendMessage() {
		AppServer.getInstance().getFriendsMessage(mAccount.getUserid(), mToUid,
				new OnAppRequestListener() {

					@Override
					public void onAppRequest(int code, String message,
							Object obj) {
						if (code == 1) {
							List<MessageInfo> list = (List<MessageInfo>) obj;
							OfflineDataHelper.getInstance(
									SendMessageActivity.this)
									.writeMessageData(list,
											mAccount.getUserid(), mToUid);
							// addData may keep this same list object as mList when nothing is
							// shown yet.
							mMsgAdapter.addData(list);
						} else {
							Toast.makeText(SendMessageActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Handles the two PhotoDialog results. Both paths scale the picture to 1024 by 768 through
	 * AppUtils, save it in the cache directory under a name built from the current time, and pass
	 * that new path to sendImage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoDialog.CAPTURE_REQUEST) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The camera path expects the picture at "capture.jpg" in the cache directory; if
				// that file is missing, nothing is sent.
				File img = new File(AppUtils.getCacheDir(), "capture.jpg");
				if (img.exists()) {
					Bitmap bmp = AppUtils.scaleBitmap(img.getAbsolutePath(),
							1024, 768);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddhhmmss");
					String dateStr = sdf.format(new Date(System
							.currentTimeMillis()));
					String newImagePath = AppUtils.getCacheDir() + dateStr
							+ ".jpg";
					AppUtils.saveBitmap(bmp, newImagePath);
					sendImage(newImagePath);
				}

			default:
				break;
			}
		} else if (requestCode == PhotoDialog.PICK_REQUEST) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// For a picked image the MediaStore row gives the file path (DATA) and its stored
				// rotation in degrees (ORIENTATION).
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				cursor.moveToFirst();
				String imgPath = cursor.getString(cursor
						.getColumnIndex(Images.Media.DATA));
				int rotation = cursor.getInt(cursor
						.getColumnIndex(Images.Media.ORIENTATION));
				cursor.close();
				Bitmap bmp = AppUtils.scaleBitmap(imgPath, 1024, 768);
				Bitmap newBmp = bmp;
				// A non-zero orientation, such as 90, is applied with a rotated copy so the sent
				// image is upright. The scaled original is recycled because only the copy is
				// saved.
				if (rotation != 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(rotation);
					newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), matrix, true);
					bmp.recycle();
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
				String dateStr = sdf
						.format(new Date(System.currentTimeMillis()));
				String newImagePath = AppUtils.getCacheDir() + dateStr + ".jpg";
				AppUtils.saveBitmap(newBmp, newImagePath);
				sendImage(newImagePath);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * List adapter over the activity's mList. The add methods mutate that shared list and notify
	 * the list, and getView picks the left (friend) or right (own) bubble by comparing the sender
	 * id with the logged-in account.
	 */
	class MessageAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public MessageAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Appends a batch of newer messages; a null or empty batch does nothing and skips the
		 * notify.
		 */
		public void addData(List<MessageInfo> list) {
			if (list == null || list.size() == 0) {
				return;
			}
			if (mList != null) {
				mList.addAll(list);
			} else {
				mList = list;
			}
			MessageAdapter.this.notifyDataSetChanged();
		}

		/**
		 * Appends one message, creating the list on first use; used for each locally sent message.
		 */
		public void addData(MessageInfo msg) {
			if (mList != null) {
				mList.add(msg);
			} else {
				mList = new ArrayList<MessageInfo>();
				mList.add(msg);
			}
			MessageAdapter.this.notifyDataSetChanged();
		}

		/**
		 * Inserts older messages at the top, keeping their own order, so mList stays oldest first.
		 */
		public void addOldData(List<MessageInfo> list) {
			if (list == null || list.size() == 0) {
				return;
			}
			if (mList != null) {
				mList.addAll(0, list);
			} else {
				mList = list;
			}
			MessageAdapter.this.notifyDataSetChanged();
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
			return 0;
		}

		/**
		 * Rows are disabled so the list itself ignores taps; the avatar, image and audio views
		 * inside still take their own click listeners.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Binds one message with the ViewHolder pattern. It sets the time label, restores the
		 * account id from preferences if it is null, then shows the matching bubble side. Inside
		 * that side it shows the view for the message type and hides the others, because recycled
		 * rows keep the visibility from earlier messages.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_item, null);
				holder = new ViewHolder();
				holder.mTimeTv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.mFriendsMsg = convertView.findViewById(R.id.friends_msg);
				holder.mFriendsAvatar = (ImageView) convertView
						.findViewById(R.id.friends_avatar);
				holder.mFriendsText = (TextView) convertView
						.findViewById(R.id.friends_text);
				holder.mFriendsImage = (ImageView) convertView
						.findViewById(R.id.friends_image);
				holder.mFriendsAudio = (ImageView) convertView
						.findViewById(R.id.friends_audio);
				holder.mMyMsg = convertView.findViewById(R.id.my_msg);
				holder.mMyAvatar = (ImageView) convertView
						.findViewById(R.id.my_avatar);
				holder.mMyText = (TextView) convertView
						.findViewById(R.id.my_text);
				holder.mMyImage = (ImageView) convertView
						.findViewById(R.id.my_image);
				holder.mMyAudio = (ImageView) convertView
						.findViewById(R.id.my_audio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MessageInfo info = mList.get(position);
			AccountInfo account = AppServer.getInstance().getAccountInfo();
			try {
				holder.mTimeTv.setVisibility(View.VISIBLE);
				// A date that does not parse with mSdf hides the time label instead of failing the
				// row.
				long oldtime = mSdf.parse(info.getAdate()).getTime();
				long nowtime = System.currentTimeMillis();
				// Messages older than a minute show the full date. Newer ones show only the part
				// after the first space, so "yyyy/MM/dd 15:05:09" displays "15:05:09".
				if (nowtime - oldtime > 60000) {
					holder.mTimeTv.setText(info.getAdate());
				} else {
					holder.mTimeTv.setText(info.getAdate().substring(
							info.getAdate().indexOf(" ") + 1));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				holder.mTimeTv.setVisibility(View.GONE);
			}
			// Restores the account id and name from the saved "login_uid" and "login_name"
			// preferences, with empty-string defaults, before comparing ids below.
			if (account.getUserid() == null) {
				account.setUsername(SharedPreferencesHelper.getInstance(
						mContext).getString("login_name", ""));
				account.setUserid(SharedPreferencesHelper.getInstance(mContext)
						.getString("login_uid", ""));
			}
			if (account.getUserid().equals(info.getUserid())) {
				holder.mFriendsMsg.setVisibility(View.GONE);
				holder.mMyMsg.setVisibility(View.VISIBLE);
				ImageUtils.getInstance(mContext).loadImage(info.getHeadpic(),
						R.drawable.me_avatar, holder.mMyAvatar, false);
				switch (info.getMsgtype()) {
				case TYPE_TEXT:
					holder.mMyText.setVisibility(View.VISIBLE);
					// Text is stored URL-encoded; if decoding throws, the raw stored text is shown
					// as is.
					String message = info.getCon();
					try {
						message = URLDecoder.decode(info.getCon(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					processMessage(message, holder.mMyText);
					holder.mMyImage.setVisibility(View.GONE);
					holder.mMyAudio.setVisibility(View.GONE);
					break;
				case TYPE_IMAGE:
					holder.mMyImage.setVisibility(View.VISIBLE);
					ImageUtils.getInstance(mContext).loadImage(info.getCon(),
							holder.mMyImage);
					holder.mMyText.setVisibility(View.GONE);
					holder.mMyAudio.setVisibility(View.GONE);
					break;
				case TYPE_AUDIO:
					holder.mMyAudio.setVisibility(View.VISIBLE);
					// The tag holds the play state (1 playing, 0 idle). It is reset on every bind
					// so a recycled view does not keep the state of another message.
					holder.mMyAudio.setTag(0);
					final String audioUrl = info.getCon();
					holder.mMyAudio.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping while playing stops playback; otherwise it marks the view as
							// playing and starts the clip. The completion callback puts the idle
							// icon and tag back.
							int play = (Integer) v.getTag();
							final ImageView audioIv = (ImageView) v;
							if (play == 1) {
								audioIv.setTag(0);
								audioIv.setImageResource(R.drawable.me_audio_n);
								AudioHelper.getInstance(mContext)
										.stopPlaying();
							} else {
								audioIv.setTag(1);
								audioIv.setImageResource(R.drawable.me_audio_s);
								AudioHelper
										.getInstance(mContext)
										.playRecord(audioUrl,
												new OnPlayCompletionListener() {

													@Override
													public void onPlayCompletion(
															int state) {
														audioIv.setTag(0);
														audioIv.setImageResource(R.drawable.me_audio_n);
													}
												}, null);
							}

						}
					});
					holder.mMyText.setVisibility(View.GONE);
					holder.mMyImage.setVisibility(View.GONE);
					break;
				// Own images sent from this device are decoded from the local file as a 180 by 180
				// preview. A tap decodes the full file for the detail dialog.
				case TYPE_LOCAL_IMAGE:
					holder.mMyImage.setVisibility(View.VISIBLE);
					Bitmap bmp = AppUtils.scaleBitmap(info.getCon(), 180, 180);
					holder.mMyImage.setImageBitmap(bmp);
					holder.mMyText.setVisibility(View.GONE);
					holder.mMyAudio.setVisibility(View.GONE);
					final String bigPic = info.getCon();
					holder.mMyImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bitmap bmp = BitmapFactory.decodeFile(bigPic);
							mPicDetailDlg.showDialog(bmp);
						}
					});
					break;
				// A face message stores an asset path in con; if the asset cannot be opened, the
				// image view keeps whatever bitmap it had.
				case TYPE_LOCAL_PHIZ:
					holder.mMyImage.setVisibility(View.VISIBLE);
					try {
						Bitmap bmp0 = BitmapFactory.decodeStream(mContext
								.getAssets().open(info.getCon()));
						System.out.println("info.getCon( )   " + info.getCon());
						holder.mMyImage.setImageBitmap(bmp0);
					} catch (IOException e) {

					}
					holder.mMyText.setVisibility(View.GONE);
					holder.mMyAudio.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} else {
				holder.mMyMsg.setVisibility(View.GONE);
				holder.mFriendsMsg.setVisibility(View.VISIBLE);
				ImageUtils.getInstance(mContext).loadImage(info.getHeadpic(),
						R.drawable.friends_avatar, holder.mFriendsAvatar,
						false);
				switch (info.getMsgtype()) {
				case TYPE_TEXT:
					holder.mFriendsText.setVisibility(View.VISIBLE);
					String message = info.getCon();
					try {
						message = URLDecoder.decode(info.getCon(), "UTF-8");
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
					processMessage(message, holder.mFriendsText);
					holder.mFriendsImage.setVisibility(View.GONE);
					holder.mFriendsAudio.setVisibility(View.GONE);
					break;
				case TYPE_IMAGE:
					holder.mFriendsImage.setVisibility(View.VISIBLE);
					ImageUtils.getInstance(mContext).loadImage(info.getCon(),
							holder.mFriendsImage);
					holder.mFriendsText.setVisibility(View.GONE);
					holder.mFriendsAudio.setVisibility(View.GONE);
					// Friend images load the "_small" URL in the bubble, and the detail dialog
					// gets the same URL with "_small" replaced by "_big".
					final String bigPic = info.getCon().replace("_small",
							"_big");
					holder.mFriendsImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mPicDetailDlg.showDialog(bigPic);
						}
					});
					break;
				case TYPE_AUDIO:
					holder.mFriendsAudio.setVisibility(View.VISIBLE);
					holder.mFriendsText.setVisibility(View.GONE);
					holder.mFriendsImage.setVisibility(View.GONE);
					// Same play/stop toggle as for own audio, using the friend-side icons.
					holder.mFriendsAudio.setTag(0);
					final String audioUrl = info.getCon();
					holder.mFriendsAudio
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int play = (Integer) v.getTag();
									final ImageView audioIv = (ImageView) v;
									if (play == 1) {
										audioIv.setTag(0);
										audioIv.setImageResource(R.drawable.friends_audio_n);
										AudioHelper.getInstance(mContext)
												.stopPlaying();
									} else {
										audioIv.setTag(1);
										audioIv.setImageResource(R.drawable.friends_audio_s);
										AudioHelper
												.getInstance(mContext)
												.playRecord(
														audioUrl,
														new OnPlayCompletionListener() {

															@Override
															public void onPlayCompletion(
																	int state) {
																audioIv.setTag(0);
																audioIv.setImageResource(R.drawable.friends_audio_n);
															}
														}, null);
									}

								}
							});
					break;
				}
			}
			return convertView;
		}

		// Replaces known "[name]" face codes with their images from the assets
		private void processMessage(String message, TextView tv) {
			// Rebuilds the view's text from empty because recycled rows still hold the previous
			// message.
			tv.setText("");
			// Each pass handles the first "[...]" pair: it appends the text before it, then the
			// face image if the code is known, then continues on the rest. Example: "hi[生气]!"
			// appends "hi", an image span for "phiz/3.png" covering "[生气]", and finally "!".
			while (message.indexOf("[") > -1) {
				int startIndex = message.indexOf("[");
				int endIndex = message.indexOf("]", startIndex);
				// A "[" with no closing "]" ends the loop, and the remainder is appended as plain
				// text.
				if (endIndex < 0) {
					break;
				}
				String strBeforeFace = message.substring(0, startIndex);
				String faceCode = message.substring(startIndex, endIndex + 1);
				String phiz = null;
				// Linear search of mPhizText; the matching index selects the file in mPhizList.
				for (int i = 0; i < mPhizText.length; i++) {

					if (mPhizText[i].equals(faceCode)) {
						phiz = mPhizList[i];
						break;
					}
				}
				tv.append(strBeforeFace);
				if (phiz != null) {
					String phizPath = PHIZ_ASSETS_DIR + "/" + phiz;
					try {
						Bitmap bmp = BitmapFactory.decodeStream(mContext
								.getAssets().open(phizPath));
						// The span replaces the code's characters in the view, while the
						// underlying text still contains "[生气]".
						ImageSpan imgSpan = new ImageSpan(
								SendMessageActivity.this, bmp);
						SpannableString ss = new SpannableString(faceCode);
						ss.setSpan(imgSpan, 0, faceCode.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv.append(ss);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				message = message.substring(endIndex + 1);
			}
			// Appends whatever follows the last handled code, or the whole message when it has no
			// "[".
			tv.append(message);
		}

		/**
		 * Cached child views of one message row, both bubbles included, stored in the row's tag.
		 */
		class ViewHolder {
			public TextView mTimeTv;

			public View mFriendsMsg, mMyMsg;
			public ImageView mFriendsAvatar, mMyAvatar;
			public TextView mFriendsText, mMyText;
			public ImageView mFriendsImage, mMyImage;
			public ImageView mFriendsAudio, mMyAudio;

		}

	}

	/**
	 * Called by AudioHelper with the file path of a finished recording, which is sent as a voice
	 * message.
	 */
	@Override
	public void onRecordCompletion(String path) {
		sendAudio(path);
	}

	@Override
	public void onReceiveMessage(String uid, String msgCode, String message) {
		// A push with code "402" triggers a new server fetch for this conversation; other codes
		// are ignored.
		if (msgCode.equals("402")) {
			getFriendMessage();
		}
	}

	/**
	 * Pager of face pages. Each page is a table of 2 rows by 8 cells with divider lines, and
	 * tapping a face inserts its text code into the edit box.
	 */
	class PhizAdapter extends PagerAdapter {
		private Context mContext;

		public PhizAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Each page object returned by instantiateItem is the TableLayout view itself, so identity
		 * comparison is enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		/**
		 * Builds page `page` as a table of 2 rows of 8 face cells, with vertical lines between
		 * cells and horizontal lines under rows. It adds the table to the container and returns it
		 * as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int page) {

			// each page is a 2 x 8 grid of faces
			TableLayout tl = new TableLayout(mContext);
			tl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			for (int i = 0; i < 2; i++) {
				TableRow tr = new TableRow(mContext);
				tr.setLayoutParams(new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						1));
				for (int j = 0; j < 8; j++) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.phiz_item, null);
					ImageView iv = (ImageView) view
							.findViewById(R.id.phiz_image);

					// Faces fill the pages in reading order. Example: page 1, row 0, column 3
					// gives index 16 + 0 + 3 = 19, which is "20.png" with code "[唱歌]".
					final int index = page * 16 + i * 8 + j;
					// Indexes past the last face, 27 to 31 on the second page, leave the cell
					// empty but still occupy space so the grid stays even.
					if (index < mPhizList.length) {
						String phiz = mPhizList[index];
						try {
							Bitmap bmp = BitmapFactory.decodeStream(mContext
									.getAssets().open(
											PHIZ_ASSETS_DIR + "/" + phiz));
							iv.setImageBitmap(bmp);
							iv.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Picking a face switches to keyboard mode so the edit box is
									// visible, then appends the code text. It is drawn as an image
									// only when the message is shown through processMessage.
									switchEditText();
									mEdit.append(mPhizText[index]);
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					TableRow.LayoutParams trLp = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1);
					view.setLayoutParams(trLp);
					tr.addView(view);
					// Vertical dividers go only between cells, so 8 cells get 7 lines.
					if (j < 7) {
						View line = new View(mContext);
						line.setLayoutParams(new TableRow.LayoutParams(1,
								LayoutParams.MATCH_PARENT));
						line.setBackgroundResource(R.drawable.faxiaoxi_shuline);
						tr.addView(line);
					}
				}
				tl.addView(tr);
				if (i < 2) {
					View line = new View(mContext);
					line.setLayoutParams(new TableLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 1));
					line.setBackgroundResource(R.drawable.faxiaoxi_line);
					tl.addView(line);
				}
			}
			container.addView(tl);
			return tl;
		}

		@Override
		public int getCount() {
			// Page count for 16 faces per page: 27 / 16 + 1 = 2 pages.
			return mPhizList == null ? 0 : mPhizList.length / 16 + 1;
		}
	}

	/**
	 * Pulling down the list loads the next older offline page; getLocalMessage ends the refresh
	 * when the read returns.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getLocalMessage();
	}

	/**
	 * Reports resume and pause to MobclickAgent so the analytics library can track time spent on
	 * this screen.
	 */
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
