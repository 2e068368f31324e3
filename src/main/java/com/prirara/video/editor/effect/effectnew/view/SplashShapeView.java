/*
 * Holds only the SplashShape enum; the outer class itself has no fields or methods.
 */
package com.prirara.video.editor.effect.effectnew.view;

/**
 * How a paste effect colours the subject: inside a shape mask, or where the user touched.
 */
public class SplashShapeView {

    public enum SplashShape {
        shape,
        touch
    }
}
