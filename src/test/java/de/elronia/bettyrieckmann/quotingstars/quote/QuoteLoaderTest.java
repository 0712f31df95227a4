/*
 * Loads quotes from in-memory UTF-8 text to check the header skip, escaped semicolons and optional
 * image fields, and that a malformed line stops loading but keeps the quotes read before it.
 */
package de.elronia.bettyrieckmann.quotingstars.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

public class QuoteLoaderTest {

    private static HashMap<Integer, Quote> load(String text) {
        return QuoteLoader.loadQuotes(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void skipsTheHeaderAndReadsEscapesAndOptionalFields() {
        HashMap<Integer, Quote> quotes = load("1;header;line\n"
                + "1;a\\;b;Ann\n"
                + "2;text;Bob;image\n"
                + "3;text;Cy;image;https://example.org/x\n"
                + "4;text;Di;;\n");
        assertEquals(4, quotes.size());
        assertEquals("a;b", quotes.get(1).getText());
        assertEquals("Ann", quotes.get(1).getAuthor());
        assertNull(quotes.get(1).getImageName());
        assertEquals("image", quotes.get(2).getImageName());
        assertNull(quotes.get(2).getImageUrl());
        assertEquals("https://example.org/x", quotes.get(3).getImageUrl().toString());
        assertNull(quotes.get(4).getImageName());
    }

    @Test
    public void aMalformedLineEndsLoadingAndKeepsWhatWasRead() {
        assertEquals(1, load("h\n1;one;A\nx;two;B\n3;three;C\n").size());
        assertEquals(1, load("h\n1;one;A\n2;too few\n3;three;C\n").size());
        assertEquals(1, load("h\n1;one;A\n2;two;B;img;not a url\n3;three;C\n").size());
    }
}
