/*
 * Info page that shows the string resource data_privacy_stmt_text as its body text.
 */
package de.elronia.bettyrieckmann.quotingstars.about;

import de.elronia.bettyrieckmann.quotingstars.R;

public class DataPrivacyStmtActivity extends InfoPageActivity {

    public DataPrivacyStmtActivity() {
        super(R.string.data_privacy_stmt_text);
    }
}
