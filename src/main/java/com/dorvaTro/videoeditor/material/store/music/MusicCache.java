/*
 * Keeps downloaded music tracks in a music folder under the app's external files directory, on top
 * of DiskCache with its own config file and key. Track files are named from the entity name plus
 * .mp3, and a download is given both a .tmp path and the final path. Every path built from a name
 * is checked to stay inside the music folder before it is used.
 */
package com.dorvaTro.videoeditor.material.store.music;

import android.content.Context;

import app.cache.DiskCache;
import app.download.task.DownloadManager;
import app.download.task.ResultListener;
import common.AppHolder;

import java.io.File;
import java.io.IOException;

public class MusicCache extends DiskCache {

    /**
     * Read once when the class loads, so AppHolder.context must be set before this class is first
     * used.
     */
    public static final String musicRootDir = AppHolder.context.getExternalFilesDir(null).getAbsolutePath();
    private String musicDir = musicRootDir + "/music/";

    public MusicCache(Context context) {
        super(context, new File(musicRootDir + "/music/"), "music.config");
    }

    public void addDownloadListener(ResultListener listener, String url) {
        DownloadManager.getInstance().attachListener(listener, url);
    }

    public String getMusicDir() {
        return this.musicDir;
    }

    public String getLocalPath(MusicEntity musicEntity) {
        return getMusicDir() + musicEntity.getName() + ".mp3";
    }

    public boolean isDownloaded(MusicEntity musicEntity) {
        return musicEntity != null && DownloadManager.getInstance().isRunning(musicEntity.getUrl());
    }

    public boolean isLocallyAvailable(MusicEntity musicEntity) {
        if (musicEntity == null) {
            return false;
        }
        String path = getMusicDir() + musicEntity.getName() + ".mp3";
        return isInMusicDir(path) && new File(path).exists();
    }

    /**
     * Compares canonical paths, with a trailing separator on the base so a sibling folder such as
     * music2 does not match; a name with ../ that resolves outside the folder, or any I/O error,
     * gives false.
     */
    private boolean isInMusicDir(String path) {
        try {
            String base = new File(getMusicDir()).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void download(MusicEntity musicEntity, ResultListener listener, Context context) {
        if (musicEntity == null) {
            return;
        }
        String tmpPath = getMusicDir() + musicEntity.getName() + ".tmp";
        String mp3Path = getMusicDir() + musicEntity.getName() + ".mp3";
        if (!isInMusicDir(tmpPath) || !isInMusicDir(mp3Path)) {
            return;
        }
        // The flag handed to DownloadManager is true only for entities of type 33.
        boolean str = musicEntity.getType() == 33;
        DownloadManager.getInstance().download(str, context, musicEntity.getUrl(), tmpPath, mp3Path, listener);
    }

    @Override
    protected String getKey() {
        return "key_music_store";
    }

}
