/*
 * Base for index screens whose header buttons report clicks to one OnTitleBtnClickListener:
 * onClick sends a left_btn click to onDrawerClick and a right_btn click to onRightClick, each with
 * the subclass's getFragmentId, and does nothing while no listener is set.
 */
package com.ralvivel.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralvivel.R;

public abstract class BaseIndexFragment extends Fragment implements View.OnClickListener {
	
	public interface OnTitleBtnClickListener {
		public void onDrawerClick(int fragmentId);

		public void onRightClick(int fragmentId);
	}
	
	protected OnTitleBtnClickListener mListener;
	
	public void setOnDrawerClickListener(OnTitleBtnClickListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			if (mListener != null) {
				mListener.onDrawerClick(getFragmentId());
			}
		}else if (v.getId() == R.id.right_btn) {
			if (mListener != null) {
				mListener.onRightClick(getFragmentId());
			}
		}
	}
	
	protected abstract int getFragmentId();
}
