/*
 * First step of password recovery: it collects an account name and a phone number. The account is
 * checked before the phone, and only when both are present does step 1 go to the activity's
 * listener. The values go in a fresh bundle under "account" and "phone_number", which later steps
 * carry on as their arguments.
 */
package com.ralvivel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvivel.GetpwdActivity;
import com.ralvivel.R;

public class GetpwdFragment extends Fragment implements View.OnClickListener {

	private EditText mCountryEdit;
	EditText mAccountEdit;
	private EditText mPhoneEdit;
	private Button mCheckBtn;
	private GetpwdActivity.OnNextClickListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_getpwd, null);

		mCountryEdit = (EditText) layout.findViewById(R.id.country_edit);
		mAccountEdit = (EditText) layout.findViewById(R.id.account_edit);
		mPhoneEdit = (EditText) layout.findViewById(R.id.phone_edit);
		mCheckBtn = (Button) layout.findViewById(R.id.check);
		mCheckBtn.setOnClickListener(this);
		// The arguments are optional here and only prefill the account field.
		if (getArguments() != null) {
			mAccountEdit.setText(getArguments().getString("username"));
		}

		return layout;
	}

	public GetpwdFragment setOnNextListener(GetpwdActivity.OnNextClickListener l) {

		mListener = l;
		return this;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.check){
			// Only the first empty field gets a toast, and the account is checked first.
			if (mAccountEdit.length() == 0) {

				Toast.makeText(getActivity(), R.string.getpwd_toast3,
						Toast.LENGTH_SHORT).show();

			}else if (mPhoneEdit.length() == 0) {

				Toast.makeText(getActivity(), R.string.getpwd_toast,
						Toast.LENGTH_SHORT).show();

			} else if (mListener != null) {

				// This is a new bundle rather than the arguments, so it starts the chain of values
				// the later steps extend.
				Bundle param = new Bundle();
				param.putString("phone_number", mPhoneEdit.getText().toString());
				param.putString("account", mAccountEdit.getText().toString());
				// Without a listener, a valid entry does nothing.
				mListener.onNextClick(1, param);
			}
		}
	}

}
