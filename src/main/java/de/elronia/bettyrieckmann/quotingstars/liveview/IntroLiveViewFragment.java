package de.elronia.bettyrieckmann.quotingstars.liveview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elronia.bettyrieckmann.quotingstars.R;

/**
 * Intro fragment that shows the layout given in its arguments, or the default intro layout.
 */
public class IntroLiveViewFragment extends Fragment {

    public IntroLiveViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            int id = args.getInt("layout_id");

            // Bundle.getInt returns 0 for a missing key, so both a missing layout_id and a
            // layout_id of 0 fall back to the default intro layout.
            if (id != 0) {
                return inflater.inflate(id, container, false);
            }
        }

        return inflater.inflate(R.layout.fragment_live_view_intro, container, false);
    }

}
