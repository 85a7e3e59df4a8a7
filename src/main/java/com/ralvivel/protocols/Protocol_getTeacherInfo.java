/*
 * Looks up one teacher by id. The request body holds the token from UserInfo and the teacher_id
 * passed to setData. A successful reply fills the given Model_teacher_detail, including the school
 * and the list of classes. The decoded reply is logged, and the delegate and boolean result report
 * the outcome. setData must run before packageProtocol, or the teacher_id sent is null.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_class;
import com.ralvivel.Model.Model_teacher_detail;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getTeacherInfo implements ProtocolBase
{
	Protocol_getTeacherInfoDelegate	delegate;

	public static final String URL = "http://app.nursery-cloud.example:9003";
	public static final String CMD = "/getTeacherInfo?encode=1";

	@Override
	public String getUrl()
	{
		return URL + CMD;
	}

	public Protocol_getTeacherInfo setDelegate(Protocol_getTeacherInfoDelegate delegate)
	{
		this.delegate = delegate;
		return this;
	}

	Model_teacher_detail model_teacher_detail;

	/**
	 * Sent under "teacher_id". When it is null, org.json drops the key from the body.
	 */
	String teacher_id;

	public void setData(Model_teacher_detail model_teacher_detail, String teacher_id)
	{
		this.model_teacher_detail = model_teacher_detail;
		this.teacher_id = teacher_id;
	}

	public interface Protocol_getTeacherInfoDelegate
	{
		public void getTeacherInfoSuccess();

		public void getTeacherInfoFailed(String error);
	}

	@Override
	public String packageProtocol()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("token", UserInfo.getInstance().token);
			obj.put("teacher_id", teacher_id);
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
			delegate.getTeacherInfoFailed("请求失败");
			return flag;
		}
		JSONObject rootObj = null;
		try
		{
			try
			{
				String str_root = URLDecoder.decode(strResponse, "UTF-8");
				rootObj = new JSONObject(str_root);
				MyLog.e("parseProtocol", str_root);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			if (rootObj.getString("code").equals("0"))
			{
				// The teacher's id and school are read first, and the name and description only
				// after the class loop, so a bad class entry leaves the name and description
				// unset.
				JSONObject obj = rootObj.getJSONObject("teacher");
				model_teacher_detail.id = obj.getString("id");
				JSONObject school_obj = obj.getJSONObject("school");
				model_teacher_detail.school_id = school_obj.getString("id");
				model_teacher_detail.school_name = school_obj.getString("name");

				// The class array sits at the root of the reply, beside "teacher" rather than
				// inside it.
				JSONArray class_array = rootObj.getJSONArray("class");
				for (int i = 0; i < class_array.length(); i++)
				{
					JSONObject obj_class = class_array.getJSONObject(i);
					Model_class model_class = new Model_class();
					model_class.id = obj_class.getString("id");
					model_class.name = obj_class.getString("name");
					// array_model_class must already exist on the model. Entries are appended, so
					// parsing twice into the same model lists every class twice.
					model_teacher_detail.array_model_class.add(model_class);
				}
				model_teacher_detail.name = obj.getString("name");
				model_teacher_detail.desc = obj.getString("desc");
				// phoneNumber is the only optional field. optString gives an empty string when the
				// key is absent instead of failing the whole parse.
				model_teacher_detail.phoneNumber = obj.optString("phoneNumber");
				flag = true;
				delegate.getTeacherInfoSuccess();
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

				delegate.getTeacherInfoFailed(error);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			delegate.getTeacherInfoFailed("请求失败");
		}
		return flag;
	}
}
