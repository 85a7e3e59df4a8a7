/*
 * Asks for one class's teachers by class id and fills a caller-supplied list of Model_teacher from
 * the reply. setDelegate and setData must both run before parseProtocol, which reads the delegate
 * and list fields directly. The reply is URL-decoded and read as JSON. A code of "0" turns each
 * element of teachers into one appended model, and any other code passes the server's decoded
 * error text to the failure callback.
 */
package com.ralvivel.protocols;

import com.ralvivel.Model.Model_teacher;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getClassInfo implements ProtocolBase {
    public static final String URL = "http://app.service.example:9003";
    public static final String CMD = "/getClassInfo?encode=1";
    Protocol_getClassInfoDelegate delegate;
    /**
     * parseProtocol appends to this list and never clears it.
     */
    ArrayList<Model_teacher> array_teacher;
    String class_id;

    public Protocol_getClassInfo setDelegate(
            Protocol_getClassInfoDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(ArrayList<Model_teacher> array_teacher, String class_id) {
        this.array_teacher = array_teacher;
        this.class_id = class_id;
    }

    @Override
    public String packageProtocol() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", UserInfo.getInstance().token);
            // A null class_id leaves the key out of the body, because org.json's put removes a key
            // whose value is null.
            obj.put("class_id", class_id);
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
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Every code other than "0" is treated as a failure, not just one specific value.
                String code = rootObj.getString("code");
                if (code.equals("0")) {
                    JSONArray teachers_array = rootObj
                            .getJSONArray("teachers");
                    for (int i = 0; i < teachers_array.length(); i++) {
                        JSONObject obj = teachers_array.getJSONObject(i);
                        Model_teacher model = new Model_teacher();
                        model.id = obj.getString("id");
                        // isHeadmaster and the other fields are kept as the strings the reply
                        // gives. A missing field throws and sends the whole call down the failure
                        // path.
                        model.isHeadmaster = obj.getString("isHeadmaster");
                        model.avatar_url = obj.getString("avatar_url");
                        model.name = obj.getString("name");
                        model.title = obj.getString("title");
                        array_teacher.add(model);
                    }
                    flag = true;
                    // Unlike the other success callbacks in this group, this one carries no
                    // argument.
                    delegate.getClassInfoSuccess();
                } else {
                    String error = rootObj.getString("error");
                    try {
                        // The error text is decoded a second time after the whole body was
                        // decoded. If that decoding fails, the text is kept as received.
                        error = URLDecoder.decode(error, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    delegate.getClassInfoFailed(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.getClassInfoFailed("请求失败");
            }
        } else {
            delegate.getClassInfoFailed("请求失败");
        }
        return flag;
    }

    @Override
    public String getUrl() {
        return URL + CMD;
    }

    public interface Protocol_getClassInfoDelegate {
        /**
         * 获取班级信息
         */
        public void getClassInfoSuccess();

        public void getClassInfoFailed(String error);
    }
}
