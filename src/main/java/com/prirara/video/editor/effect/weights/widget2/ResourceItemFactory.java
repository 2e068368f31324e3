/*
 * Turns a SlideShowController's resource list into plain ResourceItem records. A null controller
 * or list gives an empty list, and null entries are skipped. Types 0 and 1 copy their duration,
 * path and orientation from different fields. Entries of any other type are still added, with
 * every field left at its default.
 */
package com.prirara.video.editor.effect.weights.widget2;

import app.slideshow.playback.SlideShowController;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

public class ResourceItemFactory {
    private ResourceItemFactory() {
    }

    public static ResourceItemFactory create() {
        return new ResourceItemFactory();
    }

    /**
     * A new list is returned on each call and is never null. An entry of another type appears with
     * type 0, duration 0, a null path and sourceId 0.
     */
    public List<ResourceItem> buildItems(SlideShowController slideShowController) {
        List<ResourceItem> list = new ArrayList<>();
        if (slideShowController != null) {
            List<InputRes> input = slideShowController.getResources();
            if (input != null) {
                for (InputRes in : input) {
                    if (in != null) {
                        ResourceItem item = new ResourceItem();
                        int type = in.type;
                        if (type == 0) {
                            item.type = type;
                            item.duration = in.duration;
                            item.path = in.mediaPath;
                            // sourceId holds the media orientation value for both handled types.
                            item.sourceId = in.getMediaOrientation();
                        } else if (type == 1) {
                            item.type = type;
                            // Type 1 takes its length from its display duration and its path from
                            // the media item rather than the resource's own fields.
                            item.duration = in.durationMs;
                            item.path = in.getMediaPath();
                            item.sourceId = in.getMediaOrientation();
                        }
                        list.add(item);
                    }
                }
            }

        }
        return list;
    }

    /**
     * The fields are package-private, so only code in this package can read them.
     */
    public static class ResourceItem {
        int type;
        long duration;
        String path;
        int sourceId;
    }
}
