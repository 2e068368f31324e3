/*
 * Adds a selected index to OnlineMaterial; it starts at 0 and no range is checked.
 */
package com.prirara.video.editor.effect.option;

import org.nordavia.lib.material.OnlineMaterial;

public class SelectableItem extends OnlineMaterial {

    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
