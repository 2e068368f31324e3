/*
 * Holds the fixed package names that the share helpers target and check for being installed.
 */
package com.prirara.video.editor.effect.cut.utils;

/**
 * Packages of the apps the result screen shares to by name.
 */
public class EffectView {
    public static final String PACKAGE_A = "com.instagram.android";
    public static final String PACKAGE_B = "com.facebook.katana";
    public static final String PACKAGE_C = "com.twitter.android";
}
