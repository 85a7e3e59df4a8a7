/*
 * Shows a static menu with four entries, each opening its own kindergarten screen, under a header
 * whose left button is styled as the drawer button. Clicks go first to the base fragment's handler
 * and then to a switch on the view id.
 */
package com.ralvivel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.TongzhiActivity;
import com.ralvivel.YeyShipuActivity;
import com.ralvivel.YeyYuanmaoActivity;
import com.ralvivel.YeyjianjieActivity;

public class KindergartenFragment extends BaseIndexFragment {
	public static final int FRAGMENT_ID = 17;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_kindergarten, null);
		((TextView) layout.findViewById(R.id.header_title)).setText(R.string.kindergarten_title);
		// The right header button is hidden here.
		layout.findViewById(R.id.right_btn).setVisibility(View.GONE);
		Button backBtn = (Button) layout.findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
		backBtn.setText("");
		backBtn.setOnClickListener(this);
		
		layout.findViewById(R.id.tongzhi).setOnClickListener(this);
		layout.findViewById(R.id.jianjie).setOnClickListener(this);
		layout.findViewById(R.id.yuanmao).setOnClickListener(this);
		layout.findViewById(R.id.shipu).setOnClickListener(this);
		return layout;
	}
	
	@Override
	public void onClick(View v) {
		// Runs for every click, including the left button, which has no case of its own in the
		// switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tongzhi:
			Intent in = new Intent(getActivity(), TongzhiActivity.class);
			startActivity(in);
			break;
		case R.id.jianjie:
			Intent in2 = new Intent(getActivity(), YeyjianjieActivity.class);
			startActivity(in2);
			break;
		case R.id.yuanmao:
			Intent in3 = new Intent(getActivity(), YeyYuanmaoActivity.class);
			startActivity(in3);
			break;
		case R.id.shipu:
			Intent in4 = new Intent(getActivity(), YeyShipuActivity.class);
			startActivity(in4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns this fragment's fixed id, 17.
	 */
	@Override
	protected int getFragmentId() {
		return FRAGMENT_ID;
	}
}
