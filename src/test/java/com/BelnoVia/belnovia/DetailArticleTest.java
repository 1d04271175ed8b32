/*
 * Drives the article reader end to end with Robolectric. Articles are stored or placed in
 * Utility.CurrentListPager, DetailArticleActivity is built, and open() waits for the app's
 * background threads so that each page has finished fetching before its web view content is
 * inspected. Page text comes from the last loadDataWithBaseURL call on the shadow WebView. Started
 * activities are taken one at a time from the shadow's queue, so each started() or
 * getNextStartedActivity call consumes one intent, in order. NewsSites.start() is called before
 * any page under NewsSites.BASE is fetched.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.BelnoVia.belnovia.End_activities.DisplayImage;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.ViewPager.DetailArticleActivity;
import com.BelnoVia.belnovia.ViewPager.DetailArticleFragment;

import newssites.NewsSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailArticleTest {

    /**
     * An Ars Technica page under NewsSites.BASE whose text contains the over-the-air update line
     * that the tests look for.
     */
    private static final String TESLA = NewsSites.BASE + "arstechnica/tesla-recall.html";

    /** The reader, once its pages have fetched their articles. */
    private static DetailArticleActivity open(Intent intent) throws InterruptedException {
        DetailArticleActivity reader = Robolectric.buildActivity(DetailArticleActivity.class, intent).setup().get();
        waitForAppThreads();
        return reader;
    }

    /** The page that the reader's current fragment loaded in its web view. */
    private static String page(DetailArticleActivity reader) {
        return webView(reader).getLastLoadDataWithBaseURL().data;
    }

    private static ShadowWebView webView(DetailArticleActivity reader) {
        return shadowOf((WebView) reader.findViewById(R.id.webview));
    }

    private static String started(DetailArticleActivity reader) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls see
        // consecutive launches.
        return shadowOf(reader).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void reader_opensTheTappedArticleReadsItsPageAndOpensItsImages() throws Exception {
        NewsSites.start();
        store(Utility.NOM_LISTE_ALL, article("Apple", NewsSites.BASE + "theverge.com/apple-mac-mini.html", 10),
                article("Tesla recalls", TESLA, 20), article("Too old", "http://a/old", 40000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so the recent list is filled before its second row is tapped; the
        // reader then opens on "Tesla recalls".
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.recyclerView_recent)).findViewHolderForAdapterPosition(1).itemView.performClick();

        DetailArticleActivity reader = open(shadowOf(main).getNextStartedActivity());

        assertEquals("Tesla recalls", ((TextView) reader.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Ars Technica", ((TextView) reader.findViewById(R.id.textViewSource)).getText().toString());
        String page = page(reader);
        assertTrue(page.contains("An over-the-air update fixes the warning sound"));
        assertTrue(page.contains("font-size:16.0px"));
        List<ARTICLE> all = Utility.getDataList(context(), Utility.NOM_LISTE_ALL);
        // Only two stored articles remain after the reader runs, so "Too old" has been dropped,
        // and the Tesla one, at index 1, is marked read.
        assertEquals(2, all.size());
        assertTrue(all.get(1).lu);

        reader.findViewById(R.id.imageViewTopDetail).performClick();
        // This first started() consumes the intent from the top image, so the next one below comes
        // from the in-page tap.
        assertEquals(DisplayImage.class.getName(), started(reader));
        WebView web = reader.findViewById(R.id.webview);
        // The shadow returns this preset hit test, so the tap below reports this URL through
        // ClickableWebView's listener.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, NewsSites.BASE + "img/in-page.png"));
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A down and an up 40 ms apart at the same point form a single tap for the
        // GestureDetector.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(NewsSites.BASE + "img/in-page.png", shadowOf(reader).getNextStartedActivity().getStringExtra("urlimage"));
    }

    @Test
    public void reader_fromTheWidgetOpensAtItsUrlAndGoesBackToTheApp() throws Exception {
        NewsSites.start();
        store(Utility.NOM_LISTE_ALL, article("Apple", NewsSites.BASE + "theverge.com/apple-mac-mini.html", 10), article("Tesla recalls", TESLA, 20));

        // Opened as if from the widget: the article is found by its URL among the stored ones.
        DetailArticleActivity reader = open(new Intent().putExtra("comefrom", "widget").putExtra("url", TESLA).putExtra("index", 0));

        assertEquals("Tesla recalls", ((TextView) reader.findViewById(R.id.textViewTitle)).getText().toString());
        reader.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(reader));

        // un article du widget qui n'est plus gardé : l'appli s'ouvre à sa place
        DetailArticleActivity removed = Robolectric.buildActivity(DetailArticleActivity.class,
                new Intent().putExtra("comefrom", "widget").putExtra("url", "http://a/removed")).create().get();
        // An unknown URL makes the reader finish during create() and start MainActivity instead.
        assertTrue(removed.isFinishing());
        assertEquals(MainActivity.class.getName(), started(removed));
    }

    @Test
    public void swiping_pagesUpTo50ArticlesOnEachSide() throws Exception {
        NewsSites.start();
        List<ARTICLE> list = new ArrayList<>();
        for (int i = 0; i < 130; i++) list.add(article("Article " + i, TESLA, i));
        Utility.CurrentListPager = list;
        Utility.setDataVar(context(), Utility.NOM_SETTINGS_SWIPE_ARTICLES, "true");

        // Opens the last of 130 articles: the 50 before it plus itself give 51 pages, and it sits
        // at item 50 because nothing follows it.
        DetailArticleActivity reader = open(new Intent().putExtra("index", 129));

        ViewPager pager = reader.findViewById(R.id.view_pager);
        assertEquals(51, pager.getAdapter().getCount());
        assertEquals(50, pager.getCurrentItem());
        assertTrue(page(reader).contains("over-the-air"));

        // sauvegarder sur la page ouverte puis sur sa voisine, déjà chargée : les deux restent
        int pages = 0;
        // The pager keeps neighbouring pages loaded besides the current one, so more than one
        // DetailArticleFragment is found, and each save adds its own entry even though all of them
        // share one link.
        for (Fragment loaded : reader.getSupportFragmentManager().getFragments()) {
            if (loaded instanceof DetailArticleFragment) {
                loaded.requireView().findViewById(R.id.fabSAVE).performClick();
                pages++;
            }
        }
        assertTrue(pages > 1);
        assertEquals(pages, Utility.getDataList(context(), Utility.NOM_LISTE_SAVE).size());
    }

    @Test
    public void reader_savesSharesAndOpensTheBrowser() throws Exception {
        NewsSites.start();
        Utility.CurrentListPager = List.of(article("Tesla recalls", TESLA, 20));
        DetailArticleActivity reader = open(new Intent());
        page(reader);

        reader.findViewById(R.id.fabSAVE).performClick();
        assertEquals("Tesla recalls", Utility.getDataList(context(), Utility.NOM_LISTE_SAVE).get(0).title);
        // A second tap on the save button removes the article it saved.
        reader.findViewById(R.id.fabSAVE).performClick();
        assertTrue(Utility.getDataList(context(), Utility.NOM_LISTE_SAVE).isEmpty());

        reader.findViewById(R.id.fabSHARE).performClick();
        // Share and mail go through a chooser, so the wrapped intent is read from EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(TESLA));

        reader.findViewById(R.id.fabTROISPOINTS).performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_detailarticle_ouvrirdansnav));
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(TESLA, browser.getDataString());
    }

    @Test
    public void errorPages_offerRefreshOrAMailReport() throws Exception {
        NewsSites.start();
        // The fetch of this local address fails, so the reader shows the connection problem page
        // and offers refresh.
        Utility.CurrentListPager = List.of(article("Unreachable", "http://127.0.0.1:9/theverge.com/a.html", 20));
        DetailArticleActivity offline = open(new Intent());
        assertTrue(page(offline).contains(context().getString(R.string.problemconnection)));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.fabREFRESH).getVisibility());

        // The feed file is fetched but yields no article, which gives the empty page message with
        // a mail report button.
        Utility.CurrentListPager = List.of(article("Empty", NewsSites.BASE + "theverge.com/feed.xml", 20));
        DetailArticleActivity empty = open(new Intent());
        assertTrue(page(empty).contains(context().getString(R.string.problememptypage)));
        empty.findViewById(R.id.fabMAIL).performClick();
        Intent mail = shadowOf(empty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        // fermé avant la fin du chargement : la page d'erreur arrive sans planter
        try (ServerSocket silent = new ServerSocket(0)) { // prend la connexion sans jamais répondre
            // Port 0 gave a free port whose socket never accepts, so the connection waits in the
            // backlog and the fetch hangs until the socket closes.
            Utility.CurrentListPager = List.of(article("Later", "http://127.0.0.1:" + silent.getLocalPort() + "/a.html", 20));
            // The reader is destroyed while its fetch is still waiting, so the error page arrives
            // after destruction.
            Robolectric.buildActivity(DetailArticleActivity.class, new Intent()).setup().pause().stop().destroy();
        }
        // Waits for the fetch to end after the socket closes at the end of the try; the test
        // passes if that late result throws nothing.
        waitForAppThreads();
    }
}
