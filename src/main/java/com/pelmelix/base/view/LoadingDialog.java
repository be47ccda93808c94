/*
 * Wraps an Android Dialog that shows the dialog_loading layout at wrap-content size and ignores
 * touches outside it. The second constructor also shows and fills the tv_text label. With a null
 * context no dialog is built, so show and dismiss do nothing and isShowing returns false.
 */
package com.pelmelix.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.map.R;

public class LoadingDialog {
    /**
     * Null when a null context was passed; every method checks it before use.
     */
    private Dialog loadingDialog;

    public LoadingDialog(Context mContext) {
        if (mContext != null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
            loadingDialog = new Dialog(mContext, R.style.live_activity_style);
            loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Same setup as the plain constructor, but tv_text is made visible and filled with msgText.
     * The plain constructor leaves that label as the layout defines it.
     */
    public LoadingDialog(Context mContext, String msgText) {
        if (mContext != null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
            loadingDialog = new Dialog(mContext, R.style.live_activity_style);
            loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            loadingDialog.setCanceledOnTouchOutside(false);
            TextView msgTextView= view.findViewById(R.id.tv_text);
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setText(msgText);
        }
    }

    public void show() {
        if (loadingDialog != null)
            loadingDialog.show();
    }

    public void dismiss() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public boolean isShowing() {
        if (loadingDialog != null)
            return loadingDialog.isShowing();
        else return false;
    }
}
