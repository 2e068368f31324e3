/*
 * Supplies the multiply expression: a white overlay leaves the frame unchanged, and black turns it
 * black.
 */
package org.nordavia.lib.filter.gpu.blend;

/**
 * Multiply blend: darkens, base * overlay.
 */
public class MultiplyBlendFilter extends BaseBlendFilter {
    public MultiplyBlendFilter() {
        super("base.rgb * overlay.rgb");
    }
}
