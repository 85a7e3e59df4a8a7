/*
 * Shows one notice whose title, time, content and sender arrive as intent extras, and lets the
 * user go back or open a chat with the sender. onCreate binds the views, wires both image buttons
 * to this activity's onClick, then fills the text from the extras. The sender id and name kept in
 * fields are handed to Activity_chat with type "2", which makes that screen load the conversation
 * by id.
 */
package com.ralvivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Activity_15 extends Activity implements View.OnClickListener{

    ImageView iv_back,iv_chat;
    TextView tv_title,tv_time,tv_content;
    /**
     * Sender name and id for the chat button; init overwrites these defaults with the intent
     * extras and onClick forwards them.
     */
    String from_name="",from_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_15);
        findView();
        setListener();
        init();
    }

    void findView(){
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_content=(TextView)findViewById(R.id.tv_content);
        iv_chat=(ImageView)findViewById(R.id.iv_chat);
    }
    void setListener(){
        iv_back.setOnClickListener(this);
        iv_chat.setOnClickListener(this);
    }
    void init(){
        Intent intent=getIntent();
        tv_title.setText(intent.getStringExtra("title"));
        tv_time.setText(intent.getStringExtra("date_time"));
        String content = intent.getStringExtra("content");
        from_name = intent.getStringExtra("from_name");
        from_id = intent.getStringExtra("from_id");

        // An empty sender name leaves the content with only the trailing marker; otherwise the
        // name and 老师 are appended, e.g. content "Hi" and name "X" give "Hi  .X老师".
        if(from_name.equals(""))
            tv_content.setText(content+"  ." );
        else
            tv_content.setText(content+"  ."+from_name+"老师" );
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_chat:
                Intent chatIntent = new Intent(this,Activity_chat.class);
                // Type "2" selects the branch of Activity_chat.init that reads "id" and "name" and
                // fetches the message list from the network.
                chatIntent.putExtra("type", "2");
                chatIntent.putExtra("id",from_id);
                chatIntent.putExtra("name",from_name);
                startActivity(chatIntent);
                break;
        }
    }
}
