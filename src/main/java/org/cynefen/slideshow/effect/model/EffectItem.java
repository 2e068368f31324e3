/*
 * Holds one effect entry: its key, image source, group (default 1), offset, scale and enabled
 * flag.
 */
package org.cynefen.slideshow.effect.model;

import org.nordavia.lib.image.sticker.ImageHandle;

public class EffectItem {

    public int key;

    public ImageHandle source;

    public int group = 1;

    public float offset = 0.0f;

    public float scale = 1.0f;

    public boolean enabled;

}
