/*
 * Robolectric tests of the Utility rules that maintain the stored article list and the subject
 * tiles. The tests cover merging new articles into the stored list, dropping undated articles and
 * sorting, deleting by the retention setting, the per-language default for each source, and
 * counting new articles per tile. Each test writes storage through store() or the Utility setters,
 * calls one rule, and reads storage or the returned list back.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Objects.MYSUBJECT;
import com.BelnoVia.belnovia.Others.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeRulesTest {

    @Test
    public void compareNewArticlesWithAll_replacesOldCopiesAndKeepsTheirFlags() {
        ARTICLE read = article("Apple news", "http://a/1", 300);
        read.lu = true;
        read.lastLoaded = true;
        store(Utility.NOM_LISTE_ALL, read, article("Other", "http://a/2", 400));

        // "APPLE NEWS" differs from the stored "Apple news" only in case and link, yet the test
        // expects it to count as the same article.
        List<ARTICLE> merged = Utility.compareNewArticlesWithAll(context(), new ArrayList<>(Arrays.asList(
                article("APPLE NEWS", "http://a/1b", 10), article("New one", "http://a/3", 5))));

        // The merge gives three entries: two stored plus two new, less one copy. The untouched old
        // article comes first, then the replacing copy, which keeps lu and lastLoaded, then the
        // new article.
        assertEquals(3, merged.size());
        assertEquals("Other", merged.get(0).title);
        assertEquals("APPLE NEWS", merged.get(1).title);
        assertTrue(merged.get(1).lu);
        assertTrue(merged.get(1).lastLoaded);
        assertFalse(merged.get(2).lu);
    }

    @Test
    public void updateListDateDiff_dropsUndatedArticlesAndSortsNewestFirst() {
        // The articles dated "probleme" and null are both dropped, leaving only the two with RSS
        // dates.
        ARTICLE problem = new ARTICLE("i", "Problem", "http://a/2", "probleme", null, null, false, false);
        List<ARTICLE> list = Utility.updateListDateDiff(new ArrayList<>(Arrays.asList(article("Older", "http://a/3", 600),
                new ARTICLE("i", "Undated", "http://a/1", null, null, null, false, false), problem, article("Newer", "http://a/4", 30))));

        assertEquals(2, list.size());
        assertEquals("Newer", list.get(0).title);
        // "Older" was published 600 minutes ago, which is shown as "10 h".
        assertEquals("10 h", list.get(1).duree);
    }

    @Test
    public void deleteOldArticles_keepsTheRetentionAndRewritesChoicesOutOfRange() {
        store(Utility.NOM_LISTE_ALL, article("Day", "http://a/1", 1440), article("Three weeks", "http://a/2", 30240),
                article("Ten weeks", "http://a/3", 100800));

        // A retention of 10080 minutes, one week, keeps only the article that is 1440 minutes old
        // and drops those at 30240 and 100800.
        Utility.setDataVar(context(), Utility.NOM_SETTINGS_CHOIX_DUREE, "10080");
        Utility.deleteOldArticles(context());
        assertEquals(1, Utility.getDataList(context(), Utility.NOM_LISTE_ALL).size());

        store(Utility.NOM_LISTE_ALL, article("Three weeks", "http://a/2", 30240), article("Ten weeks", "http://a/3", 100800));
        // "-1" is out of range and is rewritten as "80640" minutes, eight weeks. The three-week
        // article stays and the ten-week article goes.
        Utility.setDataVar(context(), Utility.NOM_SETTINGS_CHOIX_DUREE, "-1");
        Utility.deleteOldArticles(context());
        assertEquals("80640", Utility.getDataVar(context(), Utility.NOM_SETTINGS_CHOIX_DUREE));
        assertEquals("Three weeks", Utility.getDataList(context(), Utility.NOM_LISTE_ALL).get(0).title);
        assertEquals(1, Utility.getDataList(context(), Utility.NOM_LISTE_ALL).size());
    }

    @Test
    public void isSourceEnabled_byIndex_defaultsToTheDeviceLanguage() {
        // On the default English device The Verge is on while Phys.org and FrAndroid are off. The
        // default is also written back, as "false" for FrAndroid.
        assertTrue(Utility.isSourceEnabled_byName(context(), "The Verge"));
        assertFalse(Utility.isSourceEnabled_byName(context(), "Phys.org"));
        assertFalse(Utility.isSourceEnabled_byName(context(), "FrAndroid"));
        assertEquals("false", Utility.getDataVar(context(), "FrAndroid"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void isSourceEnabled_byIndex_defaultsToFrenchSourcesOnAFrenchDevice() {
        // On a French device the defaults reverse for these two sources.
        assertTrue(Utility.isSourceEnabled_byName(context(), "FrAndroid"));
        assertFalse(Utility.isSourceEnabled_byName(context(), "The Verge"));
    }

    @Test
    public void calculateNombreNouveauxParSujet_countsUntilTheLastSeenArticle() {
        // Articles are stored newest first: 10, 20, 30 and 40 minutes old.
        store(Utility.NOM_LISTE_ALL, article("Apple M5", "http://x/theverge.com/1", 10),
                article("Tesla Apple car", "http://x/arstechnica/2", 20),
                article("Apple seen", "http://x/theverge.com/3", 30), article("Apple older", "http://x/theverge.com/4", 40));
        Utility.setDataSujet(Arrays.asList(new MYSUBJECT("Apple", null, 0, 0, 1, 1, "Apple seen", 0),
                new MYSUBJECT("source:The Verge", null, 1, 0, 1, 1, "Apple seen", 0),
                new MYSUBJECT("Tesla", null, 2, 0, 1, 1, null, 0)), context(), Utility.NOM_LISTE_GRID);

        Utility.calculateNombreNouveauxParSujet(context());

        List<MYSUBJECT> tiles = Utility.getDataSujet(context(), Utility.NOM_LISTE_GRID);
        // Counting stops at each tile's last-seen title. The Apple tile counts "Apple M5" and
        // "Tesla Apple car". The source tile counts only "Apple M5", matched by theverge.com in
        // its link. The Tesla tile has no last-seen title and counts its one match.
        assertEquals(2, tiles.get(0).nombreNouveaux);
        assertEquals(1, tiles.get(1).nombreNouveaux);
        assertEquals(1, tiles.get(2).nombreNouveaux);
    }
}
