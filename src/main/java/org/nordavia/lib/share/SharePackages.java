/*
 * Package names of common apps such as Instagram and WhatsApp, kept as public static fields that
 * are not final, so they can be reassigned.
 */
package org.nordavia.lib.share;

public class SharePackages {
    public static String instagramPackage = "com.instagram.android";
    public static String facebookPackage = "com.facebook.katana";
    public static String whatsappPackage = "com.whatsapp";
    public static String qqPackage = "com.tencent.mobileqq";
    public static String youtubePackage = "com.google.android.youtube";
}
