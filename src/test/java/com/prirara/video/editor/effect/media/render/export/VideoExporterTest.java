/*
 * Starts a VideoExporter on a source path that does not exist and checks that the failure reaches
 * the progress listener as a finished call with progress -1. A CountDownLatch lets the test wait
 * up to 10 seconds, whichever thread the listener is called on. If the latch times out, the first
 * assertion fails before the progress is checked.
 */
package com.prirara.video.editor.effect.media.render.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirara.video.editor.effect.video.player.core.MediaSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video effect's export, as VideoComposeView starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest {

    @Test
    public void anExportThatCannotStartEndsWithAFailure() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        VideoExporter exporter = VideoExporter.create(RuntimeEnvironment.getApplication(), new BitmapFilter(),
                "/no/such/video.mp4", MediaSource.SourceType.SDCard, out.getPath(), 320, 240);
        CountDownLatch ended = new CountDownLatch(1);
        int[] last = {0};
        // Calls that are not finished are ignored; only a finished call records its progress and
        // releases the latch.
        exporter.setProgressListener((source, finished, progress) -> {
            if (finished) {
                last[0] = progress;
                ended.countDown();
            }
        });
        exporter.start();
        assertTrue("the listener hears the end", ended.await(10, TimeUnit.SECONDS));
        assertEquals(-1, last[0]);
    }
}
