/*
 * Sticker material record built from a database cursor row. It holds the download state, local
 * file path, file type, icon URL and download URL. fromCursor fills a fresh object column by
 * column, and getKey gives the identifier for the sticker's download.
 */
package com.dorvaTro.slideshow.res.sticker;

import android.database.Cursor;

import java.io.Serializable;

import common.net.download.utils.FileNameUtils;

import org.nordavia.lib.material.Material;

public class StickerRes extends Material implements Serializable {

    /**
     * Default used until a caller or fromCursor sets the state from the download_state column.
     */
    private int downloadState = 2;

    private String localPath;

    private int fileType = 1;

    private String iconUrl;

    private String url;


    /**
     * The cursor must be positioned on a row and contain every column named below.
     */
    public static StickerRes fromCursor(Cursor cursor) {
        StickerRes sticker = new StickerRes();
        sticker.setName(cursor.getString(cursor.getColumnIndex("title")));
        sticker.setLocalPath(cursor.getString(cursor.getColumnIndex("_data")));
        sticker.setDownloadState(cursor.getInt(cursor.getColumnIndex("download_state")));
        // The local file path takes priority as the icon. icon_url is read only when _data is
        // null.
        sticker.setIconUrl(sticker.getLocalPath());
        if (sticker.getIconUrl() == null) {
            sticker.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        }
        sticker.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        sticker.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
        sticker.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));

        return sticker;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
    }

    /** Key of the sticker's download: the MD5 of its url. */
    public String getKey() {
        // Without a url, the material name serves as the key instead.
        return url != null ? FileNameUtils.md5(url) : getName();
    }
}
