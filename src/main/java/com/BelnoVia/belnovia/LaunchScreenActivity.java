package com.BelnoVia.belnovia;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Splash screen: downloads every enabled feed in parallel, merges the results into the stored
 * "AllArticles" list, then opens MainActivity and closes itself.
 */
public class LaunchScreenActivity extends AppCompatActivity {

    private static final String NOM_LISTE_ALL = "AllArticles";

    private boolean connexion = false;

    //----------------------------------------------------
    private final AtomicInteger COUNT = new AtomicInteger();

    /**
     * Progress is handled in percent here but stored on the bar times 100 (max 10000), so the
     * downloads fill the bar up to 60%.
     */
    private final float progressEndLoadArticles = 60.0f;

    TextView chargementTextView;
    ProgressBar progressBar;

    //----------------------------------------------------


    private final InputStream[] input = new InputStream[ReadArticle.nbSources];
    private final List<ARTICLE> new_articles = new ArrayList<>();

    // EEE means 'Sun' or 'Mon' or etc for the day of the week
    // dd is the 2-digit day in month
    // MMM is the 3-digit month of the year, i.e. 'Jan' or 'Feb'
    // yyyy is the 4-digit year i.e. '1999'
    // HH is the 24-hr format hour in the day
    // mm is the minute
    // ss is the second
    // z   is the timezone
    // Z   is the timezone offset from GMT, i.e. '+0000'
    // S   is the millisecond (Despite the uppercase this is correct)
    private final DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_launchscreen);

        // on choisi l'orientation
        String orientation = Utility.getDataVar(LaunchScreenActivity.this, "orientation");
        // Only the stored value "true" allows free rotation; any other value locks the screen to
        // portrait.
        setRequestedOrientation(orientation.equals("true") ? SCREEN_ORIENTATION_UNSPECIFIED : SCREEN_ORIENTATION_PORTRAIT);

        // --------------------------------------------------------------------------------------------------------
        TextView versionText = findViewById(R.id.textViewVersion);
        chargementTextView = findViewById(R.id.textViewChargementActuel);
        progressBar = findViewById(R.id.progressBar);

        versionText.setText(BuildConfig.VERSION_NAME);

        // set max progress
        setProgressMax();

        // récupérer les articles
        //---------------------------------------------------------------------------
        final int nbSourceActive = Utility.getNbSourceActive(LaunchScreenActivity.this);
        // Each finished source advances the bar by an equal share, e.g. 3 active sources give 20%
        // per source.
        final float progressStep = progressEndLoadArticles / nbSourceActive;

        // set text
        setChargementText(getString(R.string.RSSfeedDownload));
        for (int i = 0; i < ReadArticle.nbSources; i++) {
            if (Utility.isSourceEnabled_byIndex(LaunchScreenActivity.this, i)) {
                final int index = i;
                new Thread(() -> {
                    // each source occupies 7 entries in SOURCES, the URL is the second one
                    String sourceToConnect = ReadArticle.SOURCES[Utility.colUrlRss + index * ReadArticle.nbColonnes];
                    try {
                        URL url = new URL(sourceToConnect);
                        URLConnection urlConnection = url.openConnection();
                        // Each thread writes only its own slot; slots of disabled or failed
                        // sources stay null and afterWork skips them.
                        input[index] = urlConnection.getInputStream();
                        // Set when at least one source opened, which selects the online path in
                        // afterWork.
                        connexion = true;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    // increase progress value
                    // incrementAndGet: two threads finishing together never read the same count
                    int count = COUNT.incrementAndGet();
                    // COUNT also advances when the connection failed, so the bar and the final
                    // check count finished attempts, not successes.
                    setProgressAnimate(progressStep * count);

                    Log.d("SOURCE LOADED COUNT => ", String.valueOf(count));

                    // afterWork runs on the worker thread that brings COUNT to the number of
                    // active sources, not on the UI thread, so its UI updates go through
                    // runOnUiThread.
                    if(count == nbSourceActive) {
                        // afterwork Thread
                        afterWork(getApplicationContext(), input);
                    }
                }).start();
            }
        }

    }

    // Afterwork Thread
    private void afterWork(final Context context, final InputStream[] inputParametre) {

        // set text
        if (connexion) {
            setChargementText(getString(R.string.traitement));

            for (int i = 0; i < ReadArticle.nbSources; i++) {
                InputStream in = inputParametre[i];
                if (in != null) {
                    // The stream, and so its connection, is closed once read, parsed or not.
                    try (in) {
                        // A parse error drops only that feed; articles already parsed from other
                        // feeds are kept.
                        List<ARTICLE> lst = Utility.parseFeed(in);
                        new_articles.addAll(lst);
                    }
                    catch (XmlPullParserException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            setChargementText(getString(R.string.horsconnexion));
            // Offline, the bar jumps straight to the download target of 60%.
            setProgressAnimate(progressEndLoadArticles);
        }

        // increase progress
        // From the 60% of the downloads, whose animation may not have run yet: 80%.
        float progressAfterParse = progressEndLoadArticles + 20;
        setProgressAnimate(progressAfterParse);

        // The current time is formatted in GMT with the English pattern above before each date
        // difference is computed.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<ARTICLE> articles = Utility.getDataList(context, NOM_LISTE_ALL);

        if (connexion) {
            Iterator<ARTICLE> articlesIterator = articles.iterator();
            while (articlesIterator.hasNext()) {
                ARTICLE article = articlesIterator.next();
                // Online, stored articles without titlePrecedent are dropped.
                if (article.titlePrecedent == null) {
                    articlesIterator.remove();
                } else {  // si l'article existe précédemment

                    //  on liste les new articles pour vérifier si il y a un article qui existe deja
                    // dans la liste actuelle pour bien le remplacer
                    // Je sais pas si c'est bien de faire ça !?
                    Iterator<ARTICLE> newArticlesIterator = new_articles.iterator();
                    while (newArticlesIterator.hasNext()) {
                        // A fetched article whose titlePrecedent matches a stored one, ignoring
                        // case, is discarded, so the stored copy is the one kept.
                        if (article.titlePrecedent.equalsIgnoreCase(newArticlesIterator.next().titlePrecedent)) {
                            newArticlesIterator.remove();
                        }
                    }
                }
            }
            if (!new_articles.isEmpty()) {
                // New articles are appended after the stored ones; the order is fixed later by the
                // sort.
                articles.addAll(new_articles);
            }

        }

        // increase progress
        float progressAfterMerge = progressAfterParse + 10;
        setProgressAnimate(progressAfterMerge);

        // définir la duree et la defference
        if (connexion) {
            Iterator<ARTICLE> articlesIterator = articles.iterator();
            while (articlesIterator.hasNext()) {
                ARTICLE article = articlesIterator.next();
                // Online, articles with no date or with the marker "probleme" are removed; the
                // offline branch removes only "probleme".
                if (article.date != null) {
                    if (!article.date.equalsIgnoreCase("probleme")) {

                        article.difference = Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime()));
                        article.duree = Utility.PublicationDateAffichage(Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime())));

                    } else {
                        articlesIterator.remove();
                    }
                } else {
                    articlesIterator.remove();
                }
            }

            // pour enlever les doublons de differentes sources
            Set<ARTICLE> hashSet = new HashSet<>(articles);
            articles.clear();
            articles.addAll(hashSet);

        } else {

            Iterator<ARTICLE> articlesIterator = articles.iterator();
            while (articlesIterator.hasNext()) {
                ARTICLE article = articlesIterator.next();
                if (!article.date.equalsIgnoreCase("probleme")) {
                    article.difference = Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime()));
                    article.duree = Utility.PublicationDateAffichage(Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime())));
                }
                else {
                    articlesIterator.remove();
                }

            }
        }

        // mettre progress 100%
        setProgressAnimate(100);

        //--------------------------------------------------------------------------------------------------

        // trier les articles par date
        Collections.sort(articles, new Utility.trierListeParDate());

        // fixer la clé "lastLoaded"
        String lastLoadTitle = Utility.getDataVar(context, "titlelastloaded");

        // Marks the article that was first in the list saved by the previous run; the first
        // article after this sort becomes the new mark.
        for (ARTICLE art : articles) {
            art.lastLoaded = lastLoadTitle.equals(art.titlePrecedent);
        }

        // change titleLastViewed
        if (!articles.isEmpty())
            Utility.setDataVar(context, "titlelastloaded", articles.get(0).titlePrecedent);

        // Redefinir articles apres faire tout les réglages
        Utility.setDataList(articles, context,  NOM_LISTE_ALL);

        // start new activity
        Intent intent = new Intent(LaunchScreenActivity.this, MainActivity.class);

        // lancer les articles pour sa page pour garder les nouveaux articles
        Utility.calculateNombreNouveauxParSujet(LaunchScreenActivity.this);
        // Counts are computed before MainActivity starts, and finish removes this screen from the
        // back stack.
        startActivity(intent);
        finish();
    }


    private void setChargementText(final String s) {
        // Called from worker threads, so the view update is posted to the UI thread.
        runOnUiThread(() -> chargementTextView.setText(s));
    }

    private void setProgressMax() {
        // 10000 steps give a resolution of 0.01%; the initial 100 shows 1%.
        progressBar.setMax(10000);
        progressBar.setProgress(100);
    }

    private float getProgress() {
        // Converts bar units back to percent, e.g. 6000 gives 60.0.
        return (progressBar.getProgress() / 100f);
    }

    private void setProgressAnimate(float progressTo) {
        // Converts percent to bar units, e.g. 80 gives 8000, and animates from the current value
        // over 200 ms.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), (int)(progressTo * 100));
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        runOnUiThread(animation::start);
    }

}
