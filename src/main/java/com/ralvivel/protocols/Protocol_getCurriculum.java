/*
 * Fetches the course timetable for the current user, who is identified only by the token, and
 * rebuilds it as a three-level structure. Each curriculum element becomes a Model_day_curriculum
 * with a title and a day array. Each day becomes a Model_curriculum, and its course strings are
 * copied in order. The finished models are appended to the list given to setData, and the delegate
 * hears exactly one result per parseProtocol call.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_curriculum;
import com.ralvivel.Model.Model_day_curriculum;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCurriculum implements ProtocolBase {
    public static final String URL = "http://app.service.example:9003";
    public static final String CMD = "/getCurriculum?encode=1";
    Protocol_getCurriculumDelegate delegate;
    /**
     * Caller-owned output list. It must be set through setData before parseProtocol, which appends
     * to it without clearing.
     */
    ArrayList<Model_day_curriculum> array_Model_day_curriculum;

    public Protocol_getCurriculum setDelegate(
            Protocol_getCurriculumDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(
            ArrayList<Model_day_curriculum> array_Model_day_curriculum) {
        this.array_Model_day_curriculum = array_Model_day_curriculum;
    }

    @Override
    public String packageProtocol() {
        JSONObject obj = new JSONObject();
        try {
            // The body holds only the token; this request has no other parameter.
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
            JSONObject rootObj = null;
            try {
                String str_root;
                try {
                    str_root = URLDecoder.decode(strResponse, "UTF-8");
                    // This log runs before parsing, so even a reply that is not valid JSON shows
                    // up in the log.
                    MyLog.e("str_root", str_root);
                    rootObj = new JSONObject(str_root);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String code = rootObj.getString("code");
                if (code.equals("0")) {
                    // For example, an element
                    // {"title":"A","day":[{"title":"Mon","course":["Art","Math"]}]} gives one
                    // day-curriculum. It holds one entry with the two course strings.
                    JSONArray curriculum_array = rootObj.getJSONArray("curriculum");
                    for (int i = 0; i < curriculum_array.length(); i++) {
                        JSONObject obj = curriculum_array.getJSONObject(i);
                        Model_day_curriculum model = new Model_day_curriculum();
                        model.title = obj.getString("title");
                        JSONArray day_array = obj.getJSONArray("day");
                        // An outer element is appended to the output only after all of its days
                        // parse. A bad day therefore leaves its parent out, while earlier parents
                        // stay in the list.
                        for (int k = 0; k < day_array.length(); k++) {
                            JSONObject day_obj = day_array.getJSONObject(k);
                            Model_curriculum model_curriculum = new Model_curriculum();
                            model_curriculum.title = day_obj.getString("title");
                            JSONArray content_array = day_obj
                                    .getJSONArray("course");
                            for (int n = 0; n < content_array.length(); n++) {
                                // array_contents and array_Model_curriculum are used here without
                                // being created, so the model classes must start them as non-null
                                // lists.
                                model_curriculum.array_contents.add(content_array.getString(n));
                            }
                            model.array_Model_curriculum.add(model_curriculum);
                        }
                        array_Model_day_curriculum.add(model);

                    }
                    flag = true;
                    delegate.getCurriculumSuccess("");
                } else {
                    String error = rootObj.getString("error");
                    try {
                        error = URLDecoder.decode(error, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    delegate.getCurriculumFailed(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON error, from a malformed body to a missing course key, lands here with
                // the fixed message.
                delegate.getCurriculumFailed("请求失败");
            }
        } else {
            delegate.getCurriculumFailed("请求失败");
        }
        return flag;
    }

    @Override
    public String getUrl() {
        return URL + CMD;
    }

    public interface Protocol_getCurriculumDelegate {
        /**
         * 获取课程信息
         */
        public void getCurriculumSuccess(String content);

        public void getCurriculumFailed(String error);
    }
}
