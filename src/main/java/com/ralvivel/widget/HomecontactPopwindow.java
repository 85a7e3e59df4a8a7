/*
 * Shows a full-screen dimmed popup listing month strings in a ListView and hands item clicks to
 * the caller's listener. The caller's layout must contain homecontact_listview and a pop_layout
 * panel, and releasing a touch above that panel's top dismisses the popup.
 */
package com.ralvivel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvivel.R;
import com.ralvivel.widget.grouplistview.HomeContact_showChild_SelectWeeks_Adapter;

import java.util.List;

public class HomecontactPopwindow extends PopupWindow {

	private View mMenuView;
	private ListView lv;
	
	@SuppressWarnings("deprecation")
	public HomecontactPopwindow(Activity context, AdapterView.OnItemClickListener itemOnClickListener, List<String> monthlist,
			int layoutID) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent, layout params on the layout's root are not applied; the popup takes its
		// size from setWidth and setHeight below.
		mMenuView = inflater.inflate(layoutID, null);
		lv = (ListView) mMenuView.findViewById(R.id.homecontact_listview);
        HomeContact_showChild_SelectWeeks_Adapter month_adapter = new HomeContact_showChild_SelectWeeks_Adapter(context, monthlist);
        lv.setAdapter(month_adapter);
        lv.setOnItemClickListener(itemOnClickListener);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The panel top is read on each touch, so it follows the current layout; every
				// touch reaching this listener is consumed, and only ACTION_UP above the panel
				// closes the window.
				int panelTop = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < panelTop) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
