/*
 * Builds and interprets the unbind request: packageProtocol puts the current UserInfo token into a
 * JSON body, getUrl joins the base address and command path, and parseProtocol reports the reply
 * through the delegate. The delegate must be set through setDelegate before a response is parsed,
 * since the parsing paths call it without a null check.
 */
package com.ralvivel.protocols;

import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_unbind implements ProtocolBase {

    public  final  static String URL="http://app.service.example:9003";
    public  final  static String CMD="/unbind";

    public interface Protocol_unbindDelegate{
        public  void  unbindSuccess(String m);
        public  void  unbindFailed(String m);
    }

    Protocol_unbindDelegate delegate;

    /**
     * Returns this so that creation, delegate setup and sending can be chained.
     */
    public Protocol_unbind  setDelegate(Protocol_unbindDelegate delegate)
    {
        this.delegate=delegate;

        return  this;
    }

    @Override
    public String packageProtocol() {

        JSONObject  jsonObject =new JSONObject();

        try {
            jsonObject.put("token", UserInfo.getInstance().token);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // A failed put is only logged, so the body can come back as an empty JSON object.
        return jsonObject.toString();

    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // Null or empty responses fail early with a fixed message and never reach JSON parsing.
        if(strResponse==null||strResponse.equals("")) {
            delegate.unbindFailed("请求失败");
            return false;
        }

        try {
            JSONObject  jsonObject =null;
            try {
                // The whole reply is URL-decoded as UTF-8 before parsing, so percent-escaped JSON
                // text is accepted.
                String  strretajson= URLDecoder.decode(strResponse, "UTF-8");
                jsonObject=new JSONObject(strretajson);
                MyLog.e("parseProtocol",strretajson);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String  code=jsonObject.getString("code");
            // Only a code read as the string "0" counts as success; any other text, such as "00",
            // takes the failure branch.
            if(code.equals("0")){
                delegate.unbindSuccess("");
                return  true;
            }
            else{
                // The error field is URL-decoded again on its own before being passed on; if that
                // decoding throws, the delegate receives an empty string.
                String strMsg=jsonObject.getString("error");
                String strMsgRetu="";
                try {
                    strMsgRetu=URLDecoder.decode(strMsg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                delegate.unbindFailed(strMsgRetu);
                return  false;
            }
        } catch (JSONException e) {
            // A missing code or error field, or text that is not JSON, lands here and is reported
            // with the fixed failure message.
            e.printStackTrace();
            delegate.unbindFailed("请求失败");
        }

        return false;
    }

    @Override
    public String getUrl() {
        return URL+CMD;
    }
}
