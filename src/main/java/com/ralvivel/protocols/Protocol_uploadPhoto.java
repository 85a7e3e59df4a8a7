/*
 * Describes the photo upload call, which mirrors the avatar upload: an empty body, the token
 * carried in the query string, and a JSON reply whose code chooses between the two delegate
 * callbacks. Unlike the avatar case, success changes no shared state; only the delegate is told.
 */
package com.ralvivel.protocols;

import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_uploadPhoto implements ProtocolBase {

    public  final  static String URL="http://app.service.example:9003";
    public  final  static String CMD="/uploadPhoto";

    public interface Protocol_uploadPhotoDelegate{
        public  void  uploadPhotoSuccess();
        public  void  uploadPhotoFailed(String m);
    }

    Protocol_uploadPhotoDelegate delegate;
    String  fileName;

    public Protocol_uploadPhoto  setDelegate(Protocol_uploadPhotoDelegate delegate)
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




        // Set the delegate first: even a null or empty response triggers a delegate call.
        if(strResponse==null||strResponse.equals("")) {
            delegate.uploadPhotoFailed("请求失败");
            return false;
        }

        try {

            JSONObject  jsonObject;
            jsonObject=new JSONObject(strResponse);
            String  code=jsonObject.getString("code");
            MyLog.e("parseProtocol",strResponse);
            // Code "0" means success; any other code passes the server's error text on unchanged,
            // and a missing error field falls through to the catch below instead.
            if(code.equals("0")){
                delegate.uploadPhotoSuccess();
                return  true;
            }
            else{
                String strMsg=jsonObject.getString("error");
                delegate.uploadPhotoFailed(strMsg);
                return  false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            delegate.uploadPhotoFailed("请求失败");
        }

        return false;
    }

    @Override
    public String getUrl() {
        // The token is read from UserInfo at call time, so a token that changes after construction
        // is still picked up.
        String  strToken=String.format("?token=%s", UserInfo.getInstance().token);
        return URL+CMD+strToken;
    }
}
