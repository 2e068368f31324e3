/*
 * Starts the app with PlaceholderServer running and waits until the music store holds three
 * entries, then checks how MusicCatalog presents them. It then points the host setting at an
 * unreachable address and reloads, expecting the kept copy to answer, and finally downloads one
 * track through MusicCache and compares its size with the server's file.
 */
package com.dorvaTro.videoeditor.material.store.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.music.MusicCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.download.task.ResultListener;
import stubserver.PlaceholderServer;

/**
 * The editor's music store: loaded at the app's start from the stand-in server, kept for a day,
 * and a store track downloaded to the music folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicStoreTest {

    @Test
    public void appStartLoadsTheStoreKeepsItAndDownloadsATrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaceholderServer.startForApp();
        // Clearing first makes the wait below depend on the load this start triggers, not on a
        // list left by an earlier test.
        MusicStore.getInstance().getMusicList().clear();
        AppStart.launch();
        waitFor(() -> MusicStore.getInstance().getMusicList().size() == 3);

        List<MusicEntity> list = MusicCatalog.getInstance().getMusicList();
        assertEquals("STORE", list.get(0).getName());
        assertEquals(34, list.get(1).getType());
        MusicEntity rain = list.get(2);
        assertEquals("Quiet Rain", rain.getName());
        assertEquals(33, rain.getType());
        assertEquals(1, rain.getTime());

        // Within the day the kept copy answers, even with the server out of reach.
        String hosts = System.getProperty("example.hosts");
        // Port 1 on the loopback address is not served, so only a kept copy can refill the list.
        System.setProperty("example.hosts", "127.0.0.1:1");
        try {
            MusicStore.getInstance().getMusicList().clear();
            MusicStore.getInstance().loadMusic(app);
        } finally {
            // Restored in finally so later steps reach the server even if loadMusic throws.
            System.setProperty("example.hosts", hosts);
        }
        assertEquals(3, MusicStore.getInstance().getMusicList().size());

        MusicCache cache = new MusicCache(app);
        // A one-element array lets the anonymous listener set a flag the test thread polls.
        boolean[] succeeded = new boolean[1];
        cache.download(rain, new ResultListener() {
            @Override
            public void onSuccess() {
                succeeded[0] = true;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }
        }, app);
        // Waiting on both the callback and the cache's own check keeps the length comparison from
        // reading a file still being written.
        waitFor(() -> succeeded[0] && cache.isLocallyAvailable(rain));
        // Equal lengths show the whole server file was written to the local path.
        assertEquals(new File("stubs/stubserver/data/music/Calm/Quiet Rain.wav").length(),
                new File(cache.getLocalPath(rain)).length());
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // Gives up after ten seconds of wall time with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs due main-looper tasks and sleeps 20 ms so work on other threads can
            // finish and post its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
