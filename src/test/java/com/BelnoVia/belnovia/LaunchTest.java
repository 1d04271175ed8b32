/*
 * Robolectric tests of start-up. StartApp.launch() runs the launch path, which merges the feeds it
 * reads into the stored article list and opens MainActivity. Each test seeds storage, launches,
 * and waits for the app's background threads before it reads the stored result. The first test
 * checks the merge rules end to end. The second points every source's feed at one local address
 * and checks that the stored list comes through unchanged.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static com.BelnoVia.belnovia.Helpers.waitForAppThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.Others.Utility;

import launcher.StartApp;
import newssites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launch_mergesTheFeedsThenOpensMainActivity() throws Exception {
        NewsSites.start();
        ARTICLE stored = article("Tesla RECALLS 40,000 cars over a seat-belt chime", NewsSites.BASE + "arstechnica/tesla-recall.html", 300);
        // Marking the stored copy as read lets the test check that the flag survives the merge on
        // the article with the same title.
        stored.lu = true;
        store(Utility.NOM_LISTE_ALL, stored, new ARTICLE("i", "Undated", "http://a/u", "probleme", 1L, "", false, false));
        // Only articles with this title may carry lastLoaded after launch. The variable must then
        // be rewritten to the title of the newest article.
        Utility.setDataVar(context(), Utility.NOM_VARIABLE_TITLE_LAST_LOADED, "Honeybees count to four, a study finds");
        Utility.setDataSujet(Collections.singletonList(new MYSUBJECT("Apple", null, 0, 0, 1, 1, null, 0)), context(), Utility.NOM_LISTE_GRID);

        MainActivity main = StartApp.launch();
        waitForAppThreads(); // the splash's other threads

        List<ARTICLE> all = Utility.getDataList(context(), Utility.NOM_LISTE_ALL);
        assertEquals(8, all.size()); // 3 + 4 + 2 articles of the stand-in's enabled sources, less two copies
        assertEquals(8, all.stream().map(a -> a.title.toLowerCase()).distinct().count());
        // The difference field holds the minutes since publication, so ascending order means
        // newest first.
        for (int i = 1; i < all.size(); i++) assertTrue(all.get(i - 1).difference <= all.get(i).difference);
        assertTrue(all.stream().anyMatch(a -> a.lu && a.title.equals(stored.title)));
        assertTrue(all.stream().allMatch(a -> a.duree != null));
        assertTrue(all.stream().filter(a -> a.lastLoaded).allMatch(a -> a.title.startsWith("Honeybees")));
        assertEquals(all.get(0).title, Utility.getDataVar(context(), Utility.NOM_VARIABLE_TITLE_LAST_LOADED));
        // The single Apple tile must report exactly one new article once the merge is done.
        assertEquals(1, Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID).get(0).nombreNouveaux);
        assertFalse(main.isFinishing());
    }

    @Test
    public void launch_keepsTheStoredListWhenNoFeedIsReachable() throws Exception {
        // SOURCES is one flat array with seven columns per source. The clone keeps the original
        // values so they can be written back after launch.
        String[] sources = ReadArticle.SOURCES.clone();
        for (int i = 0; i < ReadArticle.nbSources; i++) ReadArticle.SOURCES[i * 7 + Utility.colUrlRss] = "http://127.0.0.1:9/feed";
        store(Utility.NOM_LISTE_ALL, article("Kept offline", "http://a/1", 90));

        StartApp.launch();
        waitForAppThreads();
        // The copy back is done in place because SOURCES is a static array. If the wait above
        // fails, this line is never reached.
        System.arraycopy(sources, 0, ReadArticle.SOURCES, 0, sources.length);

        List<ARTICLE> all = Utility.getDataList(context(), Utility.NOM_LISTE_ALL);
        assertEquals(1, all.size());
        assertEquals("Kept offline", all.get(0).title);
    }
}
