/*
 * Asks for a gender with two checkboxes in a frameless dialog and reports the result to
 * OnGenderChooseListener when OK is pressed. onClick keeps the boxes exclusive and refuses to
 * clear the checked one, and setGender can preselect a box before showing.
 */
package com.ralvivel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralvivel.R;

public class GenderDialog extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	public static final int FEMALE = 0;
	public static final int MALE = 1;
	
	public interface OnGenderChooseListener {
		void onGenderChoose(int gender);
	}
	
	private CheckBox mMaleCb;
	private CheckBox mFemaleCb;
	private Button mOkBtn;
	private OnGenderChooseListener mListener;
	
	public GenderDialog(Context context, OnGenderChooseListener listener) {
		super(context, R.style.no_frame_dialog);
		mListener = listener;
		// Back cancels without calling the listener; touches outside are ignored.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.gender_dialog);
		mMaleCb = (CheckBox) findViewById(R.id.male_check);
		mFemaleCb = (CheckBox) findViewById(R.id.female_check);
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mOkBtn.setOnClickListener(this);
		mMaleCb.setOnClickListener(this);
		mFemaleCb.setOnClickListener(this);
	}

	/**
	 * Any value other than FEMALE or MALE leaves both boxes unchanged.
	 */
	public GenderDialog setGender(int gender) {
		if (gender == FEMALE) {
			mFemaleCb.setChecked(true);
			mMaleCb.setChecked(false);
		} else if (gender == MALE) {
			mMaleCb.setChecked(true);
			mFemaleCb.setChecked(false);
		}
		return this;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.male_check:
			// The box has already toggled when the click arrives: if it is now unchecked it is
			// checked again, otherwise the other box is cleared.
			if (mMaleCb.isChecked() == false) {
				mMaleCb.setChecked(true);
			} else {
				mFemaleCb.setChecked(false);
			}
			break;
		case R.id.female_check:
			if (mFemaleCb.isChecked() == false) {
				mFemaleCb.setChecked(true);
			} else {
				mMaleCb.setChecked(false);
			}
			break;
		case R.id.ok_btn:
			if (mListener != null) {
				// With neither box checked this reports FEMALE.
				mListener.onGenderChoose(mMaleCb.isChecked()?MALE:FEMALE);
			}
			dismiss();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(mMaleCb)) {
			if (isChecked) {
				mFemaleCb.setChecked(false);
			}
		} else if (buttonView.equals(mFemaleCb)) {
			if (isChecked) {
				mMaleCb.setChecked(false);
			}
		}
	}

}
