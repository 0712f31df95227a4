/*
 * Turns per-frame light reports into a quote number. frame() runs on the caller's thread and keeps
 * lightOn and lastSwitch to itself. It passes finished periods through the blocking queue, which
 * is the only state shared with doInBackground on the task's worker thread. Periods queued before
 * execute() are still read once the task runs. The result reaches the ValueCallback on the main
 * thread through onPostExecute.
 */
package de.elronia.bettyrieckmann.quotingstars.detector;

import android.content.Context;
import android.os.AsyncTask;

import de.elronia.bettyrieckmann.quotingstars.quote.Quote;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the Morse code that a star blinks and identifies its quote.
 *
 * The frame processor reports for every frame whether the light was seen. Each switch of the
 * light ends an on or off period, which the background task turns into Morse: on for less than
 * two units is a dot, longer a dash; off for less than two units separates signs, less than five
 * letters, longer words. The decoded text is looked up in the Morse quotes; a star repeats its
 * quote, so the text may start anywhere in it and run on into its start. Leading characters that
 * no quote holds, such as a letter cut off when reading began, are dropped. Once the text is found
 * in exactly one quote, the task ends with that quote's number and hands it to the callback.
 */
public class DetectionListener extends AsyncTask<Void, Void, Integer> {

    /** Length of a dot in milliseconds. */
    public static final long UNIT = 100;

    /**
     * LETTERS and CODES are parallel: the code at index i spells the character at index i, e.g.
     * CODES[0] ".-" is 'A' and CODES[26] "-----" is '0'.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String[] CODES = {".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....",
            "..", ".---", "-.-", ".-..", "--", "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-",
            "...-", ".--", "-..-", "-.--", "--..", "-----", ".----", "..---", "...--", "....-",
            ".....", "-....", "--...", "---..", "----."};

    private final ValueCallback callback;
    private final HashMap<Integer, Quote> morseQuotes;
    // Lengths of the periods that ended: positive when the light was on, negative when off.
    private final LinkedBlockingQueue<Long> periods = new LinkedBlockingQueue<>();
    /**
     * Starts off, so dark frames before any light are not a switch, and the first period queued is
     * always an on period.
     */
    private boolean lightOn = false;
    /**
     * Time of the last switch in ms, -1 until the first switch.
     */
    private long lastSwitch = -1;

    public DetectionListener(Context context, ValueCallback callback, HashMap<Integer, Quote> quotes,
                             HashMap<Integer, Quote> morseQuotes) {
        this.callback = callback;
        this.morseQuotes = morseQuotes;
    }

    /** The light was seen in the frame taken at time (ms). */
    public void onDetected(long time) {
        frame(true, time);
    }

    /** No light was seen in the frame taken at time (ms). */
    public void onNotDetected(long time) {
        frame(false, time);
    }

    private void frame(boolean on, long time) {
        // A frame that repeats the current state lengthens the running period; only a change of
        // state ends one.
        if (on == lightOn) {
            return;
        }
        // The period before the first switch has no known start.
        if (lastSwitch >= 0) {
            // The sign records which state ended: on from 1000 to 1100 gives +100, off from 1100
            // to 1400 gives -300.
            periods.add(lightOn ? time - lastSwitch : lastSwitch - time);
        }
        lightOn = on;
        lastSwitch = time;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        StringBuilder signs = new StringBuilder();
        StringBuilder text = new StringBuilder();
        try {
            while (!isCancelled()) {
                // Waits at most one unit, so the loop rechecks isCancelled regularly even while
                // the light does not change.
                Long period = periods.poll(UNIT, TimeUnit.MILLISECONDS);
                if (period == null) {
                    continue;
                }
                if (period > 0) {
                    // Two units is 200 ms, so an on period of 100 ms gives '.' and one of 300 ms
                    // gives '-'.
                    signs.append(period < 2 * UNIT ? '.' : '-');
                } else if (-period >= 2 * UNIT) {
                    // An off period of two units or more closes the letter, e.g. ".-" followed by
                    // a 300 ms gap appends 'A'; shorter gaps only separate signs and change
                    // nothing.
                    text.append(letter(signs.toString()));
                    signs.setLength(0);
                    // Five units or more also ends a word: a 700 ms gap appends the letter and
                    // then a space.
                    if (-period >= 5 * UNIT) {
                        text.append(' ');
                    }
                    // Text only grows when a letter ends, so the quote is only looked for here.
                    Integer number = findQuote(text);
                    if (number != null) {
                        return number;
                    }
                }
            }
        } catch (InterruptedException e) {
            // cancelled
        }
        // Reached only by cancel or interrupt. A cancelled AsyncTask does not call onPostExecute,
        // so the callback then gets nothing.
        return null;
    }

    /**
     * Linear search of CODES. A sign sequence that spells no letter, e.g. "......", gives '#'.
     */
    private static char letter(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return LETTERS.charAt(i);
            }
        }
        // Found in no quote, so it is dropped with all before it.
        return '#';
    }

    /**
     * Drops leading characters of text until some quote holds it, and answers the number of the
     * quote when exactly one does.
     */
    private Integer findQuote(StringBuilder text) {
        // Works on text in place, so characters dropped here stay dropped when later letters are
        // added.
        while (text.length() > 0) {
            Integer found = null;
            int count = 0;
            for (Map.Entry<Integer, Quote> entry : morseQuotes.entrySet()) {
                // Decoded letters are always upper case, so the quotes are compared in upper case.
                String quote = entry.getValue().getText().toUpperCase();
                // Doubling the quote lets the text wrap from its end into its start: "SEA STAR"
                // becomes "SEA STAR SEA STAR", which holds "STAR SEA".
                if ((quote + " " + quote).contains(text)) {
                    found = entry.getKey();
                    count++;
                }
            }
            if (count == 1) {
                return found;
            }
            if (count > 1) {
                // Several quotes still hold the text: all of it is kept, and the task waits for
                // more letters.
                return null;
            }
            // No quote holds the text, so its first character goes and the search repeats, e.g.
            // "#AT" is retried as "AT".
            text.deleteCharAt(0);
        }
        // Reached once every character is dropped, which always happens when morseQuotes is empty.
        return null;
    }

    @Override
    protected void onPostExecute(Integer number) {
        // Runs on the main thread once the task has ended without being cancelled.
        callback.onValue(number);
    }
}
