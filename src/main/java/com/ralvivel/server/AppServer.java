/*
 * Wraps every backend call the app makes behind one lazily created singleton. Each public method
 * builds a request, hands it to JsonServer, PostImage or PostAudio, and answers an
 * OnAppRequestListener with a status code, a message and a payload. Most calls are GET URLs on
 * SERVER_BASE_URL that carry an app action and a key; the key is AppUtils.md5 of the action name
 * followed by selected raw parameter values. The health calls instead post token and pp form
 * fields, and the private sendRequest, sendFormRequest and sendParentRequest unwrap the
 * code/info/result envelope before each caller parses result with Gson on success. mAccountInfo is
 * shared state that login or getAccountInfo must fill before any method that reads it.
 */
package com.ralvivel.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvivel.MainApplication;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.ClassPhotoInfo;
import com.ralvivel.server.bean.ClassPicInfo;
import com.ralvivel.server.bean.DiaryCommentInfo;
import com.ralvivel.server.bean.DiaryDetailInfo;
import com.ralvivel.server.bean.DiaryHomeInfo;
import com.ralvivel.server.bean.DiseasesInfo;
import com.ralvivel.server.bean.FamilyIndexInfo;
import com.ralvivel.server.bean.FriendInfo;
import com.ralvivel.server.bean.FriendsGroupInfo;
import com.ralvivel.server.bean.FzpgInfo;
import com.ralvivel.server.bean.GcpjInfo;
import com.ralvivel.server.bean.GrowthInfo;
import com.ralvivel.server.bean.HeaderBgInfo;
import com.ralvivel.server.bean.HomeInfo;
import com.ralvivel.server.bean.KindergartenHome;
import com.ralvivel.server.bean.MessageInfo;
import com.ralvivel.server.bean.MorningCheckInfo;
import com.ralvivel.server.bean.MyClassInfo;
import com.ralvivel.server.bean.MyjbInfo;
import com.ralvivel.server.bean.ParentReaderBean;
import com.ralvivel.server.bean.PostAudio;
import com.ralvivel.server.bean.QmzpInfo;
import com.ralvivel.server.bean.SchoolPicInfo;
import com.ralvivel.server.bean.TermInfo;
import com.ralvivel.server.bean.TermReportInfo;
import com.ralvivel.server.bean.TestInfo;
import com.ralvivel.server.bean.TextVersion;
import com.ralvivel.server.bean.UpdateInfo;
import com.ralvivel.server.bean.VaccineInfoList;
import com.ralvivel.server.bean.VideoBean;
import com.ralvivel.server.bean.VideoInfo;
import com.ralvivel.server.bean.XqjyInfo;
import com.ralvivel.server.bean.YebxInfo;
import com.ralvivel.server.bean.ZZInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.GsonUtil;
import com.ralvivel.utils.LocalData;
import com.ralvivel.utils.OfflineDiaryHelper;
import com.ralvivel.utils.SharedPreferencesHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

	/**
	 * Ends in "?" so each call appends its "app=..." query straight after it; every signed GET
	 * below is built on this base.
	 */
	private static final String SERVER_BASE_URL = "http://api.school.example/json.ashx?";
	/**
	 * Path-style base used only by getParentReadList and getAllVideo, whose endpoints report
	 * success as code 0 rather than REQUEST_SUCCESS.
	 */
	private static final String SERVER_BASE_URL_OTHER = "http://parent.school.example/";

	/**
	 * Keys of the JSON envelope the endpoints return; result holds the payload that each caller
	 * parses further.
	 */
	private static final String TAG_CODE = "code";
	private static final String TAG_INFO = "info";
	private static final String TAG_RESULT = "result";

	/**
	 * Status codes handed to listeners; REQUEST_NO_NETWORK is the default the envelope parsers
	 * keep when a response body can't be read as JSON.
	 */
	public static final int REQUEST_SUCCESS = 1;
	public static final int REQUEST_FAILED = 0;
	public static final int REQUEST_ERROR = -1;
	public static final int REQUEST_NO_NETWORK = -2;

	private static AppServer mInstance;
	/**
	 * Filled by the first successful getHeaderBg; once set, later calls answer from it without any
	 * request.
	 */
	private HeaderBgInfo mHeaderBgInfo;
	/**
	 * Set by login or lazily by getAccountInfo. getFamilyIndex, modifyPassword, yeyShipu, the
	 * video lists, checkOldPwd, modifyAccountInfo, modifyAvatar and every health call read it with
	 * no null check, so one of those two must have run first.
	 */
	private AccountInfo mAccountInfo;

	public static AppServer getInstance() {
		if (mInstance == null) {
			mInstance = new AppServer();
		}

		return mInstance;
	}

	/**
	 * Pulls the account from MainApplication only while the field is still null, starting
	 * JsonServer before that first read; after that the cached object is returned as is until
	 * login replaces it.
	 */
	public AccountInfo getAccountInfo() {
		if (mAccountInfo == null) {
			JsonServer.getInstance().start();
			mAccountInfo = MainApplication.getInstance().getAccountInfo();
		}

		return mAccountInfo;
	}

	/**
	 * On a success code the parsed AccountInfo becomes mAccountInfo and is copied field by field
	 * into SharedPreferences and MainApplication. Offline diaries are then sent for its user id.
	 * The listener gets the AccountInfo, or the raw result string for any other code.
	 */
	public void login(final Context context, final String username,
			final String pwd, final OnAppRequestListener listener) {
		// Encoding turns characters such as & into %XX so they can't split the query, e.g.
		// password a&b is sent as a%26b. UTF-8 is always supported in Java, so the raw fallback in
		// the catch is not reached in practice.
		String p = pwd;
		try {
			p = URLEncoder.encode(pwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// the signature is computed over the raw (unencoded) password
		String md5 = "login" + username + pwd;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=login&account=" + username + "&pwd="
				+ p + "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				// Starts as the raw result so a failed login passes the server's text, or null,
				// through unchanged.
				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					// Assigned before the preference writes and the diary upload because both read
					// their values from this field.
					mAccountInfo = gson.fromJson(result, AccountInfo.class);

					SharedPreferencesHelper
							.getInstance(context)
							.setString(
									"login_name",
									username);
					// Stores the password exactly as typed, not the encoded form that went into
					// the URL.
					SharedPreferencesHelper
							.getInstance(context)
							.setString(
									"login_pwd",
									pwd);

					SharedPreferencesHelper
							.getInstance(context)
							.setString(
									"login_account_info",
									mAccountInfo.getAccount());
					SharedPreferencesHelper
							.getInstance(context)
							.setString(
									"login_uid",
									mAccountInfo.getUserid());
					SharedPreferencesHelper
							.getInstance(context)
							.setString(
									"login_nick_name",
									mAccountInfo.getNickname());
					
					SharedPreferencesHelper.getInstance(context).setString(
							"login_gbid",
							mAccountInfo.getGbid());
					SharedPreferencesHelper
					.getInstance(context)
					.setString(
							"login_cid_pref",
							mAccountInfo.getCid());
					SharedPreferencesHelper
					.getInstance(context)
					.setString(
							"login_kid_pref",
							mAccountInfo.getKid());

					SharedPreferencesHelper
							.getInstance(context)
							.setString(
									"login_img_pref",
									mAccountInfo.getHeadpic());
					SharedPreferencesHelper
					.getInstance(context)
					.setString(
							"login_birthday_pref",
							mAccountInfo.getBirthday());
					SharedPreferencesHelper
					.getInstance(context)
					.setString(
							"login_gender_pref",
							mAccountInfo.getGender());
					SharedPreferencesHelper
					.getInstance(context)
					.setString(
							"login_canme_pref",
							mAccountInfo.getCname());
					SharedPreferencesHelper
					.getInstance(context)
					.setString(
							"login_kname_pref",
							mAccountInfo.getKname());

					// Health VIP and update flags are ints in AccountInfo, so they go through
					// setInt rather than setString.
					SharedPreferencesHelper
							.getInstance(context)
							.setInt(
									"login_health_vip",
									mAccountInfo.getHealthvip());

					SharedPreferencesHelper
							.getInstance(context)
							.setInt(
									"isupdate",
									mAccountInfo.getIsupdate());

					// Also hands the account to MainApplication, the same source getAccountInfo
					// reads when mAccountInfo is empty.
					MainApplication.getInstance()
							.setAccountInfo(mAccountInfo);

					// 登录成功之后，发布所有离线的日记
					OfflineDiaryHelper.getInstance(
							context.getApplicationContext()).sendDiary(
							mAccountInfo.getUserid());

					// Only a successful login replaces the payload with the parsed account.
					retObject = mAccountInfo;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}

	/**
	 * Key is md5 of "findpwd"+username+mobile. Both values are sent unencoded, and the raw result
	 * string goes to the listener without parsing.
	 */
	public void getPassword(String username, String mobile,
			final OnAppRequestListener listener) {
		String md5 = "findpwd" + username + mobile;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=findpwd&account=" + username
				+ "&mobile=" + mobile + "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	/**
	 * Key concatenates "valfindpwd", username, yzm and mobile in exactly that order; swapping any
	 * two produces a different digest.
	 */
	public void getPasswordByYzm(String username, String yzm, String mobile,
			final OnAppRequestListener listener) {
		String md5 = "valfindpwd" + username + yzm + mobile;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=valfindpwd&account=" + username
				+ "&" + "code=" + yzm +"&mobile="+mobile+ "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	/**
	 * Signs the raw new password and sends the encoded one, as login does, but for an explicit uid
	 * rather than mAccountInfo.
	 */
	public void modPassword(String uid, String newPwd,
			final OnAppRequestListener listener) {
		String p = newPwd;
		try {
			p = URLEncoder.encode(newPwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String md5 = "modpwd" + uid + newPwd;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=modpwd&userid=" + uid + "&pwd="
				+ p + "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void modifyPassword(final String oldPwd, final String newPwd,
			final OnAppRequestListener listener) {
		String op = oldPwd;
		String np = newPwd;
		try {
			op = URLEncoder.encode(oldPwd, "UTF-8");
			np = URLEncoder.encode(newPwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Signs both raw passwords after the user id from mAccountInfo; for example, userid 7, old
		// x and new y give md5("modifypwd7xy"), while the URL carries the encoded forms.
		String md5 = "modifypwd" + mAccountInfo.getUserid() + oldPwd + newPwd;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=modifypwd&userid="
				+ mAccountInfo.getUserid() + "&oldpwd=" + op + "&newpwd="
				+ np + "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	/**
	 * Parses one AccountInfo on success but, unlike login, doesn't store it, so mAccountInfo and
	 * the preferences stay as they were.
	 */
	public void getUserInfo(String uid, final OnAppRequestListener listener) {
		String md5 = "userinfo" + uid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=userinfo&userid=" + uid + "&" + "key="
				+ key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					retObject = gson.fromJson(result, AccountInfo.class);
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}

	/**
	 * The cache ignores w: once any width has loaded, every later call gets that same HeaderBgInfo
	 * synchronously, before this method returns. Only successful responses are cached, so a
	 * failure is retried on the next call.
	 */
	public void getHeaderBg(final String w, final OnAppRequestListener listener) {
		if (mHeaderBgInfo != null) {
			if (listener != null) {
				listener.onAppRequest(REQUEST_SUCCESS, null, mHeaderBgInfo);
			}
		} else {
			String md5 = "gettoppic" + w;
			String key = AppUtils.md5(md5);
			String url = SERVER_BASE_URL + "app=gettoppic&w=" + w + "&" + "key="
					+ key;

			sendRequest(url, new OnSendRequestListener() {

				@Override
				public void onSendRequest(int code, String message,
						String result) {
					Object retObject = result;
					if (code == REQUEST_SUCCESS) {
						Gson gson = new Gson();
						retObject = gson
								.fromJson(result, HeaderBgInfo.class);
						mHeaderBgInfo = (HeaderBgInfo) retObject;
					}

					if (listener != null) {
						listener.onAppRequest(code, message, retObject);
					}
				}
			});
		}
	}

	public void getHomeInfo(String uid, String kid, String cid, final int page,
			final OnAppRequestListener listener) {
		// The key covers uid, kid and cid but not page, so every page of the list is sent with the
		// same key.
		String md5 = "index" + uid + kid + cid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=index&userid=" + uid + "&kid=" + kid + "&cid=" + cid + "&currpage="+page+"&" + "key="
				+ key;
		
		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					List<HomeInfo> temp = gson.fromJson(result,
							new TypeToken<List<HomeInfo>>() {
							}.getType());

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}

	
	public void getFamilyIndex(String gbid, final OnAppRequestListener listener) {
		// The user id comes from mAccountInfo while gbid comes from the caller; a success result
		// parses to a List<FamilyIndexInfo>.
		String md5 = "ml" + mAccountInfo.getUserid() + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=ml&userid=" + mAccountInfo.getUserid() + "&gbid=" + gbid 
				 + "&" + "key="
				+ key;
		System.out.println(url+"--->index_url");
		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					List<FamilyIndexInfo> temp = gson.fromJson(result,
							new TypeToken<List<FamilyIndexInfo>>() {
							}.getType());

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}
	
	public void getTerm(String uid,
			final OnAppRequestListener listener) {
		// Signs only "termlist"+uid; a success result parses to a List<TermInfo>.
		String md5 = "termlist" + uid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=termlist&userid=" + uid 
				 + "&" + "key="
				+ key;

		sendRequest(url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				Object retObject = result;
				
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					List<TermInfo> temp = gson.fromJson(result,
							new TypeToken<List<TermInfo>>() {
							}.getType());

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}
	
	public void getYebxInfo(String uid, String gbid,
			final OnAppRequestListener listener) {
		// Same read pattern as the other per-term lookups: key over uid and gbid, result parsed to
		// a List<YebxInfo> on success.
		String md5 = "yebx" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=yebx&userid=" + uid + "&gbid=" + gbid
				+ "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					List<YebxInfo> temp = gson.fromJson(result,
							new TypeToken<List<YebxInfo>>() {
							}.getType());

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}

	public void saveYebxInfo(String uid, String gbid, String diaryid,
			String point, String words, final OnAppRequestListener listener) {
		try {
			words = URLEncoder.encode(words, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The key inserts this fixed text after point and before diaryid even though the URL sends
		// no such value. For example, uid 1, gbid 2, point 3 and diaryid 4 sign
		// "yebxsave123,0,04", while words is encoded and left out of the key.
		String param = ",0,0";
		String md5 = "yebxsave" + uid + gbid + point + param + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=yebxsave&userid=" + uid + "&gbid="
				+ gbid + "&parpoint=" + point + "&parword=" + words + "&diaryid="
				+ diaryid + "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void getMyjb(String uid, String gbid,
			final OnAppRequestListener listener) {
		// Key "myjb"+uid+gbid; a success result parses to a List<MyjbInfo>.
		String md5 = "myjb" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=myjb&userid=" + uid + "&gbid=" + gbid
				+ "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					List<MyjbInfo> temp = gson.fromJson(result,
							new TypeToken<List<MyjbInfo>>() {
							}.getType());

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}

	public void saveMyjb(String uid, String gbid, String diaryid,
			String parword, String myword, final OnAppRequestListener listener) {

		// Both texts are URL-encoded for the query, but only parword is part of the key below, so
		// myword is not tied to it.
		String mw = myword;
		String pw = parword;
		try {
			mw = URLEncoder.encode(myword, "UTF-8");
			pw = URLEncoder.encode(parword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// the signature is computed over the raw (unencoded) text
		String md5 = "myjbsave" + uid + gbid + parword + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=myjbsave&userid=" + uid + "&gbid="
				+ gbid + "&parword=" + pw + "&myword=" + mw
				+ "&diaryid=" + diaryid + "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void getGcpj(String uid, String gbid,
			final OnAppRequestListener listener) {
		// Key "gcpj"+uid+gbid; a success result parses to a List<GcpjInfo>.
		String md5 = "gcpj" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=gcpj&userid=" + uid + "&gbid=" + gbid
				+ "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					List<GcpjInfo> temp = gson.fromJson(result,
							new TypeToken<List<GcpjInfo>>() {
							}.getType());

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}

	public void saveGcpj(String uid, String gbid, String diaryid, int index,
			String point, final OnAppRequestListener listener) {

		// Signs only uid, gbid and point; index and diaryid travel in the URL outside the key, and
		// point is sent unencoded.
		String md5 = "gcpjsave" + uid + gbid + point;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=gcpjsave&userid=" + uid + "&gbid="
				+ gbid + "&index=" + index + "&parpoint=" + point
				+ "&diaryid=" + diaryid + "&" + "key=" + key;

	
		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void getFzpg(String uid, String gbid,
			final OnAppRequestListener listener) {
		// Returns a single FzpgInfo rather than a list; the TypeToken of a plain class resolves to
		// that class itself.
		String md5 = "fzpg" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=fzpg&userid=" + uid + "&gbid=" + gbid
				+ "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					FzpgInfo temp = gson.fromJson(result,
							new TypeToken<FzpgInfo>() {
							}.getType());

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}
	
	public void getQmzp(String uid, String gbid,
			final OnAppRequestListener listener) {
		// Like getFzpg, the result is one object, parsed here directly as QmzpInfo.
		String md5 = "qmzp" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=qmzp&userid=" + uid + "&gbid=" + gbid
				+ "&" + "key=" + key;
		System.out.println(url + "qimozhongp");
		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Object retObject = result;
				if (code == REQUEST_SUCCESS) {
					Gson gson = new Gson();
					QmzpInfo temp = gson.fromJson(result,QmzpInfo.class);

					retObject = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, retObject);
				}
			}
		});
	}

	public void saveQmzp(String uid, String gbid,
			String myword, String parentword,final OnAppRequestListener listener) {

		// Both texts are signed raw and sent encoded, in the same myword-then-parentword order in
		// the key and the URL.
		String mw = myword;
		String pw = parentword;
		try {
			mw = URLEncoder.encode(myword, "UTF-8");
			pw = URLEncoder.encode(parentword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// the signature is computed over the raw (unencoded) text
		String md5 = "qmzpsave" + uid + gbid + myword + parentword; 
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=qmzpsave&userid=" + uid + "&gbid="
				+ gbid + "&myword=" + mw + "&parentword=" + pw + "&" + "key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}
	
	
	//	学校相册接口
	public void getZyjy(String uid , String gbid , final int page, final OnAppRequestListener listener){
		// The key leaves out page, so every page reuses one digest. The result parses to a
		// List<SchoolPicInfo>, the same bean getCardList uses.
		String md5 = "zyjy" + uid +gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=zyjy&userid=" + uid + "&gbid=" + gbid + "&currpage=" 
				+ page +"&key=" + key;
		sendRequest(url , new OnSendRequestListener() {
			
			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<SchoolPicInfo> temp = gson.fromJson(result, new TypeToken<List<SchoolPicInfo>>(){}.getType());
					o = temp;
				}
				
				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}
	
	
	
	public void getMyClass(String uid, String gbid,
			final OnAppRequestListener listener) {
		String md5 = "wdbj" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=wdbj&userid=" + uid + "&gbid="
				+ gbid + "&" + "key=" + key;

		// Goes to JsonServer directly instead of sendRequest because it also needs the top-level
		// classpic and classnotice fields beside result. The listener always receives a
		// MyClassInfo, filled as far as parsing got.
		JsonServer.getInstance().getJsonFromServer(url, new OnRequestFinishedListener() {

			@Override
			public void onRequestFinished(String jsonStr) {
				MyClassInfo info = new MyClassInfo();
				// These defaults mean a body that isn't JSON reports code 0 (REQUEST_FAILED) with
				// an empty message, not REQUEST_NO_NETWORK as sendRequest would.
				int code = 0;
				String info_msg = "";
				try {
					JSONObject jobj = new JSONObject(jsonStr);
					code = jobj.getInt(TAG_CODE);
					info_msg = jobj.getString(TAG_INFO);

					if (code == REQUEST_SUCCESS) {
						String result = jobj.getString(TAG_RESULT);
						Gson gson = new Gson();
						info.mItems = gson.fromJson(
								result,
								new TypeToken<List<MyClassInfo.MyClassItem>>() {
								}.getType());
					}

					// Read whatever the code; a missing classpic or classnotice throws and leaves
					// that field and any later ones unset, while mItems keeps what was parsed.
					info.mClassPic = jobj.getString("classpic");
					info.mClassNotice = jobj.getString("classnotice");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (listener != null) {
					listener.onAppRequest(code, info_msg, info);
				}
			}
		});
	}

	public void getXqjy(String uid, String gbid,
			final OnAppRequestListener listener) {
		// Key "xqjy"+uid+gbid; a success result is one XqjyInfo, and other codes pass the raw
		// string.
		String md5 = "xqjy" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=xqjy&userid=" + uid + "&gbid="
				+ gbid + "&" + "key=" + key;
		System.out.println(url);
		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					XqjyInfo temp = gson.fromJson(result, XqjyInfo.class);
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});

	}

	public void getClassPic(String uid, String cid, final int page,
			final OnAppRequestListener listener) {
		// Lists the albums of class cid. The key is "albumlist"+uid+cid, with page outside it.
		String md5 = "albumlist" + uid + cid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=albumlist&userid=" + uid + "&cid="
				+ cid + "&currpage=" + page + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					 List<ClassPicInfo> temp = gson.fromJson(result, new
					 TypeToken<List<ClassPicInfo>>(){}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getPhotoList(String uid, String albumid, final int page,
			final OnAppRequestListener listener) {
		// Lists the photos of one album page by page; the key covers uid and albumid but not the
		// page.
		String md5 = "photolist" + uid + albumid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=photolist&userid=" + uid
				+ "&albumid=" + albumid + "&currpage=" + page + "&key=" + key;
		System.out.println("班级所有图片" + url);
		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<ClassPhotoInfo> temp = gson.fromJson(result,
							new TypeToken<List<ClassPhotoInfo>>() {
							}.getType());

					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});

	}

	public void getDiaryHome(String uid, String gbid, final int page,
			final OnAppRequestListener listener) {
		// Diary list for uid and gbid, paged, with the page outside the key; a success result is a
		// List<DiaryHomeInfo>.
		String md5 = "diarylist" + uid + gbid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=diarylist&userid=" + uid + "&gbid="
				+ gbid + "&currpage=" + page + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<DiaryHomeInfo> temp = gson.fromJson(result,
							new TypeToken<List<DiaryHomeInfo>>() {
							}.getType());

					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getDiaryDetail(String uid, String diaryid,
			final OnAppRequestListener listener) {
		// Returns a single DiaryDetailInfo for diaryid; the key is "diaryinfo"+uid+diaryid.
		String md5 = "diaryinfo" + uid + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=diaryinfo&userid=" + uid
				+ "&diaryid=" + diaryid + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					DiaryDetailInfo temp = gson.fromJson(result,
							new TypeToken<DiaryDetailInfo>() {
							}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getDiaryComment(String uid, String diaryid, final int page,
			final OnAppRequestListener listener) {

		// Comment list for one diary; as with the other paged lists, the key omits the page.
		String md5 = "reviewlist" + uid + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=reviewlist&userid=" + uid
				+ "&diaryid=" + diaryid + "&currpage=" + page + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<DiaryCommentInfo> list = gson.fromJson(result,
							new TypeToken<List<DiaryCommentInfo>>() {
							}.getType());
					o = list;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});

	}

	public void saveDiary(String uid, String gbid, String adate, int share,
			String diaryid, int bg, String txt, String img, String snd,
			final OnAppRequestListener listener) {
		// The key covers uid, gbid, raw adate, share and diaryid but not bg, txt, img or snd. img
		// and snd go in unencoded, and null becomes an empty value, because string concatenation
		// would otherwise write the text "null" into the URL.
		String con = "";
		String d = adate;
		try {
			con = URLEncoder.encode(txt, "UTF-8");
			d = URLEncoder.encode(adate, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// the signature is computed over the raw (unencoded) date
		String md5 = "editdiary" + uid + gbid + adate + share + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=editdiary&userid=" + uid + "&gbid="
				+ gbid + "&adate=" + d + "&share=" + share + "&diaryid="
				+ diaryid + "&bg=" + bg + "&txt=" + con + "&img="
				+ (img == null ? "" : img) + "&snd=" + (snd == null ? "" : snd)
				+ "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void deleteDiary(String uid, String gbid, String diaryid,
			final OnAppRequestListener listener) {
		// gbid is sent but not signed; the key is only "deletediary"+uid+diaryid.
		String md5 = "deletediary" + uid + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=deletediary&userid=" + uid
				+ "&gbid=" + gbid + "&diaryid=" + diaryid + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void getFriendsGroupHome(String uid, final int page,
			final OnAppRequestListener listener) {
		// Key "friendindex"+uid with page outside it; a success result is a
		// List<FriendsGroupInfo>.
		String md5 = "friendindex" + uid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=friendindex&userid=" + uid
				+ "&currpage=" + page + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<FriendsGroupInfo> temp = gson.fromJson(result,
							new TypeToken<List<FriendsGroupInfo>>() {
							}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void friendsGroupZan(String uid, String diaryid,
			final OnAppRequestListener listener) {
		// Sends a zan on diaryid for uid and passes the raw result string back unparsed.
		String md5 = "zan" + uid + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=zan&userid=" + uid + "&diaryid="
				+ diaryid + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});

	}

	public void diaryComment(String uid, String diaryid, String con,
			final OnAppRequestListener listener) {
		// The comment text is URL-encoded, but it is left out of the key, which covers only uid
		// and diaryid.
		String encodedCon = con;
		try {
			encodedCon = URLEncoder.encode(con, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String md5 = "pinlun" + uid + diaryid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=pinlun&userid=" + uid + "&diaryid="
				+ diaryid + "&con=" + encodedCon + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});

	}

	public void getFriendList(String uid, final int page,
			final OnAppRequestListener listener) {
		// Paged friend list for uid; a success result is a List<FriendInfo>.
		String md5 = "friendlist" + uid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=friendlist&userid=" + uid
				+ "&currpage=" + page + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<FriendInfo> temp = gson.fromJson(result,
							new TypeToken<List<FriendInfo>>() {
							}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});

	}

	public void getFriendsMessage(String touid, String uid,
			final OnAppRequestListener listener) {
		// The key puts uid before touid, e.g. uid 5 and touid 9 sign "infoview59"; keep this order
		// if the parameters change.
		String md5 = "infoview" + uid + touid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=infoview&userid=" + uid
				+ "&touserid=" + touid + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<MessageInfo> temp = gson.fromJson(result,
							new TypeToken<List<MessageInfo>>() {
							}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});

	}

	public void sendFriendsMessage(String uid, String touid, String con,
			int msgtype, final OnAppRequestListener listener) {
		// Only msgtype 1 has its content URL-encoded; for any other msgtype con is inserted as
		// given. Neither con nor msgtype is part of the key.
		String conParam = con;
		if (msgtype == 1) {
			try {
				conParam = URLEncoder.encode(con, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String md5 = "sendmsg" + uid + touid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=sendmsg&userid=" + uid
				+ "&touserid=" + touid + "&con=" + conParam + "&msgtype=" + msgtype
				+ "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});

	}

	public void postAvatar(String path, final OnAppRequestListener listener) {
		// Uploads go to a fixed upload host with no key, through PostImage rather than JsonServer.
		String url = "http://upload.school.example/uploadheadimg.ashx";

		PostImage.getInstance().postImage(url, path,
				new OnRequestFinishedListener() {

					@Override
					public void onRequestFinished(String jsonStr) {
						// These defaults differ from sendRequest: a null or unparsable body yields
						// code 0 (REQUEST_FAILED), an empty message and a null result.
						int code = 0;
						String info = "";
						String result = null;
						if (jsonStr != null) {
							try {
								JSONObject jObj = new JSONObject(jsonStr);
								// Reading code with getString and then Integer.valueOf accepts it
								// whether the server sends a number or a numeric string.
								code = Integer.valueOf(jObj.getString(TAG_CODE));
								info = jObj.getString(TAG_INFO);
								result = jObj.getString(TAG_RESULT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.onAppRequest(code, info, result);
						}
					}
				});
	}

	public void postMsgImage(String path, final OnAppRequestListener listener) {
		// Same envelope handling as postAvatar, sent to the message-image upload endpoint.
		String url = "http://upload.school.example/uploadmsgimg.ashx";

		PostImage.getInstance().postImage(url, path,
				new OnRequestFinishedListener() {

					@Override
					public void onRequestFinished(String jsonStr) {
						int code = 0;
						String info = "";
						String result = null;
						if (jsonStr != null) {
							try {
								JSONObject jObj = new JSONObject(jsonStr);
								code = Integer.valueOf(jObj.getString(TAG_CODE));
								info = jObj.getString(TAG_INFO);
								result = jObj.getString(TAG_RESULT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.onAppRequest(code, info, result);
						}
					}
				});
	}

	public void postMsgPhiz(InputStream is, final OnAppRequestListener listener) {
		// Sends an already open stream instead of a file path, labelled with the gif extension and
		// image/gif type, to the same endpoint as postMsgImage.
		String url = "http://upload.school.example/uploadmsgimg.ashx";

		PostImage.getInstance().postImage(url, is, "gif", "image/gif",
				new OnRequestFinishedListener() {

					@Override
					public void onRequestFinished(String jsonStr) {
						int code = 0;
						String info = "";
						String result = null;
						if (jsonStr != null) {
							try {
								JSONObject jObj = new JSONObject(jsonStr);
								code = Integer.valueOf(jObj.getString(TAG_CODE));
								info = jObj.getString(TAG_INFO);
								result = jObj.getString(TAG_RESULT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.onAppRequest(code, info, result);
						}
					}
				});
	}

	public void postMsgAudio(String path, final OnAppRequestListener listener) {
		// Audio files go through PostAudio; the reply is unwrapped exactly as for the image
		// uploads.
		String url = "http://upload.school.example/uploadmsgsnd.ashx";

		PostAudio.getInstance().postAudio(url, path,
				new OnRequestFinishedListener() {

					@Override
					public void onRequestFinished(String jsonStr) {
						int code = 0;
						String info = "";
						String result = null;
						if (jsonStr != null) {
							try {
								JSONObject jObj = new JSONObject(jsonStr);
								code = Integer.valueOf(jObj.getString(TAG_CODE));
								info = jObj.getString(TAG_INFO);
								result = jObj.getString(TAG_RESULT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.onAppRequest(code, info, result);
						}
					}
				});
	}

	public void postDiaryImage(String path, final OnAppRequestListener listener) {
		// Diary pictures use their own upload endpoint; the result string is passed on without
		// parsing.
		String url = "http://upload.school.example/uploaddiaryimg.ashx";

		PostImage.getInstance().postImage(url, path,
				new OnRequestFinishedListener() {

					@Override
					public void onRequestFinished(String jsonStr) {
						int code = 0;
						String info = "";
						String result = null;
						if (jsonStr != null) {
							try {
								JSONObject jObj = new JSONObject(jsonStr);
								code = Integer.valueOf(jObj.getString(TAG_CODE));
								info = jObj.getString(TAG_INFO);
								result = jObj.getString(TAG_RESULT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.onAppRequest(code, info, result);
						}
					}
				});
	}

	public void postDiaryAudio(String path, final OnAppRequestListener listener) {
		// Diary sound upload; same defaults as the other upload callbacks, so a missing body
		// reports code 0.
		String url = "http://upload.school.example/uploaddiarysnd.ashx";

		PostAudio.getInstance().postAudio(url, path,
				new OnRequestFinishedListener() {

					@Override
					public void onRequestFinished(String jsonStr) {
						int code = 0;
						String info = "";
						String result = null;
						if (jsonStr != null) {
							try {
								JSONObject jObj = new JSONObject(jsonStr);
								code = Integer.valueOf(jObj.getString(TAG_CODE));
								info = jObj.getString(TAG_INFO);
								result = jObj.getString(TAG_RESULT);
								System.out.println(result+"result"+code+"code"+info+"message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (listener != null) {
							listener.onAppRequest(code, info, result);
						}
					}
				});
	}

	public void getCardList(String uid, String date,
			final OnAppRequestListener listener) {
		// date is part of the key and is sent unencoded; a success result is parsed with the
		// SchoolPicInfo bean.
		String md5 = "cardlist" + uid + date;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=cardlist&userid=" + uid + "&date="
				+ date + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<SchoolPicInfo> temp = gson.fromJson(result,
							new TypeToken<List<SchoolPicInfo>>() {
							}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getKindergartenHome(String uid, String kid, final int page,
			final OnAppRequestListener listener) {
		// Paged list for kindergarten kid; the key covers uid and kid only, and the result is a
		// List<KindergartenHome>.
		String md5 = "ysdt" + uid + kid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=ysdt&userid=" + uid + "&kid=" + kid
				+ "&currpage=" + page + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<KindergartenHome> temp = gson.fromJson(result,
							new TypeToken<List<KindergartenHome>>() {
							}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void yeyJianjie(String uid, String kid,
			final OnAppRequestListener listener) {
		// Returns the raw result string for kid without parsing; yeyYuanmao below does the same
		// for its own action.
		String md5 = "ysjs" + uid + kid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=ysjs&userid=" + uid + "&kid=" + kid
				+ "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void yeyYuanmao(String uid, String kid,
			final OnAppRequestListener listener) {
		String md5 = "yjym" + uid + kid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=yjym&userid=" + uid + "&kid=" + kid
				+ "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	// app=mzsp, 获取园所食谱数据
	public void yeyShipu(final int page, final OnAppRequestListener listener) {
		// Both ids come from mAccountInfo. The result is parsed with the KindergartenHome bean, as
		// in getKindergartenHome.
		String md5 = "mzsp" + mAccountInfo.getUserid() + mAccountInfo.getKid();
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=mzsp&userid="
				+ mAccountInfo.getUserid() + "&kid=" + mAccountInfo.getKid()
				+ "&currpage=" + page + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<KindergartenHome> temp = gson.fromJson(result,
							new TypeToken<List<KindergartenHome>>() {
							}.getType());
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	// app=userinfoedit, 修改个人信息
	public void modifyAccountInfo(String gender, String nickname, String birthday,
			final OnAppRequestListener listener) {
		// Sends the stored username back with the edit. The nickname and username are encoded,
		// while gender and birthday go raw and are the only edited values in the key.
		String nick = nickname;
		String name = mAccountInfo.getUsername();
		try {
			nick = URLEncoder.encode(nickname, "UTF-8");
			name = URLEncoder.encode(mAccountInfo.getUsername(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String md5 = "userinfoedit" + mAccountInfo.getUserid() + gender + birthday;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=userinfoedit&userid="
				+ mAccountInfo.getUserid() + "&gender=" + gender + "&birthday="
				+ birthday + "&nickname=" + nick + "&username=" + name + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	// app=headpicupdate, 修改并保存头像的更新
	public void modifyAvatar(String avatarUrl, final OnAppRequestListener listener) {
		// avatarUrl is signed and sent as given, without URL encoding.
		String md5 = "headpicupdate" + mAccountInfo.getUserid() + avatarUrl;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=headpicupdate&userid="
				+ mAccountInfo.getUserid() + "&headpic=" + avatarUrl + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	// 发送请求
	private void sendRequest(String url, final OnSendRequestListener listener) {
		// Every signed GET funnels through here: JsonServer fetches the URL, and this callback
		// splits the body into code, info and result for the per-call parser.
		JsonServer.getInstance().getJsonFromServer(url,
				new OnRequestFinishedListener() {
					@Override
					public void onRequestFinished(String jsonStr) {
						// Starts from the no-network values, so a body that isn't JSON, including
						// an empty one, is reported as REQUEST_NO_NETWORK with the
						// network-unavailable message.
						int code = REQUEST_NO_NETWORK;
						String info = "当前网络不可用，请检查你的网络设置。";
						String result = null;
						try {
							JSONObject jObj = new JSONObject(jsonStr);
							// Fields are read in order and a missing key throws, so an envelope
							// with code and info but no result keeps both and leaves result null.
							// getString returns a nested array or object as its JSON text, which
							// is what the Gson calls then parse.
							code = Integer.valueOf(jObj.getString(TAG_CODE));
							info = jObj.getString(TAG_INFO);
							result = jObj.getString(TAG_RESULT);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (info == null) {
							info = "获取超时";
						}

						if (listener != null) {
							listener.onSendRequest(code, info, result);
						}
					}
				});
	}
	
	// 发送表单请求
	private void sendFormRequest(HashMap<String, String> params, String url, final OnSendRequestListener listener){
		// Joins the map into key=value pairs separated by &, e.g. token t and pp p give
		// "token=t&pp=p" or the reverse, since HashMap order is unspecified. Values are not
		// URL-encoded here. Cutting the trailing & needs a non-empty map; every caller adds at
		// least token and pp.
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, String> entry : params.entrySet()){
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		String newparams = sb.toString().substring(0, sb.toString().length()-1);
		JsonServer.getInstance().sendRequestForm(newparams ,
				url, new OnRequestFinishedListener() {
					@Override
					public void onRequestFinished(String jsonStr) {
						// Same defaults and field order as sendRequest.
						int code = REQUEST_NO_NETWORK;
						String info = "当前网络不可用，请检查你的网络设置。";
						String result = null;
						try {
						    JSONObject jObj = new JSONObject(jsonStr);
							code = Integer.valueOf(jObj.getString(TAG_CODE));
							info = jObj.getString(TAG_INFO);
							result = jObj.getString(TAG_RESULT);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (listener != null) {
							listener.onSendRequest(code, info, result);
						}
					}
				});
	}

	public void checkOldPwd(String oldPwd, final OnAppRequestListener listener) {
		try {
			oldPwd = URLEncoder.encode(oldPwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This URL carries no key, and the reply isn't unwrapped. Any non-empty body counts as
		// REQUEST_SUCCESS with an empty message, and the body itself is the payload for the caller
		// to inspect.
		String url = SERVER_BASE_URL + "app=valoldpwd&userid="
				+ mAccountInfo.getUserid() + "&oldpwd=" + oldPwd;
		JsonServer.getInstance().getJsonFromServer(url,
				new OnRequestFinishedListener() {

					@Override
					public void onRequestFinished(String jsonStr) {

						int code = REQUEST_NO_NETWORK;
						String msg = "当前网络不可用，请检查你的网络设置。";

						if (jsonStr != null && jsonStr.length() > 0) {
							msg = "";
							code = REQUEST_SUCCESS;
						}

						if (listener != null) {
							listener.onAppRequest(code, msg, jsonStr);
						}
					}
				});
	}

	public void checkUpdate(Context context, final OnAppRequestListener listener) {
		int version = AppUtils.getVersion(context);
		// Signs "version", the app version and the client value 0, e.g. version 12 gives
		// md5("version120"); the trailing 0 corresponds to client=0 in the URL.
		String md5 = "version" + version + "0";
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=version&client=0&ver=" + version
				+ "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					UpdateInfo temp = gson.fromJson(result, UpdateInfo.class);
					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getMicroVideo(final int page,
			final OnAppRequestListener listener) {
		// The key covers only the user id from mAccountInfo, with page outside it; both video
		// lists parse to a List<VideoInfo>.
		String md5 = "microvideolist" + mAccountInfo.getUserid();
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=microvideolist&userid="
				+ mAccountInfo.getUserid() + "&currpage=" + page + "&key="
				+ key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<VideoInfo> temp = gson.fromJson(result,
							new TypeToken<List<VideoInfo>>() {
							}.getType());

					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getProVideo(final int page,
			final OnAppRequestListener listener) {
		// Same as getMicroVideo except for the action name used in both the key and the URL.
		String md5 = "zjvideolist" + mAccountInfo.getUserid();
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=zjvideolist&userid="
				+ mAccountInfo.getUserid() + "&currpage=" + page + "&key="
				+ key;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					List<VideoInfo> temp = gson.fromJson(result,
							new TypeToken<List<VideoInfo>>() {
							}.getType());

					o = temp;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void registerPush(String uid, String channelId, String devUid, String kid, 
			final OnAppRequestListener listener) {
		// All four values are signed in URL order and sent unencoded; the raw result string is
		// returned.
		String md5 = "devregister" + uid + channelId + devUid + kid;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL + "app=devregister&userid=" + uid + "&channel_id=" + channelId 
				+ "&device_user_id=" + devUid + "&kid=" + kid + "&key=" + key;

		sendRequest(url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, result);
				}
			}
		});
	}

	public void getMorningCheckHome(final OnAppRequestListener listener) {
		// Health calls carry no md5 key: token from mAccountInfo and pp from LocalData go in the
		// form body posted to the health host. GsonUtil.jsonToBean returns Object, hence the cast
		// below.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		String url = "http://health.school.example/Health/hc_mc_GetModel";
		sendFormRequest(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					MorningCheckInfo mc = (MorningCheckInfo) GsonUtil.jsonToBean(result,
							MorningCheckInfo.class);
					o = mc;
				}
				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getMorningCheck(String checktime, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		// Adds checktime to the same two fields and parses into the same MorningCheckInfo bean as
		// the home call.
		params.put("checktime", checktime);
		String url = "http://health.school.example/Health/hc_month_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					MorningCheckInfo mc = (MorningCheckInfo) GsonUtil.jsonToBean(result,
							MorningCheckInfo.class);
					o = mc;
				}
				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getMorningCheckDetail(String checktime, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		// Per-day variant of getMorningCheck with the same checktime field and the same bean.
		params.put("checktime", checktime);
		String url = "http://health.school.example/Health/hc_days_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					MorningCheckInfo mc = (MorningCheckInfo) GsonUtil.jsonToBean(result,
							MorningCheckInfo.class);
					o = mc;
				}
				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getZZ(String zzage, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		params.put("zzage", zzage);
		String url = "http://health.school.example/Health/hc_zz_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					// Arrays.asList gives a fixed-size view, so a listener can't add or remove
					// ZZInfo items, unlike getTestList, which copies into an ArrayList.
					ZZInfo[] zzlist = gson.fromJson(result,
							ZZInfo[].class);
					List<ZZInfo> zlist = Arrays.asList(zzlist);
					o = zlist;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getGrowthIndex(final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		// The reply parses into GrowthInfo; saveGrowthIndex below returns the same bean after a
		// save.
		String url = "http://health.school.example/Health/hc_grow_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					GrowthInfo gi = (GrowthInfo) GsonUtil.jsonToBean(result,
							GrowthInfo.class);
					o = gi;
				}
				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void saveGrowthIndex(String indate, String height, String weight, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		// height and weight are posted as the given strings, and the reply is parsed like
		// getGrowthIndex.
		params.put("indate", indate);
		params.put("height", height);
		params.put("weight", weight);
		String url = "http://health.school.example/Health/hc_grow_Save";
		sendFormRequest(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					GrowthInfo gi = (GrowthInfo) GsonUtil.jsonToBean(result,
							GrowthInfo.class);
					o = gi;
				}
				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}
	
	public void getVaccineList(final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		String url = "http://health.school.example/Health/hc_vaccine_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					// Parses into one VaccineInfoList object rather than an array.
					VaccineInfoList vilist = gson.fromJson(result,
							VaccineInfoList.class);
					o = vilist;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}
	
	public void getDiseasesList(final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		String url = "http://health.school.example/Health/hc_diseases_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					// The listener gets a DiseasesInfo[] array, not a List as the other list calls
					// give, so callers must cast to the array type.
					DiseasesInfo[] ds = gson.fromJson(result,
							DiseasesInfo[].class);
					o = ds;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}
	
	public void saveDiseasesVaccine(String hid, String state, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		params.put("hid", hid);
		params.put("state", state);
		String url = "http://health.school.example/Health/hc_health_Save";
		sendFormRequest(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				// The payload is the raw result string whatever the code; both branches assign the
				// same value.
				Object obj = result;
				if(code == REQUEST_SUCCESS) {
					obj = result;
				}
				if (listener != null) {
					listener.onAppRequest(code, message, obj);
				}
			}
		});
	}

	public void getTestList(String tids, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		// testids goes in as given; the parsed array is copied into an ArrayList so the listener
		// may change it.
		params.put("testids", tids);
		String url = "http://health.school.example/Health/hc_test_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					TestInfo[] ti = gson.fromJson(result,
							TestInfo[].class);
					List<TestInfo> tilist = Arrays.asList(ti);
					List<TestInfo> newtilist = new ArrayList<TestInfo>(tilist);
					o = newtilist;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}
	
	public void getTermReportList(String userid, String term, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		// userid comes from the caller rather than mAccountInfo, though token still comes from the
		// stored account.
		params.put("userid", userid);
		params.put("term", term);
		String url = "http://health.school.example/Health/hc_rep_term_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String message, String result) {
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					TermReportInfo tr = (TermReportInfo) GsonUtil.jsonToBean(result,
							TermReportInfo.class);
					o = tr;
				}
				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void getTestVersionList(final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		String url = "http://health.school.example/Health/hc_version_GetList";
		sendFormRequest(params, url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				Gson gson = new Gson();
				Object o = result;
				if (code == REQUEST_SUCCESS) {
					TextVersion[] tv = gson.fromJson(result,
							TextVersion[].class);
					// Copied into an ArrayList for the same reason as in getTestList.
					List<TextVersion> tvlist = Arrays.asList(tv);
					List<TextVersion> newtvList = new ArrayList<TextVersion>(tvlist);
					o = newtvList;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	public void saveQuestion(int tid, String aid, String score, final OnAppRequestListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", mAccountInfo.getToken());
		params.put("pp", LocalData.getPP());
		// tid becomes text by appending an empty string. The listener always gets a null payload,
		// so only code and message report the outcome.
		params.put("testid", tid+"");
		params.put("answers", aid + "");
		params.put("score", score);
		String url = "http://health.school.example/Health/hc_test_Add";
		sendFormRequest(params, url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {
				if (listener != null) {
					listener.onAppRequest(code, message, null);
				}
			}
		});
	}

	public void getParentReadList(String uid, int page, int size,
			final OnAppParentRequestListener listener) {
		// The key has no action prefix, e.g. uid 3, page 1 and size 20 sign md5("3120"). The
		// result is an object whose prlist array becomes a List<ParentReaderBean>, and the
		// envelope's pcount is passed on to the listener.
		String md5 = uid + page + size;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL_OTHER + "ParentRead/GetList?uid="
				+ uid + "&key=" + key +"&page="+page+"&size="+size;

		sendParentRequest(url, new OnSendParentRequestListener() {
			
			@Override
			public void onSendRequest(int code, String message, String result,
					int pcount) {

				Gson gson = new Gson();
				Object o = result;
				JSONArray data = null;
				// Here 0 means success, although the same value is REQUEST_FAILED elsewhere; a
				// body that isn't JSON reports -2 from sendParentRequest and skips this branch.
				if (code == 0) {
					try {
						JSONObject object = new JSONObject(result);
						data = object.getJSONArray("prlist");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<ParentReaderBean> info = gson.fromJson(data.toString(),
							new TypeToken<List<ParentReaderBean>>() {
							}.getType());
					o = info;
				}

				if (listener != null) {
					listener.OnAppParentRequest(code, message, o,pcount);
				}
			}
		});
	}

	public void getAllVideo(String uid, int page, int size,
			final OnAppRequestListener listener) {
		// Signs uid and page only, e.g. uid 3 and page 2 give md5("32"); size stays outside the
		// key. It uses the plain sendRequest on the other host but, like getParentReadList, treats
		// code 0 as success.
		String md5 = uid + page;
		String key = AppUtils.md5(md5);
		String url = SERVER_BASE_URL_OTHER + "FacadeByGrade/getExpertVideos?uid="
				+ uid + "&key=" + key +"&curpage="+page+"&size="+size;

		sendRequest(url, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int code, String message, String result) {

				Gson gson = new Gson();
				Object o = result;
				if (code == 0) {
					List<VideoBean> info = gson.fromJson(result,
							new TypeToken<List<VideoBean>>() {
							}.getType());
					o = info;
				}

				if (listener != null) {
					listener.onAppRequest(code, message, o);
				}
			}
		});
	}

	private void sendParentRequest(String url, final OnSendParentRequestListener listener) {
		// Like sendRequest but also reads the top-level pcount. pcount is read last, so a response
		// without it still delivers code, info and result while pcount stays 0.
		JsonServer.getInstance().getJsonFromServer(url,
				new OnRequestFinishedListener() {
					@Override
					public void onRequestFinished(String jsonStr) {
						int code = REQUEST_NO_NETWORK;
						String info = "当前网络不可用，请检查你的网络设置。";
						String result = null;
						int pcount = 0;
						try {
							JSONObject jObj = new JSONObject(jsonStr);
							code = Integer.valueOf(jObj.getString(TAG_CODE));
							info = jObj.getString(TAG_INFO);
							result = jObj.getString(TAG_RESULT);
							pcount = jObj.getInt("pcount");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (info == null) {
							info = "网络超时！";
						}

						if (listener != null) {
							listener.onSendRequest(code, info, result,pcount);
						}
					}
				});
	}

	/**
	 * Internal callback between the envelope parsers and the public methods; result is the
	 * envelope's result field as raw JSON text, which each caller parses.
	 */
	private interface OnSendRequestListener {
		void onSendRequest(int code, String message, String result);
	}
	/**
	 * Variant used by sendParentRequest that also carries the pcount value from the envelope.
	 */
	private interface OnSendParentRequestListener {
		void onSendRequest(int code, String message, String result,int pcount);
	}
}
