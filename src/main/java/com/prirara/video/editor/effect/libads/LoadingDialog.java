/*
 * Modal loading dialog made through Builder, which inflates the loading layout, sets or hides the
 * message and applies the cancel settings.
 */
package com.prirara.video.editor.effect.libads;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private String message;
        /**
         * No setter exists, so the message text view is always shown.
         */
        private boolean showMessage = true;
        private boolean cancelable = true;
        /**
         * Touching outside never cancels the dialog; no setter changes this.
         */
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            // instantiate the dialog with the custom Theme
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            // Applies the theme resource named here instead of the default dialog theme.
            LoadingDialog dialog = new LoadingDialog(context, R.style.cn_hs_RdInfqtlXydqj);
            TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
            if (showMessage) {
                // A message never set leaves the text view empty.
                tipTextView.setText(message);
            } else {
                tipTextView.setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            // Returns the builder so setters can be chained before create.
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }

}
