/*
 * Base for screens that show a single string resource. Each subclass fixes the resource id through
 * its no-argument constructor, and onCreate inflates the shared info page layout and puts that
 * text into its one text view.
 */
package de.elronia.bettyrieckmann.quotingstars.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import de.elronia.bettyrieckmann.quotingstars.R;

/**
 * An info page: its title (the manifest's label) in the action bar and its text from the string
 * resources.
 */
public abstract class InfoPageActivity extends AppCompatActivity {

    private final int textId;

    protected InfoPageActivity(int textId) {
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the text view is not found.
        setContentView(R.layout.activity_info_page);
        ((TextView) findViewById(R.id.infoPageText)).setText(textId);
    }
}
