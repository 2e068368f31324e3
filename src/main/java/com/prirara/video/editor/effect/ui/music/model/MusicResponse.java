/*
 * Holds the category list; getCategories returns null until the field is populated.
 */
package com.prirara.video.editor.effect.ui.music.model;

import java.util.List;

public class MusicResponse {
    private List<MusicCategory> categories = null;

    public List<MusicCategory> getCategories() {
        return categories;
    }
}
