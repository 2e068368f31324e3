package com.prirara.video.editor.effect.cut.utils.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Dismisses the screen's process dialog. The base shows none, so it has nothing to dismiss;
     * screens that show one override this.
     */
    public void dismissProcessDialog() {
    }
}
