/*
 * Shows a conversation with one other user and lets the current user send text messages to them.
 * The intent's "type" extra picks the source: "1" rebuilds the messages from a Parcelable array
 * plus session extras with no request, while "2" fetches the list by the other user's id into
 * array_message, which createSession then folds into chatSession. The adapter renders
 * chatSession.arrayMessage by reference, so both loading paths and the local echo of a sent
 * message only add to that list and call notifyDataSetChanged. Network callbacks store any error,
 * close the spinner and post codes to handler.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Model.Model_message;
import com.ralvivel.Model.Model_session;
import com.ralvivel.Model.Parcelable_Message;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.Tools.UserInfo;
import com.ralvivel.adapter.Adapter_Chat;
import com.ralvivel.protocols.Protocol_getMessageList_id;
import com.ralvivel.protocols.Protocol_sendMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Activity_chat extends Activity implements View.OnClickListener, Protocol_getMessageList_id.Protocol_getMessageListDelegate, Protocol_sendMessage.Protocol_sendMessageDelegate {

    private static final int msg_getMessageList_success = 1;
    private static final int msg_getMessageList_fail = 2;
    private static final int msg_sendMessage_success = 3;
    private static final int msg_sendMessage_fail = 4;
    ImageView iv_back;
    TextView tv_title, tv_send;
    EditText et_chat;
    ListView lv_chat;
    /**
     * intent_id is the other user's id, used both to fetch messages and as the recipient when
     * sending; the str_ fields keep the latest error text for the failure toasts.
     */
    String intent_id, intent_name, str_getMessageList = "", str_sendMessage = "";
    /**
     * Raw list filled by the message-list protocol; it is kept apart from
     * chatSession.arrayMessage, which holds what the adapter shows.
     */
    ArrayList<Model_message> array_message;
    private ProgressDialog progDialog;
    Adapter_Chat adapter_Chat;
    Model_session chatSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        array_message = new ArrayList<>();
        chatSession = new Model_session();
        adapter_Chat = new Adapter_Chat(this);
        // The adapter is bound to the session's own list, so later additions to
        // chatSession.arrayMessage show after notifyDataSetChanged without a new setData.
        adapter_Chat.setData(chatSession.arrayMessage);
        MyLog.e("Activity_chat", "111111111111");
        findView();
        setListener();
        init();
    }

    void findView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_chat = (EditText) findViewById(R.id.et_chat);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        lv_chat.setDividerHeight(0);
        lv_chat.setAdapter(adapter_Chat);

    }

    void setListener() {
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    private void init() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // "1" means the caller already has the messages and session details; "2" means only id and
        // name are known and the list must be fetched.
        if (type.equals("1")) {
            Parcelable[] array_Parcelable=intent.getParcelableArrayExtra("message");
            if(array_Parcelable!=null){
                int count=array_Parcelable.length;
                for (int i=0;i<count;i++){
                    // Each Parcelable is cast to Parcelable_Message and copied field by field into
                    // a Model_message, keeping the array order; a null array leaves the list
                    // empty.
                    Parcelable_Message parcelable_Message=(Parcelable_Message)array_Parcelable[i];
                    Model_message model=new Model_message();
                    model.id=parcelable_Message.id;model.date_time=parcelable_Message.date_time;
                    model.title=parcelable_Message.title;model.type=parcelable_Message.type;
                    model.content=parcelable_Message.content;model.from_id=parcelable_Message.from_id;
                    model.from_name=parcelable_Message.from_name;model.from_avatar_url=parcelable_Message.from_avatar_url;
                    model.to_id=parcelable_Message.to_id;model.to_name=parcelable_Message.to_name;
                    model.to_avatar_url=parcelable_Message.to_avatar_url;
                    chatSession.arrayMessage.add(model);
                }
            }
            chatSession.userId = intent.getStringExtra("userId");
            chatSession.name = intent.getStringExtra("name");
            chatSession.avatarUrl = intent.getStringExtra("avatarUrl");
            chatSession.dateTime = intent.getStringExtra("dateTime");
            chatSession.content = intent.getStringExtra("content");

            tv_title.setText(chatSession.name+" 老师");
            // Taken from the session's userId so a later send goes to the same person.
            intent_id = chatSession.userId;
            MyLog.e("chatSession.arrayMessage",""+chatSession.arrayMessage.size());
            adapter_Chat.notifyDataSetChanged();
        } else if (type.equals("2")) {
            String name = intent.getStringExtra("name");
            intent_id = intent.getStringExtra("id");
            tv_title.setText(name+" 老师");
            getMessageListByNetwork();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                // Whitespace-only input counts as empty and is refused; otherwise
                // sendMessageByNetwork sends the trimmed text.
                if (et_chat.getText().toString().trim().equals(""))
                    Toast.makeText(this, "不能发送空信息", 300).show();
                else
                    sendMessageByNetwork();
                break;
        }
    }

    /*
 *根据获得的消息列表建立与对方的聊天会话
 */
    public void createSession() {
        // Each fetched message is inserted at index 0, so the shown order is the reverse of
        // array_message; e.g. fetched A, B, C shows C, B, A. A message sent by the current user
        // sets the other party from its to_ fields, a received one from its from_ fields; messages
        // matching neither id are skipped, and the last match decides the session's name and
        // avatar.
        for (int i=0; i<array_message.size();i++){
            Model_message _message=array_message.get(i);
            UserInfo _user=UserInfo.getInstance();
            if(_message.from_id.equals(_user.uid)){
                chatSession.userId=_message.to_id;
                chatSession.name=_message.to_name;
                chatSession.avatarUrl=_message.to_avatar_url;
                chatSession.arrayMessage.add(0,_message);
            }else if(_message.to_id.equals(_user.uid)){
                chatSession.userId=_message.from_id;
                chatSession.name=_message.from_name;
                chatSession.avatarUrl=_message.from_avatar_url;
                chatSession.arrayMessage.add(0,_message);
            }
        }
    }


    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msg_getMessageList_success:
                    refreshView();
                    break;
                case msg_getMessageList_fail:
                    Toast.makeText(Activity_chat.this, str_getMessageList, 300).show();
                    break;
                case msg_sendMessage_success:
                    // The sent message is echoed locally from the text box and the current user's
                    // profile, addressed to the session's other party, stamped with the device
                    // time and appended at the end of the shown list.
                    Model_message message = new Model_message();
                    message.content=et_chat.getText().toString();  message.from_id= UserInfo.getInstance().uid;
                    message.from_avatar_url=UserInfo.getInstance().avatar_url; message.from_name=UserInfo.getInstance().name ;
                    message.to_id=chatSession.userId; message.to_name=chatSession.name; message.to_avatar_url=chatSession.avatarUrl;
                    Date date=new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    message.date_time=dateFormat.format(date);
                    chatSession.arrayMessage.add(message);
                    // Clearing the box comes after its text was copied into the message above; the
                    // reverse order would echo an empty message.
                    et_chat.setText("");
                    adapter_Chat.notifyDataSetChanged();
                    break;
                case msg_sendMessage_fail:
                    Toast.makeText(Activity_chat.this, str_sendMessage, 300).show();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /*
 * 刷新界面
 */
    void refreshView() {
        // createSession must run before notifyDataSetChanged because the adapter reads
        // chatSession.arrayMessage, not the raw fetched list.
        createSession();
        adapter_Chat.notifyDataSetChanged();
    }

    /*
 *打开请等待圈
*/
    protected void showProgressDialog(String content) {
        // One dialog per activity, created on first use; later calls only update its message and
        // show it if hidden.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);

        progDialog.setMessage(content);
        if (!progDialog.isShowing()) {
            progDialog.show();
        }
    }

    /*
     * 关闭请等待圈
     */
    protected void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    void getMessageListByNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = Tools.getConnectNetState(connectivityManager);
        if (connected) {
            showProgressDialog("正在获得家园联系");
            Protocol_getMessageList_id _protocol = new Protocol_getMessageList_id().setDelegate(this);
            // The protocol fills array_message in place; getMessageListSuccess then posts a code
            // whose handling merges it into the session.
            _protocol.setData(array_message, intent_id);
            new Network().send(_protocol, 1, false);
        } else {
            Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
        }
    }

    void sendMessageByNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = Tools.getConnectNetState(connectivityManager);
        if (connected) {
            showProgressDialog("正在发送消息");
            Protocol_sendMessage _protocol = new Protocol_sendMessage().setDelegate(this);
            // Sends the trimmed text to intent_id with the second argument fixed at "1"; the
            // result arrives through sendMessageSuccess or sendMessageFailed.
            _protocol.setData(intent_id, "1", et_chat.getText().toString().trim());
            MyLog.e("intent_id", intent_id);
            new Network().send(_protocol, 1, false);
        } else {
            Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
        }
    }

    /**
     * Callbacks only record the error, close the spinner and post a code; all view changes happen
     * in handler.
     */
    @Override
    public void getMessageListSuccess(String message) {
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_getMessageList_success);
    }

    @Override
    public void getMessageListFailed(String errorMessage) {
        // Stored before posting so the toast in handler shows this text.
        str_getMessageList = errorMessage;
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_getMessageList_fail);
    }

    @Override
    public void sendMessageSuccess() {
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_sendMessage_success);
    }

    @Override
    public void sendMessageFailed(String errorMessage) {
        str_sendMessage = errorMessage;
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_sendMessage_fail);
    }
}
