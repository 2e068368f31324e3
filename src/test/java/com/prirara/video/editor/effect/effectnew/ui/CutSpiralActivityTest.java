/*
 * Drives the cut-out screen end to end with native graphics, so bitmaps hold real pixels.
 * writePhoto puts a PNG in the cache, pickFromHome taps an effect on home and returns the gallery
 * intent, and startAsGallery launches that intent's nested next intent with the photo as its data.
 * pump advances the main looper between short sleeps, so background work and posted messages both
 * progress while a test waits on a condition.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.effectnew.view.BackForeWithFilterView;
import com.prirara.video.editor.effect.libads.admob.TemplateView;
import com.prirara.video.editor.effect.ui.activitys.MVMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PlaceholderServer;

/**
 * The cut-out screen: a photo picked from the effects tab is cut out, gets the effect and is saved
 * for the result screen, and back asks first (with the exit dialog's native ad); a photo with
 * nothing to cut sends the user to the mask editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutSpiralActivityTest {

    /** Runs the main looper (and lets worker threads run) until done or timeout. */
    static void pump(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Polls until done returns true or timeoutMs of wall time passes, then returns quietly, so
        // a timeout shows up as the caller's next assertion failing. The 20 ms sleep gives worker
        // threads time, and idleFor moves the looper clock 100 ms per round; with done always
        // false the call runs for the whole timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A 200x300 photo: a dark blue figure on white, or all white when plain. */
    static Uri writePhoto(boolean plain) throws Exception {
        // The image is 200 by 300 and the oval spans x 60 to 140 and y 50 to 260, so (5, 5) is
        // background and (100, 150) lies inside the figure, which the cut-out checks rely on.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(Color.WHITE);
        if (!plain) {
            Paint p = new Paint();
            p.setColor(Color.rgb(20, 30, 120));
            c.drawOval(60, 50, 140, 260, p);
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), plain ? "plain.png" : "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** The effects tab's page of the built-in group: taps its effect and returns the gallery's intent. */
    static Intent pickFromHome(MVMainActivity home, String tabName) throws Exception {
        // Granted before the tap because the test expects the tap itself to start the gallery,
        // read back with getNextStartedActivity.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.READ_MEDIA_IMAGES");
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        pump(() -> tabs.getTabCount() > 1, 5000);
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            android.widget.TextView tv = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name);
            // Compares against the label's CharSequence; if several tabs match, the last one wins,
            // and if none do index stays -1.
            if (tabName.contentEquals(tv.getText())) index = i;
        }
        ViewPager pager = home.findViewById(R.id.viewPager);
        pager.setCurrentItem(index, false);
        // A fixed 300 ms pump with no condition, giving the pager time to create its pages after
        // the switch.
        pump(() -> false, 300);
        // The built-in group's page is the one page holding a single effect.
        RecyclerView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() != null
                    && ((RecyclerView) child).getAdapter().getItemCount() == 1) page = (RecyclerView) child;
        }
        // Given an explicit 320 by 1000 size and laid out by hand so the list attaches its item
        // views; child 0 is then the lone effect cell.
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 320, 1000);
        page.getChildAt(0).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the cut-out screen the way the gallery does: its next intent with the photo. */
    static CutSpiralActivity startAsGallery(Intent gallery, Uri photo) throws Exception {
        // The gallery holds the intent it will start next under next_activity_intent; setting the
        // photo Uri as its data and launching it through setup repeats what the gallery does after
        // a pick.
        Intent next = gallery.getParcelableExtra("next_activity_intent");
        next.setData(photo);
        CutSpiralActivity cut = Robolectric.buildActivity(CutSpiralActivity.class, next).setup().get();
        return cut;
    }

    @After
    public void clearConfig() {
        AppStart.remoteConfig();
    }

    @Test
    public void photoIsCutOutGetsTheEffectAndIsSavedForTheResultScreen() throws Exception {
        // Config entries are passed as key and JSON-string pairs; the exit dialog's native ad
        // checked near the end depends on this one.
        AppStart.remoteConfig("adshow_js", "{\"native_as\":\"100\"}");
        MVMainActivity home = AppStart.home();
        Intent gallery = pickFromHome(home, "Fire");
        // The effect flow asks the gallery for exactly one photo; the default 0 makes a missing
        // extra fail.
        assertEquals(1, gallery.getIntExtra("max_select_pic_number_key", 0));
        CutSpiralActivity cut = startAsGallery(gallery, writePhoto(false));

        ViewGroup effects = cut.findViewById(R.id.main_view_container);
        // Allows up to 15 s for the cut-out and effect; the type check matters because any other
        // child in the container would not mean the effect is shown.
        pump(() -> effects.getChildCount() > 0 && effects.getChildAt(0) instanceof BackForeWithFilterView, 15000);
        assertTrue(effects.getChildAt(0) instanceof BackForeWithFilterView);
        // The cut-out keeps the figure and drops the white background.
        assertEquals(0, Color.alpha(cut.maskBitmap.getPixel(5, 5)));
        assertEquals(255, Color.alpha(cut.maskBitmap.getPixel(100, 150)));

        // A frame is drawn, as on a device, before the user saves.
        View screen = cut.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        cut.findViewById(R.id.success_btn).performClick();
        // The one-element array lets the lambda keep what it polled, since each
        // getNextStartedActivity call removes the intent it returns.
        Intent[] share = new Intent[1];
        pump(() -> (share[0] = shadowOf(cut).getNextStartedActivity()) != null, 5000);
        assertEquals(EffectShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved;
        // The uri extra holds a plain file path, which FileInputStream opens directly.
        try (java.io.InputStream in = new java.io.FileInputStream(share[0].getStringExtra("uri"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(saved);
        // Saved at the effect's width; the effect's background shows around the grey figure.
        assertEquals(720, saved.getWidth());
        int corner = saved.getPixel(2, 2);
        // The corner's hex value is the failure message; the check wants a red-heavy, low-blue
        // background around the figure.
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 90 && Color.blue(corner) < 40);
        // x 360 is the middle of the 720-wide image. Red and blue within 8 of each other means
        // grey: the photo's dark blue, red 20 and blue 120, differs by 100 and would fail.
        int figure = saved.getPixel(360, saved.getHeight() / 2);
        assertEquals(Color.red(figure), Color.blue(figure), 8);

        // Back asks before leaving; confirming closes the screen.
        pump(() -> false, 1000);
        cut.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitConfirmDialog);
        assertTrue(((ViewGroup) exit.findViewById(R.id.fl_ad)).getChildAt(0) instanceof TemplateView);
        exit.findViewById(R.id.tv_close).performClick();
        assertTrue(cut.isFinishing());
    }

    @Test
    public void photoWithNothingToCutOpensTheMaskEditorWhichRefusesAnEmptyConfirm() throws Exception {
        // Launched directly with the effect name and an all-white photo, skipping home and the
        // gallery.
        Intent next = new Intent(RuntimeEnvironment.getApplication(), CutSpiralActivity.class)
                .putExtra("SelName", "Fire11").setData(writePhoto(true));
        CutSpiralActivity cut = Robolectric.buildActivity(CutSpiralActivity.class, next).setup().get();
        Intent[] editor = new Intent[1];
        // With nothing to cut, the screen starts the mask editor instead of showing an effect, so
        // the wait is for a started activity.
        pump(() -> (editor[0] = shadowOf(cut).getNextStartedActivity()) != null, 10000);
        assertEquals(ManualAdjustMaskActivity.class.getName(), editor[0].getComponent().getClassName());
        // A static flag on the mask editor, set true by the cut-out screen before the hand-over.
        assertTrue(ManualAdjustMaskActivity.hasOriginal);

        ManualAdjustMaskActivity mask = Robolectric.buildActivity(ManualAdjustMaskActivity.class, editor[0]).setup().get();
        pump(() -> mask.findViewById(R.id.tvUse).getVisibility() == View.VISIBLE, 3000);
        mask.findViewById(R.id.tvUse).performClick();
        // The expected text holds a no-break space between draw and the, so a toast with a plain
        // space would not match.
        assertEquals("Please draw\u00a0the area you want", ShadowToast.getTextOfLatestToast());
        assertFalse(mask.isFinishing());
        // Left without a mask: the hand-over to the editor is dropped, as the cut-out screen does.
        ManualAdjustMaskActivity.sourceBitmap = null;
        ManualAdjustMaskActivity.resultBitmap = null;
    }

    @Test
    public void lockedOnlineEffectIsUnlockedByTheRewardedAdAndDownloaded() throws Exception {
        // Started before home opens, since this test needs the online Glow effect to be
        // downloadable.
        PlaceholderServer.startForApp();
        // The rewarded ad is switched on in the remote config.
        AppStart.remoteConfig("gift_js", "{\"gift_adshow\":\"100\"}");
        MVMainActivity home = AppStart.home();
        Intent gallery = pickFromHome(home, "Fire");
        CutSpiralActivity cut = startAsGallery(gallery, writePhoto(false));
        ViewGroup effects = cut.findViewById(R.id.main_view_container);
        pump(() -> effects.getChildCount() > 0, 15000);

        // Glow's config.json under the app's files directory is absent at first; its appearance
        // marks the download as finished.
        File glow = new File(cut.getFilesDir(), "effect/Glow/config.json");
        assertFalse(glow.exists());
        RecyclerView strip = cut.findViewById(R.id.effect_recyclerView);
        // Indexes in this list are used as adapter positions in the strip, so both are taken to
        // share one order.
        java.util.List<com.prirara.video.editor.effect.effectnew.resmanager.EffectRes> items =
                com.prirara.video.editor.effect.effectnew.resmanager.EffectManager.getInstance().getEffectGroupResForSimple();
        int glowAt = -1;
        for (int i = 0; i < items.size(); i++) {
            if ("Glow".equals(items.get(i).getName())) glowAt = i;
        }
        // Scrolled, measured and laid out by hand so a view holder exists at Glow's position
        // before its thumbnail is tapped.
        strip.scrollToPosition(glowAt);
        strip.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 320, 110);
        strip.findViewHolderForAdapterPosition(glowAt).itemView.findViewById(R.id.iv_thumb).performClick();
        // The lock asks for the rewarded ad first.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.dialog_download_ad_video).performClick();
        pump(glow::exists, 10000);
        assertTrue(glow.exists());
        View bar = cut.findViewById(R.id.download_container);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Once the bar reads "Apply", a tap puts the downloaded effect on the photo.
        android.widget.TextView progress = cut.findViewById(R.id.download_progress);
        // The bar's label turns to Apply once the effect is ready; tapping the bar then puts it on
        // the photo.
        pump(() -> "Apply".contentEquals(progress.getText()), 15000);
        cut.findViewById(R.id.downloadProgressBar).performClick();
        pump(() -> effects.getChildCount() > 0 && effects.getChildAt(0) instanceof BackForeWithFilterView, 5000);
        assertEquals("Glow", cut.curEffectRes.getName());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void ownBackgroundPickedAfterClosingAnOnlineEffectsDownloadIsSaved() throws Exception {
        PlaceholderServer.startForApp();
        MVMainActivity home = AppStart.home();
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.READ_MEDIA_IMAGES");
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        pump(() -> tabs.getTabCount() > 2, 5000);
        RecyclerView all = (RecyclerView) ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(0);
        AppStart.layout(all, 320, 2000);
        Intent gallery = null;
        // Cells without a lock icon are ad cells and locked ones would ask for an ad, so only
        // unlocked effects are tapped; each tap's intent is read at once, and the loop stops on
        // the first whose nested intent names Halo.
        for (int i = 0; i < all.getChildCount() && gallery == null; i++) {
            View lock = all.getChildAt(i).findViewById(R.id.iv_lock);
            if (lock == null || lock.getVisibility() == View.VISIBLE) continue; // an ad cell or the locked effect
            all.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            if ("Halo".equals(((Intent) next.getParcelableExtra("next_activity_intent")).getStringExtra("SelName"))) gallery = next;
        }
        assertNotNull("Halo is not in the list", gallery);
        CutSpiralActivity cut = startAsGallery(gallery, writePhoto(false));
        View bar = cut.findViewById(R.id.download_container);
        // Waits until the download bar is shown and the cut-out mask exists, so both are in place
        // before the bar is closed.
        pump(() -> bar.getVisibility() == View.VISIBLE && cut.maskBitmap != null, 15000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        cut.findViewById(R.id.download_close).performClick();

        // Background: the gallery's pick comes back as the result.
        Bitmap green = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File bg = new File(cut.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(bg)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The background button starts the gallery; receiveResult hands that same intent back with
        // RESULT_OK and the file Uri, as the gallery does after a pick.
        cut.findViewById(R.id.p_bg).performClick();
        shadowOf(cut).receiveResult(shadowOf(cut).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(bg)));
        ViewGroup effects = cut.findViewById(R.id.main_view_container);
        pump(() -> effects.getChildCount() > 0 && effects.getChildAt(0) instanceof BackForeWithFilterView, 5000);

        View screen = cut.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        cut.findViewById(R.id.success_btn).performClick();
        Intent[] share = new Intent[1];
        pump(() -> (share[0] = shadowOf(cut).getNextStartedActivity()) != null, 5000);
        assertNotNull("no result screen", share[0]);
        assertEquals(EffectShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("uri"));
        // Saved at the background's width of 300, not the effect's 720, and green near two
        // opposite corners, (1, 1) and (298, height - 2).
        assertEquals(300, saved.getWidth());
        assertEquals(Color.GREEN, saved.getPixel(1, 1));
        assertEquals(Color.GREEN, saved.getPixel(298, saved.getHeight() - 2));
    }
}
