/*
 * Builds and interprets the bind request, which sends the session token with device identifiers
 * and reports the outcome through Protocol_bindDelegate. The caller sets a delegate and calls
 * setData; packageProtocol then supplies the JSON body, and parseProtocol turns the response into
 * one of the two callbacks.
 */
package com.ralvivel.protocols;

import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_bind implements ProtocolBase{
	public static final String URL = "http://app.nursery.example:9003";
	public static final String CMD = "/bind";
	Protocol_bindDelegate delegate;
	private String bd_id;
	private String channel_id;
	private String appid;
	
	public interface Protocol_bindDelegate{
		void bindSuccess(String message);
		void bindFailed(String errorMessage);
	}
	
	public Protocol_bind setDelegate(Protocol_bindDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}
	
	public void setData(String bd_id, String channel_id, String appid)
	{
		this.bd_id = bd_id;
		this.channel_id = channel_id;
		this.appid = appid;
	}
	
	/**
	 * If setData was skipped, its values are null, and org.json's put removes a key whose value is
	 * null, so those keys are simply absent from the body.
	 */
	@Override
	public String packageProtocol() {
		JSONObject obj = new JSONObject();
		try {  
			obj.put("token", UserInfo.getInstance().token);
			obj.put("appid", appid);
			obj.put("bd_id", bd_id);
			obj.put("channel_id", channel_id);
			obj.put("device", "android");
		} catch (JSONException e) {   
			e.printStackTrace();
		}
		
		return obj.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		boolean flag = false;
		if (strResponse != null && !strResponse.equals("")) {
			
			try {
				JSONObject rootObj = null;
				try {
					// The whole response is URL-decoded before parsing; for example,
					// %7B%22code%22%3A%220%22%7D becomes {"code":"0"} and counts as success.
					String str_root = URLDecoder.decode(strResponse, "UTF-8");
					rootObj = new JSONObject(str_root);
					MyLog.e("parseProtocol", str_root);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if(rootObj.getString("code").equals("0"))
				{
					flag = true;
					delegate.bindSuccess("");
				}else {
					String error = rootObj.getString("error");
					try {
						// The error field is decoded a second time, so a server value of %2520
						// becomes %20 after the first decode and reaches the delegate as a space.
						error = URLDecoder.decode(error, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					delegate.bindFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.bindFailed("请求失败");
			}
		}else {
			delegate.bindFailed("请求失败");
		}
		return flag;
	}

	@Override
	public String getUrl() {
		return URL + CMD;
	}

}
