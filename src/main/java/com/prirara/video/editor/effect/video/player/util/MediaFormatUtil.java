/*
 * Opens a video just long enough to read the format of its first video track, releasing the
 * extractor on every path. Any failure, or a file with no video track, gives null.
 */
package com.prirara.video.editor.effect.video.player.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.prirara.video.editor.effect.video.player.core.MediaSource;

/**
 * Reads the format of a video's first video track; null when it can't be read.
 */
public class MediaFormatUtil {

    public static MediaFormat getFormatFromFile(String path) {
        // No Context is needed here, because MediaSource uses it only for assets.
        return read(null, path, MediaSource.SourceType.SDCard);
    }

    public static MediaFormat getFormatFromAsset(Context context, String path) {
        return read(context, path, MediaSource.SourceType.Asset);
    }

    private static MediaFormat read(Context context, String path, MediaSource.SourceType type) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            MediaSource.setDataSource(context, extractor, path, type);
            int track = MediaSource.selectVideoTrack(extractor);
            return track < 0 ? null : extractor.getTrackFormat(track);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after the return value is taken, so the format already read is returned while
            // the extractor is freed.
            extractor.release();
        }
    }
}
