/*
 * Robolectric tests of the source-management screen. Each test builds the activity through open(),
 * finds a source's row by its title with row(), and clicks that row's controls. The first test
 * checks that the row switch stores the source's flag as "true" or "false" and then either drops
 * that source's stored articles or loads its feed. The second test runs with the French qualifier
 * and checks the order of the sections and the row's expand, website and preview actions.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static com.BelnoVia.belnovia.Helpers.waitForAppThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.End_activities.GestionSources;
import com.BelnoVia.belnovia.Others.Utility;

import newssites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GestionSourcesTest {

    /**
     * Setup runs create, start and resume. Idling the main looper afterwards runs whatever they
     * posted, so the assertions see the finished screen.
     */
    private static GestionSources open() {
        GestionSources sources = Robolectric.buildActivity(GestionSources.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sources;
    }

    /** The row of a source in its list. */
    private static View row(GestionSources sources, int list, String name) {
        // Only the children the RecyclerView has laid out are searched. A row scrolled off screen
        // gives null, and a caller that then calls findViewById on it throws NullPointerException.
        RecyclerView recycler = sources.findViewById(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textViewTitleGestionSources)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    @Test
    public void switches_enableASourceAndLoadItOrDisableItAndRemoveItsArticles() throws Exception {
        NewsSites.start();
        store(Utility.NOM_LISTE_ALL, article("Verge story", "http://a/theverge.com/1", 10));
        GestionSources sources = open();
        // Under the default locale the English section is the first child of the main layout; the
        // French test below expects it to be the second.
        assertEquals(R.id.lay_GestionEn, ((ViewGroup) sources.findViewById(R.id.lay_GestionMain)).getChildAt(0).getId());

        // The Verge starts enabled on an English device, so one click turns it off. The stored
        // article's link contains theverge.com, so the stored list must then be empty.
        row(sources, R.id.recyclerViewGestionEn, "The Verge").findViewById(R.id.switchItemGestion).performClick();
        assertEquals("false", Utility.getDataVar(context(), "The Verge"));
        assertTrue(Utility.getDataList(context(), Utility.NOM_LISTE_ALL).isEmpty());

        // Journal du Geek starts disabled here, so the click enables it. Its feed is read off the
        // main thread, which is why the wait comes before the two loaded articles are counted.
        row(sources, R.id.recyclerViewGestionFr, "Journal du Geek").findViewById(R.id.switchItemGestion).performClick();
        assertEquals("true", Utility.getDataVar(context(), "Journal du Geek"));
        waitForAppThreads();
        assertEquals(2, Utility.getDataList(context(), Utility.NOM_LISTE_ALL).size());
    }

    @Test
    @Config(qualifiers = "fr")
    public void rows_openTheWebsiteOrPreviewTheFeedAndFrenchComesFirstInFrench() {
        GestionSources sources = open();
        assertEquals(R.id.lay_GestionEn, ((ViewGroup) sources.findViewById(R.id.lay_GestionMain)).getChildAt(1).getId());

        View numerama = row(sources, R.id.recyclerViewGestionFr, "Numerama");
        // Expanding the row must show the panel that holds the website and preview actions.
        numerama.findViewById(R.id.imageViewExpandMore).performClick();
        assertEquals(View.VISIBLE, numerama.findViewById(R.id.layoutExpandedGestionSources).getVisibility());
        numerama.findViewById(R.id.layoutGoToWebsite).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call below sees the
        // preview intent and not this one.
        assertEquals("https://www.numerama.com/", shadowOf(sources).getNextStartedActivity().getDataString());
        numerama.findViewById(R.id.layoutPreviewSource).performClick();
        Intent preview = shadowOf(sources).getNextStartedActivity();
        // The preview intent carries the source's RSS link under the "lien" extra.
        assertEquals(Utility.getRSSLinkFromNomSource("Numerama"), preview.getStringExtra("lien"));
    }
}
