/*
 * Retrieves the image addresses in the current user's growing file and appends them, in reply
 * order, to a caller-supplied list of strings. Unlike the other requests here, the path has no
 * encode=1 flag, yet the reply is still URL-decoded before JSON parsing. The error text is passed
 * to the delegate without a second decode.
 */
package com.ralvivel.protocols;

import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getGrowingFile implements ProtocolBase {
    public static final String URL = "http://app.service.example:9003";
    /**
     * This field is not final, so reassigning it changes the path for every instance, because
     * getUrl reads it on each call.
     */
    public static String CMD = "/getGrowingFile";

    Protocol_getGrowingFileDelegate delegate;

    /**
     * Must be set through setData before parseProtocol. Entries from earlier calls are kept.
     */
    private ArrayList<String> array_images;

    public Protocol_getGrowingFile setDelegate(
            Protocol_getGrowingFileDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void setData(ArrayList<String> array_images) {
        this.array_images = array_images;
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
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String code = rootObj.getString("code");

                if (code.equals("0")) {
                    JSONArray images_array = rootObj.getJSONArray("images");
                    for (int i = 0; i < images_array.length(); i++) {
                        array_images.add(images_array.getString(i));
                    }
                    flag = true;
                    // Success carries no argument; the caller reads the images from its own list.
                    delegate.getGrowingFileSuccess();
                } else {
                    String error = rootObj.getString("error");
                    // The server's error text goes to the delegate exactly as it appears in the
                    // decoded body.
                    delegate.getGrowingFileFailed(error);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // This fixed failure message is a different literal from the one the other
                // requests use.
                delegate.getGrowingFileFailed("提交失败");
            }
        } else {
            delegate.getGrowingFileFailed("提交失败");
        }
        return flag;
    }

    @Override
    public String getUrl() {
        return URL + CMD;
    }

    public interface Protocol_getGrowingFileDelegate {
        /**
         * 获取成长档案
         */
        public void getGrowingFileSuccess();

        public void getGrowingFileFailed(String error);
    }
}
