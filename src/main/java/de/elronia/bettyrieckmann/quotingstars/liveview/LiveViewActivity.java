/*
 * Runs the camera screen: an OpenCV camera preview hands frames to a LiveViewFrameProcessor, which
 * is built together with a DetectionListener, and this activity is passed to both. onValue returns
 * a reported quote number to the launching activity with result code 1 and then finishes.
 * showPoint, hidePoint and setFrameSize pass their calls on to the CameraOverlayView. The
 * processor and task are built in onResume when none exists and dropped in onPause and onDestroy,
 * and the preview is enabled only after OpenCV has loaded. A pinch gesture resizes the overlay
 * ring, and a toggle switches the processor threshold.
 */
package de.elronia.bettyrieckmann.quotingstars.liveview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.elronia.bettyrieckmann.quotingstars.R;
import de.elronia.bettyrieckmann.quotingstars.about.AboutArtActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutBettyActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutFZIActivity;
import de.elronia.bettyrieckmann.quotingstars.cameraoverlay.CameraOverlayView;
import de.elronia.bettyrieckmann.quotingstars.cameraoverlay.OverlayListener;
import de.elronia.bettyrieckmann.quotingstars.detector.DetectionListener;
import de.elronia.bettyrieckmann.quotingstars.detector.ValueCallback;
import de.elronia.bettyrieckmann.quotingstars.quote.Quote;
import de.elronia.bettyrieckmann.quotingstars.starmap.StarMapActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;
import org.opencv.core.Size;

/**
 * Activity for the camera view.
 */

public class LiveViewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnTouchListener, ValueCallback, OverlayListener {

    /**
     * Maps received from the launching intent, passed on to each new DetectionListener.
     */
    private HashMap<Integer, Quote> quotes;
    private HashMap<Integer, Quote> morseQuotes;

    private CameraBridgeViewBase cameraPreview;
    private ToggleButton thresholdToggle;
    private TextView thresholdText;
    private LiveViewFrameProcessor frameProcessor;
    private CameraOverlayView overlayView;
    private DetectionListener detectionTask;
    private ScaleGestureDetector scaleDetector;

    /**
     * Ring radius in frame units, before the overlay applies its scale. It is static, so the last
     * pinch size carries over to the next instance and is applied again in setFrameSize.
     * ZoomListener keeps it between 50 and 240.
     */
    public static int overlayRadius = 200;
    /**
     * Pinch zoom factor; the radius is 200 times this value.
     */
    private float zoom = 1.f;

