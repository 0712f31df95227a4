/*
 * Drives a DetectionListener with generated frame times instead of a camera. listen builds Morse
 * quotes numbered from 1 and starts the task. blink turns strings of signs into onDetected and
 * onNotDetected calls. The tests read the result with get, or check that none came. The clock
 * field time carries over between blink calls, so a second blink continues the same signal.
 */
package de.elronia.bettyrieckmann.quotingstars.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.elronia.bettyrieckmann.quotingstars.quote.Quote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectionListenerTest {

    private final List<Integer> values = new ArrayList<>();
    private long time = 1000;

    private DetectionListener listen(String... texts) {
        HashMap<Integer, Quote> morse = new HashMap<>();
        for (int i = 0; i < texts.length; i++) {
            // Quote numbers start at 1, so the first text is quote 1.
            morse.put(i + 1, new Quote(i + 1, texts[i], "X"));
        }
        DetectionListener listener = new DetectionListener(RuntimeEnvironment.getApplication(),
                values::add, new HashMap<Integer, Quote>(), morse);
        listener.execute();
        return listener;
    }

    /**
     * Blinks signs: '.' and '-' are on for 1 and 3 units, each followed by 1 unit off; ' ' makes
     * that 3 units (letter gap), '/' 7 (word gap). The light then comes on, ending the last gap; the
     * next signs go on from there.
     */
    private void blink(DetectionListener listener, String signs) {
        for (char sign : signs.toCharArray()) {
            if (sign == ' ' || sign == '/') {
                // The unit already spent after the last sign is added in: a letter gap is 1 + 2 =
                // 3 units, a word gap 1 + 6 = 7.
                time += (sign == ' ' ? 2 : 6) * DetectionListener.UNIT;
                continue;
            }
            listener.onDetected(time);
            time += (sign == '.' ? 1 : 3) * DetectionListener.UNIT;
            listener.onNotDetected(time);
            time += DetectionListener.UNIT;
        }
        // Turning the light on ends the trailing gap, so that gap is queued and the last letter is
        // decoded.
        listener.onDetected(time);
    }

    private static void assertStillListening(DetectionListener listener) throws Exception {
        try {
            // A result within 500 ms fails with "ended". A TimeoutException means the task is
            // still running.
            listener.get(500, TimeUnit.MILLISECONDS);
            throw new AssertionError("ended");
        } catch (TimeoutException expected) {
            // keeps listening
        }
    }

    @Test
    public void signsLetterAndWordGapsDecideTheQuote() throws Exception {
        // "AT E" is only in the first; read without its word gap, "ATE" is only in the second.
        DetectionListener listener = listen("AT EASE", "ATE ASH");
        // The word gap after T already gives "AT ", which only "AT EASE" holds, so the task ends
        // with 1 before E is read.
        blink(listener, ".- -/. ");
        assertEquals(Integer.valueOf(1), listener.get(5, TimeUnit.SECONDS));
        // Runs the queued onPostExecute, so the callback fills values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), values);
    }

    @Test
    public void readingFromMidQuoteKeepsListeningUntilOneQuoteHoldsTheText() throws Exception {
        DetectionListener listener = listen("STAR AT SEA", "SEA STAR");
        // The tail of a letter, then "SEA STAR", which both quotes hold.
        blink(listener, "-- ... . .-/... - .- .-./");
        // "M" fits neither quote and is dropped. "SEA STAR " fits both, so no result comes yet.
        assertStillListening(listener);
        // Only the first quote runs on from its end into its start: "SEA STAR A".
        blink(listener, ".- ");
        assertEquals(Integer.valueOf(1), listener.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void textOfNoQuoteKeepsListeningAndCancelledReportsNothing() throws Exception {
        DetectionListener listener = listen("AT EASE", "ATE ASH");
        // Two Q letters: "Q" fits neither quote and is dropped each time, so the text stays empty
        // and the task keeps polling.
        blink(listener, "--.- --.- ");
        assertStillListening(listener);
        // cancel(false) does not interrupt. The poll timeout lets the loop see isCancelled within
        // one unit.
        listener.cancel(false);
        // A cancelled task never runs onPostExecute, so idling the looper must leave values empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.isCancelled());
        assertTrue(values.isEmpty());
    }
}
