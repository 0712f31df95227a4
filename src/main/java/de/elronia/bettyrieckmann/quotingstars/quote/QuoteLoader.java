package de.elronia.bettyrieckmann.quotingstars.quote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

public class QuoteLoader {

    private static String TAG = "QuoteCreator";

    /**
     * loads quotes from input stream and maps them to quote id
     *
     * @param inputStream containing a header line followed by quotes as (id; quote; author; image-name; image-url)
     * @return mapping from quote id's to quotes
     */
    public static HashMap<Integer, Quote> loadQuotes(InputStream inputStream) {
        HashMap<Integer, Quote> quotes = new HashMap<>();

        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        try {
            // The first line is a header and is always skipped.
            br.readLine();
            while ((line = br.readLine()) != null) {
                // Splits only on semicolons that have no backslash before them. The loop below
                // then turns "\;" into ";", so "3;a\;b;X" gives "3", "a;b", "X". Trailing empty
                // fields are dropped by split, so "1;t;a;;" has length 3.
                String[] quoteData = line.split("(?<!\\\\);");
                for (int i = 0; i < quoteData.length; i++) {
                    quoteData[i] = quoteData[i].replace("\\;", ";");
                }
                // A non-numeric id or fewer than three fields ends loading through the catch
                // below.
                int quoteNr = Integer.valueOf(quoteData[0]);
                Quote quote = new Quote(quoteNr, quoteData[1], quoteData[2]);
                if (quoteData.length >= 4) {
                    quote.setImageName(quoteData[3]);
                    if (quoteData.length >= 5) {
                        // An empty fifth field leaves imageUrl null. A malformed URL is an
                        // IOException, so it also ends loading.
                        if (!quoteData[4].isEmpty())
                            quote.setImageUrl(new URL(quoteData[4]));
                    }
                }
                // A repeated id replaces the quote read earlier.
                quotes.put(quoteNr, quote);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            // a malformed line ends loading, the quotes read so far are kept
        }

        return quotes;
    }

}
