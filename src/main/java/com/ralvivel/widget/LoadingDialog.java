/*
 * Tracks a single frameless loading dialog in the static mDialog: showDialog replaces any showing
 * dialog with a new one carrying the given text, and dismissDialog closes and forgets it. Both
 * entry points are synchronized on the class.
 */
package com.ralvivel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ralvivel.R;

public class LoadingDialog extends Dialog {

    public static LoadingDialog mDialog;
    private TextView mTextTv;

    /**
     * Resolves the string resource and delegates to the text overload.
     */
    public synchronized static void showDialog(Context mContext, int res) {
        String text = mContext.getString(res);
        showDialog(mContext, text);
    }

    public synchronized static void showDialog(Context mContext, String text) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // A dialog that is not showing is replaced without being dismissed.
            mDialog = null;
        }
        mDialog = new LoadingDialog(mContext);
        mDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the static reference once this dialog closes, whatever closed it, unless a
                // newer dialog has taken its place.
                if (mDialog == dialog)
                    mDialog = null;
            }
        });
        mDialog.setText(text);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public synchronized static void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            // mDialog is cleared whether or not the dialog was showing, so a hidden dialog is also
            // forgotten.
            mDialog = null;
        }
    }

    public LoadingDialog(Context context) {
        super(context, R.style.no_frame_dialog);
        setContentView(R.layout.loading_layout);
        mTextTv = (TextView) findViewById(R.id.loading_text);
        setCanceledOnTouchOutside(false);
    }

    public void setText(String text) {
        mTextTv.setText(text);
    }

}
