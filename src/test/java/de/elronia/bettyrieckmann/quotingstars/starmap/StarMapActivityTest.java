/*
 * Starts StarMapActivity with quotes 2 and 3 saved as read. Through Robolectric's recording canvas
 * it checks which star images and link lines the map draws, and then what taps show. Positions
 * follow the layout the tests assume: row r sits at r quarters of the height, a row of two stars
 * at thirds of the width, and a lone star at half.
 */
package de.elronia.bettyrieckmann.quotingstars.starmap;

import static de.elronia.bettyrieckmann.quotingstars.NavigationDrawerTest.withQuotes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.elronia.bettyrieckmann.quotingstars.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StarMapActivityTest {

    /** Quotes 2 and 3 are read, in that order; starmap.xml has rows of 2, 1 and 2 stars. */
    private static StarMapActivity startStarMap() {
        // quote_order is a one-element set whose string lists the ids newest first, separated by
        // ';'.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("active_quotes", new HashSet<>(Arrays.asList("2", "3")))
                .putStringSet("quote_order", new HashSet<>(Arrays.asList("3;2")))
                .putString("last_quote_id", "3").commit();
        return Robolectric.buildActivity(StarMapActivity.class, withQuotes(StarMapActivity.class)).setup().get();
    }

    private static Canvas draw(View view) {
        Canvas canvas = new Canvas();
        // A bare Canvas has no size; giving it the view's size keeps the canvas and the view in
        // step for the drawing.
        shadowOf(canvas).setWidth(view.getWidth());
        shadowOf(canvas).setHeight(view.getHeight());
        view.draw(canvas);
        return canvas;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event lands 5 px from the down (3 and 4 px, a 3-4-5 triangle) and 50 ms later, so
        // the map must still treat a slightly moved press as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 3, y + 4, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawsReadAndUnreadStarsAndTheirLinks() {
        View map = startStarMap().findViewById(R.id.starMapView);
        Canvas canvas = draw(map);
        String drawn = shadowOf(canvas).getDescription();
        // Unread stars in star_white, read ones in star.
        assertEquals(3, drawn.split("drawable/star_white scaled").length - 1);
        assertEquals(2, drawn.split("drawable/star scaled").length - 1);
        ShadowCanvas shadow = shadowOf(canvas);
        // Only the two read stars are linked, so one line joins star 3 to star 2, following the
        // read order.
        assertEquals(1, shadow.getLinePaintHistoryCount());
        int w = map.getWidth();
        int h = map.getHeight();
        // From star 3 (row 2, alone) to star 2 (row 1, second of two).
        assertEquals(w / 2, shadow.getDrawnLine(0).startX, 1);
        assertEquals(h / 4 * 2, shadow.getDrawnLine(0).startY, 1);
        assertEquals(w / 3 * 2, shadow.getDrawnLine(0).stopX, 1);
        assertEquals(h / 4, shadow.getDrawnLine(0).stopY, 1);
    }

    @Test
    public void tapsShowTheReadQuoteTheHintOrNothing() {
        StarMapActivity activity = startStarMap();
        View map = activity.findViewById(R.id.starMapView);
        draw(map);
        int w = map.getWidth();
        int h = map.getHeight();

        tap(map, w / 3, h / 4); // star 1, unread
        assertEquals(activity.getString(R.string.star_map_decode_first), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts, so the null check below sees only what the next tap shows.
        ShadowToast.reset();
        tap(map, 5, 5); // beside every star
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.infoQuoteTextView));

        tap(map, w / 3 * 2, h / 4); // star 2, read: author only
        assertEquals("\"A star does not ask who is watching.\"",
                ((TextView) activity.findViewById(R.id.infoQuoteTextView)).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.infoLayout)).getChildCount());

        // Back closes the info panel first and leaves the map open for the next tap.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.infoQuoteTextView));

        tap(map, w / 2, h / 2); // star 3, read: author and image name, no URL
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.infoLayout)).getChildCount());
    }
}
