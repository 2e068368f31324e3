/*
 * Builds its content in code, not from a layout: a row with a progress spinner and a message taken
 * from the "text" argument.
 */
package org.nordavia.lib.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A spinner with a message (argument "text") shown while a screen works.
 */
public class ProcessDialogFragment extends DialogFragment {

    /**
     * Sets the dialog style, one of DialogFragment's STYLE_ values (1 = no title).
     */
    public void setDialogStyle(int style) {
        // Theme 0 lets DialogFragment choose the default theme for the style; the call must come
        // before the dialog is created to take effect.
        setStyle(style, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at density 2 that is 32 px, used as the outer padding and as the gap
        // before the text.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(inflater.getContext()));
        TextView text = new TextView(inflater.getContext());
        text.setPadding(pad, 0, 0, 0);
        // Without arguments the text stays empty.
        if (getArguments() != null) {
            text.setText(getArguments().getString("text"));
        }
        layout.addView(text);
        return layout;
    }
}
