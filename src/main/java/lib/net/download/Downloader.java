/*
 * Turns a tag and a request into a DownloadTask bound to a file in the cache's "download" folder,
 * with all tasks sharing one pool of three worker threads.
 */
package lib.net.download;

import org.cynefen.slideshow.app.MVApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.net.download.task.DownloadTask;
import lib.net.http.request.Request;

/**
 * Creates download tasks that write into the app's cache folder "download".
 */
public class Downloader {
    /**
     * At most three downloads run at once; further tasks wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * A task for the request, saved under a file name made from the tag.
     */
    public static DownloadTask request(String tag, Request<File> request) {
        File folder = new File(MVApplication.getContext().getCacheDir(), "download");
        // The tag's hash keeps downloads of the same name from different tags apart; for a url
        // ending in "/img/cat.gif?size=2" under a tag whose hash is 255, the name is "ff_cat.gif".
        String name = Integer.toHexString(tag.hashCode()) + "_" + lastSegment(request.getUrl());
        return new DownloadTask(tag, request, new File(folder, name), EXECUTOR);
    }

    private static String lastSegment(String url) {
        String s = url;
        int q = s.indexOf('?');
        // The query is cut off first, so slashes inside it don't change the last segment.
        if (q >= 0) s = s.substring(0, q);
        s = s.substring(s.lastIndexOf('/') + 1);
        // Every character outside letters, digits, dot, underscore and hyphen becomes "_"; a url
        // ending in "/" gives an empty segment and a name that is just the hash and "_".
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
