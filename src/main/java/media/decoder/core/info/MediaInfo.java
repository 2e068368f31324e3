/*
 * A value object filled once by read from MediaMetadataRetriever strings. Each field is parsed to
 * a long, and a missing or malformed value becomes 0 instead of failing. The getters just return
 * what read stored.
 */
package media.decoder.core.info;

import android.media.MediaMetadataRetriever;

/**
 * Size, rotation and length of a video file, read from its metadata.
 */
public class MediaInfo {
    private final String path;
    private long width;
    private long height;
    private long rotation;
    /**
     * In the units of METADATA_KEY_DURATION, which are milliseconds.
     */
    private long duration;

    public MediaInfo(String path) {
        this.path = path;
    }

    /**
     * Reads the metadata of the file; null when it cannot be read.
     */
    public static MediaInfo read(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An unreadable path makes setDataSource throw an IllegalArgumentException, a
            // RuntimeException, so the catch below returns null.
            retriever.setDataSource(path);
            MediaInfo info = new MediaInfo(path);
            info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release is wrapped because newer API levels declare it as throwing IOException; a
            // failure there is ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String value) {
        try {
            // Trimmed first, so " 90" gives 90, while "abc" or an absent key gives 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPath() {
        return path;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getRotation() {
        return rotation;
    }

    public long getDuration() {
        return duration;
    }
}
