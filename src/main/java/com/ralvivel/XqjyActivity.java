/*
 * Shows a text and a header image for the gbid passed in the intent. onCreate shows a loading
 * dialog and asks AppServer for the XqjyInfo of the current user and that gbid. The reply fills
 * the text or a placeholder, loads the image or a bundled default, installs a tap handler that
 * opens a larger version, and closes the dialog whichever way the request ends.
 */
package com.ralvivel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.XqjyInfo;
import com.ralvivel.utils.ImageUtils;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PicDetailDialog;
import com.umeng.analytics.MobclickAgent;

public class XqjyActivity extends Activity implements View.OnClickListener{
	
	private ImageView		mHeaderImage;
    private TextView        mText;
    private PicDetailDialog	mPicDetailDlg;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xqjy);
        
        ((TextView)findViewById(R.id.header_title)).setText(R.string.jylx_t7);
        Button backBtn=(Button)findViewById(R.id.left_btn);
        backBtn.setBackgroundResource(R.drawable.back);
        backBtn.setOnClickListener(this);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        
        mHeaderImage	= (ImageView)findViewById(R.id.header_image);
        mText=(TextView)this.findViewById(R.id.text);
        // Until a reply arrives, taps on the image reach onClick, which acts only on the back
        // button, so they do nothing.
        mHeaderImage.setOnClickListener(this);
        AccountInfo ai=AppServer.getInstance().getAccountInfo();
        final String gbid = getIntent().getStringExtra("gbid");
        mPicDetailDlg	= new PicDetailDialog(this);
        
        LoadingDialog.showDialog(this, R.string.loading);
        
        AppServer.getInstance().getXqjy(ai.getUserid(), gbid, new OnAppRequestListener() {
			
			@Override
			public void onAppRequest(int ret, String errMsg, Object result) {
				if(ret == 1){
					XqjyInfo	xqjyInfo	= (XqjyInfo) result;
					if(xqjyInfo!=null){
                        String words=xqjyInfo.getTxt(); //宣讲文字
                        String xqjypath=xqjyInfo.getImg();
                        // A missing or empty text falls back to a fixed placeholder message
                        // instead of leaving the view blank.
                        if(words!=null&&words.length()>0){
                            mText.setText(words);
                        }else{
                            mText.setText("老师还没填写寄语....");
                        }

                        // A null path and an empty path both get the bundled default image.
                        if( xqjypath!=null&&xqjypath.length()>0){
                            ImageUtils.getInstance(XqjyActivity.this).loadImage(xqjypath, mHeaderImage );
                        }else{
                            mHeaderImage.setImageResource(R.drawable.default_xuanyan);
                        }
                        if(xqjypath!=null){
							// The enlarged view requests the same image with "_small" replaced by
							// "_big", so photo_small.jpg becomes photo_big.jpg; this listener
							// replaces the one set in onCreate.
							final String	bigPic	= xqjyInfo.getImg().replace("_small", "_big");
							mHeaderImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mPicDetailDlg.showDialog(bigPic);
								}
							});
                        }
					}
				}else{
					Toast.makeText(XqjyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
				
				// Dismissed on success and failure alike, including when the result is null.
				LoadingDialog.dismissDialog();
			}
		});
	}
	@Override
	public void onClick(View v) {
        if(v.getId() == R.id.left_btn){
            finish();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
