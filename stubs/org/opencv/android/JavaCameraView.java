package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for OpenCV's camera view: the camera is a device. Its frames are the PNG files of the
 * folder that the system property "camera.frames" names, read in name order and played in a loop
 * in real time, 20 a second, as RGBA Mats of the started size, on a thread of its own. A frame
 * that the processing falls behind on is skipped, as with a real camera. No folder: no frames.
 */
public class JavaCameraView extends CameraBridgeViewBase {

    public static final String FRAMES_PROPERTY = "camera.frames";
    private static final long FRAME_MILLIS = 50;

    private Thread camera;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void startCamera(final int width, final int height) {
        // Frames come from files here, whereas OpenCV's view opens the device camera.
        String folder = System.getProperty(FRAMES_PROPERTY);
        final File[] files = folder == null ? null : new File(folder).listFiles((dir, name) -> name.endsWith(".png"));
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files);
        camera = new Thread(() -> play(files, new Size(width, height)), "camera");
        camera.start();
    }

    private void play(File[] files, Size size) {
        long start = System.currentTimeMillis();
        long frame = 0;
        try {
            while (!Thread.interrupted()) {
                Mat image = Imgcodecs.imread(files[(int) (frame % files.length)].getPath());
                Mat rgba = new Mat();
                Imgproc.resize(image, image, size);
                Imgproc.cvtColor(image, rgba, Imgproc.COLOR_BGR2RGBA);
                image.release();
                deliverFrame(rgba);
                rgba.release();
                frame = Math.max(frame + 1, (System.currentTimeMillis() - start) / FRAME_MILLIS);
                Thread.sleep(Math.max(0, start + frame * FRAME_MILLIS - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    @Override
    protected void stopCamera() {
        if (camera != null) {
            camera.interrupt();
            try {
                camera.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            camera = null;
        }
    }
}
