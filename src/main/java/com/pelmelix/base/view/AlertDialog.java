/*
 * Builds and at once shows a two-button dialog from a layout: Builder collects the message and an
 * optional listener, and build() inflates the view, wires both buttons, calls show() and returns
 * the dialog. Content is read when build() runs. The listener field is read only when a button is
 * clicked, so a later setClickListener on the same Builder still takes effect.
 */
package com.pelmelix.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmelix.map.R;

/**
 * A message with two buttons; build() shows it, and either button closes it after calling the
 * listener.
 */
public class AlertDialog {

    public interface DialogClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public static class Builder {
        private final Context context;
        private String content;
        private DialogClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setClickListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog build() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
            // The inflated view has no parent, so its root layout params are ignored and the style
            // resource decides the window's look.
            final Dialog dialog = new Dialog(context, R.style.live_activity_style);
            dialog.setContentView(view);
            // Only outside touches are blocked here; the Dialog's default cancel behaviour for the
            // back key is left unchanged.
            dialog.setCanceledOnTouchOutside(false);
            ((TextView) view.findViewById(R.id.tv_content)).setText(content);
            view.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener already sees a closed
                    // dialog and can open another; with a null listener the button just closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onLeftClick();
                    }
                }
            });
            view.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onRightClick();
                    }
                }
            });
            dialog.show();
            return dialog;
        }
    }
}
