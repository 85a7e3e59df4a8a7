/*
 * Builds the request for the current user's check-in records on one date and turns the reply into
 * Model_check_in entries. The caller sets a delegate, supplies a list and a date through setData,
 * sends the JSON body from packageProtocol to getUrl, and hands the reply text to parseProtocol.
 * Parsing appends one entry per element of the check_in array to the caller's list. It then
 * reports exactly one outcome to the delegate: success or failure.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_check_in;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getAttendanceRecord implements ProtocolBase {
    public static final String URL = "http://app.service.example:9003";
    /**
     * The encode=1 flag goes with a URL-encoded reply, which parseProtocol decodes before reading
     * it as JSON.
     */
    public static final String CMD = "/getAttendanceRecord?encode=1";
    Protocol_getAttendanceRecordDelegate delegate;
    /**
     * Owned by the caller and filled in place. parseProtocol only appends to it, so entries from
     * earlier calls stay in it.
     */
    ArrayList<Model_check_in> array_check_in;
    String date;

    public Protocol_getAttendanceRecord setDelegate(
            Protocol_getAttendanceRecordDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(ArrayList<Model_check_in> array_check_in, String date) {
        this.array_check_in = array_check_in;
        this.date = date;
    }

    @Override
    public String packageProtocol() {
        JSONObject obj = new JSONObject();
        try {
            // The token is read from the shared UserInfo instance when the body is packaged, not
            // when setData runs, so a token changed in between is still picked up.
            obj.put("token", UserInfo.getInstance().token);
            obj.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        boolean flag = false;
        // A null or empty reply skips parsing and goes straight to the failure callback with the
        // fixed message.
        if (strResponse != null && !strResponse.equals("")) {
            JSONObject rootObj = null;
            try {
                String str_root;
                try {
                    str_root = URLDecoder.decode(strResponse, "UTF-8");
                    rootObj = new JSONObject(str_root);
                    // This log line runs only after the parse succeeds, because a JSONException on
                    // the line above skips it.
                    MyLog.e("str_root", str_root);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String code = rootObj.getString("code");
                if (code.equals("0")) {
                    JSONArray check_in_array = rootObj.getJSONArray("check_in");
                    // A missing key in any element throws partway through the loop. Entries added
                    // before that point remain in the list, while the delegate receives the
                    // failure.
                    for (int i = 0; i < check_in_array.length(); i++) {
                        JSONObject obj = check_in_array.getJSONObject(i);
                        Model_check_in model = new Model_check_in();
                        model.id = obj.getString("id");
                        model.type = obj.getString("type");
                        model.date_time = obj.getString("date_time");

                        JSONObject teacher_obj = obj.getJSONObject("teacher");
                        model.teacher_id = teacher_obj.getString("id");
                        model.teacher_avatar_url = teacher_obj
                                .getString("avatar_url");
                        model.teacher_name = teacher_obj.getString("name");
                        array_check_in.add(model);

                    }

                    flag = true;
                    // Success always carries an empty string. The data reaches the caller only
                    // through the list it passed to setData.
                    delegate.getAttendanceRecordSuccess("");
                } else {
                    String error = rootObj.getString("error");
                    try {
                        error = URLDecoder.decode(error, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    delegate.getAttendanceRecordFailed(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getAttendanceRecordFailed("请求失败");
            }
        } else {
            delegate.getAttendanceRecordFailed("请求失败");
        }
        return flag;
    }

    @Override
    public String getUrl() {
        return URL + CMD;
    }

    public interface Protocol_getAttendanceRecordDelegate {
        /**
         * 获取签到记录
         */
        public void getAttendanceRecordSuccess(String content);

        public void getAttendanceRecordFailed(String error);
    }
}
