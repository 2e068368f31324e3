/*
 * A mutable holder: the getter returns the live list, which VideoLoader fills in place.
 */
package org.galmerix.lib.video.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of the media library, one list per folder (bucket), newest folder first.
 */
public class VideoFolderData {

    private final List<List<BMVideoMediaItem>> folderLists = new ArrayList<List<BMVideoMediaItem>>();

    public List<List<BMVideoMediaItem>> getFolderLists() {
        return folderLists;
    }
}
