/*
 * Fetches the signed-in user's profile. The request carries only the token from UserInfo. A
 * successful reply's "profile" object is copied field by field into the Model_profile that was
 * passed to setData. The decoded reply is logged, and the outcome goes to the delegate and the
 * boolean result.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_profile;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMyProfile implements ProtocolBase
{
	Protocol_getMyProfileDelegate	delegate;

	public static final String URL = "http://app.nursery-cloud.example:9003";
	public static final String CMD = "/getMyProfile?encode=1";

	@Override
	public String getUrl()
	{
		return URL + CMD;
	}

	public Protocol_getMyProfile setDelegate(Protocol_getMyProfileDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	/**
	 * Filled in place, so it must be set before a successful reply is parsed. The success callback
	 * carries no data and expects the caller to read this object.
	 */
	Model_profile	model_profile;

	public void setData(Model_profile model_profile)
	{
		this.model_profile = model_profile;
	}

	public interface Protocol_getMyProfileDelegate
	{
		public void getMyProfileSuccess();

		public void getMyProfileFailed(String error);
	}

	@Override
	public String packageProtocol()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("token", UserInfo.getInstance().token);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse)
	{
		boolean flag = false;
		if (null == strResponse || strResponse.equals(""))
		{
			delegate.getMyProfileFailed("请求失败");
			return flag;
		}
		JSONObject rootObj = null;
		try
		{
			try
			{
				String str_root = URLDecoder.decode(strResponse, "UTF-8");
				rootObj = new JSONObject(str_root);
				// This line is reached only when JSON parsing succeeded, so malformed replies are
				// never logged here.
				MyLog.e("parseProtocol", str_root);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			if (rootObj.getString("code").equals("0"))
			{
				JSONObject obj = rootObj.getJSONObject("profile");
				// The fields are written one at a time. If a key is missing part way, for example
				// "birthday", then school_name, class_name and name are already overwritten when
				// the delegate gets the failure.
				model_profile.school_name = obj.getString("school_name");
				model_profile.class_name = obj.getString("class_name");
				model_profile.name = obj.getString("name");
				model_profile.birthday = obj.getString("birthday");
				model_profile.gender = obj.getString("gender");
				flag = true;
				delegate.getMyProfileSuccess();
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

				delegate.getMyProfileFailed(error);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			delegate.getMyProfileFailed("请求失败");
		}
		return flag;
	}
}
