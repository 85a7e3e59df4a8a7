/*
 * Final step of password recovery: it collects the new password and hands it to the activity's
 * listener as step 3. The password is added to the arguments bundle that earlier steps passed
 * along, so the listener gets all earlier values together with it.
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

public class GetpwdFinishFragment extends Fragment implements View.OnClickListener {

	private EditText mPwdEdit;
	private Button mFinishBtn;
	private GetpwdActivity.OnNextClickListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_getpwd_finish, null);

		mPwdEdit = (EditText) layout.findViewById(R.id.pwd_edit);
		mFinishBtn = (Button) layout.findViewById(R.id.finish);
		mFinishBtn.setOnClickListener(this);

		return layout;
	}

	/**
	 * Returns this, so the listener can be set while the fragment is being created.
	 */
	public GetpwdFinishFragment setOnNextClickListener(
			GetpwdActivity.OnNextClickListener l) {

		mListener = l;
		return this;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.finish) {

			if (mPwdEdit.length() == 0) {

				Toast.makeText(getActivity(), R.string.getpwd_toast2,
						Toast.LENGTH_SHORT).show();

			} else if (mListener != null) {

				// The arguments must be non-null. Reusing them keeps the earlier keys next to the
				// new "password" key.
				Bundle params = getArguments();
				params.putString("password", mPwdEdit.getText().toString());

				mListener.onNextClick(3, params);
			}
		}
	}

}
