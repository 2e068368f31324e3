/*
 * Describes an effect whose files are downloaded into the app's private files directory under
 * effect/<name> instead of being read from assets. downloadRes returns early when a check file
 * already exists, refuses names that resolve outside the effect directory, then starts two
 * independent downloads: the icon, copied to icon.png, and a zip archive that is vetted entry by
 * entry before it replaces the directory's contents. Each outcome is posted as an
 * android.os.Message on the default EventBus with obj set to this object, arg2 set to the caller's
 * type and arg1 set to the percent during progress. The status text is not carried in the Message;
 * it is written to the downloadMessage field just before posting, so subscribers read it through
 * getDownloadMessage. Once the files exist, the path getters switch from remote or asset values to
 * local files.
 */
package com.prirara.video.editor.effect.effectnew.resmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import lib.net.download.Downloader;
import lib.net.download.task.DownloadListener;
import lib.net.download.task.DownloadTask;
import lib.net.http.HttpClient;
import lib.net.http.model.Progress;
import lib.net.http.request.Request;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import org.cynefen.slideshow.app.MVApplication;
import com.prirara.video.editor.effect.effectnew.utils.BitmapLoader2;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;

public class EffectOnlineRes extends EffectRes {
    private static final String TAG = "EffectOnlineResT";
    public String zipUri;
    public String downloadMessage;
    private String uniqid;
    public boolean isOnlineRes = true;

    /**
     * icon.png inside the resource directory; its existence alone is what isIconDownloaded tests.
     */
    private String getLocalIconPath() {
        return getResPath(MVApplication.getContext()) + "/icon.png";
    }

    /**
     * The file whose existence marks the resource as installed: main_bg.png for Video, config.json
     * for every other type.
     */
    private String getVerifyPath() {
        if (getType().equals(EffectRes.Type.Video)) {
            return getBgPath();
        }
        return getResPath(MVApplication.getContext()) + "/config.json";
    }

