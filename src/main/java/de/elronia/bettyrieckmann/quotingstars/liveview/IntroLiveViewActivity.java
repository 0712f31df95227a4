/*
 * Runs the start screen. It loads two quote maps from raw resources, checks for a camera and the
 * camera permission, and puts either the live-view intro fragment or a no-camera layout into the
 * placeholder. The start button launches LiveViewActivity with both maps and waits for a result. A
 * returned quote number is recorded in the default shared preferences, and that quote's detail
 * fragment replaces the placeholder. Drawer entries open the other screens, and each one gets the
 * map loaded from R.raw.quotes_all_char.
 */
package de.elronia.bettyrieckmann.quotingstars.liveview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import de.elronia.bettyrieckmann.quotingstars.R;
import de.elronia.bettyrieckmann.quotingstars.about.AboutArtActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutBettyActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutFZIActivity;
import de.elronia.bettyrieckmann.quotingstars.about.DataPrivacyStmtActivity;
import de.elronia.bettyrieckmann.quotingstars.about.ImprintActivity;
import de.elronia.bettyrieckmann.quotingstars.quote.Quote;
import de.elronia.bettyrieckmann.quotingstars.quote.QuoteLoader;
import de.elronia.bettyrieckmann.quotingstars.starmap.StarMapActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Intro screen for the live view.
 * Displays navigation drawer.
 */
