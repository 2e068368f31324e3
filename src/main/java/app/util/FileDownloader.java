/*
 * Writes bytes to a local file path from either an app asset or an HTTP GET, copying in chunks of
 * up to 4096 bytes. It reports the running byte count and the total to an optional
 * DownloadListener. Asset copies deliver callbacks on the main thread, while HTTP downloads
 * deliver them on the calling thread. Both print and rethrow any failure.
 */
package app.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * Base class with empty callbacks, so subclasses override only what they need.
     */
    public static class DownloadListener {

        public void onProgress(int progress, int total) {

        }

        public void onComplete() {

        }

    }

    // 把文件从asset目录复制到存储器
    public void copyAsset(Context context, String assetFilePath, String targetPath, DownloadListener listener) throws IOException {
        try {
            if (context == null) {
                throw new RuntimeException("context can not be null");
            }
            InputStream inputStream = context.getAssets().open(assetFilePath);
            // available() at open time serves as the total handed to every onProgress call.
            final int totalLength = inputStream.available();
            FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            byte[] bytes = new byte[4096];
            int length = 0;
            int sum = 0;
            while ((length = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, length);
                sum += length;
                // A final copy of the running sum is captured so each posted callback reports the
                // count at its own chunk. For example, 10,000 bytes read as 4096, 4096 and 1808
                // post 4096, 8192 and 10000.
                final int progress = sum;
                ThreadPool
                        .MainThreadExecutor
                        .getInstance()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(progress, totalLength);
                                }
                            }
                        });
            }
            // Posted to the same main-looper Handler after every progress post, so onComplete
            // arrives after the last onProgress.
            ThreadPool
                    .MainThreadExecutor
                    .getInstance()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    });
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // 下载远程文件并且保存到存储器
    public void downloadUrl(String url, String targetPath, DownloadListener listener) throws IOException {
        URL httpUrl = new URL(url);
        HttpURLConnection connection;
        connection = (HttpURLConnection) httpUrl.openConnection();
        connection.setConnectTimeout(5 * 1000);
        connection.setRequestMethod("GET");
        // Asking for an unencoded body keeps getContentLength matching the bytes the loop reads.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setDoInput(true);
        try {
            // Only a 301 is followed, by recursing with the Location header and the same target
            // and listener.
            if (connection.getResponseCode() == 301) {
                String location = connection.getHeaderField("Location");
                // 重新下载
                downloadUrl(location, targetPath, listener);
                return;
            }
            if (connection.getResponseCode() == 200) {
                // This is -1 when the server sends no length, and it is passed to onProgress as
                // is.
                final int totalLength = connection.getContentLength();
                InputStream inputStream = connection.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
                byte[] bytes = new byte[4096];
                int length = 0;
                int sum = 0;
                while ((length = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, length);
                    sum += length;
                    if (listener != null) {
                        listener.onProgress(sum, totalLength);
                    }
                }
                if (listener != null) {
                    listener.onComplete();
                }
                inputStream.close();
                fileOutputStream.close();
            } else {
                // Any status other than 200 or 301 fails with the code as the message, before the
                // target file is created.
                throw new RuntimeException(String.valueOf(connection.getResponseCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
