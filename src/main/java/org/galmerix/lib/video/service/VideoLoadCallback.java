/*
 * VideoLoadTask calls it once per startLoading.
 */
package org.galmerix.lib.video.service;

/**
 * Receives the folders a load found, on the main thread (null when the library could not be read).
 */
public interface VideoLoadCallback {
    void onLoaded(VideoFolderData folder);
}
