/*
 * Supplies the screen expression: a black overlay leaves the frame unchanged, and white turns it
 * white.
 */
package org.nordavia.lib.filter.gpu.blend;

/**
 * Screen blend: lightens, 1 - (1 - base)(1 - overlay).
 */
public class ScreenBlendFilter extends BaseBlendFilter {
    public ScreenBlendFilter() {
        super("vec3(1.0) - (vec3(1.0) - base.rgb) * (vec3(1.0) - overlay.rgb)");
    }
}
