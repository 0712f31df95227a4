/*
 * Runs the live view against a camera that reads its frames from the folder named in the
 * camera.frames system property, and checks two controls: the threshold toggle and pinch zoom of
 * the ring. Each test writes one frame with a bright spot, starts the screen with both quote maps
 * and polls the overlay until its circle count or ring radius shows the expected state. The After
 * method restores the static overlayRadius and clears the property, because both outlive a test.
 */
package de.elronia.bettyrieckmann.quotingstars.liveview;

import static de.elronia.bettyrieckmann.quotingstars.liveview.LiveViewJobTest.frame;
import static de.elronia.bettyrieckmann.quotingstars.liveview.LiveViewJobTest.overlayCircles;
import static de.elronia.bettyrieckmann.quotingstars.liveview.LiveViewJobTest.ring;
import static de.elronia.bettyrieckmann.quotingstars.liveview.LiveViewJobTest.waitFor;
import static de.elronia.bettyrieckmann.quotingstars.NavigationDrawerTest.withQuotes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import de.elronia.bettyrieckmann.quotingstars.R;
import de.elronia.bettyrieckmann.quotingstars.quote.QuoteLoader;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveViewControlsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<LiveViewActivity> controller;

    /** Starts the live view with a camera that shows the one frame. */
    private LiveViewActivity start(int x, int y, int radius, int brightness) throws Exception {
        // The temporary folder is new for each test, so its one frame is the only one found.
        File frames = folder.newFolder("frames");
        frame(new File(frames, "0.png"), x, y, radius, brightness);
        // Set before the activity is built, so the camera reads this folder.
        System.setProperty("camera.frames", frames.getPath());
        Intent intent = withQuotes(LiveViewActivity.class);
        // The Morse map comes from a different raw resource than the EXTRA_QUOTES map.
        intent.putExtra("EXTRA_QUOTES_MORSE", QuoteLoader.loadQuotes(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.quotes)));
        controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void stop() {
        // Takes the screen through its remaining lifecycle steps.
        controller.pause().stop().destroy();
        System.clearProperty("camera.frames");
        // overlayRadius is static, so a pinch would otherwise carry into the next test. 200 is the
        // radius the pinch test's ratios start from.
        LiveViewActivity.overlayRadius = 200;
    }

    @Test
    public void thresholdToggleOnIgnoresADimLightThatOffDetects() throws Exception {
        // A spot of brightness 230 shows at first as a second circle beside the ring. One toggle
        // click must hide it, and a second click must bring it back.
        LiveViewActivity live = start(360, 240, 20, 230);
        View overlay = live.findViewById(R.id.overlayView);
        View toggle = live.findViewById(R.id.toggleButton);
        // Frames are processed after setup returns, so the overlay is polled for up to 10 s.
        assertTrue(waitFor(10000, () -> overlayCircles(overlay) == 2));
        toggle.performClick();
        assertTrue(waitFor(10000, () -> overlayCircles(overlay) == 1));
        toggle.performClick();
        assertTrue(waitFor(10000, () -> overlayCircles(overlay) == 2));
    }

    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, 0 and 1, matching the pointer index given with
            // ACTION_POINTER_DOWN.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // All fingers share y = 200, so their distance is just the difference in x.
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers, spread from the first span over each of the next (pixels apart). */
    private static void pinch(View view, float... spans) {
        // The first finger goes down at x = 0.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        // The second finger goes down as pointer 1 at the first span, so each span is the distance
        // from the first finger.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, spans[0]));
        // Moves through every span, starting with the one the second finger went down at.
        for (float span : spans) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, span));
        }
    }

    @Test
    public void pinchZoomScalesTheRingUpTo240AndTheMaskFollows() throws Exception {
        // Turned upright, this spot lies 212 frame pixels below the centre: outside the ring.
        LiveViewActivity live = start(678, 239, 10, 255);
        View overlay = live.findViewById(R.id.overlayView);
        // ring is the drawn ring radius in view pixels, read once at overlay radius 200.
        assertTrue(waitFor(10000, () -> ring(overlay) > 0));
        float ring = ring(overlay);
        // A full second without a second circle shows that the spot beyond the ring is masked.
        assertFalse(waitFor(1000, () -> overlayCircles(overlay) == 2));

        // Spreading by 9/8 after the gesture starts gives radius 225.
        pinch(live.findViewById(R.id.camera_preview), 400, 480, 540);
        assertEquals(225, LiveViewActivity.overlayRadius);
        // The drawn ring scales by the same ratio, 225/200 of its first radius, within one pixel.
        assertEquals(ring * 225 / 200, ring(overlay), 1);
        // At radius 225 the ring reaches the spot, which lies 212 below the centre, so the spot is
        // now detected.
        assertTrue(waitFor(10000, () -> overlayCircles(overlay) == 2));

        // Another 9/8 would give 253, above 240: undone.
        pinch(live.findViewById(R.id.camera_preview), 540, 600, 675);
        // It stays at 225 rather than stopping at the 240 limit: the whole step is refused instead
        // of clamped.
        assertEquals(225, LiveViewActivity.overlayRadius);
    }
}
