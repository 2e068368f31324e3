/*
 * One shared OkHttpClient, with a HostInterceptor and 15 s connect and 30 s read timeouts, does
 * all downloads; startDownload only queues download on ThreadPool's executor. Every event carries
 * the md5 of the url, so listeners can match events to a download. The last event is always
 * posted, even after an exception or an error response, and its flag tells whether the download
 * succeeded.
 */
package com.prirara.video.editor.effect.download;

import android.content.Context;

import app.cache.HostInterceptor;
import app.util.ThreadPool;

import com.prirara.video.editor.effect.info.DownloadInfo;

import common.net.download.utils.FileNameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads GIF stickers into a folder on a pool thread and posts DownloadInfo events on the
 * EventBus: progress while it runs, and a last one at 100 (selected when the file is complete).
 */
public class GifDownloadService {
    private static final GifDownloadService instance = new GifDownloadService();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HostInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static GifDownloadService getInstance() {
        return instance;
    }

    /**
     * Downloads url to folder/name; with offset > 0 the file already holds that many bytes and
     * only the rest is asked for (and appended when the server sends only the rest).
     */
    public void startDownload(Context context, final String url, final String folder, final String name, final long offset) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download(url, folder, name, offset);
            }
        });
    }

    private void download(String url, String folder, String name, long offset) {
        String md5 = FileNameUtils.md5(url);
        boolean ok = false;
        Request.Builder request = new Request.Builder().url(url).get();
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                // Only a 206 partial answer is appended. A 200 means the server sent the whole
                // file, so the file is rewritten from the start and counted from zero.
                boolean append = offset > 0 && response.code() == 206;
                long done = append ? offset : 0;
                // total is the whole file size when the length is known; for example, offset 1000
                // with a 206 of 3000 bytes gives 4000. Otherwise total is -1 and progress stays at
                // 0.
                long total = body.contentLength() > 0 ? body.contentLength() + done : -1;
                File file = new File(folder, name);
                int last = -1;
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Scaled to 99 so running events never reach 100, which is kept for the
                        // final event. Continuing the example, 2000 bytes done gives 2000 * 99 /
                        // 4000 = 49. An event is posted only when this whole number changes.
                        int progress = total > 0 ? (int) (done * 99 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            EventBus.getDefault().post(new DownloadInfo(md5, url, folder, name, progress, false));
                        }
                    }
                }
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new DownloadInfo(md5, url, folder, name, 100, ok));
    }
}
