package org.opencv.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for OpenCV's loader callback. Subclasses handle success (status 0); any status that
 * reaches this class means OpenCV is not there, and an activity that asked for it finishes.
 */
public abstract class BaseLoaderCallback {

    private final Context context;

    public BaseLoaderCallback(Context context) {
        this.context = context;
    }

    /**
     * Finishes for every status, even 0; OpenCV's class ignores success and shows a dialog before
     * finishing on failure.
     */
    public void onManagerConnected(int status) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
