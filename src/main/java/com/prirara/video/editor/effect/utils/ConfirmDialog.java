/*
 * Shows a message with confirm and cancel buttons in a centered, screen-wide dialog. The public
 * constructor stores the listener and message. onCreate then builds the view from them, so both
 * are in place before the dialog first shows. Cancel only dismisses the dialog. Confirm dismisses
 * it and then calls the listener.
 */
package com.prirara.video.editor.effect.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private View confirmButton;
    private View cancelButton;

    private ConfirmListener listener;
    private String message;

    /**
     * Delegates to the protected constructor so the dialog gets its theme style, then keeps the
     * listener and text for setupContent to use when the dialog is created.
     */
    public ConfirmDialog(ConfirmListener listener, Context context, String content) {
        this(context);
        this.listener = listener;
        this.message = content;
    }

    private void setupContent() {
        View content = View.inflate(getContext(), 2131493044, null);
        confirmButton = content.findViewById(2131296544);
        cancelButton = content.findViewById(2131296543);
        TextView dialogMsg = (TextView) content.findViewById(2131296545);

        // A null or empty message leaves whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(message)) {
            dialogMsg.setText(message);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setSelected(true);
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButton.setSelected(true);
                // The dialog is dismissed before the callback runs, so the listener runs after the
                // dialog has begun closing; a null listener just closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        setContentView(content);
        // Window attributes are changed after setContentView: the background is dimmed to 0.8 and
        // the width is forced to the full screen width reported by DisplayUtils.
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.dimAmount = 0.8f;
        win.setGravity(Gravity.CENTER);
        params.width = DisplayUtils.getScreenWidth(getContext());
        win.setAttributes(params);

        // Back presses and outside taps close the dialog without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    protected ConfirmDialog(Context context) {
        super(context, 2131755252);
    }

}
