/*
 * Single callback that receives the picked colour as an int.
 */
package org.nordavia.lib.view.listener;

/**
 * Hears a colour picked in a colour view.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
