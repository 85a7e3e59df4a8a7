/*
 * Logs in with a phone number and password. On success it copies the token, uid, baby id, name,
 * avatar, school and class from the reply into the UserInfo singleton, saves them through
 * AccessUserInfoKeeper, and then notifies the delegate. The other protocols read the token stored
 * here, so login must succeed before they can build their requests. setData must run first,
 * because it supplies the credentials and the Context used for saving.
 */
package com.ralvivel.protocols;

import android.content.Context;

import com.ralvivel.Tools.AccessUserInfoKeeper;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_login implements ProtocolBase
{
	ProtocolLoginDelegate	delegate;

	public static final String URL = "http://app.nursery-cloud.example:9003";
	public static final String CMD = "/login?encode=1";

	@Override
	public String getUrl()
	{
		return URL + CMD;
	}

	public Protocol_login setDelegate(ProtocolLoginDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	private String phone;
	private String password;

	/**
	 * The context is kept only for the save step after a successful reply.
	 */
	public void setData(Context context, String phone, String password)
	{
		this.context = context;
		this.phone = phone;
		this.password = password;
	}

	public interface ProtocolLoginDelegate
	{
		public void loginSuccess(String message);

		public void loginFailed(String error);
	}

	@Override
	public String packageProtocol()
	{
		JSONObject obj = new JSONObject();
		try
		{
			// Unlike the other requests, this body has no token, because the token comes from this
			// reply.
			obj.put("phone", phone);
			obj.put("password", password);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}

	private Context	context;

	@Override
	public boolean parseProtocol(String strResponse)
	{
		boolean flag = false;
		if (null == strResponse || strResponse.equals(""))
		{
			delegate.loginFailed("登录失败");
			return flag;
		}
		JSONObject rootObj = null;
		try
		{
			try
			{
				String str_root = URLDecoder.decode(strResponse, "UTF-8");
				rootObj = new JSONObject(str_root);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			if (rootObj.getString("code").equals("0"))
			{
				// The phone and password stored are the values that were sent, not values read
				// from the reply.
				UserInfo.getInstance().phone = phone;
				UserInfo.getInstance().password = password;
				UserInfo.getInstance().token = rootObj.getString("token");
				UserInfo.getInstance().uid = rootObj.getString("uid");

				// The singleton is updated field by field. If a key such as "school" is missing,
				// the earlier fields are already overwritten, nothing is saved, and the delegate
				// gets the failure.
				JSONObject baby_obj = rootObj.getJSONObject("baby");
				UserInfo.getInstance().baby_id = baby_obj.getString("id");

				UserInfo.getInstance().name = rootObj.getString("name");

				UserInfo.getInstance().avatar_url = rootObj.getString("avatar_url");

				JSONObject school_obj = rootObj.getJSONObject("school");
				UserInfo.getInstance().school_id = school_obj.getString("id");
				UserInfo.getInstance().school_name = school_obj.getString("name");

				JSONObject class_obj = rootObj.getJSONObject("class");
				UserInfo.getInstance().class_id = class_obj.getString("id");
				UserInfo.getInstance().class_name = class_obj.getString("name");

				flag = true;

				// Saving happens only after every field is set and before the delegate is told, so
				// a success callback can rely on the stored data.
				AccessUserInfoKeeper.writeUserInfo(context, UserInfo.getInstance());
				delegate.loginSuccess("");
			}
			else
			{
				String error = rootObj.getString("error");
				try
				{
					error = URLDecoder.decode(error, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				delegate.loginFailed(error);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			delegate.loginFailed("登录失败");
		}
		return flag;
	}
}
