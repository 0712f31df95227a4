/*
 * Shows the star map screen. onCreate takes the quote map from the intent, reads the IDs of read
 * quotes from the default shared preferences, parses the raw starmap XML into a StarGrid, restores
 * the saved links and hands the grid to StarMapView. parseStarMap finds the starmap element and
 * calls parseRow for each row element; parseRow creates a Star per star element and marks it
 * active when its ID string is in the read set. Touches go through TapListener to handleTap, which
 * maps the point to a quote ID and then either opens QuoteDetailFragment or shows a toast. Drawer
 * items start other activities.
 */
package de.elronia.bettyrieckmann.quotingstars.starmap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import de.elronia.bettyrieckmann.quotingstars.R;
import de.elronia.bettyrieckmann.quotingstars.about.AboutArtActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutBettyActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutFZIActivity;
import de.elronia.bettyrieckmann.quotingstars.about.DataPrivacyStmtActivity;
import de.elronia.bettyrieckmann.quotingstars.about.ImprintActivity;
import de.elronia.bettyrieckmann.quotingstars.quote.Quote;
import de.elronia.bettyrieckmann.quotingstars.liveview.IntroLiveViewActivity;
import de.elronia.bettyrieckmann.quotingstars.liveview.QuoteDetailFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StarMapActivity extends AppCompatActivity
                        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Keyed by quote ID. It is passed on to most drawer targets and looked up in showQuote.
     */
    private HashMap<Integer, Quote> quotes; // Quotes with their quote IDs.
    /**
     * parseRow raises it to the largest column count seen.
     */
    private int maxRowLength = 0; // The length of the longest row.
    private StarGrid starGrid;
    private StarMapView starMapView;
    /**
     * Holds IDs as strings, the form stored in preferences. parseRow compares them with the raw
     * attribute text.
     */
    private HashSet<String> activeQuotes; // IDs of quotes that are already read.

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does the default
        // handling run, which also pops a detail fragment that showQuote put on the back stack.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;

        // The live view item starts without the quote map; every other matched item passes it
        // under "EXTRA_QUOTES".
        if (id == R.id.nav_live_view) {
            intent = new Intent(this, IntroLiveViewActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about_betty) {
            intent = new Intent(this, AboutBettyActivity.class);
            intent.putExtra("EXTRA_QUOTES", quotes);
            startActivity(intent);
        } else if (id == R.id.nav_about_fzi) {
            intent = new Intent(this, AboutFZIActivity.class);
            intent.putExtra("EXTRA_QUOTES", quotes);
            startActivity(intent);
        } else if (id == R.id.nav_about_art) {
            intent = new Intent(this, AboutArtActivity.class);
            intent.putExtra("EXTRA_QUOTES", quotes);
            startActivity(intent);
        } else if (id == R.id.nav_imprint) {
            intent = new Intent(this, ImprintActivity.class);
            intent.putExtra("EXTRA_QUOTES", quotes);
            startActivity(intent);
        } else if (id == R.id.nav_data_privacy_stmt) {
            intent = new Intent(this, DataPrivacyStmtActivity.class);
            intent.putExtra("EXTRA_QUOTES", quotes);
            startActivity(intent);
        }

        // The drawer is closed for every item, including unmatched IDs, and returning true marks
        // the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_map);

        // Set up app bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.star_map_icon);

        // Set up navigation drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Unchecked cast: the sender must put a HashMap<Integer, Quote> under this key.
        quotes = (HashMap<Integer, Quote>) getIntent().getSerializableExtra("EXTRA_QUOTES");

        // Get all IDs of already read quotes.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // This class only reads the returned set, through contains in parseRow.
        activeQuotes = (HashSet<String>) settings.getStringSet(getString(R.string.active_quotes_set), new HashSet<String>());

        // Read star map from raw xml data file.
        InputStream starMap = this.getResources().openRawResource(R.raw.starmap);
        // The grid must exist before parsing, because parseRow adds its rows to it.
        starGrid = new StarGrid();
        // The boolean result is ignored, so a parse error leaves whatever rows were added before
        // it.
        parseStarMap(starMap);
        try {
            starMap.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after parsing, because linkStars can only link IDs that are already in the grid.
        restoreLinks();
        starMapView = (StarMapView) findViewById(R.id.starMapView);
        // The view lays out the stars on its first draw, using the canvas size.
        starMapView.setStarGrid(starGrid);
        starMapView.invalidate();

        starMapView.setOnTouchListener(new TapListener());
    }

    /**
     * Restore links between stars.
     */
    private void restoreLinks() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Set<String> order = prefs.getStringSet(getString(R.string.map_quote_to_order),
                new HashSet<String>());

        // Link all stars in star map.
        for (String link : order) {
            // Each entry must have the form "from;to" with an integer on both sides; for example,
            // "12;7" sets star 12's next to star 7. If two entries share a from ID, the one
            // iterated last wins, and the set's iteration order is unspecified.
            int from = Integer.parseInt(link.substring(0, link.indexOf(";")));
            int to = Integer.parseInt(link.substring(link.indexOf(";") + 1, link.length()));
            starGrid.linkStars(from, to);
        }
    }

    /**
     * Shows details of quotes corresponding to the given quote ID.
     * @param quoteId Quote ID of the quote to show.
     */
    private void showQuote(int quoteId) {
        // Unknown IDs are ignored. The detail fragment replaces the content area and goes on the
        // back stack, so pressing back returns to the map.
        Quote q = quotes.get(quoteId);
        if (q != null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.star_map_content, QuoteDetailFragment.newInstance(q));
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Returns false after printing the trace on a parser or I/O error, and true otherwise.
     */
    private boolean parseStarMap(InputStream starMap) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(starMap, null);

            // The outer loop scans for the starmap start tag. The inner loop then reads its
            // children until an end tag, which is the starmap end tag as long as parseRow consumes
            // each row up to and including reaching the row's end tag.
            while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
                if (parser.getEventType() == XmlPullParser.START_TAG){
                    String tag = parser.getName();
                    if (tag != null && tag.equals("starmap")){
                        int row = 0;
                        while (parser.next() != XmlPullParser.END_TAG){
                            if (parser.getEventType() == XmlPullParser.START_TAG){
                                tag = parser.getName();
                                if (tag != null && tag.equals("row")) {
                                    parseRow(row, parser);
                                    row++;
                                }
                            }
                        }
                    }
                }

                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Reads the child elements of one row until the row's end tag, then appends the row to the
     * grid.
     */
    private void parseRow(int row, XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<Star> starRow = new ArrayList<>();
        int column = 0;
        String tag;
        while (parser.next() != XmlPullParser.END_TAG){
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if (tag != null && tag.equals("star")) {
                    // The quote ID is taken from the first attribute of the star element, whatever
                    // its name. Non-numeric text throws NumberFormatException, which parseStarMap
                    // does not catch.
                    String idString = parser.getAttributeValue(0);
                    int quote = Integer.parseInt(idString);

                    if (activeQuotes.contains(idString)){
                        // Column and row are counted from 1, so layoutStars places the first star
                        // one spacing away from the edge.
                        starRow.add(new Star(column + 1, row + 1, quote, true));
                    } else {
                        starRow.add(new Star(column + 1, row + 1, quote));
                    }
                }
                // The column advances for every start tag in the row, not only for star elements.
                // The extra next() consumes the child's own end tag, so the loop stops only at the
                // row's end tag; this needs each child to be an empty element with no text inside.
                column++;
                parser.next();
            }
        }

        // Keeps the longest row length across all calls.
        if (maxRowLength <= column){
            maxRowLength = column;
        }

        starGrid.addRow(starRow);
    }

    /**
     * Detects taps on individual stars.
     */
    private class TapListener implements View.OnTouchListener {

        /**
         * True between an accepted down event and the next up or cancel event.
         */
        private boolean tracking = false;
        private int downX;
        private int downY;
        /**
         * Maximum distance in pixels between the down and up positions for the gesture to count as
         * a tap.
         */
        private int tapSlop = 10;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!tracking) {
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        tracking = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;

                case MotionEvent.ACTION_UP:
                    if (tracking) {
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();
                        int deltaX = Math.abs(upX - downX);
                        int deltaY = Math.abs(upY - downY);
                        // For example, down at (100,100) and up at (106,108) gives a distance of
                        // 10, which is still a tap; up at (108,108) gives about 11.3 and is
                        // ignored.
                        double dist = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                        if (dist <= tapSlop) {
                            handleTap(upX, upY);
                        }
                        tracking = false;
                    }


                    break;
            }

            // Every event is consumed, which keeps the view receiving the later events of a
            // gesture after ACTION_DOWN.
            return true;
        }
    }

    /**
     * Checks if a tap is on a star.
     * @param x X position of the tap.
     * @param y Y position of the tap.
     */
    private void handleTap(int x, int y) {
        // Uses the up position, so the tap must end inside the star's square.
        int quoteId = starGrid.findQuoteIdAt(x, y);
        if (quoteId != -1){
            // Looks the star up again by ID, which returns the first star with that ID.
            Star star = starGrid.findStar(quoteId);
            if (star.isActive()){
                showQuote(quoteId);
            } else {
                Toast.makeText(this, getString(R.string.star_map_decode_first), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
