/*
 * Second step of password recovery: it shows the phone number passed in from step 1 and collects
 * the entered code. When the code is not empty, it is added as "yzm" to the same arguments bundle
 * and sent to the activity's listener as step 2.
 */
package com.ralvivel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.GetpwdActivity;
import com.ralvivel.R;

public class GetpwdYzmFragment extends Fragment implements View.OnClickListener {

	private EditText mYzmEdit;
	private TextView mPhoneTv;
	private Button mNextBtn;
	private GetpwdActivity.OnNextClickListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_getpwd_yzm, null);

		mYzmEdit = (EditText) layout.findViewById(R.id.yzm_edit);
		mPhoneTv = (TextView) layout.findViewById(R.id.phone_tv);
		mNextBtn = (Button) layout.findViewById(R.id.yzm_next);
		mNextBtn.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// This requires arguments that hold phone_number, because getArguments is dereferenced
		// without a check.
		String phoneNum = getArguments().getString("phone_number");
		mPhoneTv.setText(phoneNum);
	}

	public GetpwdYzmFragment setOnNextClickListener(
			GetpwdActivity.OnNextClickListener l) {

		mListener = l;
		return this;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.yzm_next) {

			if (mYzmEdit.length() == 0) {

				Toast.makeText(getActivity(), R.string.getpwd_toast1,
						Toast.LENGTH_SHORT).show();

			} else if (mListener != null) {
				// Changing the arguments in place carries phone_number and account forward
				// together with the code.
				Bundle params = getArguments();
				params.putString("yzm", mYzmEdit.getText().toString());
				mListener.onNextClick(2, params);
			}
		}
	}

}
