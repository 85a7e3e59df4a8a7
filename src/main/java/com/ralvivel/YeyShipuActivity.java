/*
 * Lists paged items fetched by AppServer.yeyShipu, using the list screen inherited from
 * TongzhiActivity under its own header title, and opens a tapped item's H5 URL in WebActivity.
 * loadData requests one page: page 1 replaces the adapter's data and later pages append to it. The
 * pull-page wrapper is told of success or failure either way, and the loading dialog is closed.
 */
package com.ralvivel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.KindergartenHome;
import com.ralvivel.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class YeyShipuActivity extends TongzhiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.shipu_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 map to no adapter item; position 2 is item 0 and position 5 is item 3.
        if(position >= 2) {
            KindergartenHome shipu = (KindergartenHome) mAdapter.getItem(position - 2);
            Intent in = new Intent(this, WebActivity.class);
            in.putExtra("title", getString(R.string.shipu_title));
            in.putExtra("url", shipu.getH5url());
            startActivity(in);
        }
    }

    @Override
    protected void loadData(final int page) {
        AppServer.getInstance().yeyShipu(page, new OnAppRequestListener() {

            @Override
            public void onAppRequest(int state, String msg, Object obj) {
                if (state == 1) {
                    // 1 reports a finished page and 0 a failed one, so the wrapper can end its
                    // loading state for that page.
                    mWrapPullPage.onLoadPageFinished(1, page);
                    List<KindergartenHome> shipuList = (List<KindergartenHome>) obj;
                    if (page > 1) {
                        mAdapter.addData(shipuList);
                    } else {
                        mAdapter.setData(shipuList);
                    }
                } else {
                    Toast.makeText(YeyShipuActivity.this, msg, Toast.LENGTH_SHORT).show();
                    mWrapPullPage.onLoadPageFinished(0, page);
                }
                // Runs on success and failure alike.
                LoadingDialog.dismissDialog();
            }
        });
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
