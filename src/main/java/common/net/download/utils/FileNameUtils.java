/*
 * Builds stable names for downloads from text, using an MD5 digest rendered as hex.
 */
package common.net.download.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names for downloads: the MD5 of a url keys its download, and names the file when no other name
 * is known.
 */
public class FileNameUtils {
    /** Lower-case hex MD5 of text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Byte arguments to %02x print as unsigned, so the 16 bytes of the digest always give
            // 32 characters; for example (byte) -1 prints as "ff".
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5, so this is not expected to happen; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The file name of a download known only by its key. */
    public static String fromMd5(String md5) {
        return md5 + ".gif";
    }
}
