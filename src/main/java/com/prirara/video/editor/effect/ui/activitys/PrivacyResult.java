/*
 * Keeps one LiveData of the privacy answer shared across the app, so any screen can observe the
 * latest value that another screen posts.
 */
package com.prirara.video.editor.effect.ui.activitys;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the answer of the privacy dialog: true once the user agrees, false when he declines.
 */
public class PrivacyResult {
    static MutableLiveData<Boolean> result = new MutableLiveData<>();

    public static MutableLiveData<Boolean> get() {
        return result;
    }
}
