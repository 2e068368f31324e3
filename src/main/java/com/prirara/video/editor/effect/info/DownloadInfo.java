package com.prirara.video.editor.effect.info;

/**
 * Progress event of a GIF download: md5 is the MD5 of the url and keys the download, path the
 * folder and fileName the file written there. progress runs 0..100; selected is set on the last
 * event of a download that succeeded.
 */
public class DownloadInfo {
    private String md5;
    private String url;
    private String path;
    private String fileName;
    private int progress;
    private boolean selected;

    public DownloadInfo(String md5, String url, String path, String fileName, int progress, boolean selected) {
        this.md5 = md5;
        this.url = url;
        this.path = path;
        this.fileName = fileName;
        this.progress = progress;
        this.selected = selected;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isSelected() {
        return selected;
    }
}
