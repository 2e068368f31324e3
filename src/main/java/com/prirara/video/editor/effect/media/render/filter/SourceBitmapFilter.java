package com.prirara.video.editor.effect.media.render.filter;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

/**
 * Lays a video frame over a still picture (the bitmap) with a screen blend: the frame's dark parts
 * let the picture through and its bright parts (fire, sparks, light) show over it.
 */
public class SourceBitmapFilter extends BitmapFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 frame = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 picture = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    vec3 base = picture.rgb * picture.a;\n"
            + "    gl_FragColor = vec4(vec3(1.0) - (vec3(1.0) - base) * (vec3(1.0) - frame.rgb), 1.0);\n"
            + "}";

    public SourceBitmapFilter() {
        super(FRAGMENT_SHADER);
    }
}
