/*
 * Checks the cold start from the manifest's launcher activity through its timed hand-off to the
 * home screen, then renders home into a PNG with Robolectric's native graphics. A second test
 * checks that the launcher's info text is underlined and that tapping it opens a link through a
 * VIEW intent.
 */
package com.prirara.video.editor.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirara.video.editor.effect.ui.activitys.MVLauncherActivity;
import com.prirara.video.editor.effect.ui.activitys.MVMainActivity;

import org.cynefen.slideshow.ui.activity.TempDirHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: `mvn test -Dtest=StartAppTest` starts it as Android would and writes the home
 * screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsFromLauncherToHomeAndDrawsIt() throws Exception {
        ActivityController<? extends Activity> launcher = AppStart.launch();
        assertTrue(launcher.get() instanceof MVLauncherActivity);
        // The Application set the temp folder before any screen ran.
        assertTrue(TempDirHelper.tempPath.endsWith("Temp"));
        // Nothing opens before the launcher's delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppStart.LAUNCH_DELAY_MS - 100));
        // 100 ms short of the delay no start has been queued; peek leaves the queue untouched.
        assertEquals(null, shadowOf(launcher.get()).peekNextStartedActivity());

        // home starts the app once more from scratch, resetting process state, rather than
        // continuing the launcher above.
        MVMainActivity home = AppStart.home();
        assertNotNull(home.findViewById(R.id.MV_VIEW_ID_VIDEO_ENTRY));
        writePng(home, new File("target/home.png"));
    }

    @Test
    public void privacyLinkIsUnderlinedAndOpensInBrowser() {
        Activity launcher = AppStart.launch().get();
        TextView info = launcher.findViewById(R.id.infoView);
        // The underline is a paint flag bit, so it is tested with a mask.
        assertTrue((info.getPaintFlags() & android.graphics.Paint.UNDERLINE_TEXT_FLAG) != 0);
        info.performClick();
        // The click's intent is read back, not followed, so only its action and host are checked.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("docs.google.com", Uri.parse(opened.getDataString()).getHost());
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has width 0, so it gets a fixed 320 x 470 layout; a
        // laid-out one keeps its size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode set on the class, drawing fills the bitmap with real
        // pixels.
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows the compress call wrote image data.
        assertTrue(file.length() > 0);
    }
}
