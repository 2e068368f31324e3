/*
 * An overlay of 0.5 leaves base unchanged, 0 gives base squared, and 1 gives twice base minus base
 * squared.
 */
package org.nordavia.lib.filter.gpu.blend;

/**
 * Soft light blend: gently darkens or lightens the frame by the bitmap.
 */
public class SoftLightBlendFilter extends BaseBlendFilter {
    public SoftLightBlendFilter() {
        super("(vec3(1.0) - 2.0 * overlay.rgb) * base.rgb * base.rgb + 2.0 * overlay.rgb * base.rgb");
    }
}
