/*
 * step(0.5, base) chooses per channel: base 0.25 with overlay 0.5 takes the multiply branch, 2 x
 * 0.25 x 0.5 = 0.25.
 */
package org.nordavia.lib.filter.gpu.blend;

/**
 * Overlay blend: multiply in the shadows, screen in the highlights of the frame.
 */
public class OverlayBlendFilter extends BaseBlendFilter {
    public OverlayBlendFilter() {
        super("mix(2.0 * base.rgb * overlay.rgb, vec3(1.0) - 2.0 * (vec3(1.0) - base.rgb) * (vec3(1.0) - overlay.rgb), step(0.5, base.rgb))");
    }
}
