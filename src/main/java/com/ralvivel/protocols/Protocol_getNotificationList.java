/*
 * Fetches the user's notification list with a token-only request and adds each entry of a
 * successful reply to a caller-owned list of Model_notification. The caller sets the delegate and
 * the list before sending the body to getUrl, then passes the raw reply to parseProtocol. The
 * reply is URL-decoded as UTF-8 and parsed as JSON. The outcome goes to the delegate and the
 * boolean result.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_notification;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getNotificationList implements ProtocolBase
{
	/**
	 * Must be set before parseProtocol, which calls it on every path.
	 */
	Protocol_getNotificationListDelegate	delegate;

	public static final String URL = "http://app.nursery-cloud.example:9003";
	public static final String CMD = "/getNotificationList?encode=1";

	@Override
	public String getUrl()
	{
		return URL + CMD;
	}

	public Protocol_getNotificationList setDelegate(Protocol_getNotificationListDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	/**
	 * Filled in place and never cleared. Parsing twice into the same list appends the second reply
	 * after the first, so entries can repeat.
	 */
	ArrayList<Model_notification> array_notification;

	public void setData(ArrayList<Model_notification> array_notification)
	{
		this.array_notification = array_notification;
	}

	public interface Protocol_getNotificationListDelegate
	{
		public void getNotificationListSuccess();

		public void getNotificationListFailed(String error);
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
			delegate.getNotificationListFailed("请求失败");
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
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			if (rootObj.getString("code").equals("0"))
			{
				// The entries are read from the key "message", even though each one becomes a
				// Model_notification.
				JSONArray message_array = rootObj.getJSONArray("message");
				for (int i = 0; i < message_array.length(); i++)
				{
					JSONObject obj = message_array.getJSONObject(i);
					Model_notification model = new Model_notification();

					model.id = obj.getString("id");
					model.date_time = obj.getString("date_time");
					model.type = obj.getString("type");
					model.title = obj.getString("title");
					model.content = obj.getString("content");

					// Each notification carries only a nested sender object, with no recipient,
					// unlike the message entries.
					JSONObject obj_from = obj.getJSONObject("from");
					model.from_id = obj_from.getString("id");
					model.from_name = obj_from.getString("name");
					model.from_avatar_url = obj_from.getString("avatar_url");

					// Appended in server order after any existing entries. An exception on a later
					// entry leaves the earlier ones in the list.
					array_notification.add(model);
				}
				flag = true;
				delegate.getNotificationListSuccess();
			}
			else
			{
				// The error text is decoded again because it arrives URL-encoded inside the JSON.
				String error = rootObj.getString("error");
				try
				{
					error = URLDecoder.decode(error, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				delegate.getNotificationListFailed(error);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			delegate.getNotificationListFailed("请求失败");
		}
		return flag;
	}
}