    /**
     * Upper bound on the preview frame size, passed to setMaxFrameSize.
     */
    private final int previewWidth = 720;
    private final int previewHeight = 480;


    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                // Status 0 is OpenCV's success code, and only then is the preview enabled. Every
                // other status goes to the base class handling.
                case 0: { // loaded successfully
                    Log.i("LiveViewActivity", "OpenCV loaded successfully");
                    cameraPreview.enableView();
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    @Override
    public void onValue(Integer value) {
        // The launch intent is reused as the result, so its quote-map extras go back along with
        // QUOTE_NUMBER. Result code 1 is the value IntroLiveViewActivity checks.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("QUOTE_NUMBER", value);
        setResult(1, returnIntent);

        finish();
    }

    @Override
    public void showPoint(final Point point) {
        // Posting the call keeps overlay updates on the UI thread, whichever thread reports the
        // point.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayView.showPoint(point);
            }
        });
    }

    @Override
    public void setFrameSize(final Size frameSize) {
        // Runs on the caller's thread. setRadius must follow setFrameSize, because the overlay
        // ignores radius changes until its scale is known.
        overlayView.setFrameSize(frameSize);
        overlayView.setRadius(overlayRadius);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Intent i;
        // Only four destinations are handled here; any other id just closes the drawer.
        if (id == R.id.nav_star_map) {
            i = new Intent(this, StarMapActivity.class);
            i.putExtra("EXTRA_QUOTES", quotes);
            startActivity(i);
        } else if (id == R.id.nav_about_betty) {
            i = new Intent(this, AboutBettyActivity.class);
            i.putExtra("EXTRA_QUOTES", quotes);
            startActivity(i);
        } else if (id == R.id.nav_about_fzi) {
            i = new Intent(this, AboutFZIActivity.class);
            i.putExtra("EXTRA_QUOTES", quotes);
            startActivity(i);
        } else if (id == R.id.nav_about_art) {
            i = new Intent(this, AboutArtActivity.class);
            i.putExtra("EXTRA_QUOTES", quotes);
            startActivity(i);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Stores a quote the same way the intro screen does, but only when its number is not already
     * in the active set, so a repeat adds neither a link nor a toast. Example: with last id "3",
     * saving 5 adds "5;3" to the links and "5" to the active set, and "5" becomes the last id.
     */
    public void saveQuote(final int quoteNumber){

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        Set<String> activeQuotes = sharedPrefs.getStringSet(getString(R.string.active_quotes_set), new HashSet<String>());
        if (!activeQuotes.contains(Integer.toString(quoteNumber))) {
            Set<String> map = sharedPrefs.getStringSet(getString(R.string.map_quote_to_order), new HashSet<String>());
            String lastQuoteId = sharedPrefs.getString(getString(R.string.last_quote_id), null);
            if (lastQuoteId != null) {
                int lastQuote = Integer.parseInt(lastQuoteId);
                map.add(Integer.toString(quoteNumber) + ";" + lastQuote);
            }
            activeQuotes.add(Integer.toString(quoteNumber));
            // Save again
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // clear() takes effect before the puts on commit, so all other keys in the default
            // preferences are erased.
            editor.clear();
            editor.remove(getString(R.string.active_quotes_set));
            editor.remove(getString(R.string.map_quote_to_order));
            editor.remove(getString(R.string.last_quote_id));

            editor.putStringSet(getString(R.string.active_quotes_set), activeQuotes);
            editor.putStringSet(getString(R.string.map_quote_to_order), map);
            editor.putString(getString(R.string.last_quote_id), Integer.toString(quoteNumber));
            editor.commit();

            // The toast is posted to the UI thread, so saveQuote shows it from whichever thread
            // calls it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.savedQuote_message), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @Override
    public void hidePoint() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayView.hidePoint();
            }
        });

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the camera preview runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.live_view_icon);

        overlayView = (CameraOverlayView) findViewById(R.id.overlayView);
        cameraPreview = (CameraBridgeViewBase) findViewById(R.id.camera_preview);
        thresholdToggle = (ToggleButton) findViewById(R.id.toggleButton);
        thresholdText = (TextView) findViewById(R.id.ThreshTextView);

        Intent intent = getIntent();
        // These unchecked casts rely on the launcher putting HashMaps of Quote under these keys.
        quotes = (HashMap<Integer, Quote>) intent.getSerializableExtra("EXTRA_QUOTES");
        morseQuotes = (HashMap<Integer, Quote>) intent.getSerializableExtra("EXTRA_QUOTES_MORSE");

        // Touches on the preview go to onTouch for pinch detection.
        cameraPreview.setOnTouchListener(this);
        cameraPreview.setMaxFrameSize(previewWidth, previewHeight);
        cameraPreview.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Show Navigationbar
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        scaleDetector = new ScaleGestureDetector(this,new ZoomListener());

        thresholdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means 250 and unchecked means 210. onResume applies 250 to a new
                // processor only when the toggle is already checked.
                if (thresholdToggle.isChecked())
                    frameProcessor.setThreshold(250);
                else
                    frameProcessor.setThreshold(210);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.disableView();
        }
        if (detectionTask != null) {
            if (!detectionTask.isCancelled()) {
                detectionTask.cancel(false);
            }

            detectionTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while paused. Setting detectionTask to null lets onResume build a
        // new task and processor.
        if (cameraPreview != null) {
            cameraPreview.disableView();
        }
        if (!detectionTask.isCancelled()) {
            detectionTask.cancel(false);
            detectionTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task and processor are built only when none exists, that is, on the first resume
        // or after onPause dropped them. No threshold is set on the new processor here unless the
        // toggle is checked.
        if (detectionTask == null) {
            detectionTask = new DetectionListener(this, this, quotes, morseQuotes);
            frameProcessor = new LiveViewFrameProcessor(detectionTask, this);
            if (thresholdToggle.isChecked())
                frameProcessor.setThreshold(250);
            cameraPreview.setCvCameraViewListener(frameProcessor);
            detectionTask.execute();
        }
        // initDebug tries to load OpenCV from the app's own libraries. If that fails, initAsync
        // loads it through the OpenCV Manager and the callback fires later. Otherwise the callback
        // is called directly with status 0 to enable the preview.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.3.0", this, openCvLoaderCallback);

        } else {
            openCvLoaderCallback.onManagerConnected(0);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always consumes the touch, so the detector receives the whole gesture.
        return true;
    }

    /**
     * Rescales the overlay ring with pinch gestures, keeping the radius from 50 to 240 frame
     * units.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float oldZoom = zoom;
            int oldRadius = overlayRadius;
            zoom *= detector.getScaleFactor();
            overlayRadius = (int) (zoom * 200);

            // Example: zoom 1.0 with a scale factor of 1.1 gives zoom 1.1 and radius 220, which is
            // accepted. A second factor of 1.1 gives 1.21 and 242, which is above 240, so both
            // values revert to 1.1 and 220. The lower bound is crossed once zoom falls below 0.25.
            if (overlayRadius < 50 || overlayRadius > 240) {
                overlayRadius = oldRadius;
                zoom = oldZoom;
            }
            // The overlay multiplies this radius by its frame-to-view scale, and it ignores the
            // call until setFrameSize has run.
            overlayView.setRadius(overlayRadius);
            return true;
        }
    }
}
