// Stand-in for the project's fork of GPUImage's GPUImageNativeLibrary (the served
// jp.co.cyberagent.android:gpuimage 2.1.0 has the same natives but no initGpuNativeLibrary and
// loads its library in a static initializer). This copy replaces the served class: the natives
// are those of the served libyuv-decoder.so, and the library is loaded by initGpuNativeLibrary.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.util.Log;

/** Java side of GPUImage's native YUV helpers. */
public class GPUImageNativeLibrary {
    private static boolean loaded;

    /**
     * Loads the native library once. Where it cannot be loaded (a host JVM has no Android .so)
     * the natives stay unavailable; nothing in the app calls them.
     */
    public static synchronized void initGpuNativeLibrary(Context context) {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary("yuv-decoder");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("GPUImageNativeLibrary", "yuv-decoder not loaded: " + e.getMessage());
        }
    }

    /** True once the native library is loaded. */
    public static boolean isLoaded() {
        return loaded;
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native void adjustBitmap(android.graphics.Bitmap srcBitmap);
}