    /**
     * The type argument is not interpreted here; it is echoed back in arg2 of every posted Message
     * so subscribers can tell requests apart.
     */
    public void downloadRes(Context context, int type) {
        if (isDownloaded()) {
            Message message = Message.obtain();
            setDownloadMessage("DownloadFinish");
            message.obj = this;
            message.arg2 = type;
            EventBus.getDefault().post(message);
            return;
        }
        File destDir = new File(getResPath(context));
        // Rejects names that do not resolve strictly below files/effect; for example, a name of
        // ".." makes destDir the files directory itself, which does not start with ".../effect/",
        // so a DownloadError is posted and nothing is fetched.
        if (!isInsideDir(new File(context.getFilesDir(), "effect"), destDir, false)) {
            Log.e(TAG, "downloadRes: invalid resource name " + name);
            Message message = Message.obtain();
            message.arg2 = type;
            setDownloadMessage("DownloadError");
            message.obj = this;
            EventBus.getDefault().post(message);
            return;
        }
        Log.d(TAG, "downloadRes: fileExists" + FileUtils.isFileExists(new File(getVerifyPath())));
        // disIconPath is used as a remote address here, which is also what getDisIconPath returns
        // while the icon is not yet on disk.
        Request<File> taskIcon = HttpClient.get(disIconPath);
        DownloadTask iconDownloadTask = Downloader.request(disIconPath, taskIcon);
        iconDownloadTask.prepare();
        iconDownloadTask.register(new DownloadListener(disIconPath) {
            @Override
            public void onStart(Progress progress) {
                // Removes any earlier icon.png so a stale or partial file cannot make
                // isIconDownloaded report true during a fresh download.
                FileUtils.delete(getLocalIconPath());
            }

            public void onRemove(Progress progress) {
                FileUtils.delete(getLocalIconPath());
            }

            @Override
            public void onError(Progress progress) {
                FileUtils.delete(getLocalIconPath());
            }

            @Override
            public void onFinish(File file, Progress progress) {
                // After the copy, getIconPath and getDisIconPath return the local icon path
                // instead of the stored values.
                FileUtils.copy(file, new File(getLocalIconPath()));
            }

            @Override
            public void onProgress(Progress progress) {

            }
        });
        iconDownloadTask.start();
        Request<File> taskZip = HttpClient.get(zipUri);
        DownloadTask zipDownloadTask = Downloader.request(zipUri, taskZip);
        zipDownloadTask.prepare();
        // Only the zip listener reports to subscribers; the icon download's outcome is never
        // posted.
        zipDownloadTask.register(new DownloadListener(zipUri) {
            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onError(Progress progress) {
                Log.d(TAG, "onError: ");
                Message message = Message.obtain();
                message.arg2 = type;
                setDownloadMessage("DownloadError");
                message.obj = EffectOnlineRes.this;
                EventBus.getDefault().post(message);
            }

            public void onRemove(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {
                Log.d(TAG, "onProgress: " + progress);
                Message message = Message.obtain();
                // The fraction is scaled and truncated, so a fraction of 0.456 is sent as 45.
                message.arg1 = (int) (progress.fraction * 100);
                message.arg2 = type;
                setDownloadMessage("DownloadProgress");
                message.obj = EffectOnlineRes.this;
                EventBus.getDefault().post(message);
            }

            @Override
            public void onFinish(File file, Progress progress) {
                Log.d(TAG, "onFinish: " + file);
                try {
                    long avilableSize = progress.totalSize;
                    // A reported total size of 0 is treated as a failed download and routed to the
                    // same error message as a network error.
                    if (avilableSize == 0) {
                        onError(progress);
                    } else {
                        // The archive is vetted before anything is deleted, so a rejected zip
                        // throws and leaves the existing directory contents in place.
                        checkZipEntries(file, destDir);
                        // Clearing first ensures no file from an earlier install survives
                        // alongside the newly unpacked one.
                        FileUtils.deleteAllInDir(destDir);
                        ZipUtils.unzipFile(file, destDir);
                        Message message = Message.obtain();
                        setDownloadMessage("DownloadFinish");
                        message.obj = EffectOnlineRes.this;
                        message.arg2 = type;
                        EventBus.getDefault().post(message);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onFinish: ", e);
                    // Any IOException from vetting or unzipping ends in a DownloadError post
                    // through onError.
                    destDir.deleteOnExit();
                    onError(progress);
                }
            }
        });
        zipDownloadTask.start();

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; appending the separator
     * stops a sibling such as ".../effect2" from counting as inside ".../effect". A path that
     * cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target, boolean allowSame) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (allowSame && targetPath.equals(basePath)) {
                return true;
            }
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each entry name is resolved against destDir; an entry such as "../x" lands outside and
     * aborts with an IOException, while an entry that resolves to destDir itself is accepted
     * because allowSame is true. The ZipFile is closed in the finally block even when an entry is
     * rejected.
     */
    private static void checkZipEntries(File zip, File destDir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!isInsideDir(destDir, new File(destDir, entry.getName()), true)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    @Override
    public Bitmap getBgBitmap(Context context) {
        return BitmapLoader2.loadFromFile(context, getBgPath());
    }

    /**
     * Both branches give main_bg.png inside the resource directory, so the background path does
     * not depend on type.
     */
    @Override
    public String getBgPath() {
        if (getType().equals(EffectRes.Type.Video)) {
            return getResPath(MVApplication.getContext()) + "/main_bg.png";
        }
        return getResPath(MVApplication.getContext()) + "/main_bg.png";
    }

    /**
     * Returns the raw disIconPath without the asset prefix the base class adds, since before
     * download it holds a remote address.
     */
    @Override
    public String getDisIconPath() {
        if (isOnlineRes && isIconDownloaded()) {
            return getLocalIconPath();
        }
        return disIconPath;
    }

    public String getDownloadMessage() {
        return downloadMessage;
    }

    @Override
    public Bitmap getFgBitmap(Context context) {
        return BitmapLoader2.loadFromFile(context, getFgPath());
    }

    /**
     * Video effects use an mp4 foreground; every other type uses a png.
     */
    @Override
    public String getFgPath() {
        if (getType().equals(EffectRes.Type.Video)) {
            return getResPath(MVApplication.getContext()) + "/main_fg.mp4";
        }
        return getResPath(MVApplication.getContext()) + "/main_fg.png";
    }

    @Override
    public String getIconPath() {
        if (isOnlineRes && isIconDownloaded()) {
            return getLocalIconPath();
        }
        return iconPath;
    }

    /**
     * Built by string concatenation, so a null name yields a path ending in "effect/null".
     */
    @Override
    public String getResPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/effect/" + name;
    }

    public String getUniqid() {
        return uniqid;
    }

    public String getZipUri() {
        return zipUri;
    }

    /**
     * True as soon as the check file from getVerifyPath exists; other files in the directory are
     * not checked.
     */
    public boolean isDownloaded() {
        return FileUtils.isFileExists(getVerifyPath());
    }

    public boolean isIconDownloaded() {
        return FileUtils.isFileExists(getLocalIconPath());
    }

    /**
     * This class declares its own isOnlineRes field, defaulting to true, which hides the base
     * field; overriding the getter and setter keeps both reading and writing this copy.
     */
    @Override
    public boolean isOnlineRes() {
        return isOnlineRes;
    }

    public void setDownloadMessage(String downloadMessage) {
        this.downloadMessage = downloadMessage;
    }

    @Override
    public void setOnlineRes(boolean onlineRes) {
        isOnlineRes = onlineRes;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public void setZipUri(String zipUri) {
        this.zipUri = zipUri;
    }
}
