package app.audio.compose;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Turns any text into a short name safe for a file system: the hex MD5 of the text, so the same
 * text always gives the same temporary file.
 */
public class FileNameEncoder {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return text.replaceAll("[^A-Za-z0-9_.-]", "_");
        }
    }
}
