package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android camera view, whose native drawing is Android-only: a plain view
 * that hands the frames of its camera (a subclass) to a CvCameraViewListener2. It does not draw
 * them. Like a camera view, it starts once it is both enabled and laid out: then
 * onCameraViewStarted runs on the UI thread with the size set by setMaxFrameSize, and the camera
 * starts. disableView stops the camera, then calls onCameraViewStopped.
 */
public abstract class CameraBridgeViewBase extends View {

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    private volatile CvCameraViewListener2 listener;
    private int frameWidth;
    private int frameHeight;
    private boolean enabled;
    private boolean started;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void setMaxFrameSize(int maxWidth, int maxHeight) {
        // Used as the exact frame size, while OpenCV's view treats it as a cap and picks a
        // supported camera size.
        frameWidth = maxWidth;
        frameHeight = maxHeight;
    }

    public void enableView() {
        enabled = true;
        // Posted, so that it runs after the layout pass that may still be pending.
        post(this::startIfReady);
    }

    public void disableView() {
        enabled = false;
        if (started) {
            started = false;
            stopCamera();
            listener.onCameraViewStopped();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        post(this::startIfReady);
    }

    private void startIfReady() {
        if (enabled && !started && isLaidOut()) {
            started = true;
            listener.onCameraViewStarted(frameWidth, frameHeight);
            startCamera(frameWidth, frameHeight);
        }
    }

    /** Called by the camera's own thread for each frame. */
    protected void deliverFrame(final Mat rgba) {
        // The returned Mat is dropped here, whereas OpenCV's view draws it on screen.
        listener.onCameraFrame(new CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }
        });
    }

    protected abstract void startCamera(int width, int height);

    /** Returns once the camera delivers no more frames. */
    protected abstract void stopCamera();
}