public class IntroLiveViewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Quote map keyed by quote number; it is passed to every launched screen and read by
     * showQuote.
     */
    private HashMap<Integer, Quote> quotes;
    /**
     * Second map, which is sent only to LiveViewActivity under EXTRA_QUOTES_MORSE.
     */
    private HashMap<Integer, Quote> morseQuotes;
    private Button button;
    /**
     * Created on first use and then reused by both showLiveView and showNoCamera.
     */
    private IntroLiveViewFragment introLiveViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_live_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.intro_headline);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Both maps are read once here, keyed by the number in the first field of each line.
        morseQuotes = QuoteLoader.loadQuotes(getResources().openRawResource(R.raw.quotes));
        quotes = QuoteLoader.loadQuotes(getResources().openRawResource(R.raw.quotes_all_char));

        button = (Button) findViewById(R.id.startButton);

        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startLiveView();
            }
        });

        // Without the camera feature, the no-camera screen is shown and the start button is
        // disabled. With a camera but no permission, the placeholder stays empty until
        // onRequestPermissionsResult fills it.
        if(hasCamera(getApplicationContext())) {
            if(!hasCameraPermission())
                requestCameraPermission();
            else {
                showLiveView();
            }
        }
        else{
            showNoCamera();
        }

    }

    private boolean hasCamera(Context context){
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void requestCameraPermission() {
        // Request code 0 is the value onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    private boolean hasCameraPermission(){
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void showLiveView(){
        if(introLiveViewFragment == null)
            introLiveViewFragment = new IntroLiveViewFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.quotePlaceHolderFragment,introLiveViewFragment);

        // commitAllowingStateLoss does not throw when it runs after the activity state was saved,
        // which can happen from the permission or activity result callbacks. The change may then
        // be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    private void showNoCamera(){
        if(introLiveViewFragment == null)
            introLiveViewFragment = new IntroLiveViewFragment();
        Bundle args = new Bundle();
        // Passes the no-camera layout to the fragment through its arguments.
        args.putInt("layout_id", R.layout.fragment_no_camera);
        introLiveViewFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.quotePlaceHolderFragment, introLiveViewFragment);
        ft.commitAllowingStateLoss();
        // Without a camera the live view cannot start, so the start button is disabled.
        button.setEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // Only a single result is handled; an empty array, as from an interrupted request,
                // leaves the screen unchanged. A denial shows the no-camera screen.
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && hasCameraPermission()) {
                        showLiveView();
                    }
                    else {
                        showNoCamera();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        Intent i;
        // Item ids that match none of these start nothing but still close the drawer.
        if (id == R.id.nav_star_map) {
            i = new Intent(this, StarMapActivity.class);
            i.putExtra("EXTRA_QUOTES",quotes);
            startActivity(i);
        } else if (id == R.id.nav_about_betty) {
            i = new Intent(this, AboutBettyActivity.class);
            i.putExtra("EXTRA_QUOTES",quotes);
            startActivity(i);
        } else if (id == R.id.nav_about_fzi) {
            i = new Intent(this, AboutFZIActivity.class);
            i.putExtra("EXTRA_QUOTES",quotes);
            startActivity(i);
        } else if (id == R.id.nav_about_art) {
            i = new Intent(this, AboutArtActivity.class);
            i.putExtra("EXTRA_QUOTES",quotes);
            startActivity(i);
        }
        else if (id == R.id.nav_imprint) {
            i = new Intent(this, ImprintActivity.class);
            i.putExtra("EXTRA_QUOTES",quotes);
            startActivity(i);
        }

        else if (id == R.id.nav_data_privacy_stmt) {
            i = new Intent(this, DataPrivacyStmtActivity.class);
            i.putExtra("EXTRA_QUOTES",quotes);
            startActivity(i);
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(Gravity.START);
        return true;
    }

    private void startLiveView(){
        Intent intent = new Intent(this, LiveViewActivity.class);
        intent.putExtra("EXTRA_QUOTES", quotes);
        intent.putExtra("EXTRA_QUOTES_MORSE", morseQuotes);
        // onActivityResult never checks request code 1. What carries a quote number is result code
        // 1, which LiveViewActivity.onValue sets.
        startActivityForResult(intent, 1);
    }

    private void showQuote(int quoteNumber) {
        // A number missing from the map falls back to the live-view intro fragment.
        Quote q = quotes.get(quoteNumber);
        if (q != null) {
            QuoteDetailFragment fragment = QuoteDetailFragment.newInstance(q);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.quotePlaceHolderFragment, fragment);
            ft.commit();
        }
        else {
            showLiveView();
        }
    }

    /**
     * Records a quote under three preference keys: the set of active quote numbers, a set of
     * "current;previous" links, and the last quote id. Example: with last id "7", saving 12 adds
     * "12;7" to the links and "12" to the active set, and makes "12" the last id. The first quote
     * saved has no predecessor, so it adds no link. A quote that is already active adds nothing to
     * the set but can still add another link.
     */
    private void saveQuote(int quoteNumber){
        //      Save the active quote
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        Set<String> activeQuotes = sharedPrefs.getStringSet(getString(R.string.active_quotes_set), new HashSet<String>());

//      Save mapping from current quoteNumber to preceding quote
        Set<String> map = sharedPrefs.getStringSet(getString(R.string.map_quote_to_order), new HashSet<String>());

        String lastQuoteId = sharedPrefs.getString(getString(R.string.last_quote_id), null);
        if (lastQuoteId != null) {
            int lastQuote = Integer.parseInt(lastQuoteId);
            map.add(Integer.toString(quoteNumber) + ";" + lastQuote);
        }
        activeQuotes.add(Integer.toString(quoteNumber));
        // Save again
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // When the edit is committed, clear() is applied before the puts, so every other key in
        // the default preferences is erased and only these three remain.
        editor.clear();
        editor.remove(getString(R.string.active_quotes_set));
        editor.remove(getString(R.string.map_quote_to_order));
        editor.remove(getString(R.string.last_quote_id));

        editor.putStringSet(getString(R.string.active_quotes_set), activeQuotes);
        editor.putStringSet(getString(R.string.map_quote_to_order), map);
        editor.putString(getString(R.string.last_quote_id), Integer.toString(quoteNumber));
        // commit() writes synchronously, so the values are stored before showQuote runs.
        editor.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 1, including backing out of the live view, restores the intro
        // fragment.
        if (resultCode == 1) {
            // -1 marks a missing number, and that case is ignored.
            int result = data.getIntExtra("QUOTE_NUMBER", -1);
            if (result != -1) {
                saveQuote(result);
                showQuote(result);
            }
        } else {
            showLiveView();
        }
    }

}
