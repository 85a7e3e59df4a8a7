/*
 * Shows health magazines in a WebView. It fetches the magazines for the account's age value from
 * the server, keeps their monthly labels for a drop-down popup and opens the first one. Tapping
 * the title or the arrow icon opens the popup, and picking a label loads that magazine's URL. A
 * progress dialog covers each page load, and the back key steps back through the WebView history
 * before it closes the screen.
 */
package com.ralvivel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.ZZInfo;
import com.ralvivel.widget.HomecontactPopwindow;
import com.ralvivel.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class HealthMagazine extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.webview_zz)
	WebView webview;
	@ViewInject(R.id.header_title)
	TextView header_tv;//标题
	@ViewInject(R.id.headlayout)
	RelativeLayout rl;
	@ViewInject(R.id.left_btn)
	Button backBtn;//左边的返回按钮
	/**
	 * Shown when each page starts and dismissed when it finishes, while the progress callback
	 * updates its text.
	 */
	private ProgressDialog mProgressDialog;
	private HomecontactPopwindow mMenuView;
	/**
	 * Filled in the same order as zzlist, so a popup position also indexes zzlist.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	private List<ZZInfo> zzlist=new ArrayList<ZZInfo>();
	private AccountInfo mAccount;
	private ImageView ivbtn;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.healthmagazine);
		ViewUtils.inject(this);
		// Read before loadData, because getZZ needs the account's zzage.
		mAccount = AppServer.getInstance().getAccountInfo();
		initView();
		loadData();
	}

	private void initView() {
		mProgressDialog = new ProgressDialog(HealthMagazine.this);
		// Looked up by hand rather than injected; its image switches between up and down with the
		// popup.
		ivbtn=(ImageView) this.findViewById(R.id.down_btn);
		header_tv.setText("健康杂志");
		header_tv.setSingleLine();
		header_tv.setOnClickListener(this);
		ivbtn.setVisibility(View.VISIBLE);
		ivbtn.setOnClickListener(this);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setUseWideViewPort(true);//将图片调整到适合webview的大小
		setting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		setting.setSavePassword(false);		
	    setting.setSaveFormData(false);
	    setting.setAppCacheEnabled(false);
	    setting.setAllowFileAccess(true);
	    webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        webview.getSettings().setLoadWithOverviewMode(true);  
        webview.getSettings().setUseWideViewPort(true); 
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不采取缓存
        webview.setWebChromeClient(new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
		    // At 40, for example, the text reads "Loading... 40%".
		    mProgressDialog.setMessage("Loading... " + progress + "%");
		}
		});
		

		webview.setWebViewClient(new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Loading the URL here and returning true keeps every followed link inside this
		    // WebView.
		    view.loadUrl(url);
		    return true;
		}

		public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		    showToast("Oh no! " + description);
		}

		public void onPageFinished(WebView view, String url) {
		    mProgressDialog.dismiss();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    super.onPageStarted(view, url, favicon);
		    // The dialog cannot be cancelled, so only onPageFinished closes it.
		    mProgressDialog.setCancelable(false);
		    mProgressDialog.setMessage("Loading...");
		    mProgressDialog.show();
		}

		});
	}

	private void loadData() {
		// Both the success and the failure branches of the callback reach dismissDialog.
		LoadingDialog.showDialog(HealthMagazine.this, R.string.loading);
		AppServer.getInstance().getZZ(mAccount.getZzage(), new OnAppRequestListener() {
			@Override
			public void onAppRequest(int httpCode, String errorCode, Object obj) {
			// A code of 1 counts as success, and obj is then taken to be a List<ZZInfo>.
			if(httpCode==1){
				zzlist=(List<ZZInfo>) obj;
				for(ZZInfo z:zzlist){
					// Labels are only appended, which holds because loadData runs once from
					// onCreate.
					list.add(z.getMonthly());
				}
				// An empty result leaves the WebView blank.
				if(zzlist.size()>0){
					webview.loadUrl(zzlist.get(0).getZzurl());//默认刚进入时候加载第一本杂志
				}
			}else{
				showToast("加载杂志失败");
			}
			LoadingDialog.dismissDialog();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.header_title:
			// A new popup is built on each tap from the current labels, so before the data arrives
			// it has no items.
			mMenuView = new HomecontactPopwindow(HealthMagazine.this, itemsOnClick, list,R.layout.homecontact_listview_bottom);
			Display display = getWindowManager().getDefaultDisplay();
			// A 1080-pixel-wide display gives 270, so the popup opens 270 px right of the header
			// and overlaps it by 5 px.
			int xOffset = display.getWidth() / 4;
			mMenuView.showAsDropDown(rl,xOffset,-5);
			if(mMenuView.isShowing()){
				ivbtn.setImageDrawable(getResources().getDrawable(R.drawable.up));
			}
			mMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {				
				@Override
				public void onDismiss() {
					ivbtn.setImageDrawable(getResources().getDrawable(R.drawable.down));
				}
			});
			break;
		case R.id.down_btn:
			// Same behaviour as tapping the title.
			mMenuView = new HomecontactPopwindow(HealthMagazine.this, itemsOnClick, list,R.layout.homecontact_listview_bottom);
			Display display2 = getWindowManager().getDefaultDisplay();
			int xOffset2 = display2.getWidth() / 4;
			mMenuView.showAsDropDown(rl,xOffset2,-5);					
			if(mMenuView.isShowing()){
				ivbtn.setImageDrawable(getResources().getDrawable(R.drawable.up));
			}
			mMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {				
				@Override
				public void onDismiss() {
					ivbtn.setImageDrawable(getResources().getDrawable(R.drawable.down));
				}
			});
			break;
		}	
	}
	
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() { 
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    		// Null until a popup has been opened.
    		if (mMenuView != null) {
    			mMenuView.dismiss();
    		}
    		// The position is valid in zzlist because list was filled from it in the same order.
    		webview.loadUrl(zzlist.get(position).getZzurl());
        }
    };
  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 覆盖手机返回键 webview返回上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
        	webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
