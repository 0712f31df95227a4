/*
 * Info page that shows the string resource imprint_text as its body.
 */
package de.elronia.bettyrieckmann.quotingstars.about;

import de.elronia.bettyrieckmann.quotingstars.R;

public class ImprintActivity extends InfoPageActivity {

    public ImprintActivity() {
        super(R.string.imprint_text);
    }
}
