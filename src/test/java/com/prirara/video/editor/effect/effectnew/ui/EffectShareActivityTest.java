/*
 * Opens the result screen the way the cut-out screen does, with the saved file's path under uri
 * and isFromEffect set, then works its controls in turn: preview, sharing to a named app and to
 * any app, home and edit. Each tap's outcome is read from the toast or the next started intent
 * before the following tap.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.libads.admob.TemplateView;
import com.prirara.video.editor.effect.ui.activitys.MVMainActivity;
import com.prirara.video.editor.effect.ui.activitys.MVVideoEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.service.DMImageMediaItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The result screen as the cut-out screen opens it on a saved photo: preview, the native ad,
 * sharing to a named app or any app, back home and edit.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectShareActivityTest {

    @After
    public void clearConfig() {
        AppStart.remoteConfig();
    }

    @Test
    public void savedPhotoIsShownSharedAndHandedToTheEditor() throws Exception {
        AppStart.remoteConfig("adshow_js", "{\"native_as\":\"100\",\"share_na_as\":\"100\"}");
        MVMainActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A blank 60 by 40 PNG in the public Pictures folder acts as the saved result; only its
        // width and path are checked.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "result.png");
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(home, EffectShareActivity.class).putExtra("uri", saved.getPath()).putExtra("isFromEffect", true);
        EffectShareActivity share = Robolectric.buildActivity(EffectShareActivity.class, open).setup().get();
        // The bottom ad slot already holds the native ad view right after setup.
        assertTrue(((ViewGroup) share.findViewById(R.id.ly_bottom_ad)).getChildAt(0) instanceof TemplateView);

        // The preview opens full screen; back closes it first.
        ImageView preview = share.findViewById(R.id.share_to_image);
        // Width 60 shows the preview decoded the file at full size.
        assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        preview.performClick();
        assertEquals(View.VISIBLE, share.findViewById(R.id.touch_mask).getVisibility());
        share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, share.findViewById(R.id.touch_mask).getVisibility());

        // A named app: refused with the hint while missing, sent the photo once installed.
        share.findViewById(R.id.share_instagram).performClick();
        // The first tap comes before the package is installed, so the screen shows the
        // not-installed hint.
        assertEquals(share.getString(R.string.warning_no_installed), ShadowToast.getTextOfLatestToast());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering a PackageInfo with that package name is enough for the second tap to go
        // through.
        shadowOf(share.getPackageManager()).installPackage(instagram);
        share.findViewById(R.id.share_instagram).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        // The photo goes out as a content Uri, not as the raw file path.
        assertEquals("content", ((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        share.findViewById(R.id.share_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());

        share.findViewById(R.id.share_home).performClick();
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(MVMainActivity.class.getName(), back.getComponent().getClassName());
        // Checked as a bit mask because other flags may be set alongside FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Edit goes through home on to the editor with the photo.
        share.findViewById(R.id.btn_edit).performClick();
        // The screen finishes on the tap; the editor is started one hop later by the screen it
        // started.
        assertTrue(share.isFinishing());
        Intent editor = shadowOf(AppStart.startNext(share).get()).getNextStartedActivity();
        assertEquals(MVVideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // MEDIA_TYP 1 and a single image item at the saved path, the same extras home's photo
        // entry sends to the editor.
        assertEquals(1, editor.getIntExtra("MEDIA_TYP", 0));
        DMImageMediaItem item = (DMImageMediaItem) editor.getParcelableArrayListExtra("video_and_image").get(0);
        assertEquals(saved.getPath(), item.getPath());
    }
}
