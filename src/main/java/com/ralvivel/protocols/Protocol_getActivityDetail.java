/*
 * Fetches the photos of one activity and appends them to a list the caller supplies. setData
 * provides that list and the activity id, and packageProtocol sends the id with the session token.
 * parseProtocol decodes the response and reads each entry of its photos array into a Model_photos,
 * including the nested owner's id and name. It then calls the delegate's success callback, or its
 * failure callback with the server's error or a fixed message.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_photos;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getActivityDetail implements ProtocolBase
{
	public static final String URL = "http://app.nursery.example:9003";
	public static final String CMD = "/getActivityDetail?encode=1";
	Protocol_getActivityDetailDelegate delegate;
	ArrayList<Model_photos> array_photos;
	String activity_id;
	
	public interface Protocol_getActivityDetailDelegate{
		void getActivityDetailSuccess(String message);
		void getActivityDetailFailed(String errorMessage);
	}
	
	public Protocol_getActivityDetail setDelegate(Protocol_getActivityDetailDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}
	
	/**
	 * The list is stored by reference, so results land in the caller's own list; it should be
	 * empty beforehand so that responses are not mixed.
	 */
	public void setData(ArrayList<Model_photos> array_photos, String activity_id)
	{
		this.array_photos = array_photos;
		this.activity_id = activity_id;
	}
	
	@Override
	public String packageProtocol() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", UserInfo.getInstance().token);
			obj.put("activity_id", activity_id);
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
					JSONArray photos_array = rootObj.getJSONArray("photos");
					// Photos are added one at a time, so if a later entry lacks a field, the
					// JSONException leaves the earlier photos in the list while the failure
					// callback runs.
					for(int i = 0; i < photos_array.length(); i++)
					{
						JSONObject obj = photos_array.getJSONObject(i);
						Model_photos model = new Model_photos();
						model.id = obj.getString("id");
						model.take_time = obj.getString("take_time");
						model.photo_url = obj.getString("photo_url");
						
						JSONObject owner_obj = obj.getJSONObject("owner");
						model.owner_id = owner_obj.getString("id");
						model.owner_name = owner_obj.getString("name");
						
						array_photos.add(model);
					}
					flag = true;
					// Success is reported only after every photo has been added, so the delegate
					// can read the complete list.
					delegate.getActivityDetailSuccess("");
				}else {
					String error = rootObj.getString("error");
					try {
						error = URLDecoder.decode(error, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					delegate.getActivityDetailFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getActivityDetailFailed("请求失败");
			}
		}else {
			delegate.getActivityDetailFailed("请求失败");
		}
		return flag;
	}

	@Override
	public String getUrl() {
		return URL + CMD;
	}

}
