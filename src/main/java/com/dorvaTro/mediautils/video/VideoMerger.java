/*
 * Joins MP4 files end to end with the mp4parser library, building one output with at most one
 * audio track and one video track made from the inputs' tracks in list order.
 */
package com.dorvaTro.mediautils.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoMerger {
    static {
        new ArrayList<Movie>();
        new ArrayList<Track>();
        new ArrayList<Track>();
    }

    public VideoMerger() {
    }

    /**
     * Returns the path of the joined file, or null if reading, building or writing throws; the
     * list order is the playback order.
     */
    public static String concatVideos(List<String> orderedInputFilePaths, String outputPath) {
        // A single input path is returned as is, and nothing is written to outputPath.
        if (orderedInputFilePaths.size() == 1) {
            return orderedInputFilePaths.get(0);
        }
        try {
            List<Movie> movies = new ArrayList<Movie>();
            for (String filePath : orderedInputFilePaths) {
                movies.add(MovieCreator.build(filePath));
            }
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    // Tracks are grouped by handler type, so every audio and video track of each
                    // input is kept in input order; tracks of other types are dropped.
                    if ("soun".equals(t.getHandler())) {
                        audioTracks.add(t);
                    }
                    if ("vide".equals(t.getHandler())) {
                        videoTracks.add(t);
                    }
                }
            }
            Movie output = new Movie();
            // Each non-empty group becomes one AppendTrack that plays its tracks back to back; if
            // a group is empty, the output has no track of that type.
            if (audioTracks.isEmpty() == false) {
                output.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.isEmpty() == false) {
                output.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(output);
            FileChannel fc = new RandomAccessFile(String.format(outputPath), "rw").getChannel();
            out.writeContainer(fc);
            // Truncating at the write position removes the tail of an older, longer file, which
            // stays in place when the file is opened in "rw" mode.
            fc.truncate(fc.position());
            fc.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return outputPath;
    }
}
