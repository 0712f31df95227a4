/*
 * Info page that shows the string resource about_betty_text as its body.
 */
package de.elronia.bettyrieckmann.quotingstars.about;

import de.elronia.bettyrieckmann.quotingstars.R;

public class AboutBettyActivity extends InfoPageActivity {

    public AboutBettyActivity() {
        super(R.string.about_betty_text);
    }
}
