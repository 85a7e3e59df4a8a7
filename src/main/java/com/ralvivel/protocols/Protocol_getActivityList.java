/*
 * Requests the activity list for the current session token and appends each parsed activity to the
 * list given in setData; Fragment_Trend reads that list after the success callback.
 * packageProtocol sends only the token. parseProtocol URL-decodes the response and, when code is
 * "0", copies id, date_time, can_participate and title from each element of the activity array
 * before notifying the delegate.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_activity_item;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getActivityList implements ProtocolBase{
	public static final String URL = "http://app.nursery.example:9003";
	public static final String CMD = "/getActivityList?encode=1";
	Protocol_getActivityListDelegate delegate;
	ArrayList<Model_activity_item> array_activity;
	
	public interface Protocol_getActivityListDelegate{
		void getActivityListSuccess(String message);
		void getActivityListFailed(String errorMessage);
	}
	
	public Protocol_getActivityList setDelegate(Protocol_getActivityListDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}
	
	/**
	 * Stores the caller's list itself, and parseProtocol appends without clearing it, so the
	 * caller must clear it before each request to avoid duplicate items.
	 */
	public void setData(ArrayList<Model_activity_item> array_activity)
	{
		this.array_activity = array_activity;
	}
	
	@Override
	public String packageProtocol() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", UserInfo.getInstance().token);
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
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if(rootObj.getString("code").equals("0"))
				{
					JSONArray activity_array = rootObj.getJSONArray("activity");
					// An empty activity array still counts as success, with no items added. A
					// missing array or field throws JSONException and reports the fixed failure
					// message, keeping any items already appended.
					for(int i = 0; i < activity_array.length(); i++)
					{
						JSONObject obj = activity_array.getJSONObject(i);
						Model_activity_item model_activity_item = new Model_activity_item();
						model_activity_item.id = obj.getString("id");
						model_activity_item.date_time = obj.getString("date_time");
						model_activity_item.can_participate = obj.getString("can_participate");
						model_activity_item.title = obj.getString("title");
						
						array_activity.add(model_activity_item);
					}
					flag = true;
					delegate.getActivityListSuccess("");
				}else {
					// Only reached when code is not "0"; the error text is decoded again after the
					// whole response was already decoded once.
					String error = rootObj.getString("error");
					try {
						error = URLDecoder.decode(error, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					delegate.getActivityListFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getActivityListFailed("请求失败");
			}
		}else {
			delegate.getActivityListFailed("请求失败");
		}
		return flag;
	}

	@Override
	public String getUrl() {
		return URL + CMD;
	}

}
