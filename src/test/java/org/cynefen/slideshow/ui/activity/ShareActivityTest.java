/*
 * Drives the share screen through one save. editorIntent builds the extras the editor sends,
 * outputFile puts a small file where the video would land, open runs the lifecycle and advances
 * the clock past the delayed service start, and broadcastState plays the service's side by sending
 * its state broadcast. Each test then reads the outcome from the views, the intents the screen
 * starts, its result code and whether the output file still exists.
 */
package org.cynefen.slideshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.bridazo.musicvideo.slideshowtemp.R;
import org.cynefen.slideshow.saveVideo.MVConvertService;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The share screen as the editor's save opens it: it starts the conversion service with the
 * editor's job, shows play and share once the service reports success, and gives up with the
 * result codes the editor handles when the service fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent MVVideoEditActivity.startShareActivity builds for a slideshow job. */
    private Intent editorIntent(File out) {
        // The job holds one media item and names the output file as inputPath, while outputPath
        // stays null; the first test expects inputPath to reach the service as the file's path.
        VideoConvertParam param = new VideoConvertParam();
        // volume 4 marks the slideshow kind of job; the first test checks that it reaches the
        // service unchanged.
        param.volume = 4;
        param.outputPath = null;
        param.inputPath = out.getAbsolutePath();
        param.inputResList = new ArrayList<InputRes>();
        InputRes res = new InputRes();
        // type 1 with an image path; the media never has to exist, because Robolectric only
        // records the service start and never runs the job.
        res.type = 1;
        res.mediaPath = "/sdcard/DCIM/a.jpg";
        param.inputResList.add(res);
        param.frameRate = 25;
        Intent intent = new Intent(app, ShareActivity.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Bundle bundle = new Bundle();
        // Put under "param" inside a Bundle, the key the service reads its job from.
        bundle.putParcelable("param", param);
        intent.putExtras(bundle);
        // isSaved goes in as false; the failure test expects the same false back in the result
        // intent.
        intent.putExtra("isSaved", false);
        return intent;
    }

    private File outputFile() throws Exception {
        File out = new File(app.getExternalFilesDir(null), "share_test.mp4");
        FileOutputStream fos = new FileOutputStream(out);
        // Four bytes are enough for the file to exist, so each test can tell whether the screen
        // deleted or kept it.
        fos.write(new byte[]{0, 0, 0, 24});
        fos.close();
        return out;
    }

    private ActivityController<ShareActivity> open(File out) {
        // setup runs create, start and resume and makes the window visible before the clock is
        // advanced.
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, editorIntent(out)).setup();
        // the service is started 100 ms after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return c;
    }

    private void broadcastState(int state) {
        // Same action and "state" extra the service sends, so the screen's receiver cannot tell
        // them apart; the idle delivers the broadcast on the main looper.
        Intent status = new Intent(MVConvertService.ACTION_CONVERT_STATE);
        status.putExtra("state", state);
        app.sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveStartsServiceThenSuccessShowsPlayAndSharesThroughFileProvider() throws Exception {
        File out = outputFile();
        ShareActivity activity = open(out).get();

        // Robolectric records the start instead of creating the service, so only the intent is
        // checked.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("conversion service started", started);
        assertEquals(MVConvertService.class.getName(), started.getComponent().getClassName());
        // Without the param class's own loader, the extras cannot be unparcelled back into a
        // VideoConvertParam.
        started.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
        VideoConvertParam sent = started.getParcelableExtra("param");
        assertEquals(4, sent.volume);
        assertEquals(out.getAbsolutePath(), sent.inputPath);
        // share_cover covers the screen while the conversion runs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_cover).getVisibility());

        // Success swaps the cover for the play button.
        broadcastState(MVConvertService.STATE_SUCCESS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_video).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_cover).getVisibility());

        activity.findViewById(R.id.play_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        activity.findViewById(R.id.share_more).performClick();
        // share_more sends the file as video/mp4 through a content URI from the app's FileProvider
        // authority, not a file path, and the video stays on disk.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.prirara.video.editor.effect.fileProvider", stream.getAuthority());
        assertTrue(out.exists());
    }

    @Test
    public void failureDeletesTheFileAndReturns304() throws Exception {
        File out = outputFile();
        ShareActivity activity = open(out).get();

        // A failure report must delete the partial output, finish the screen and hand back result
        // 304.
        broadcastState(MVConvertService.STATE_FAILED);

        assertFalse("partial output deleted", out.exists());
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(304, shadow.getResultCode());
        // The default of true makes this pass only if isSaved is present and false.
        assertFalse(shadow.getResultIntent().getBooleanExtra("isSaved", true));
    }

    @Test
    public void stopAfterTheHomeDialogReturns305() throws Exception {
        File out = outputFile();
        ShareActivity activity = open(out).get();
        // A stop that arrives while the home dialog is open must finish the screen with result
        // 305.
        activity.showHomeDialog();

        broadcastState(MVConvertService.STATE_STOPPED);

        assertTrue(activity.isFinishing());
        assertEquals(305, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSaveThatFinishesAfterBackIsAnsweredNoKeepsItsVideo() throws Exception {
        File out = outputFile();
        ActivityController<ShareActivity> controller = open(out);
        ShareActivity activity = controller.get();
        // Back during the conversion opens a dialog, which is answered with view_no; success
        // arrives only after that.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.view_no).performClick();

        broadcastState(MVConvertService.STATE_SUCCESS);
        // Tearing the screen down after success must not delete the finished file.
        controller.pause().stop().destroy();

        assertTrue("finished video kept", out.exists());
    }
}
