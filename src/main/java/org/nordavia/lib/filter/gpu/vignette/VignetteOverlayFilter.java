/*
 * Blends an overlay image from the second input into the frame with the overlay formula, weighted
 * by the vignette amount. Centre, start and end are set and pushed by VignetteMapFilter.
 */
package org.nordavia.lib.filter.gpu.vignette;

/**
 * Overlay-blends an image over the frame, stronger towards the edges of the vignette.
 */
public class VignetteOverlayFilter extends VignetteMapFilter {
    /**
     * A channel below 0.5 is multiplied and one from 0.5 up is screened. Inside start, v is 0 and
     * the frame is unchanged.
     */
    public static final String VIGNETTE_OVERLAY_FRAGMENT_SHADER = HEADER
            + "void main()\n"
            + "{\n"
            + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    lowp float v = smoothstep(vignetteStart, vignetteEnd, distance(textureCoordinate, vignetteCenter));\n"
            + "    mediump vec3 blended = mix(2.0 * base.rgb * overlay.rgb,\n"
            + "            vec3(1.0) - 2.0 * (vec3(1.0) - base.rgb) * (vec3(1.0) - overlay.rgb), step(0.5, base.rgb));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, blended, v * overlay.a), base.a);\n"
            + "}";

    public VignetteOverlayFilter() {
        super(VIGNETTE_OVERLAY_FRAGMENT_SHADER);
    }
}
