/*
 * Drives the home screen under Robolectric. Each test gets a fresh MVMainActivity from
 * AppStart.home() and clicks one of its views or presses back. It then reads what happened from
 * the shadow's queue of started activities, its last permission request or the latest dialog. The
 * video entry runs with the media permissions granted up front, so the gallery opens at once. The
 * photo entry runs without them, so the permission prompt comes first and its results are fed back
 * by hand through onRequestPermissionsResult.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.dailygift.GiftDialog;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home: the entries ask for the media permissions and open the gallery; settings; back.
 */
@RunWith(RobolectricTestRunner.class)
public class MVMainActivityTest {
    /**
     * The three media read permissions, granted in one test and passed as the permissions array in
     * the photo entry's results; the result arrays below line up with them index by index, so
     * reordering this one means reordering those.
     */
    private static final String[] MEDIA = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};

    @Test
    public void videoEntryWithPermissionsOpensGalleryForOneVideo() {
        MVMainActivity home = AppStart.home();
        // Granting before the click lets the entry skip the prompt, so the very next started
        // activity is the gallery itself.
        shadowOf(home.getApplication()).grantPermissions(MEDIA);
        home.findViewById(R.id.MV_VIEW_ID_VIDEO_ENTRY).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(MVGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Extras are read with a default of 0, so a missing key fails the assertion instead of
        // passing by accident.
        assertEquals(1, gallery.getIntExtra("max_select_pic_number_key", 0));
        assertEquals(2, gallery.getIntExtra("media_type", 0));
        // The gallery carries the editor intent it goes on to, nested as a parcelable extra; the
        // editor gets media type 2 under its own key, the same value as the gallery's media_type.
        Intent next = gallery.getParcelableExtra("next_activity_intent");
        assertEquals(MVVideoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("MEDIA_TYP", 0));
    }

    @Test
    public void photoEntryAsksPermissionsAndOpensGalleryOnlyWhenGranted() {
        MVMainActivity home = AppStart.home();
        home.findViewById(R.id.MV_VIEW_ID_PHOTO_ENTRY).performClick();
        // The system's permission prompt opens, not the gallery.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(home).getNextStartedActivity().getAction());
        // The code from this request is reused for both results below so the home screen matches
        // them to the photo entry; the test pins it at 3.
        int requestCode = shadowOf(home).getLastRequestedPermission().requestCode;
        assertEquals(3, requestCode);

        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED};
        // One denied permission out of three is enough for nothing to start; the prompt intent was
        // already taken from the queue above, so an empty queue returns null.
        home.onRequestPermissionsResult(requestCode, MEDIA, denied);
        assertNull(shadowOf(home).getNextStartedActivity());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        // A second result with all three granted opens the gallery for up to 60 items with media
        // type 1.
        home.onRequestPermissionsResult(requestCode, MEDIA, granted);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(60, gallery.getIntExtra("max_select_pic_number_key", 0));
        assertEquals(1, gallery.getIntExtra("media_type", 0));
    }

    @Test
    public void settingsButtonOpensSettings() {
        MVMainActivity home = AppStart.home();
        home.findViewById(R.id.MV_ID_HOME_SETTING_AKBTN).performClick();
        assertEquals(MVSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithoutAdShowsGiftDialogWhoseExitFinishesHome() {
        MVMainActivity home = AppStart.home();
        home.onBackPressed();
        // Idling the main looper runs the posted work so the dialog is showing before ShadowDialog
        // is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GiftDialog);
        assertFalse(home.isFinishing());
        // The positive button is the exit; the looper is idled again so any work the click posts
        // runs before finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
