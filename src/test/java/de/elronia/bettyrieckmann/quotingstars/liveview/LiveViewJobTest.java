/*
 * Runs live-view decoding end to end under Robolectric. PNG frames of darkness and a lit centre
 * spot are copied into a folder in Morse order and fed to the camera through the camera.frames
 * property, so the property must be set before the camera starts. The overlay is polled through a
 * recording canvas while the main looper runs, until LiveViewActivity finishes itself. Its result
 * then goes back to the intro activity, and the test checks the saved preferences and the shown
 * quote.
 */
package de.elronia.bettyrieckmann.quotingstars.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elronia.bettyrieckmann.quotingstars.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveViewJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Declares a camera and grants its permission on the shadows before the activity is built,
     * because setup() runs the whole start-up at once.
     */
    static IntroLiveViewActivity startIntroWithCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(IntroLiveViewActivity.class).setup().get();
    }

    /** Writes a dark camera frame, with a spot of the given brightness when radius is above 0. */
    static File frame(File file, int x, int y, int radius, int brightness) {
        nu.pattern.OpenCV.loadLocally();
        // Rows come first: 480 rows by 720 columns is a 720×480 image, so (360, 240) below is its
        // centre.
        Mat frame = Mat.zeros(480, 720, CvType.CV_8UC3);
        if (radius > 0) {
            Imgproc.circle(frame, new Point(x, y), radius, new Scalar(brightness, brightness, brightness), -1);
        }
        Imgcodecs.imwrite(file.getPath(), frame);
        return file;
    }

    /**
     * Plays Morse with a spot in the middle, 2 frames (100 ms) a unit: '.' and '-' are on for 1 and
     * 3 units, each followed by 1 unit off; ' ' makes that 3 units, '/' 7.
     */
    File morseFrames(String signs) throws Exception {
        File dark = frame(new File(folder.getRoot(), "dark.png"), 0, 0, 0, 0);
        File light = frame(new File(folder.getRoot(), "light.png"), 360, 240, 20, 255);
        // Five leading off units give 10 frames, 500 ms, of darkness before the first sign.
        StringBuilder units = new StringBuilder("00000");
        for (char sign : signs.toCharArray()) {
            // Each mark carries its own trailing off unit, so ' ' adds 2 to make 3 and '/' adds 6
            // to make 7; for example ".-" becomes 101110.
            units.append(sign == '.' ? "10" : sign == '-' ? "1110" : sign == ' ' ? "00" : "000000");
        }
        File frames = folder.newFolder("frames");
        int n = 0;
        for (char unit : units.toString().toCharArray()) {
            for (int i = 0; i < 2; i++) {
                // The zero-padded names sort in play order, which matters because the camera view
                // sorts the files by name; two copies per unit at 50 ms a frame make the 100 ms
                // unit.
                Files.copy((unit == '1' ? light : dark).toPath(), new File(frames, String.format("%05d.png", n++)).toPath());
            }
        }
        return frames;
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    static boolean waitFor(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock because frames come from a real thread in real time,
        // not from the looper.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Radius of the overlay's accent ring, in view pixels. */
    static float ring(View overlay) {
        Canvas canvas = new Canvas();
        overlay.draw(canvas);
        // The shadow records draw calls instead of pixels; index 0 is the first circle of this one
        // draw pass.
        return shadowOf(canvas).getDrawnCircle(0).radius;
    }

    /** 1 while the overlay shows its ring alone, 2 with the marker. */
    static int overlayCircles(View overlay) {
        Canvas canvas = new Canvas();
        overlay.draw(canvas);
        return shadowOf(canvas).getCirclePaintHistoryCount();
    }

    @Test
    public void decodedStarReturnsItsQuoteWhichIsSavedAndShown() throws Exception {
        // "SMALL LIGHTS MAKE", the start of quote 4.
        System.setProperty("camera.frames", morseFrames("... -- .- .-.. .-../.-.. .. --. .... - .../-- .- -.- ./").getPath());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("last_quote_id", "2").commit();

        IntroLiveViewActivity intro = startIntroWithCamera();
        intro.findViewById(R.id.startButton).performClick();
        Intent intent = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(5, ((HashMap<?, ?>) intent.getSerializableExtra("EXTRA_QUOTES")).size());
        assertEquals(5, ((HashMap<?, ?>) intent.getSerializableExtra("EXTRA_QUOTES_MORSE")).size());

        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        LiveViewActivity live = controller.get();
        View overlay = live.findViewById(R.id.overlayView);
        // An array, so that the lambda can set it; marker[1] can only turn true after marker[0],
        // which proves the order: shown, then hidden.
        boolean[] marker = new boolean[2]; // shown, then hidden
        try {
            // The 10 s wait only needs a ring of some size. The 30 s wait's own answer is ignored,
            // because the marker and result assertions below fail anyway if it timed out.
            assertTrue(waitFor(10000, () -> ring(overlay) > 0));
            waitFor(30000, () -> {
                int circles = overlayCircles(overlay);
                // Two circles mean the ring plus the marker; one circle after that means the
                // marker went away again.
                marker[0] |= circles == 2;
                marker[1] |= marker[0] && circles == 1;
                return live.isFinishing();
            });
        } finally {
            // Runs even when a wait throws; clearing the property leaves later camera starts with
            // no folder, so they deliver no frames.
            controller.pause().stop().destroy();
            System.clearProperty("camera.frames");
        }
        assertTrue(marker[0] && marker[1]);
        // 1 is Activity.RESULT_FIRST_USER, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(live).getResultCode());
        Intent result = shadowOf(live).getResultIntent();
        assertEquals(4, result.getIntExtra("QUOTE_NUMBER", -1));

        shadowOf(intro).receiveResult(intent, 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newly decoded quote becomes active, and quote_order holds one string with the
        // new id in front of the previously last one, 2.
        assertEquals(new HashSet<>(java.util.Arrays.asList("4")), prefs.getStringSet("active_quotes", null));
        assertEquals(new HashSet<>(java.util.Arrays.asList("4;2")), prefs.getStringSet("quote_order", null));
        assertEquals("4", prefs.getString("last_quote_id", null));
        assertEquals("\"Small lights make the dark readable.\"",
                ((TextView) intro.findViewById(R.id.infoQuoteTextView)).getText().toString());
        // Author, note and URL.
        assertEquals(3, ((ViewGroup) intro.findViewById(R.id.infoLayout)).getChildCount());
    }
}
