/*
 * A dismissable hint dialog with a single button that closes it. It is centred, as wide as the
 * screen, and dims the content behind it.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.libads.DisplayUtils;

public class HintDialog extends Dialog {

    private View okButton;

    /**
     * The constructor is protected, so only classes in this package or subclasses can create the
     * dialog.
     */
    protected HintDialog(Context context) {
        super(context, 2131755252);
    }

    private void initView() {
        View dialogView = View.inflate(getContext(), R.layout.dialog_hint, null);
        okButton = dialogView.findViewById(R.id.tv_close);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is marked as selected just before the dialog dismisses.
                HintDialog.this.okButton.setSelected(true);
                HintDialog.this.dismiss();
            }
        });
        setContentView(dialogView);
        Window window = HintDialog.this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.8f;
        window.setGravity(Gravity.CENTER);
        // Only the width is forced to the screen width, and the height stays as the layout makes
        // it.
        layoutParams.width = DisplayUtils.getScreenWidth(getContext());
        window.setAttributes(layoutParams);
        setCancelable(true);
        // The back key or a touch outside the dialog also closes it, the same as the button.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
