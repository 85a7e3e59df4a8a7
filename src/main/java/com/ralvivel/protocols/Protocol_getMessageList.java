/*
 * Fetches the message list for the signed-in user and adds each message from a successful reply to
 * a list the caller owns. The caller sets a delegate and the list, posts packageProtocol's JSON to
 * getUrl, and passes the raw reply to parseProtocol. The reply is URL-decoded as UTF-8 before JSON
 * parsing. Every outcome goes to the delegate, and the boolean result is true only on success. The
 * token comes from the shared UserInfo singleton, so login must have filled it in first.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_message;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getMessageList implements ProtocolBase
{
	/**
	 * Must be set before parseProtocol runs, because every exit path calls it, including the one
	 * for an empty reply.
	 */
	Protocol_getMessageListDelegate	delegate;

	public static final String URL = "http://app.nursery-cloud.example:9003";
	public static final String CMD = "/getMessageList?encode=1";

	@Override
	public String getUrl()
	{
		return URL + CMD;
	}

	public Protocol_getMessageList setDelegate(Protocol_getMessageListDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	/**
	 * The list is filled in place rather than replaced, and it must be non-null before a
	 * successful reply is parsed.
	 */
	ArrayList<Model_message> array_message;

	public void setData(ArrayList<Model_message> array_message)
	{
		this.array_message = array_message;
	}

	public interface Protocol_getMessageListDelegate
	{
		public void getMessageListSuccess(String message);

		public void getMessageListFailed(String error);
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
			delegate.getMessageListFailed("请求失败");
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

			// Only the string "0" in "code" counts as success. Any other value takes the error
			// branch.
			if (rootObj.getString("code").equals("0"))
			{
				JSONArray message_array = rootObj.getJSONArray("message");
				for (int i = 0; i < message_array.length(); i++)
				{
					JSONObject obj = message_array.getJSONObject(i);
					Model_message model = new Model_message();

					model.id = obj.getString("id");
					model.date_time = obj.getString("date_time");
					model.type = obj.getString("type");

					JSONObject from_obj = obj.getJSONObject("from");
					model.from_id = from_obj.getString("id");
					model.from_avatar_url = from_obj.getString("avatar_url");
					model.from_name = from_obj.getString("name");

					JSONObject to_obj = obj.getJSONObject("to");
					model.to_id = to_obj.getString("id");
					model.to_avatar_url = to_obj.getString("avatar_url");
					model.to_name = to_obj.getString("name");

					model.content = obj.getString("content");

					// Inserting at index 0 reverses the server order. A reply of [A, B, C] added
					// to an existing [X] gives [C, B, A, X].
					array_message.add(0, model);
				}
				flag = true;
				// The success callback always receives an empty string, and the caller reads the
				// results from the shared list.
				delegate.getMessageListSuccess("");
			}
			else
			{
				// The error text is URL-encoded inside the already-decoded JSON, so it is decoded
				// a second time before it reaches the delegate.
				String error = rootObj.getString("error");
				try
				{
					error = URLDecoder.decode(error, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				delegate.getMessageListFailed(error);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			delegate.getMessageListFailed("请求失败");
		}
		return flag;
	}
}
