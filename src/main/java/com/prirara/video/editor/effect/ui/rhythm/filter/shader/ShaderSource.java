/*
 * Holds a shader source string, exposed read-only through getSource.
 */
package com.prirara.video.editor.effect.ui.rhythm.filter.shader;

public class ShaderSource {
    private String source;

    public String getSource() {
        return this.source;
    }
}
