/*
 * Gives FrameSource and MediaFormatUtil one way to point a MediaExtractor at a video, either a
 * file path or an asset, and to pick its first video track.
 */
package com.prirara.video.editor.effect.video.player.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;

import java.io.IOException;

/**
 * Where a video is read from: a file on storage or a file in the app's assets.
 */
public class MediaSource {

    public enum SourceType {
        SDCard,
        Asset
    }

    /**
     * Points the extractor at the video.
     */
    public static void setDataSource(Context context, MediaExtractor extractor, String path, SourceType type)
            throws IOException {
        // openFd returns a descriptor into the app package with an offset and length, which works
        // only for assets stored uncompressed; a Context is needed only on this branch.
        if (type == SourceType.Asset) {
            try (AssetFileDescriptor afd = context.getAssets().openFd(path)) {
                extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
        } else {
            extractor.setDataSource(path);
        }
    }

    /**
     * Index of the first video track, or -1.
     */
    public static int selectVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME);
            // The first track whose mime type starts with "video/" wins; a file whose audio comes
            // first still finds its video track.
            if (mime != null && mime.startsWith("video/")) {
                // Selecting is a side effect callers rely on: readSampleData then returns only
                // this track's samples.
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }
}
