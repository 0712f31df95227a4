/*
 * Builds each info page in Robolectric and checks that the action bar shows the page's title
 * string and the text view its text string. The three arrays are parallel: index i names one page,
 * its title and its text.
 */
package de.elronia.bettyrieckmann.quotingstars.about;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import de.elronia.bettyrieckmann.quotingstars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPageActivityTest {

    @Test
    public void eachInfoPageShowsItsTitleAndText() {
        Class<?>[] pages = {AboutBettyActivity.class, AboutFZIActivity.class, AboutArtActivity.class,
                ImprintActivity.class, DataPrivacyStmtActivity.class};
        int[] titles = {R.string.about_betty, R.string.about_fzi, R.string.about_art, R.string.imprint,
                R.string.data_privacy_stmt};
        int[] texts = {R.string.about_betty_text, R.string.about_fzi_text, R.string.about_art_text,
                R.string.imprint_text, R.string.data_privacy_stmt_text};
        for (int i = 0; i < pages.length; i++) {
            @SuppressWarnings("unchecked")
            AppCompatActivity page = Robolectric.buildActivity((Class<AppCompatActivity>) pages[i]).setup().get();
            // InfoPageActivity sets no title, so this checks the activity's label in the manifest.
            assertEquals(page.getString(titles[i]), page.getSupportActionBar().getTitle().toString());
            assertEquals(page.getString(texts[i]), ((TextView) page.findViewById(R.id.infoPageText)).getText().toString());
        }
    }
}
