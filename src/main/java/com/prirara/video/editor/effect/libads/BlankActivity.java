/*
 * Shows a blank layout and closes itself after InterstitialAdManager.blankRedirect seconds, or at
 * once when that value is 0; a back press also closes it.
 */
package com.prirara.video.editor.effect.libads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;

public class BlankActivity extends Activity implements View.OnTouchListener {

    @Override
    public void onBackPressed() {
        try {
            if (!isFinishing()) {
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        int blankRedirect = InterstitialAdManager.blankRedirect;
        // With 0 the activity finishes now; the zero-delay runnable below then sees isFinishing
        // and does nothing.
        if (blankRedirect == 0) {
            if (!isFinishing()) {
                finish();
            }
        }
        // The delay is blankRedirect seconds turned into milliseconds, so 3 gives 3000.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        finish();
                    }
                } catch (Exception ignored) {
                }
            }
        }, blankRedirect*1000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Takes every touch on a view this is set on as a touch listener.
        return true;
    }

}
