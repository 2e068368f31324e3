/*
 * Fills a VideoConvertParam with a set value in each field the exporter reads, writes it to a
 * Parcel, rebuilds it through CREATOR and compares the two field by field. A field that the parcel
 * code drops, or reads in the wrong order, shows up as a mismatch.
 */
package org.cyvirix.slideshow.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The job crosses from the share screen to the service in a Parcel: every field the exporter
 * and the savers read must come back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConvertParamTest {

    @Test
    public void parcelRoundTripKeepsEveryFieldTheExporterReads() {
        VideoConvertParam p = new VideoConvertParam();
        p.volume = 4;
        p.inputPath = "/out/video.mp4";
        p.outputName = "/cache/Temp";
        p.width = 1280;
        p.height = 720;
        p.frameRate = 30;
        p.bitRate = 4000000;
        p.iFrameInterval = 2;
        // Set to true, so a boolean lost in the parcel would show as the default false.
        p.needPreprocess = true;
        p.audioPath = "/music/a.mp3";
        p.musicStart = 1000;
        p.musicEnd = 9000;
        p.musicOffset = 500;
        p.musicDuration = 60000;
        p.musicRepeat = 1;
        p.musicVolume = 1;
        p.themePath = "theme/t1";
        p.themeSource = 1;
        p.fadeTime = 700;
        p.inputResList = new ArrayList<InputRes>();
        InputRes res = new InputRes();
        res.type = 0;
        res.mediaPath = "/dcim/clip.mp4";
        p.inputResList.add(res);

        // Taken from the pool and handed back by recycle once the copy is built.
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound for the read to start at
        // the first field.
        parcel.setDataPosition(0);
        VideoConvertParam q = VideoConvertParam.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(4, q.volume);
        assertEquals("/out/video.mp4", q.inputPath);
        assertEquals("/cache/Temp", q.outputName);
        assertEquals(1280, q.width);
        assertEquals(720, q.height);
        assertEquals(30, q.frameRate);
        assertEquals(4000000, q.bitRate);
        assertEquals(2, q.iFrameInterval);
        assertTrue(q.needPreprocess);
        assertEquals("/music/a.mp3", q.audioPath);
        assertEquals(1000, q.musicStart);
        assertEquals(9000, q.musicEnd);
        assertEquals(500, q.musicOffset);
        assertEquals(60000, q.musicDuration);
        assertEquals(1, q.musicRepeat);
        assertEquals(1, q.musicVolume);
        assertEquals("theme/t1", q.themePath);
        assertEquals(1, q.themeSource);
        assertEquals(700, q.fadeTime);
        // The list crosses the parcel too, and its InputRes keeps its media path.
        assertEquals(1, q.inputResList.size());
        assertEquals("/dcim/clip.mp4", q.inputResList.get(0).mediaPath);
    }
}
