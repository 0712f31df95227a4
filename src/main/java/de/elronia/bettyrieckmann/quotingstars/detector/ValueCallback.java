/*
 * Single-method interface, so a method reference such as values::add can serve as one.
 */
package de.elronia.bettyrieckmann.quotingstars.detector;

/**
 * Receives the number of the quote that a {@link DetectionListener} identified.
 */
public interface ValueCallback {
    void onValue(Integer value);
}
