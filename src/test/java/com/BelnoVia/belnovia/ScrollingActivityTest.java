/*
 * Drives ScrollingActivity under Robolectric to check which stored articles each kind of list
 * shows, its toolbar title, and what it writes back to storage. Each test first stores articles
 * with Helpers.store, opens the activity through open() with the "sujet" and "lien" extras, then
 * reads the row count and toolbar text through rows() and title(). The subject test also reads
 * back the grid tile saved under NOM_LISTE_GRID. The source test relies on NewsSites.start()
 * pointing some sources' feed URLs at a local HTTP server so that a fetch can complete.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static com.BelnoVia.belnovia.Helpers.waitForAppThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.Others.ScrollingActivity;
import com.BelnoVia.belnovia.Others.Utility;

import newssites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityTest {

    /**
     * setup() takes the activity through create, start and resume. Callers pass "rien" for
     * whichever extra they leave unused.
     */
    private static ActivityController<ScrollingActivity> open(String sujet, String lien) {
        return Robolectric.buildActivity(ScrollingActivity.class,
                new Intent(context(), ScrollingActivity.class).putExtra("sujet", sujet).putExtra("lien", lien)).setup();
    }

    private static int rows(ScrollingActivity list) {
        // Counts rows through the adapter rather than through child views, so rows that are not
        // laid out still count.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String title(ScrollingActivity list) {
        return ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void subjectList_showsItsArticlesAndResetsTheTileCount() {
        // Two of the three titles contain "Tesla" in some letter case, which is what the later
        // assertion of 2 rows expects; "Apple" must be left out.
        store(Utility.NOM_LISTE_ALL, article("Tesla Model Q", "http://a/1", 10), article("Apple", "http://a/2", 20),
                article("A tesla in space", "http://a/3", 30));
        // The tile is saved before the activity opens so that opening the list has a tile to
        // update.
        Utility.setDataSujet(Collections.singletonList(new MYSUBJECT("Tesla", null, 0, 0, 1, 1, null, 2)), context(), Utility.NOM_LISTE_GRID);

        ScrollingActivity list = open("Tesla", "rien").get();

        assertEquals(2, rows(list));
        assertEquals("Tesla", title(list));
        // Reads the tile back from storage, so the assertions prove that the activity wrote its
        // changes under NOM_LISTE_GRID.
        MYSUBJECT tile = Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID).get(0);
        assertEquals(0, tile.nombreNouveaux);
        assertEquals("Tesla Model Q", tile.dernierVu);
    }

    @Test
    public void sourceList_fetchesWhenEmptyAndAPreviewedDisabledSourceIsRemovedOnClose() throws Exception {
        // Points the served sources' feed URLs at the local server before anything fetches.
        NewsSites.start();
        store(Utility.NOM_LISTE_ALL, article("Ars story", "http://a/arstechnica/1", 10));
        // A "source:" prefix in the sujet extra selects a source list; the one stored article
        // whose link contains "arstechnica" is expected to give its single row.
        ScrollingActivity ars = open("source:Ars Technica", "rien").get();
        assertEquals(1, rows(ars));
        assertEquals("Ars Technica", title(ars));

        // With sujet "rien" and lien set to a feed URL, nothing is stored for this source yet, so
        // the list starts empty.
        ActivityController<ScrollingActivity> preview = open("rien", Utility.getRSSLinkFromNomSource("Journal du Geek"));
        waitForAppThreads(); // the list being empty, onCreate and onResume each fetch the stand-in's feed (load_source)
        assertEquals(2, rows(preview.get()));
        assertEquals("Journal du Geek", title(preview.get()));
        // Closing runs onPause, onStop and onDestroy. The fetched articles are then expected to be
        // gone from NOM_LISTE_ALL while the Ars Technica one stays, which the isEmpty check
        // confirms.
        preview.pause().stop().destroy();
        waitForAppThreads(); // the removal is queued after the fetches
        assertTrue(Utility.getDataList(context(), Utility.NOM_LISTE_ALL).stream().noneMatch(a -> a.link.contains("journaldugeek")));
        assertFalse(Utility.getDataList(context(), Utility.NOM_LISTE_ALL).isEmpty());
    }

    @Test
    public void readAndSavedLists_showTheirArticles() {
        ARTICLE read = article("Read one", "http://a/1", 10);
        // Only this article is marked lu, so the "Lus" list is expected to show just it.
        read.lu = true;
        store(Utility.NOM_LISTE_ALL, read, article("Unread", "http://a/2", 20));
        // "Saved new" is stored second but is expected first, so the saved list does not keep
        // storage order.
        store(Utility.NOM_LISTE_SAVE, article("Saved old", "http://a/3", 900), article("Saved new", "http://a/4", 60));

        ScrollingActivity lus = open("Lus", "rien").get();
        assertEquals(1, rows(lus));
        // CurrentListPager is read right after each open, as each open is expected to fill it with
        // the list just shown.
        assertEquals("Read one", Utility.CurrentListPager.get(0).title);

        ScrollingActivity saved = open("Sauvegardés", "rien").get();
        assertEquals(2, rows(saved));
        assertEquals("Saved new", Utility.CurrentListPager.get(0).title);
        // The saved list is expected to have its swipe-refresh layout disabled and to take its
        // title from a string resource rather than from the sujet extra.
        assertFalse(saved.findViewById(R.id.swipeRefreshLayout).isEnabled());
        assertEquals(context().getString(R.string.sauvegardés), title(saved));
    }
}
