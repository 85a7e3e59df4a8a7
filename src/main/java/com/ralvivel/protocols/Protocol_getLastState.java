/*
 * Fetches a combined snapshot for the current user: the latest check-in, plus lists of activities,
 * messages, meals and courses, all written into one caller-supplied Model_LastState. parseProtocol
 * reads the sections in a fixed order: check_in, activity, Communicate, foods, curriculum. Every
 * section is required, apart from the teacher object and a few message fields. Because each
 * section is written straight into the shared model, a JSON error in a later section leaves the
 * earlier sections filled while the delegate receives the failure. Lists inside the model are
 * appended to and never cleared here.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_Communicate_item;
import com.ralvivel.Model.Model_LastState;
import com.ralvivel.Model.Model_activity_item;
import com.ralvivel.Model.Model_curriculum;
import com.ralvivel.Model.Model_foods;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getLastState implements ProtocolBase {
    public static final String URL = "http://app.service.example:9003";
    public static final String CMD = "/getLastState?encode=1";
    Protocol_getLastStateDelegate delegate;
    /**
     * Owned by the caller and updated in place. Its list fields must already exist, because
     * parsing calls add on them directly.
     */
    Model_LastState model_LastState;

    public Protocol_getLastState setDelegate(
            Protocol_getLastStateDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(Model_LastState model_LastState) {
        this.model_LastState = model_LastState;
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
            JSONObject rootObj = null;
            try {
                String str_root;
                try {
                    str_root = URLDecoder.decode(strResponse, "UTF-8");
                    rootObj = new JSONObject(str_root);
                    // Runs only after the JSON parse above succeeds.
                    MyLog.e("str_root", str_root);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String code = rootObj.getString("code");
                if (code.equals("0")) {
                    // Here check_in is a single object, not an array as in the attendance-record
                    // reply.
                    JSONObject check_in_obj = rootObj.getJSONObject("check_in");
                    // 签到
                    model_LastState.state = check_in_obj.getString("state");
                    model_LastState.date_time = check_in_obj
                            .getString("date_time");
                    // The teacher object is optional. When it is absent, the three teacher fields
                    // keep whatever they held before, which may be values from an earlier call.
                    JSONObject teacher_obj = check_in_obj
                            .optJSONObject("teacher");
                    if (teacher_obj != null) {

                        model_LastState.teacher_id = teacher_obj.getString("id");
                        model_LastState.teacher_avatar_url = teacher_obj
                                .getString("avatar_url");
                        model_LastState.teacher_name = teacher_obj
                                .getString("name");
                    }
                    // 活动
                    JSONArray activity_array = rootObj.getJSONArray("activity");
                    for (int i = 0; i < activity_array.length(); i++) {
                        JSONObject obj = activity_array.getJSONObject(i);
                        Model_activity_item model_activity_item = new Model_activity_item();
                        model_activity_item.id = obj.getString("id");
                        model_activity_item.date_time = obj.getString("date_time");
                        model_activity_item.title = obj.getString("title");
                        // can_participate is stored as the string the reply gives; it is not
                        // converted to a boolean here.
                        model_activity_item.can_participate = obj.getString("can_participate");
                        model_LastState.array_activity.add(model_activity_item);
                    }
                    // 沟通
                    JSONArray Communicate_array = rootObj
                            .getJSONArray("Communicate");
                    // The key is Communicate with a capital C, as the reply spells it.
                    // getJSONArray throws if it is absent, so the key must be present even when
                    // the list is empty.
                    for (int i = 0; i < Communicate_array.length(); i++) {
                        JSONObject obj = Communicate_array.getJSONObject(i);
                        Model_Communicate_item model = new Model_Communicate_item();
                        model.id = obj.getString("id");
                        model.date_time = obj.getString("date_time");
                        model.type = obj.getString("type");
                        model.title = obj.getString("title");
                        // content, teacher_id and teacher_name are optional, and optString gives
                        // an empty string when one is missing. id, date_time, type and title are
                        // required.
                        model.content = obj.optString("content");
                        model.teacher_id = obj.optString("teacher_id");
                        model.teacher_name = obj.optString("teacher_name");
                        model_LastState.array_Communicate.add(model);
                    }
                    // 食谱
                    JSONArray foods_array = rootObj.getJSONArray("foods");
                    for (int i = 0; i < foods_array.length(); i++) {
                        JSONObject obj = foods_array.getJSONObject(i);
                        Model_foods model = new Model_foods();
                        // Meals here are flat: each element has a title and a contents array. This
                        // differs from the nested day structure of the meal-plan request, so one
                        // element yields one Model_foods.
                        JSONArray contents_array = obj
                                .getJSONArray("contents");
                        for (int k = 0; k < contents_array.length(); k++) {
                            String content = contents_array.getString(k);
                            model.array_contents.add(content);
                        }
                        model.title = obj.getString("title");
                        model_LastState.array_foods.add(model);
                    }
                    // 课程
                    JSONArray curriculum_array = rootObj
                            .getJSONArray("curriculum");
                    for (int i = 0; i < curriculum_array.length(); i++) {
                        JSONObject obj = curriculum_array.getJSONObject(i);
                        Model_curriculum model = new Model_curriculum();
                        // Same flat shape as the meals section. For example,
                        // {"title":"Mon","contents":["Art","Math"]} gives one Model_curriculum
                        // holding two strings.
                        JSONArray contents_array = obj.getJSONArray("contents");
                        for (int k = 0; k < contents_array.length(); k++) {
                            String content = contents_array.getString(k);
                            model.array_contents.add(content);
                        }
                        model.title = obj.getString("title");
                        model_LastState.array_curriculum.add(model);
                    }
                    // Reached only when all five sections parse, so true means the whole model was
                    // filled.
                    flag = true;
                    delegate.getLastStateSuccess("");
                } else {
                    String error = rootObj.getString("error");
                    try {
                        // The error text is decoded once more. If that fails, the text is kept as
                        // received.
                        error = URLDecoder.decode(error, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    delegate.getLastStateFailed(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing section or required key anywhere in the reply lands here with the
                // fixed message.
                delegate.getLastStateFailed("请求失败");
            }
        } else {
            delegate.getLastStateFailed("请求失败");
        }
        return flag;
    }

    @Override
    public String getUrl() {
        return URL + CMD;
    }

    public interface Protocol_getLastStateDelegate {
        /**
         * 获取最新动态
         */
        public void getLastStateSuccess(String content);

        public void getLastStateFailed(String error);
    }
}
