/*
 * Describes the avatar upload call: the body from packageProtocol is empty and the session token
 * travels in the query string built by getUrl. parseProtocol reads the JSON reply, and on success
 * writes the returned picture address into the shared UserInfo singleton before calling the
 * delegate, so the delegate already sees the new avatar_url.
 */
package com.ralvivel.protocols;

import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_uploadAvatar implements ProtocolBase {

    public  final  static String URL="http://app.service.example:9003";
    public  final  static String CMD="/uploadAvatar";

    public interface Protocol_uploadAvatarDelegate{
        public  void  uploadAvatarSuccess();
        public  void  uploadAvatarFailed(String m);
    }

    Protocol_uploadAvatarDelegate delegate;
    String  fileName;

    public Protocol_uploadAvatar  setDelegate(Protocol_uploadAvatarDelegate delegate)
    {
        this.delegate=delegate;
        return  this;
    }

    @Override
    public String packageProtocol() {


        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {




        if(strResponse==null||strResponse.equals("")) {
            delegate.uploadAvatarFailed("请求失败");
            return false;
        }

        boolean flag = false;
        try {

            JSONObject  jsonObject;
            // Unlike the unbind reply, this response is parsed as it arrives, without URL
            // decoding.
            jsonObject=new JSONObject(strResponse);
            String  code=jsonObject.getString("code");
            MyLog.e("parseProtocol",strResponse);
            if(code.equals("0")){
                flag = true;
                // If pic_url is missing, getString throws, the catch below reports failure and
                // avatar_url keeps its old value.
                UserInfo.getInstance().avatar_url=jsonObject.getString("pic_url");
                delegate.uploadAvatarSuccess();
                return  true;
            }
            else{
                String strMsg=jsonObject.getString("error");
                delegate.uploadAvatarFailed(strMsg);
                return  false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            delegate.uploadAvatarFailed("请求失败");
        }

        return flag;
    }

    @Override
    public String getUrl() {
        // Example: token abc yields the command path followed by ?token=abc; the token is inserted
        // as it stands, without escaping.
        String  strToken=String.format("?token=%s", UserInfo.getInstance().token);
        return URL+CMD+strToken;
    }
}
