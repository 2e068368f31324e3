/*
 * Starts the conversion service on an audio job whose source file does not exist, then checks the
 * job's whole life from outside: the foreground notification, the one non-progress broadcast that
 * ends the job, the service stopping itself, and the process kill after destroy. The job runs off
 * the main thread, so awaitEnd alternates draining the main looper with short real sleeps until
 * the final broadcast turns up.
 */
package org.cynefen.slideshow.saveVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.List;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

/**
 * The conversion service runs one job on its worker, dispatching on param.volume, and reports the
 * end by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class MVConvertServiceTest {

    /**
     * The application the service is built in; its shadow collects every broadcast sent, which
     * awaitEnd reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts of the service so far, waiting up to 3 s for one with a final state. */
    private Intent awaitEnd() throws InterruptedException {
        // 300 passes with a 10 ms sleep give about 3 s of wall time; each pass rescans the whole
        // broadcast list, so progress broadcasts already seen are passed over again.
        for (int i = 0; i < 300; i++) {
            // Drains the main looper so that anything posted back to it runs before the list is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent b : sent) {
                // Any broadcast of the service's action whose state is not progress counts as the
                // end, so the first final one in send order is returned.
                if (MVConvertService.ACTION_CONVERT_STATE.equals(b.getAction())
                        && b.getIntExtra("state", -1) != MVConvertService.STATE_PROGRESS) {
                    return b;
                }
            }
            // A real sleep rather than a looper advance, because the job runs on the worker thread
            // and needs wall time.
            Thread.sleep(10);
        }
        // Null once the time runs out; the caller asserts on it.
        return null;
    }

    @Test
    public void audioJobWithNoReadableSourceEndsCanceledAndStopsTheService() throws Exception {
        VideoConvertParam param = new VideoConvertParam();
        // volume 2 sends the service down its audio branch, as the test's name says.
        param.volume = 2;
        // Points watermarkText at a file in the cache directory that is never written, so the job
        // has no readable source.
        param.watermarkText = new File(app.getCacheDir(), "missing.mp3").getAbsolutePath();
        param.inputPath = new File(app.getExternalFilesDir(null), "out.wav").getAbsolutePath();
        // The job travels as the "param" extra, the same key the share screen uses.
        Intent intent = new Intent(app, MVConvertService.class).putExtra("param", param);

        ServiceController<MVConvertService> controller = Robolectric.buildService(MVConvertService.class, intent);
        // create, then startCommand with flags 0 and start id 1; the notification must already be
        // up when this returns.
        MVConvertService service = controller.create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("runs in the foreground", notification);
        assertTrue("notification has a small icon", notification.getSmallIcon() != null);

        Intent end = awaitEnd();
        assertNotNull("end broadcast", end);
        assertEquals(MVConvertService.STATE_CANCELED, end.getIntExtra("state", -1));
        // The service must call stopSelf itself after broadcasting the end.
        assertTrue(shadowOf(service).isStoppedBySelf());

        controller.destroy();
        // Only after destroy is the service's own pid expected to be recorded as killed by the
        // process shadow.
        assertTrue("the service's process ends with it", ShadowProcess.wasKilled(Process.myPid()));
    }
}
