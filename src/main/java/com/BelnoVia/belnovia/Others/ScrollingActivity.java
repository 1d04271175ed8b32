/*
 * Shows one scrolling list of articles chosen by the intent's "lien" and "sujet" extras: one
 * source, the read articles, the saved articles or a topic. onCreate picks the mode and
 * getListScrolling builds the list for it. setList then copies that list into the adapter's
 * backing list and into Utility.CurrentListPager. onResume rebuilds the list each time the screen
 * returns, including right after onCreate. For topics and sources, FetchFeedTask reloads in the
 * background when the stored list is empty or the user pulls to refresh, then rebuilds the list on
 * the main thread.
 */
package com.BelnoVia.belnovia.Others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.BelnoVia.belnovia.Others.Adapters.RssFeedListAdapter;
import com.BelnoVia.belnovia.Others.Functions.load_all;
import com.BelnoVia.belnovia.Others.Functions.load_source;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ScrollingActivity extends AppCompatActivity {

    private RssFeedListAdapter adapter = null;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Owned by the adapter; it is cleared and refilled but never replaced, so the adapter always
     * holds the same reference.
     */
    private final List<ARTICLE> adapterList = new ArrayList<>();
    /**
     * Feed link, or "rien" when the page was opened by topic.
     */
    private String link_XML;
    private String sujet;
    /**
     * sujetOriginal keeps its case for the title and the new-article counter; sujet is its
     * lowercase form, used for comparisons.
     */
    private String sujetOriginal;
    /**
     * Stays empty unless the page shows a single source.
     */
    String source = "";
    private boolean isASource = false;
    private static final String NOM_LISTE_SAVE = "SavedArticles";
    @SuppressLint("SimpleDateFormat")
    private final DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_scrolling);
        Intent intent = getIntent();

        // Only the exact value "true" allows rotation.
        if (Utility.getDataVar(this, "orientation").equals("true")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // Rend l'orientation verrouillé en position portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mRecyclerView = findViewById(R.id.recyclerView);
        mSwipeLayout = findViewById(R.id.swipeRefreshLayout);
        link_XML = intent.getStringExtra("lien");
        // A missing "sujet" throws here, so every caller must pass it, as SourcesGestionAdapter
        // does with "rien".
        sujetOriginal = Objects.requireNonNull(intent.getStringExtra("sujet"));
        sujet = sujetOriginal.toLowerCase();

        TextView toolbar_title = findViewById(R.id.toolbar_title);

        ImageButton back = findViewById(R.id.imageButtonBackScrollingAct);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        final Context context = mSwipeLayout.getContext();

        // A feed link takes precedence over the subject. Otherwise a subject containing "source:"
        // names the source by the rest of the original text, so "source:Example" gives "Example".
        if (!link_XML.equalsIgnoreCase("rien")) {
            // On check si c'est pas la page d'une source en particulier(via une lien de XML)
            source = Utility.getNomSourceFromFeedLink(link_XML);
            isASource = true;
        } else {
            if (sujet.contains("source:")) {
                // On check si c'est pas la page d'une source en particulier (via un sujet)
                source = sujetOriginal.replace("source:", "");
                isASource = true;
            }
        }

        // Builds the list now; onResume, which follows onCreate, builds it again.
        setList(getListScrolling(context), context);

        // The title is the source name, the localized saved-articles label, or the subject as it
        // was passed.
        if (isASource) {
            toolbar_title.setText(source);
        } else if (sujetOriginal.equals("Sauvegardés")) {
            toolbar_title.setText(getString(R.string.sauvegardés));
        } else {
            toolbar_title.setText(sujetOriginal);
        }
        back.setOnClickListener(v -> onBackPressed());
    }

    private List<ARTICLE> getListScrolling(Context context) {
        List<ARTICLE> returnList = new ArrayList<>();
        // Read view: articles with lu true are kept and set to false so the adapter shows them
        // undimmed. Those with lu false are removed, and those with lu null stay unchanged, so
        // [true, false, null] becomes [false, null].
        if (sujet.equalsIgnoreCase("Lus")) {
            returnList = Utility.getDataList(context, "AllArticles");
            for (Iterator<ARTICLE> iterator = returnList.iterator(); iterator.hasNext(); ) {
                ARTICLE article = iterator.next();
                if (article.lu != null) {
                    if (article.lu) {
                        article.lu = false;
                    } else {
                        iterator.remove();
                    }
                }
            }
        } else if (sujet.equalsIgnoreCase("sauvegardés")) {
            // Pull-to-refresh is turned off for saved articles, and this branch sets no refresh
            // listener.
            mSwipeLayout.setEnabled(false);
            returnList = Utility.getDataList(context, NOM_LISTE_SAVE);
            for (Iterator<ARTICLE> iterator = returnList.iterator(); iterator.hasNext(); ) {
                ARTICLE article = iterator.next();
                // Each saved article's age is recomputed against the current time, and duree is
                // the display text for that same difference. Entries dated "probleme", in any
                // case, are dropped.
                if (!article.date.equalsIgnoreCase("probleme")) {
                    article.difference = Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime()));
                    article.duree = Utility.PublicationDateAffichage(Utility.PublicationDateDifference(article.date, df.format(Calendar.getInstance().getTime())));
                } else {
                    iterator.remove();
                }
            }
            // Sorted by trierListeParDate and written back only when something remains, so the
            // stored copy gets the new ages and loses the dropped entries.
            if (!returnList.isEmpty()) {
                Collections.sort(returnList, new Utility.trierListeParDate());
                Utility.setDataList(returnList, context, NOM_LISTE_SAVE);
            }
        } else {
            // Topic or source view; the new-article count for sujetOriginal is reset against this
            // list.
            returnList = Utility.getArticlesFromSujetOuSource(context, source, sujet);
            Utility.resetNombreNouveauxArticles(this, sujetOriginal, returnList);

            // An empty or null result starts a fetch, whose onPostExecute replaces the list shown.
            if (returnList == null || returnList.isEmpty()) {
                new FetchFeedTask().execute();
            }

            // Set again on every rebuild, replacing the previous listener.
            mSwipeLayout.setOnRefreshListener(() -> new FetchFeedTask().execute((Void) null));
        }
        return returnList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seulement exécuter si Layout deja inflate
        if (mRecyclerView != null) {
            Context context = mRecyclerView.getContext();
            setList(getListScrolling(context), context);
        }
    }

    // May only be called from the main thread.
    private void setList(List<ARTICLE> articles, Context context) {
        // The first call creates and attaches the adapter; later calls redraw every row after the
        // backing list is refilled.
        adapterList.clear();
        adapterList.addAll(articles);
        // Keeps the given list in the same order as the rows, so the "index" a row click passes
        // points into it.
        Utility.CurrentListPager = articles;
        if (adapter == null) {
            adapter = new RssFeedListAdapter(adapterList, context);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private class FetchFeedTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner shows before loading
            // starts.
            context = mSwipeLayout.getContext();
            mSwipeLayout.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Loads only this source on a source page and all sources otherwise; the loaders do
            // their work in their constructors, and the result is always true.
            if (isASource) {
                new load_source(context, source);
            } else {
                new load_all(context);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mSwipeLayout.setRefreshing(false);
            // The list is read again from storage rather than taken from the loader.
            List<ARTICLE> newList = Utility.getArticlesFromSujetOuSource(context, source, sujet);
            setList(newList, context);
            // The counter is reset only for pages opened without a feed link.
            if (link_XML.equalsIgnoreCase("rien")) {
                Utility.resetNombreNouveauxArticles(context, sujetOriginal, newList);
            }

        }
    }

    @Override
    protected void onDestroy() {
        //S'il provient d'une source, on supprime les articles
        //pour garder les ressources de l'appli à un minimum.
        if (!link_XML.equalsIgnoreCase("rien")) {
            // Queued after a fetch that may still run (AsyncTasks run one after the other), so the
            // articles it stores are removed too.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> Utility.deleteArticlesBySource(getApplicationContext(), source, true));
        }
        super.onDestroy();
    }
}
