/*
 * A full-screen confirmation dialog that shows a native ad in its container and tells a
 * DialogActionListener which button was pressed before it dismisses itself. The view is built in
 * onCreate, and the click handlers read the listener only when clicked, so setListener works
 * whether it is called before or after show.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.libads.admob.NativeAdManager;

public class ExitConfirmDialog extends Dialog {
    private View cancelButton;
    private FrameLayout adContainer;
    private DialogActionListener listener;
    private View confirmButton;

    public ExitConfirmDialog(Context context) {
        super(context, 2131755253);
    }

    private void initView() {
        View dialogView = View.inflate(getContext(), R.layout.dialog_back_hint, null);
        confirmButton = dialogView.findViewById(R.id.tv_close);
        cancelButton = dialogView.findViewById(R.id.img_close);
        adContainer = (FrameLayout) dialogView.findViewById(R.id.fl_ad);
        // An ad is requested under the "exit" placement each time the dialog is created, and it
        // goes into the container inflated just above.
        NativeAdManager.getInstance().showAd(adContainer, "exit");
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.cancel();
            }
            // The dialog dismisses after the listener call, so the listener runs while the dialog
            // is still showing.
            dismiss();
        });
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        });
        // Window attributes are changed after setContentView. They stretch the window to the full
        // screen size, centre it, and dim whatever is behind it at 0.8.
        setContentView(dialogView);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.8f;
        window.setGravity(Gravity.CENTER);
        layoutParams.width = DisplayUtils.getScreenWidth(getContext());
        layoutParams.height = DisplayUtils.getScreenHeight(getContext());
        window.setAttributes(layoutParams);
        // If the dialog is closed with the back key or a touch outside, neither listener method is
        // called, because only the two buttons call them.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public interface DialogActionListener {
        void onConfirm();

        void cancel();
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
