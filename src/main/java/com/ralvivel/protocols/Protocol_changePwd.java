/*
 * Sends a password change for the signed-in session and reports the result to
 * Protocol_changePwdDelegate. setData must supply both passwords before packageProtocol builds the
 * JSON body of token, old_pwd and new_pwd. parseProtocol treats code "0" as success; otherwise it
 * passes the server's error text, or a fixed message for bad or empty input, to the failure
 * callback.
 */
package com.ralvivel.protocols;

import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_changePwd implements ProtocolBase{
	public static final String URL = "http://app.nursery.example:9003";
	public static final String CMD = "/changePwd?encode=1";
	Protocol_changePwdDelegate delegate;
	private String old_pwd;
	private String new_pwd;
	
	public interface Protocol_changePwdDelegate{
		void changePwdSuccess(String message);
		void changePwdFailed(String errorMessage);
	}
	
	public Protocol_changePwd setDelegate(Protocol_changePwdDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}
	
	public void setData(String old_pwd, String new_pwd)
	{
		this.old_pwd = old_pwd;
		this.new_pwd = new_pwd;
	}
	
	@Override
	public String packageProtocol() {
		JSONObject obj = new JSONObject();
		try { 
			obj.put("token", UserInfo.getInstance().token);
			obj.put("old_pwd", old_pwd);
			obj.put("new_pwd", new_pwd);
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
					String str_root = URLDecoder.decode(strResponse, "UTF-8");
					rootObj = new JSONObject(str_root);
					MyLog.e("parseProtocol", str_root);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// A missing code or error key throws JSONException, and the outer catch turns it
				// into the fixed failure message; the returned flag matches the callback chosen.
				if(rootObj.getString("code").equals("0"))
				{
					flag = true;
					delegate.changePwdSuccess("");
				}else {
					String error = rootObj.getString("error");
					try {
						error = URLDecoder.decode(error, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					delegate.changePwdFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.changePwdFailed("请求失败");
			}
		}else {
			delegate.changePwdFailed("请求失败");
		}
		return flag;
	}

	@Override
	public String getUrl() {
		return URL + CMD;
	}

}
