/*
 * Feeds single generated frames straight into a LiveViewFrameProcessor, with no camera or screen,
 * and records where the processor asks the overlay to show a light. It checks the threshold and
 * the blur on a plain spot. It also checks that the point reported is in upright view coordinates,
 * not frame coordinates.
 */
package de.elronia.bettyrieckmann.quotingstars.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.elronia.bettyrieckmann.quotingstars.cameraoverlay.OverlayListener;
import de.elronia.bettyrieckmann.quotingstars.detector.DetectionListener;
import de.elronia.bettyrieckmann.quotingstars.quote.Quote;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveViewFrameProcessorTest {

    private Point shown;

    /** Processes one 720x480 camera frame with a spot, and answers where the overlay shows it. */
    private Point detect(int x, int y, int radius, int brightness) {
        // Loads the native OpenCV library into the test JVM, which Mat and Imgproc need before
        // first use.
        nu.pattern.OpenCV.loadLocally();
        // Reset, so a frame with no detection answers null instead of the previous point.
        shown = null;
        OverlayListener overlay = new OverlayListener() {
            @Override
            public void showPoint(Point point) {
                shown = point;
            }

            @Override
            public void setFrameSize(Size frameSize) {
            }

            @Override
            public void hidePoint() {
            }
        };
        LiveViewFrameProcessor processor = new LiveViewFrameProcessor(new DetectionListener(
                RuntimeEnvironment.getApplication(), null, null, new HashMap<Integer, Quote>()), overlay);
        // Announces the same size as the Mat built below.
        processor.onCameraViewStarted(720, 480);
        // Rows come first: 480 rows by 720 columns, four 8-bit channels, all zero.
        final Mat frame = Mat.zeros(480, 720, CvType.CV_8UC4);
        // Thickness -1 fills the circle: equal grey in R, G and B, with full alpha.
        Imgproc.circle(frame, new Point(x, y), radius, new Scalar(brightness, brightness, brightness, 255), -1);
        // The lambda implements the camera frame interface and hands over this Mat.
        processor.onCameraFrame(() -> frame);
        processor.onCameraViewStopped();
        return shown;
    }

    @Test
    public void aBlurredSpotCountsOnceItReachesTheThreshold() {
        // The centre of a 20-pixel disc keeps its brightness after blurring, so 210 meets the
        // default threshold exactly and 209 falls short.
        assertNotNull(detect(360, 240, 20, 210));
        assertNull(detect(360, 240, 20, 209));
        // A single bright pixel is blurred away.
        assertNull(detect(360, 240, 1, 255));
    }

    @Test
    public void theFrameIsTurnedUpright() {
        // Frame (x, y) lies at (719 - 1.5 y, x / 1.5) once upright; the spot found lies within
        // the bright patch, stretched to 30 x 13 pixels.
        Point spot = detect(420, 180, 20, 255);
        // Expected x is 719 - 1.5 * 180 = 449 and y is 420 / 1.5 = 280. The tolerances of 30 and
        // 13 are the sides of the stretched patch.
        assertEquals(449, spot.x, 30);
        assertEquals(280, spot.y, 13);
    }
}
