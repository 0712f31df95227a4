/*
 * Info page that shows the string resource about_fzi_text as its body.
 */
package de.elronia.bettyrieckmann.quotingstars.about;

import de.elronia.bettyrieckmann.quotingstars.R;

public class AboutFZIActivity extends InfoPageActivity {

    public AboutFZIActivity() {
        super(R.string.about_fzi_text);
    }
}
