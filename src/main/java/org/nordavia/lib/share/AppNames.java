/*
 * Maps an Android package name to a short display name using exact string comparison.
 */
package org.nordavia.lib.share;

public class AppNames {
    /**
     * Some names cover two packages, e.g. both photo.editor.photo.collage.maker and photo.e.p.c.m
     * return Collage Maker. A null packageName throws NullPointerException, because equals is
     * called on it.
     */
    public static String getAppName(String packageName) {
        if (packageName.equals("com.syneno.photoeffect.filter.stickers")) {
            return "Photo Editor";
        } else if (packageName.equals("com.photo.editor.square.splash") || packageName.equals("com.s.p.e.c")) {
            return "Square Pic";
        } else if (packageName.equals("com.squareeditor.photofilter.effect.cutout")) {
            return "Pics Cut";
        } else if (packageName.equals("com.photo.editor.square.pic.splash")) {
            return "Color Splash";
        } else if (packageName.equals("photo.editor.photo.collage.maker") || packageName.equals("photo.e.p.c.m")) {
            return "Collage Maker";
        } else {
            // 如果找不到匹配的包名，可以返回一个默认的应用名称
            return "AaBbCc";
        }
    }

}
