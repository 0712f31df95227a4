package org.opencv.android;

import android.content.Context;

/**
 * Stand-in for OpenCV's Android loader: the natives come from org.openpnp:opencv, and the OpenCV
 * Manager app that initAsync would bind to is not here.
 */
public class OpenCVLoader {

    /** The status that initAsync hands on: the manager could not be reached. */
    static final int INIT_FAILED = 0xff;

    /** Loads the OpenCV natives of this machine and answers whether that worked. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Without the OpenCV Manager app, the callback always learns that loading failed. */
    public static boolean initAsync(String version, Context context, BaseLoaderCallback callback) {
        // Reports failure at once, without trying to bind OpenCV Manager as OpenCV's loader does.
        callback.onManagerConnected(INIT_FAILED);
        return false;
    }
}
