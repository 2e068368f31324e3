// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served here.
// Values come from a local key-value file (java.util.Properties format) named by the system property
// "remote.config.file"; a run or a test fills it. With no file the service counts as never reached,
// and every key answers the default empty string.
package com.google.firebase.remoteconfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Remote config values, read from the local key-value file on each call. */
public class FirebaseRemoteConfig {
    /** System property naming the key-value file. */
    public static final String FILE_PROPERTY = "remote.config.file";
    /** The value of a key the config does not hold. */
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The value of key in the config file, or the empty string when the file or key is missing. */
    public String getString(String key) {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return DEFAULT_VALUE_FOR_STRING;
        }
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            values.load(in);
        } catch (IOException e) {
            return DEFAULT_VALUE_FOR_STRING;
        }
        return values.getProperty(key, DEFAULT_VALUE_FOR_STRING);
    }
}
