/*
 * Holds the application Context in a static field that any class can read; it stays null until it
 * is set.
 */
package common;

import android.content.Context;

/**
 * 应用上下文: the application Context for classes made without one; set first thing in
 * MVApplication.onCreate.
 */
public class AppHolder {
    public static Context context;
}
