/*
 * Robolectric test of the navigation drawer on the intro, live view and star map screens. On each
 * screen it opens the drawer, selects items, lets the closing animation play, and checks which
 * activity was started and whether it carried the quote map extra. It then checks that back first
 * closes an open drawer and only a second back finishes the screen. Other tests reuse withQuotes
 * to build the intent that a screen expects.
 */
package de.elronia.bettyrieckmann.quotingstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import de.elronia.bettyrieckmann.quotingstars.about.AboutArtActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutBettyActivity;
import de.elronia.bettyrieckmann.quotingstars.about.AboutFZIActivity;
import de.elronia.bettyrieckmann.quotingstars.about.DataPrivacyStmtActivity;
import de.elronia.bettyrieckmann.quotingstars.about.ImprintActivity;
import de.elronia.bettyrieckmann.quotingstars.liveview.IntroLiveViewActivity;
import de.elronia.bettyrieckmann.quotingstars.liveview.LiveViewActivity;
import de.elronia.bettyrieckmann.quotingstars.quote.QuoteLoader;
import de.elronia.bettyrieckmann.quotingstars.starmap.StarMapActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * INFO_PAGES and INFO_ITEMS are parallel: menu item i must open page i.
     */
    private static final Class<?>[] INFO_PAGES = {AboutBettyActivity.class, AboutFZIActivity.class,
            AboutArtActivity.class, ImprintActivity.class, DataPrivacyStmtActivity.class};
    private static final int[] INFO_ITEMS = {R.id.nav_about_betty, R.id.nav_about_fzi, R.id.nav_about_art,
            R.id.nav_imprint, R.id.nav_data_privacy_stmt};

    /** An intent for the screen with the quote map, as the intro screen hands it on. */
    public static Intent withQuotes(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Reads the full quote map from the raw resource and puts it under EXTRA_QUOTES, the key
        // the drawer checks look for.
        intent.putExtra("EXTRA_QUOTES", QuoteLoader.loadQuotes(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.quotes_all_char)));
        return intent;
    }

    /** Plays the drawer's animation: its steps run as the screen is drawn. */
    private static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Twenty rounds of 50 ms cover one second of animation. The drawer steps as it is drawn,
        // so each round also draws the screen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A fresh bitmap the size of the screen serves only as the target of the draw.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Selects the item in the open drawer and answers the screen that it started. */
    private static Intent select(Activity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the item can be selected at once.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // performIdentifierAction acts as a tap on the menu item.
        navigation.getMenu().performIdentifierAction(item, 0);
        settle(activity);
        // Every item must close the drawer, even one that starts nothing.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Null when the item started no activity. Each call consumes the intent it answers, so the
        // next selection starts with an empty queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Activity activity, int item, Class<?> screen, boolean quotes) {
        Intent started = select(activity, item);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // quotes says whether the started intent must carry the quote map.
        assertEquals(quotes, started.getSerializableExtra("EXTRA_QUOTES") != null);
    }

    private static void assertBackClosesDrawerFirst(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back must only close the drawer and leave the screen
        // running.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back now finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyScreensDrawerOpensItsItemsAndClosesOnBackFirst() {
        // Built without an intent, yet the intro must still hand a quote map to the star map and
        // to every info page.
        Activity intro = Robolectric.buildActivity(IntroLiveViewActivity.class).setup().get();
        assertOpens(intro, R.id.nav_star_map, StarMapActivity.class, true);
        for (int i = 0; i < INFO_ITEMS.length; i++) {
            assertOpens(intro, INFO_ITEMS[i], INFO_PAGES[i], true);
        }
        // On the intro screen the live view item starts nothing, but the drawer must still close.
        assertEquals(null, select(intro, R.id.nav_live_view));
        assertBackClosesDrawerFirst(intro);

        // The live view is started with the quote map in its intent.
        ActivityController<LiveViewActivity> live =
                Robolectric.buildActivity(LiveViewActivity.class, withQuotes(LiveViewActivity.class)).setup();
        assertOpens(live.get(), R.id.nav_star_map, StarMapActivity.class, true);
        // Only the first three info items are checked on this screen.
        for (int i = 0; i < 3; i++) {
            assertOpens(live.get(), INFO_ITEMS[i], INFO_PAGES[i], true);
        }
        assertBackClosesDrawerFirst(live.get());
        // Takes the live view through its remaining lifecycle steps before the next screen is
        // built.
        live.pause().stop().destroy();

        Activity starMap = Robolectric.buildActivity(StarMapActivity.class, withQuotes(StarMapActivity.class)).setup().get();
        // From the star map, the live view item opens the intro screen without a quote map.
        assertOpens(starMap, R.id.nav_live_view, IntroLiveViewActivity.class, false);
        for (int i = 0; i < INFO_ITEMS.length; i++) {
            assertOpens(starMap, INFO_ITEMS[i], INFO_PAGES[i], true);
        }
        assertBackClosesDrawerFirst(starMap);
    }
}
