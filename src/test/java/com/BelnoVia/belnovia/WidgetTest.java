/*
 * Checks the home-screen widget under Robolectric's shadow AppWidgetManager. Creating the widget
 * starts a feed load, WidgetService's factory builds rows from the stored articles, and clicks on
 * the refresh button, the title and a row start the expected load or activity. Feeds come from the
 * local server set up by NewsSites.start(). waitForAppThreads lets the app's background threads
 * finish before storage is checked.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.article;
import static com.BelnoVia.belnovia.Helpers.context;
import static com.BelnoVia.belnovia.Helpers.store;
import static com.BelnoVia.belnovia.Helpers.waitFor;
import static com.BelnoVia.belnovia.Helpers.waitForAppThreads;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.ViewPager.DetailArticleActivity;
import com.BelnoVia.belnovia.Widget.WidgetProvider;
import com.BelnoVia.belnovia.Widget.WidgetService;

import newssites.NewsSites;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widget_loadsTheFeedsAndListsThe20NewestArticles() throws Exception {
        NewsSites.start();
        ARTICLE[] stored = new ARTICLE[25];
        // Builds 25 distinct articles, each with a link under arstechnica, so their count can be
        // told apart from what the load adds.
        for (int i = 0; i < stored.length; i++) stored[i] = article("Stored " + i, "http://a/arstechnica/" + i, 600 + i);
        store(Utility.NOM_LISTE_ALL, stored);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));

        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // The loading text is expected to be visible right after creation, before the background
        // load ends.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.w_loading_textview).getVisibility());
        waitForAppThreads();
        // 25 stored articles plus 9 read gives 34.
        assertEquals(34, Utility.getDataList(context(), Utility.NOM_LISTE_ALL).size()); // load_all read the stand-in's 9 articles

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent());
        // Of the 34 stored articles, the factory is expected to expose only 20.
        assertEquals(20, rows.getCount());
        // The one-element array carries the row out of the lambda, and waitFor polls until the
        // thread has ended before the row is read.
        RemoteViews[] first = new RemoteViews[1];
        Thread host = new Thread(() -> first[0] = rows.getViewAt(0)); // the widget host asks off the main thread
        host.start();
        waitFor(() -> !host.isAlive());
        View row = first[0].apply(context(), new FrameLayout(context()));
        // Index 0 of the stored list is expected to be the first row, with source "The Verge", so
        // an article read from a feed comes before all 25 stored ones.
        ARTICLE newest = Utility.getDataList(context(), Utility.NOM_LISTE_ALL).get(0);
        assertEquals(newest.title, ((TextView) row.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("The Verge", ((TextView) row.findViewById(R.id.w_textView_Source)).getText().toString());
        // The date cell is compared with the article's duree field as stored.
        assertEquals(newest.duree, ((TextView) row.findViewById(R.id.textView_Date)).getText().toString());
    }

    @Test
    public void widget_refreshLoadsTheFeedsTheTitleOpensTheAppAndARowItsArticle() throws Exception {
        NewsSites.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // Waits out the load started by creating the widget, then empties the list, so the 9
        // articles counted next come only from the refresh click.
        waitForAppThreads();
        Utility.setDataList(new ArrayList<>(), context(), Utility.NOM_LISTE_ALL);
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // comme un écran d'accueil qui refait la vue à chaque mise à jour
        // Clicking refresh is expected to load the feeds again, taking the emptied list to 9
        // articles.
        widgets.getViewFor(id).findViewById(R.id.w_buttonLoadWidget).performClick();
        waitForAppThreads();
        assertEquals(9, Utility.getDataList(context(), Utility.NOM_LISTE_ALL).size());

        widgets.getViewFor(id).findViewById(R.id.w_toolbar_title).performClick();
        // The title click is delivered through the main looper, which is idled before reading the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("frag_recent", app.getStringExtra("aouvrir"));

        // The broadcast goes straight to a new provider's onReceive, without a real row click;
        // DetailArticleActivity is expected to receive its url and comefrom "widget".
        new WidgetProvider().onReceive(context(), new Intent(WidgetProvider.OPEN_ARTICLE_ACTION).putExtra("index", 3).putExtra("url", "http://a/2"));
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://a/2", article.getStringExtra("url"));
        assertEquals("widget", article.getStringExtra("comefrom"));
    }
}
