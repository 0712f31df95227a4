package de.elronia.bettyrieckmann.quotingstars.liveview;

import de.elronia.bettyrieckmann.quotingstars.cameraoverlay.OverlayListener;
import de.elronia.bettyrieckmann.quotingstars.detector.DetectionListener;
import de.elronia.bettyrieckmann.quotingstars.detector.LightDetector;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Processes the picture preview in the {@link LiveViewActivity} and computes the detection results.
 *
 */
public class LiveViewFrameProcessor implements CameraBridgeViewBase.CvCameraViewListener2 {
    /**
     * Fill colours for the mask: black outside the circle and white inside, so the AND combination
     * keeps only pixels inside the circle.
     */
    private final Scalar black = new Scalar(0,0,0);
    private final Scalar white = new Scalar(255,255,255);
    private LightDetector detector;
    private OverlayListener overlay;
    private Mat transposedFrame;
    private Mat rgbaFrame;
    private Mat tempFrame;
    private Mat maskFrame;
    private DetectionListener listener;

    public LiveViewFrameProcessor(DetectionListener listener, OverlayListener overlay){
        detector = new LightDetector();
        this.listener = listener;
        this.overlay = overlay;
    }

    /**
     * Draws the circular mask to the picture preview.
     * @param rgbaFrame Preview image.
     * @param radius of the circular mask.
     * @return The masked preview image.
     */
    private Mat createMask(Mat rgbaFrame, int radius){
        // Bring the mask to the size of the preview image.
        Imgproc.resize(rgbaFrame, maskFrame, rgbaFrame.size(), 0.0, 0.0, Imgproc.INTER_NEAREST);

        // Draw a black rectangle over the whole mask.
        Imgproc.rectangle(maskFrame, new Point(0, 0), new Point(maskFrame.cols(), maskFrame.rows()), black, Imgproc.FILLED);

        // Draw a white circle to the center of the mask.
        Imgproc.circle(maskFrame, new Point(maskFrame.cols()/2, maskFrame.rows()/2), radius, white, Imgproc.FILLED);

        /*
         * Combine maskFrame and rgbaFrame using an AND combination.
         *
         * Where maskFrame is 0x00, the resulting frame will be 0x00.
         * This leads to the pixels outside of the circle to be black.
         *
         * The area inside of the circle will look like the original image.
         * Only pixels not inside the circle will be 0.
         *
         */
        Core.bitwise_and(rgbaFrame, maskFrame, maskFrame);
        // Returns the maskFrame field itself, not a new Mat, so its content is replaced on the
        // next call.
        return maskFrame;
    }

    /**
     * Runs the detection on the masked picture preview.
     * @param inputFrame The camera preview frame.
     * @return The transformed preview frame.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        rgbaFrame = inputFrame.rgba();
        Core.transpose(rgbaFrame, transposedFrame);

        // Transform the preview frame via transposedFrame and tempFrame back into rgbaFrame.
        Imgproc.resize(transposedFrame, tempFrame, tempFrame.size(), 0.0, 0.0, Imgproc.INTER_NEAREST);
        Core.flip(tempFrame, rgbaFrame, 1);

        // The radius is read from LiveViewActivity on every frame, so a change there applies from
        // the next frame on.
        Mat maskedFrame = createMask(rgbaFrame, LiveViewActivity.overlayRadius);

        // A null position means nothing was detected. Each frame reports exactly one of the two
        // outcomes to both overlay and listener.
        Point position = detector.detect(maskedFrame, 9.0);
        transposedFrame.release();
        // Taken after detection, so the reported time includes the processing of this frame.
        long currentTime = System.currentTimeMillis();
        if (position != null){
            overlay.showPoint(position);
            listener.onDetected(currentTime);
        } else {
            overlay.hidePoint();
            listener.onNotDetected(currentTime);
        }

        System.gc();
        // The returned Mat is the frame the camera view displays, which is the transformed frame
        // and not the masked one.
        return rgbaFrame;
    }

    @Override
    public void onCameraViewStopped() {
        rgbaFrame.release();
        tempFrame.release();
        transposedFrame.release();
        maskFrame.release();
    }

    public void setThreshold(int threshold) {
        detector.setThreshold(threshold);
    }

    /**
     * The frame buffers are allocated once per camera start and reused for every frame. The
     * overlay gets the preview size as width by height.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        rgbaFrame = new Mat(height, width, CvType.CV_8UC4);
        tempFrame = new Mat(height, width, CvType.CV_8UC4);
        transposedFrame = new Mat(width, width, CvType.CV_8UC4);
        maskFrame = Mat.zeros(width, width, CvType.CV_8UC4);
        overlay.setFrameSize(new Size(width, height));
    }
}
