/*
 * Builds a three-button AlertDialog whose positive and neutral buttons forward to a
 * GiftDialogListener. The listener must be non-null, because both handlers call it without a
 * check.
 */
package com.prirara.video.editor.effect.dailygift;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.prirara.video.editor.effect.R;

/**
 * The exit dialog of the home screen: exit the app, open the daily gift, or stay.
 */
public class GiftDialog extends AlertDialog {

    public GiftDialog(Context context, final GiftDialogListener listener) {
        super(context);
        setMessage(context.getString(R.string.gift_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.gift_dialog_exit), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onExit();
            }
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.gift_dialog_open), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onOpenGift();
            }
        });
        // The cast picks the OnClickListener overload of setButton over the Message one. With no
        // listener, the button only dismisses the dialog, as AlertDialog does for any button.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.gift_dialog_cancel), (OnClickListener) null);
    }

    /**
     * The choices of the dialog.
     */
    public interface GiftDialogListener {
        void onExit();

        void onOpenGift();
    }
}
