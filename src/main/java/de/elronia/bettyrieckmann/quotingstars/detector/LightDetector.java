/*
 * Decides for each frame whether a light shows and where. The frame is turned grey and blurred,
 * and its brightest point counts only when it reaches the threshold, which setThreshold may change
 * between frames.
 */
package de.elronia.bettyrieckmann.quotingstars.detector;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Finds the light of a star in a camera frame.
 */
public class LightDetector {

    // The unchecked threshold toggle of the live view.
    private int threshold = 210;

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Finds the brightest spot of the frame after blurring it over the given radius, so that a
     * single bright pixel does not count as a light.
     * @param frame RGBA frame.
     * @param radius Blur radius in pixels.
     * @return The brightest spot when its brightness reaches the threshold, else null.
     */
    public Point detect(Mat frame, double radius) {
        Mat gray = new Mat();
        Imgproc.cvtColor(frame, gray, Imgproc.COLOR_RGBA2GRAY);
        // The kernel side must be odd: radius 10 gives 21. The cast drops any fraction, so 2.7
        // gives 5.
        int size = 2 * (int) radius + 1;
        Imgproc.GaussianBlur(gray, gray, new Size(size, size), 0);
        Core.MinMaxLocResult brightest = Core.minMaxLoc(gray);
        // gray is allocated on every call, so its native buffer is released before returning.
        gray.release();
        return brightest.maxVal >= threshold ? brightest.maxLoc : null;
    }
}
