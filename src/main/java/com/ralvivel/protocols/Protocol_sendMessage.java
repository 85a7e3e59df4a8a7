/*
 * Sends a message with the current token to a recipient given by id and type. The content is
 * URL-encoded before it goes into the JSON body. The reply is URL-decoded and parsed for its code
 * only, and the outcome goes to the delegate and the boolean result.
 */
package com.ralvivel.protocols;

import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_sendMessage implements ProtocolBase
{
	Protocol_sendMessageDelegate	delegate;

	public static final String URL = "http://app.nursery-cloud.example:9003";
	/**
	 * This constant is not final, so reassigning it changes the URL for every instance.
	 */
	public static String			CMD	= "/sendMessage?encode=1";

	@Override
	public String getUrl()
	{
		return URL + CMD;
	}

	public Protocol_sendMessage setDelegate(Protocol_sendMessageDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	private String to_id;
	private String	to_type;
	private String	content;
	private String	date_time;

	public void setData(String to_id, String to_type, String content)
	{
		this.to_id = to_id;
		this.to_type = to_type;
		this.content = content;
	}

	public interface Protocol_sendMessageDelegate
	{
		public void sendMessageSuccess();

		public void sendMessageFailed(String error);
	}

	@Override
	public String packageProtocol()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("token", UserInfo.getInstance().token);
			obj.put("to_id", to_id);
			obj.put("to_type", to_type);
			// The one-argument URLEncoder.encode form-encodes the content, so "hi there" is sent
			// as "hi+there".
			obj.put("content", URLEncoder.encode(content));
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
			// Null, empty and unparsable replies all get the same fixed failure message.
			delegate.sendMessageFailed("提交答案失败");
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
				flag = true;
				delegate.sendMessageSuccess();
			}
			else
			{
				// Unlike the other protocols, the error text is passed on without a second URL
				// decode.
				String error = rootObj.getString("error");
				delegate.sendMessageFailed(error);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			delegate.sendMessageFailed("提交答案失败");
		}
		return flag;
	}
}
