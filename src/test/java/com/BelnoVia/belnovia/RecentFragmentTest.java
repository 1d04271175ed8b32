/*
 * Robolectric tests of the recent-articles tab. open() builds MainActivity, and rows() reads the
 * row count from the recent list's adapter. The first test checks the stored list, that the rows
 * come back when the fragment's view is rebuilt, case-insensitive search, and loading feeds from
 * the load button. The second stores thirty articles, turns on the setting that hides the bars,
 * scrolls, and checks how far both bars moved.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static com.BelnoVia.belnovia.Helpers.waitForAppThreads;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;

import newssites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static int rows(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recyclerView_recent)).getAdapter().getItemCount();
    }

    @Test
    public void recent_showsTheStoredArticlesSearchesAndRefreshes() throws Exception {
        NewsSites.start();
        store(Utility.NOM_LISTE_ALL, article("Tesla opens a factory", "http://a/1", 10),
                article("[Zone 42] Le club des lecteurs", "http://a/2", 20), article("Apple news", "http://a/3", 30));
        MainActivity main = open();
        // Of the three stored articles, only two are expected as rows.
        assertEquals(2, rows(main));
        Fragment recent = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Detaching and then attaching rebuilds the fragment's view, and the same two rows must
        // come back.
        main.getSupportFragmentManager().beginTransaction().detach(recent).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(recent).commitNow(); // une nouvelle vue, le même fragment
        assertEquals(2, rows(main));

        ((SearchView) main.findViewById(R.id.searchview)).setQuery("TESLA", false);
        // Search ignores case, so "TESLA" matches one title. Clearing the query brings back the
        // full list before the load.
        assertEquals(1, rows(main));
        ((SearchView) main.findViewById(R.id.searchview)).setQuery("", false);

        main.findViewById(R.id.imageButtonLoad).performClick();
        // The load button reads feeds off the main thread, so the wait lets those threads finish
        // and their posted results run.
        waitForAppThreads();
        assertEquals(11, rows(main)); // the 9 articles of the stand-in's enabled sources join the 2 shown
    }

    @Test
    public void scrolling_hidesTheBarsWhenThatSettingIsOn() {
        ARTICLE[] many = new ARTICLE[30];
        // Thirty articles give the list enough height to scroll by 200 pixels.
        for (int i = 0; i < many.length; i++) many[i] = article("Article " + i, "http://a/" + i, i);
        store(Utility.NOM_LISTE_ALL, many);
        Utility.setDataVar(context(), Utility.NOM_SETTINGS_HIDE_TOOLBAR, "true");
        MainActivity main = open();

        ((RecyclerView) main.findViewById(R.id.recyclerView_recent)).scrollBy(0, 200);
        // Idling for one second lets the hide animations finish. After that the toolbar sits 150
        // pixels up and the bottom bar 150 pixels down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-150f, main.findViewById(R.id.toolbar).getTranslationY(), 0.1f);
        assertEquals(150f, main.findViewById(R.id.bottom_nav).getTranslationY(), 0.1f);
    }
}
