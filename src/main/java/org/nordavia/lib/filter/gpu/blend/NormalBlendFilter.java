/*
 * The blended colour is the overlay itself, so overlay alpha and mixturePercent alone decide how
 * much shows.
 */
package org.nordavia.lib.filter.gpu.blend;

/**
 * Paints the bitmap over the frame.
 */
public class NormalBlendFilter extends BaseBlendFilter {
    public NormalBlendFilter() {
        super("overlay.rgb");
    }
}
