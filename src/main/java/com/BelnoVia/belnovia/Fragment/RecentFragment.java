/*
 * Shows the article list stored under "AllArticles" in a RecyclerView, narrows it with the
 * activity's search field and refreshes it from the network. onViewCreated sets up the shared
 * toolbar controls and shows the stored list, or starts a FetchFeedTask when that list is empty.
 * It also wires search, the load button and pull-to-refresh. FetchFeedTask runs load_all off the
 * main thread and then redisplays either the stored list or the current search result, and
 * onResume does the same redisplay. Every display goes through setList, and displays of the stored
 * list first drop articles whose titlePrecedent contains "[zone 42]".
 */
package com.BelnoVia.belnovia.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.BelnoVia.belnovia.MainActivity;
import com.BelnoVia.belnovia.Others.Adapters.RssFeedListAdapter;
import com.BelnoVia.belnovia.Others.Functions.load_all;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentFragment extends Fragment {

    /**
     * Key of the full article list, read through Utility.getDataList.
     */
    private static final String NOM_LISTE_ALL = "AllArticles";

    private TextView title;
    private MaterialToolbar toolbar;
    private BottomNavigationView bottomNavView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeLayout;

    private SearchView searchView;

    /**
     * Last search result, reassigned on each query change or submit.
     */
    private List<ARTICLE> selection = new ArrayList<>();
    private List<ARTICLE> adapterList = new ArrayList<>();

    private RssFeedListAdapter adapter = null;

    /**
     * showing and hiding are set while a bar animation runs and cleared in its end callback, so
     * repeated scroll events don't restart that animation.
     */
    private boolean showing = false;
    private boolean hiding = false;

    /*************************************************************************************************/

    // (.OnCreate)
    public RecentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // On crée la View
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_recent, container, false);
    }

    /*************************************************************************************************/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /*************************************************************************************************/
        // (.onViewCreated) ctx

        FragmentActivity activity = requireActivity();

        toolbar = activity.findViewById(R.id.toolbar);
        bottomNavView = activity.findViewById(R.id.bottom_nav);
        title = activity.findViewById(R.id.toolbar_title);

        // The search field and buttons live in the activity's layout and are also set by the
        // subjects screen, which gives them the opposite visibility.
        searchView = activity.findViewById(R.id.searchview);
        ImageButton imageButtonLoad = activity.findViewById(R.id.imageButtonLoad);
        ImageButton imageButtonEdit = activity.findViewById(R.id.imageButtonEdit);
        ImageButton imageButtonViewList = activity.findViewById(R.id.imageButtonViewList);
        ImageButton imageButtonViewGrid = activity.findViewById(R.id.imageButtonViewGrid);

        /*************************************************************************************************/
        // (.onViewCreated) UI
        imageButtonLoad.setVisibility(View.VISIBLE);
        imageButtonEdit.setVisibility(View.INVISIBLE);
        imageButtonViewList.setVisibility(View.INVISIBLE);
        imageButtonViewGrid.setVisibility(View.INVISIBLE);
        searchView.setVisibility(View.VISIBLE);

        // A LayoutTransition with CHANGING enabled animates the search container's size change
        // when the field expands or collapses.
        LinearLayout linearLayoutSearchview =  activity.findViewById(R.id.linearLayoutSearchView);
        linearLayoutSearchview.setLayoutTransition(new LayoutTransition());
        linearLayoutSearchview.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        /*************************************************************************************************/
        // (.onViewCreated) Init

        recyclerView = view.findViewById(R.id.recyclerView_recent);
        mSwipeLayout = view.findViewById(R.id.swipeRefreshLayout_recent);

        // Converts 20 dp to pixels with rounding: at density 3.0, 20*3+0.5 = 60.5 gives 60, so
        // SWIPE_END is 150 and the end offset is 360.
        int SWIPE_START = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        int SWIPE_END = (int) (SWIPE_START * 2.5);

        // The refresh spinner starts at SWIPE_END and is pulled down to six times SWIPE_START,
        // with no scaling.
        mSwipeLayout.setProgressViewOffset(false, SWIPE_END, SWIPE_START * 6);

        // Taken from the swipe layout and captured by the search and scroll listeners below.
        Context context = mSwipeLayout.getContext();

        /*************************************************************************************************/
        // (.onViewCreated) vérifications : si une vue manque, on relance MainActivity sur les récents
        if (
                (recyclerView == null) ||
                (mSwipeLayout == null)
        ){
            // The same restart as on the subjects screen, with "frag_recent" as the target;
            // returning skips the list and listener setup.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("aouvrir","frag_recent");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        /*************************************************************************************************/
        // (.onViewCreated) Autres
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // A non-empty stored list is shown at once; an empty one triggers a fetch, and the fetch's
        // post-execute step fills the list.
        List<ARTICLE> dataList = Utility.getDataList(context, NOM_LISTE_ALL);
        if (!dataList.isEmpty()) {

            setList(sansZone42(dataList),context);
        } else { // Liste vide : on charge les articles
            (new FetchFeedTask()).execute();
        }

        // The toolbar title is hidden while the search field is open and shown again when it
        // closes; returning false leaves the closing itself to the SearchView.
        searchView.setOnSearchClickListener(v -> {
            title.setVisibility(View.GONE);
        });
        searchView.setOnCloseListener(() -> {
            title.setVisibility(View.VISIBLE);
            return false;
        });

        // Both submit and each text change search the whole stored list through
        // Utility.searchByKeywordsInListAll, and the results are shown without the sansZone42
        // filter. Submit also clears focus from the field.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                selection = Utility.searchByKeywordsInListAll(context, query);
                setList(selection,context);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                selection = Utility.searchByKeywordsInListAll(context, newText);
                setList(selection,context);
                return true;
            }
        });

        // Listeners sur click button
        imageButtonLoad.setOnClickListener(v -> {
            (new FetchFeedTask()).execute();
        });

        // The load button and pull-to-refresh both start a new FetchFeedTask.
        mSwipeLayout.setOnRefreshListener(
                () -> {
                    (new FetchFeedTask()).execute();
                }
        );

        // Masque / affiche la toolbar et la barre du bas selon le sens du défilement
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // The preference is read on every scroll event, and only the exact value "true"
                // enables hiding.
                if (Utility.getDataVar(context,"hidetoolbar").equals("true")) {

                    // A downward step over 30 px hides the bars and an upward step over 10 px
                    // shows them, so revealing needs less movement. For example, dy 40 hides, dy
                    // -15 shows and dy 20 does nothing.
                    if (dy > 30 && !hiding) {
                        // down
                        hiding = true;

                        // The toolbar moves up and the bottom bar moves down by 150 px while
                        // fading out, and hiding is cleared only when the bottom bar's animation
                        // ends.
                        toolbar.animate().alpha(0f).translationY(-150f).setDuration(250);

                        bottomNavView.animate().alpha(0f).translationY(150f).setDuration(250)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override public void onAnimationEnd(Animator a) { hiding = false; }
                                });
                    } else if (dy < -10 && !showing) {
                        // up
                        showing = true;
                        toolbar.animate().alpha(1f).translationY(0f).setDuration(200);

                        bottomNavView.animate().alpha(1f).translationY(0f).setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator a) {
                                        showing = false;
                                    }
                                });
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /*************************************************************************************************/
    // (.onResume) recharge la liste (recherche en cours ou tous les articles)

    @Override
    public void onResume() {
        super.onResume();
        // recyclerView is null until onViewCreated sets it, so nothing is reloaded before then;
        // otherwise the list is redisplayed, and a live query is kept if the field holds text.
        if (recyclerView != null)
        {
            Context context = recyclerView.getContext();
            String liveString = searchView.getQuery().toString();

            if(!liveString.isEmpty())
            {
                List<ARTICLE> liveSearchedList = Utility.searchByKeywordsInListAll(context, liveString);
                setList(liveSearchedList,context);
            }
            else
            {
                setList(sansZone42(Utility.getDataList(context, NOM_LISTE_ALL)), context);
            }
        }
    }

    // Retire les articles dont le titre contient "[zone 42]"
    private static List<ARTICLE> sansZone42(List<ARTICLE> dataList) {
        // Removes matches in place through the iterator, which avoids
        // ConcurrentModificationException; the caller's list is changed, and that same object is
        // returned.
        for (Iterator<ARTICLE> it = dataList.iterator(); it.hasNext();) {
            ARTICLE article = it.next();
            // Articles whose titlePrecedent contains "[zone 42]" are dropped, in any letter
            // case.
            if (article.titlePrecedent.toLowerCase().contains("[zone 42]")) {
                it.remove();
            }
        }
        return dataList;
    }

    /*************************************************************************************************/
    // (*) ASYNC Récupérer les articles sur Internet (bouton)

    private class FetchFeedTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set in onPreExecute, which AsyncTask runs on the main thread before doInBackground, so
         * doInBackground always sees it.
         */
        private Context context;

        @Override
        protected void onPreExecute() {

            /*************************************************************************************************/
            // (Async LIST PRE EXECUTE) UI

            // Afficher le SwipeRefreshLayout
            mSwipeLayout.setRefreshing(true);

            /*************************************************************************************************/
            // (Async LIST PRE EXECUTE) Init
            context = mSwipeLayout.getContext();
        }

        // onPostExecute
        @Override
        protected void onPostExecute(Boolean result) {

            /*************************************************************************************************/
            // (Async LIST POST EXECUTE) UI
            // SwipeRefreshLayout must stop refreshing animation
            mSwipeLayout.setRefreshing(false);

            /*************************************************************************************************/
            // (Async LIST POST EXECUTE) Liste : la recherche en cours reste appliquée
            String liveString = searchView.getQuery().toString();
            // Runs on the main thread after doInBackground and re-reads the stored list after
            // load_all has run, instead of reusing the list shown before.
            setList(liveString.isEmpty() ? sansZone42(Utility.getDataList(context, NOM_LISTE_ALL)) : Utility.searchByKeywordsInListAll(context, liveString), context);
        }

        // doInBackground
        @Override
        protected Boolean doInBackground(Void... voids) {

            // Récup des articles
            new load_all(context);

            // The background step is only the load_all construction; the result is always true,
            // and onPostExecute does not use it.
            return true;
        }
    }

    /*************************************************************************************************/
    // Insertion des items dans la liste
    // On crée l'adapter s'il n'existe pas encore
    // Sinon on notifie le changement
    private void setList(List<ARTICLE> listeArticle, Context context)
    {
        // adapterList is refilled in place for the adapter, while Utility.CurrentListPager gets
        // the passed list object itself.
        adapterList.clear();
        adapterList.addAll(listeArticle);

        Utility.CurrentListPager = listeArticle;

        // A view created again for the same fragment has a new RecyclerView without the adapter.
        if (adapter==null || recyclerView.getAdapter()==null) {
            adapter = new RssFeedListAdapter(adapterList, context);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /*************************************************************************************************/

}
