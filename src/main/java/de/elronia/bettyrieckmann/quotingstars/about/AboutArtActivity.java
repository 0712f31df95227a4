/*
 * Info page that shows the string resource about_art_text as its body.
 */
package de.elronia.bettyrieckmann.quotingstars.about;

import de.elronia.bettyrieckmann.quotingstars.R;

public class AboutArtActivity extends InfoPageActivity {

    public AboutArtActivity() {
        super(R.string.about_art_text);
    }
}
