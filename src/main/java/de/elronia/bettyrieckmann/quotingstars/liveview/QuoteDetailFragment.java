/*
 * Displays one Quote. newInstance stores the quote in the argument bundle, onCreate reads it back
 * into the quote field, and onCreateView inflates the layout, builds three QuoteView rows and
 * calls populateInfo to fill them. Author, image name and image URL rows are appended to
 * infoLayout only when the matching getter returns non-null. Because of the fragment lifecycle,
 * onCreate runs before onCreateView, so the quote field is set before populateInfo reads it.
 */
package de.elronia.bettyrieckmann.quotingstars.liveview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.elronia.bettyrieckmann.quotingstars.R;
import de.elronia.bettyrieckmann.quotingstars.quote.Quote;
import de.elronia.bettyrieckmann.quotingstars.view.QuoteView;

/**
 * Shows the detail of the read quote.
 */
public class QuoteDetailFragment extends Fragment {

    /**
     * Read from the arguments in onCreate and dereferenced by populateInfo, so it must be set
     * before onCreateView runs.
     */
    private Quote quote;

    private LinearLayout infoLayout;
    private TextView quoteTextView;
    private QuoteView authorView;
    private QuoteView noteView;
    private QuoteView urlView;

    public QuoteDetailFragment() {
        // Required empty public constructor
    }

    public static QuoteDetailFragment newInstance(Quote quote){
        QuoteDetailFragment fragment = new QuoteDetailFragment();
        Bundle args = new Bundle();
        // The key "param1" must match the one read back in onCreate. The framework keeps fragment
        // arguments when it recreates the fragment, so the Serializable quote is available again
        // after recreation.
        args.putSerializable("param1", quote);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the quote text in double quotes, then appends the optional rows in the order author,
     * note, URL, each with layout weight 1.
     */
    private void populateInfo(){
        quoteTextView.setText("\"" + quote.getText() + "\"");
        if (quote.getAuthor() != null){
            authorView.setText(quote.getAuthor());
            infoLayout.addView(authorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // Each present row also resets infoLayout's own weight: 6 after the author, 4 after
            // the note, 2 after the URL. The last present field therefore decides the final
            // weight; for example, a quote with an author and a note but no URL ends with weight
            // 4.
            infoLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 6));
        }

        if (quote.getImageName() != null){
            noteView.setText(quote.getImageName());
            infoLayout.addView(noteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            infoLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4));
        }

        if (quote.getImageUrl() != null){
            urlView.setText(quote.getImageUrl().toString());
            infoLayout.addView(urlView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            infoLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quote, container, false);
        quoteTextView = (TextView) v.findViewById(R.id.infoQuoteTextView);
        infoLayout = (LinearLayout) v.findViewById(R.id.infoLayout);
        // The three rows are created fresh on each onCreateView, so a rebuilt view never adds a
        // view that already has a parent, which addView would reject with an exception.
        authorView = new QuoteView(getActivity(), getString(R.string.author));
        noteView = new QuoteView(getActivity(), getString(R.string.note));
        urlView = new QuoteView(getActivity(), getString(R.string.url));

        // Must run after the lookups and constructions above, since populateInfo writes into those
        // views.
        populateInfo();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Casts back the Serializable stored by newInstance under the same key.
            quote = (Quote)getArguments().getSerializable("param1");
        }
    }
}
