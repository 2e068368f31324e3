/*
 * Opens each of these screens and the reverse service straight from an explicit intent, first
 * proving that the manifest resolves that intent, then checks the one behaviour each shows when
 * started this way. setUp must run first: it gives the shadow ActivityManager an OpenGL ES 2.0
 * configuration, so the screens that draw with GL see a capable device.
 */
package org.cynefen.slideshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dorvaTro.mediautils.video.ReverseService;
import com.prirara.video.editor.effect.libads.BlankActivity;
import com.prirara.video.editor.effect.libads.admob.InterstitialAdManager;

import org.bridazo.musicvideo.slideshowtemp.R;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The screens and the service that nothing in the app starts: each is declared in the manifest and
 * opens from its own intent.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    private Application app;

    @Before
    public void setUp() {
        // A fresh application for each test, so per-test shadow state starts empty.
        app = RuntimeEnvironment.getApplication();
        // The GL preview views need a device with OpenGL ES 2.0.
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor version in the
        // low 16, so 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** Opens the activity the manifest declares for the intent. */
    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(app, screen);
        // A null resolve means the manifest does not declare the screen; the class name serves as
        // the failure message.
        assertNotNull(screen.getName(), app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void particleScreenShowsItsFourViewsInAGrid() {
        FxEffectActivity fx = open(FxEffectActivity.class);
        // Depends on the GL configuration set in setUp.
        assertTrue(fx.glSupported);
        View first = fx.findViewById(R.id.surface1);
        View last = fx.findViewById(R.id.surface4);
        assertTrue(last instanceof GPUVideoView);
        // The first and fourth views share one width, and the fourth sits more than 10 px in from
        // its left edge, so the four are laid out as a grid and not stacked at the origin.
        assertEquals(first.getLayoutParams().width, last.getLayoutParams().width);
        assertTrue(((FrameLayout.LayoutParams) last.getLayoutParams()).leftMargin > 10);
        fx.findViewById(R.id.vTopBack).performClick();
        assertTrue(fx.isFinishing());
    }

    @Test
    public void stretchScreenShowsItsPreviewAndHidesTheSourceImage() {
        EditActivity edit = open(EditActivity.class);
        assertTrue(edit.findViewById(R.id.gpuImageView) instanceof GPUVideoView);
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.imgView).getVisibility());
        ((SeekBar) edit.findViewById(R.id.seekBar)).setProgress(40);
        assertEquals(0.4f, (float) ReflectionHelpers.getField(edit.mixFilter, "scale"), 1e-6f);
        edit.findViewById(R.id.vTopBack).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void blankScreenStaysForItsDelayThenCloses() {
        // blankRedirect is static, so it is set for this test only and reset in finally to leave
        // other tests unaffected.
        InterstitialAdManager.blankRedirect = 2;
        try {
            BlankActivity blank = open(BlankActivity.class);
            // The blank screen sets exactly one content view.
            assertEquals(1, ((ViewGroup) blank.findViewById(android.R.id.content)).getChildCount());
            assertFalse(blank.isFinishing());
            // Two seconds of looper time are enough for the delayed finish with blankRedirect 2;
            // until then the screen must stay open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(blank.isFinishing());
        } finally {
            InterstitialAdManager.blankRedirect = 0;
        }
    }

    @Test
    public void reverseServiceWithoutAJobReportsStoppedAndStops() {
        Intent intent = new Intent(app, ReverseService.class);
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        ServiceController<ReverseService> service = Robolectric.buildService(ReverseService.class, intent).create();
        // The foreground notification is checked after create alone, before any start command.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // The intent carries no job, so the start has nothing to reverse.
        service.startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast counts: it must carry the reverse action with STATE_STOPPED, and
        // the service must have stopped itself.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ReverseService.ACTION, last.getAction());
        assertEquals(ReverseService.STATE_STOPPED, last.getIntExtra("state", 0));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
