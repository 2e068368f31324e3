/*
 * Gives fragment activities one call to close the spinner dialog, found by its fragment tag.
 */
package org.nordavia.lib.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the library's fragment screens: a FragmentActivity that can take down the "process"
 * spinner ({@link ProcessDialogFragment}) once a screen's work is done.
 */
public abstract class DMFragmentActivityTemplate extends FragmentActivity {

    /**
     * Dismisses the spinner shown under the tag "process", if there is one; errors after the
     * state has been saved are ignored, as for showing it.
     */
    public void dismissProcessDialog() {
        try {
            Fragment dialog = getSupportFragmentManager().findFragmentByTag("process");
            // Only a ProcessDialogFragment is dismissed, and it is dismissed allowing state loss,
            // so the call does not fail after the activity has saved its state.
            if (dialog instanceof ProcessDialogFragment) {
                ((ProcessDialogFragment) dialog).dismissAllowingStateLoss();
            }
        } catch (Exception e) {

        }
    }
}
